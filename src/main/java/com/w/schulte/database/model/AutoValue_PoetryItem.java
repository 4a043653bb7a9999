/*
 * Immutable value for a poetry_item row; null poetry or date throws at construction. equals
 * compares id, poetry and date through the PoetryItem getters, so any PoetryItem with the same
 * three values is equal.
 */
package com.w.schulte.database.model;

final class AutoValue_PoetryItem extends PoetryItem {

  private final long id;
  private final String poetry;
  private final String date;

  AutoValue_PoetryItem(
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
    return "PoetryItem{"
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
    if (o instanceof PoetryItem) {
      PoetryItem that = (PoetryItem) o;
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
    // For id 1L << 32 the term is 1 ^ (1L << 32); the compound xor keeps only the low 32 bits, so
    // h goes from 1000003 to 1000002.
    h ^= (id >>> 32) ^ id;
    h *= 1000003;
    h ^= poetry.hashCode();
    h *= 1000003;
    h ^= date.hashCode();
    return h;
  }
}
