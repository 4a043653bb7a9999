/*
 * Concrete to-do item that implements Parcelable. writeToParcel writes its six fields in a fixed
 * order, and CREATOR reads them back in that same order.
 */
package com.w.schulte.database.model;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelableTodoItem extends AutoValue_TodoItem {

  ParcelableTodoItem(long id, long listId, String description, boolean complete, boolean top,
      String remind_time) {
    super(id, listId, description, complete, top, remind_time);
  }

  public static final Parcelable.Creator<ParcelableTodoItem> CREATOR =
      new Parcelable.Creator<ParcelableTodoItem>() {
        @Override public ParcelableTodoItem createFromParcel(Parcel in) {
          // Reads must match writeToParcel exactly: two longs, a string, two ints for the flags,
          // then a string; any flag value other than 1 reads as false.
          return new ParcelableTodoItem(
              in.readLong(),
              in.readLong(),
              in.readString(),
              in.readInt() == 1,
              in.readInt() == 1,
              in.readString());
        }

        @Override public ParcelableTodoItem[] newArray(int size) {
          return new ParcelableTodoItem[size];
        }
      };

  /**
   * Returning 0 declares that the parcel carries no file descriptors.
   */
  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(getId());
    dest.writeLong(getTodoListId());
    dest.writeString(getDescription());
    // Flags travel as the ints 1 or 0 and are decoded by comparing with 1.
    dest.writeInt(isComplete() ? 1 : 0);
    dest.writeInt(isTop() ? 1 : 0);
    dest.writeString(getRemindTime());
  }
}
