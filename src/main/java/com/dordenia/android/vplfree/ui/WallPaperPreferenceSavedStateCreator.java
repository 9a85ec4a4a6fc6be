/*
 * Parcelable creator that rebuilds WallPaper_Preference.SavedState from a parcel and allocates
 * correctly typed SavedState arrays for the unparcelling framework.
 */
package com.dordenia.android.vplfree.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class WallPaperPreferenceSavedStateCreator implements
		Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel source) {
        return new WallPaper_Preference.SavedState(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new WallPaper_Preference.SavedState[size];
    }
}
