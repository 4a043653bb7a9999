/*
 * Immutable value for a custom_item row that rejects null text fields at construction and gives
 * value-based equals, hashCode and toString. equals accepts any CustomItem and compares through
 * its getters, so two items are equal when id, text and date all match.
 */
package com.w.schulte.database.model;

final class AutoValue_CustomItem extends CustomItem {

  private final long id;
  private final String poetry;
  private final String date;

  AutoValue_CustomItem(
        long id,
        String poetry,
        String date) {
    this.id = id;
    if (poetry == null) {
      throw new NullPointerException("Null poetry");
    }
    this.poetry = poetry;
    if (date == null) {
      throw new NullPointerException("Null date");
    }
    this.date = date;
  }

  @Override
  public long getId() {
    return id;
  }

  @Override
  public String getPoetry() {
    return poetry;
  }

  @Override
  public String getDate() {
    return date;
  }

  @Override
  public String toString() {
    return "CustomItem{"
        + "id=" + id + ", "
        + "poetry=" + poetry + ", "
        + "date=" + date
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CustomItem) {
      CustomItem that = (CustomItem) o;
      return (this.id == that.getId())
           && (this.poetry.equals(that.getPoetry()))
           && (this.date.equals(that.getDate()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // Folds the 64-bit id into 32 bits: for id 5 the high half is 0, so the term is 5 and h goes
    // from 1000003 to 1000006.
    h ^= (id >>> 32) ^ id;
    h *= 1000003;
    h ^= poetry.hashCode();
    h *= 1000003;
    h ^= date.hashCode();
    return h;
  }
}
