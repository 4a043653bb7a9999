/*
 * Immutable value for a statistics row with id, required tag and type, and count. Null tag or type
 * throws at construction. equals compares all four fields through the Statistics getters, so
 * instances of different Statistics subclasses can be equal.
 */
package com.w.schulte.database.model;

final class AutoValue_Statistics extends Statistics {

  private final long id;
  private final String tag;
  private final String type;
  private final long count;

  AutoValue_Statistics(
        long id,
        String tag,
        String type,
        long count) {
    this.id = id;
    if (tag == null) {
      throw new NullPointerException("Null tag");
    }
    this.tag = tag;
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
    this.count = count;
  }

  @Override
  public long getId() {
    return id;
  }

  @Override
  public String getTag() {
    return tag;
  }

  @Override
  public String getType() {
    return type;
  }

  @Override
  public long getCount() {
    return count;
  }

  @Override
  public String toString() {
    return "Statistics{"
        + "id=" + id + ", "
        + "tag=" + tag + ", "
        + "type=" + type + ", "
        + "count=" + count
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Statistics) {
      Statistics that = (Statistics) o;
      return (this.id == that.getId())
           && (this.tag.equals(that.getTag()))
           && (this.type.equals(that.getType()))
           && (this.count == that.getCount());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (id >>> 32) ^ id;
    h *= 1000003;
    h ^= tag.hashCode();
    h *= 1000003;
    h ^= type.hashCode();
    h *= 1000003;
    // count folds like id; for count 7 the high half is 0, so the term xored in is 7.
    h ^= (count >>> 32) ^ count;
    return h;
  }
}
