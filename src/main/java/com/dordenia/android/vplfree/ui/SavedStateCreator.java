package com.dordenia.android.vplfree.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates {@link SeekBarPreference.SavedState} instances from parcels.
 * 
 * 
 */
final class SavedStateCreator implements Parcelable.Creator {

    /**
     * Creates a state.
     * 
     * @param parcel - the parcel the state is read from
     * @return SavedState - the state
     */
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The parcel must hold a state written by a SavedState, since the fields are read back in
        // the order they were written.
        return new SeekBarPreference.SavedState(parcel);
    }

    /**
     * Creates a new SavedState array.
     * 
     * @param size - the size of the array
     * @return SavedState[] - a new array of saved states
     */
    @Override
    public final Object[] newArray(int size) {
        // The elements start as null. The raw Creator type is why a SavedState[] is returned as
        // Object[].
        return new SeekBarPreference.SavedState[size];
    }
}
