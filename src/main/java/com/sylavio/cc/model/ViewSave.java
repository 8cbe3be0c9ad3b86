/*
 * Parcelable holder of a position and a nested Parcelable state. writeToParcel writes the pair,
 * and CREATOR rebuilds it through the private Parcel constructor.
 */
package com.sylavio.cc.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ViewSave implements Parcelable {

    public static final Creator<ViewSave> CREATOR = new Creator<ViewSave>() {
        public ViewSave createFromParcel(Parcel in) {
            return new ViewSave(in);
        }

        public ViewSave[] newArray(int size) {
            return new ViewSave[size];
        }
    };
    private int position;
    private Parcelable state = null;

    public int getPosition() {
        return position;
    }

    public Parcelable getState() {
        return state;
    }

    public ViewSave(Parcelable state, int position) {
        this.state = state;
        this.position = position;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The private constructor reads the int first and then the Parcelable, so this write order
        // must match it.
        dest.writeInt(position);
        dest.writeParcelable(state, 0);

    }

    private ViewSave(Parcel in) {
        position = in.readInt();
        // This class's loader is used to rebuild the nested state. A null state comes back as
        // null.
        state = in.readParcelable(ViewSave.class.getClassLoader());
    }


}
