/*
 * Makes a MemoryNumberItem value Parcelable. writeToParcel writes its seven properties, and
 * CREATOR reads them back in the same order and rebuilds an instance through the superclass
 * constructor.
 */
package com.w.schulte.database.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Package-private and final, so only code in this package can create or extend it.
 */
final class ParcelableMemoryNumberItem extends AutoValue_MemoryNumberItem {

  ParcelableMemoryNumberItem(long id, String level, long source, String date, long totalCount,
      long totalSource, String fdate) {
    // Every value goes straight to the superclass; this class adds no state of its own.
    super(id, level, source, date, totalCount, totalSource, fdate);
  }

  public static final Parcelable.Creator<ParcelableMemoryNumberItem> CREATOR =
      new Parcelable.Creator<ParcelableMemoryNumberItem>() {
        @Override public ParcelableMemoryNumberItem createFromParcel(Parcel in) {
          // Reads follow writeToParcel's order: id, level, source, date, totals, fdate.
          return new ParcelableMemoryNumberItem(
              in.readLong(),
              in.readString(),
              in.readLong(),
              in.readString(),
              in.readLong(),
              in.readLong(),
              in.readString());
        }

        @Override public ParcelableMemoryNumberItem[] newArray(int size) {
          return new ParcelableMemoryNumberItem[size];
        }
      };

  @Override public int describeContents() {
    // 0 because no file descriptors are written.
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    // Order and types must match createFromParcel exactly, because the parcel stores no field
    // names: swapping level and date would silently swap their values, and reading a long where a
    // string was written would misread every later field.
    dest.writeLong(getId());
    dest.writeString(getLevel());
    dest.writeLong(getSource());
    dest.writeString(getDate());
    dest.writeLong(getTotalCount());
    dest.writeLong(getTotalSource());
    dest.writeString(getFdate());
  }
}
