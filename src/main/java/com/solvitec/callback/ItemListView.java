/*
 * Contract for a paged list view that reports its items through an ItemsCallback.
 */
package com.solvitec.callback;

import java.util.List;

public interface ItemListView {

  void setCallback(ItemsCallback callback);

  void clear();

  int getCount();

  List getItems();

  void selectPage(int pageIndex);
}
