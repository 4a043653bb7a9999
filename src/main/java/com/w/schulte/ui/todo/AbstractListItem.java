package com.w.schulte.ui.todo;

abstract class AbstractListItem extends TodoList {

    private final long id;
    private final String name;
    private final int itemCount;
    private final int itemUncompleteCount;

    AbstractListItem(long id, String name, int itemCount, int itemUncompleteCount) {
        this.id = id;
        // Rejecting a null name here lets equals and hashCode call name methods without checks.
        if (name == null) {
            throw new NullPointerException("Null name");
        }
        this.name = name;
        this.itemCount = itemCount;
        this.itemUncompleteCount = itemUncompleteCount;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getUncompleteCount() {
        return itemUncompleteCount;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof TodoList) {
            TodoList that = (TodoList) o;
            return (id == that.getId())
                    && (name.equals(that.getName()))
                    && (itemCount == that.getItemCount())
                    && (itemUncompleteCount == that.getUncompleteCount());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // Folds the 64-bit id into an int by xoring its halves. For id 1 this gives 1, so h
        // becomes 1000003 ^ 1 = 1000002 before the next field is mixed in.
        h ^= (int) ((id >>> 32) ^ id);
        h *= 1000003;
        h ^= name.hashCode();
        h *= 1000003;
        h ^= itemCount;
        h *= 1000003;
        h ^= itemUncompleteCount;
        return h;
    }

    @Override
    public String toString() {
        return "ListsItem{"
                + "id=" + id
                + ", name=" + name
                + ", itemCount=" + itemCount
                + ", itemUnCompleteCount=" + itemUncompleteCount
                + "}";
    }
}
