/*
 * Makes a SchulteItem record parcelable by writing its seven fields to a Parcel and rebuilding the
 * record from them through CREATOR. A Parcel carries no field names, so the write order in
 * writeToParcel and the read order in createFromParcel must stay identical. Adding or moving a
 * field means changing both places together.
 */
package com.w.schulte.database.model;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelableSchulteItem extends AutoValue_SchulteItem {

  ParcelableSchulteItem(long id, String level, long source, String date, long totalCount,
      long totalSource, String fdate) {
    super(id, level, source, date, totalCount, totalSource, fdate);
  }

  public static final Parcelable.Creator<ParcelableSchulteItem> CREATOR =
      new Parcelable.Creator<ParcelableSchulteItem>() {
        @Override public ParcelableSchulteItem createFromParcel(Parcel in) {
          // Reads follow writeToParcel's order: id, level, source, date, totals, fdate.
          return new ParcelableSchulteItem(
              in.readLong(),
              in.readString(),
              in.readLong(),
              in.readString(),
              in.readLong(),
              in.readLong(),
              in.readString());
        }

        @Override public ParcelableSchulteItem[] newArray(int size) {
          return new ParcelableSchulteItem[size];
        }
      };

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Three longs and three strings alternate here, so swapping two neighbours of the same type
   * would still read back, but into the wrong fields.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(getId());
    dest.writeString(getLevel());
    dest.writeLong(getSource());
    dest.writeString(getDate());
    dest.writeLong(getTotal());
    dest.writeLong(getTotalSource());
    dest.writeString(getFdate());
  }
}
