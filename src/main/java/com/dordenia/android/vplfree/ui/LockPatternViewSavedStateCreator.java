/*
 * Parcelable creator that rebuilds LockPatternView.SavedState from a parcel and allocates
 * correctly typed SavedState arrays for the unparcelling framework.
 */
package com.dordenia.android.vplfree.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class LockPatternViewSavedStateCreator implements
		Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return new LockPatternView.SavedState(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LockPatternView.SavedState[size];
    }
}
