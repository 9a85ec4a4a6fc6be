/*
 * Parcelable creator that rebuilds RadioPreference.SavedState from a parcel and allocates
 * correctly typed SavedState arrays for the unparcelling framework.
 */
package com.dordenia.android.vplfree.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class RadioPreferenceSavedStateCreator implements
		Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel source) {
        return new RadioPreference.SavedState(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new RadioPreference.SavedState[size];
    }
}
