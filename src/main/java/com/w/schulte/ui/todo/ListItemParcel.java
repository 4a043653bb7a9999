/*
 * Parcelable form of the list item value, so it can be carried in a Parcel. writeToParcel and
 * CREATOR depend on the same field order.
 */
package com.w.schulte.ui.todo;

import android.os.Parcel;
import android.os.Parcelable;

final class ListItemParcel extends AbstractListItem {

    ListItemParcel(long id, String name, int itemCount, int itemUncompleteCount) {
        super(id, name, itemCount, itemUncompleteCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order is id, name, total count, incomplete count. createFromParcel reads the fields
        // back in exactly this order, so a change must be made on both sides.
        out.writeLong(getId());
        out.writeString(getName());
        out.writeInt(getItemCount());
        out.writeInt(getUncompleteCount());
    }

    public static final Parcelable.Creator<ListItemParcel> CREATOR
            = new Parcelable.Creator<ListItemParcel>() {

        @Override
        public ListItemParcel createFromParcel(Parcel in) {
            // Java evaluates these arguments left to right, so the reads follow the order in which
            // the fields were written.
            return new ListItemParcel(in.readLong(), in.readString(), in.readInt(), in.readInt());
        }

        @Override
        public ListItemParcel[] newArray(int size) {
            return new ListItemParcel[size];
        }
    };
}
