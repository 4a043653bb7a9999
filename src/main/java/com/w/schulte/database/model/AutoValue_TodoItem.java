/*
 * Abstract value base for to-do items, holding id, owning list id, description, the complete and
 * top flags, and the remind time. It rejects a null description or remind time, so no item can be
 * built without a remind time. ParcelableTodoItem extends it and adds the parcel format.
 */
package com.w.schulte.database.model;

abstract class AutoValue_TodoItem extends TodoItem {

  private final long id;
  private final long listId;
  private final String description;
  private final boolean complete;
  private final boolean top;
  private final String remindTime;

  AutoValue_TodoItem(
        long id,
        long listId,
        String description,
        boolean complete,
        boolean top,
        String remindTime) {
    this.id = id;
    this.listId = listId;
    if (description == null) {
      throw new NullPointerException("Null description");
    }
    this.description = description;
    this.complete = complete;
    this.top = top;
    if (remindTime == null) {
      // The message names the column remind_time rather than the field.
      throw new NullPointerException("Null remind_time");
    }
    this.remindTime = remindTime;
  }

  @Override
  public long getId() {
    return id;
  }

  @Override
  public long getTodoListId() {
    return listId;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public boolean isComplete() {
    return complete;
  }

  @Override
  public boolean isTop() {
    return top;
  }

  @Override
  public String getRemindTime() {
    return remindTime;
  }

  @Override
  public String toString() {
    return "TodoItem{"
        + "id=" + id + ", "
        + "listId=" + listId + ", "
        + "description=" + description + ", "
        + "complete=" + complete + ", "
        + "top=" + top + ", "
        + "remind_time=" + remindTime
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TodoItem) {
      TodoItem that = (TodoItem) o;
      return (this.id == that.getId())
           && (this.listId == that.getTodoListId())
           && (this.description.equals(that.getDescription()))
           && (this.complete == that.isComplete())
           && (this.top == that.isTop())
           && (this.remindTime.equals(that.getRemindTime()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (id >>> 32) ^ id;
    h *= 1000003;
    h ^= (listId >>> 32) ^ listId;
    h *= 1000003;
    h ^= description.hashCode();
    h *= 1000003;
    // Booleans mix in 1231 for true and 1237 for false, the same constants Boolean.hashCode uses.
    h ^= complete ? 1231 : 1237;
    h *= 1000003;
    h ^= top ? 1231 : 1237;
    h *= 1000003;
    h ^= remindTime.hashCode();
    return h;
  }
}
