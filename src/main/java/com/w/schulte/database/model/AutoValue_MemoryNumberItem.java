/*
 * Abstract value base for memory_number_item results. It holds the row fields plus totalCount,
 * totalSource and the fdate day string that grouped queries add. The constructor rejects null
 * level, date and fdate, so callers without that data pass zeros and an empty string. equals and
 * hashCode cover all seven fields, so two results for the same row differ when one carries totals
 * or a day string and the other does not. Being abstract, it leaves the Parcelable methods to a
 * concrete subclass.
 */
package com.w.schulte.database.model;

abstract class AutoValue_MemoryNumberItem extends MemoryNumberItem {

  private final long id;
  private final String level;
  private final long source;
  private final String date;
  private final long totalCount;
  private final long totalSource;
  private final String fdate;

  /**
   * The parameter order is id, level, source, date, then the aggregates; source comes before date
   * here, unlike the table's column order.
   */
  AutoValue_MemoryNumberItem(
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

  @Override
  public long getTotalCount() {
    return totalCount;
  }

  @Override
  public String toString() {
    return "MemoryNumberItem{"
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
    if (o instanceof MemoryNumberItem) {
      MemoryNumberItem that = (MemoryNumberItem) o;
      return (this.id == that.getId())
           && (this.level.equals(that.getLevel()))
           && (this.source == that.getSource())
           && (this.date.equals(that.getDate()))
           && (this.totalCount == that.getTotalCount())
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
    // source, totalCount and totalSource fold like id: the high 32 bits are xored into the low 32
    // before mixing, and for source 12 the term is simply 12.
    h ^= (source >>> 32) ^ source;
    h *= 1000003;
    h ^= date.hashCode();
    h *= 1000003;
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
