/*
 * RecyclerView holder that builds its ViewHolderHelper once from the row view, so bind code can
 * reuse cached child lookups.
 */
package com.solvitec.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    private ViewHolderHelper helper;

    public ItemViewHolder(View itemView) {
        super(itemView);
        helper = ViewHolderHelper.from(itemView);
    }

    public ViewHolderHelper getHelper() {
        return helper;
    }
}
