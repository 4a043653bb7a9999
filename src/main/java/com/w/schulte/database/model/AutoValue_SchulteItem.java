/*
 * Abstract value base for schulte_item results. It holds the row fields plus the totals and fdate
 * day string added by grouped queries. Null level, date or fdate throws, so callers without
 * aggregate data pass zeros and an empty string. equals and hashCode cover all seven fields, and
 * equals reads the other side through SchulteItem's getters, including getTotal for the count.
 * Being abstract, it leaves the Parcelable methods to a concrete subclass.
 */
package com.w.schulte.database.model;

abstract class AutoValue_SchulteItem extends SchulteItem {

  private final long id;
  private final String level;
  private final long source;
  private final String date;
  private final long totalCount;
  private final long totalSource;
  private final String fdate;

  /**
   * Argument order is id, level, source, date, totalCount, totalSource, fdate; swapping source and
   * date would not compile because their types differ.
   */
  AutoValue_SchulteItem(
        long id,
        String level,
        long source,
        String date,
        long totalCount,
        long totalSource,
        String fdate) {
    this.id = id;
    if (level == null) {
      throw new NullPointerException("Null level");
    }
    this.level = level;
    this.source = source;
    if (date == null) {
      throw new NullPointerException("Null date");
    }
    this.date = date;
    this.totalCount = totalCount;
    this.totalSource = totalSource;
    if (fdate == null) {
      throw new NullPointerException("Null fdate");
    }
    this.fdate = fdate;
  }

  @Override
  public long getId() {
    return id;
  }

  @Override
  public String getLevel() {
    return level;
  }

  @Override
  public long getSource() {
    return source;
  }

  @Override
  public String getDate() {
    return date;
  }

  /**
   * The accessor is named getTotal while the field and toString use totalCount; equals compares
   * this field with that.getTotal().
   */
  @Override
  public long getTotal() {
    return totalCount;
  }

  @Override
  public String toString() {
    return "SchulteItem{"
        + "id=" + id + ", "
        + "level=" + level + ", "
        + "source=" + source + ", "
        + "date=" + date + ", "
        + "totalCount=" + totalCount + ", "
        + "totalSource=" + totalSource + ", "
        + "fdate=" + fdate
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SchulteItem) {
      SchulteItem that = (SchulteItem) o;
      return (this.id == that.getId())
           && (this.level.equals(that.getLevel()))
           && (this.source == that.getSource())
           && (this.date.equals(that.getDate()))
           && (this.totalCount == that.getTotal())
           && (this.totalSource == that.getTotalSource())
           && (this.fdate.equals(that.getFdate()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (id >>> 32) ^ id;
    h *= 1000003;
    h ^= level.hashCode();
    h *= 1000003;
    h ^= (source >>> 32) ^ source;
    h *= 1000003;
    h ^= date.hashCode();
    h *= 1000003;
    // For totalCount 3 the high half is 0, so 3 is xored in after the multiply.
    h ^= (totalCount >>> 32) ^ totalCount;
    h *= 1000003;
    h ^= (totalSource >>> 32) ^ totalSource;
    h *= 1000003;
    h ^= fdate.hashCode();
    return h;
  }

  @Override
  public long getTotalSource() {
    return totalSource;
  }

  @Override
  public String getFdate() {
    return fdate;
  }
}
