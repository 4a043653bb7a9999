/*
 * Receives a new item list, with an optional flag asking for animated display.
 */
package com.solvitec.callback;

import java.util.List;

public interface ItemsCallback {
    void setItems(List items);

    void setItemsAnimated(List items, boolean animated);
}
