/*
 * Caches child-view lookups for one row view, so repeated binds avoid calling findViewById again.
 * The static from method keeps one helper per row by storing it in the view's tag. findView fills
 * a SparseArray keyed by view id on the first request for each id.
 */
package com.solvitec.holder;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolderHelper {

    private View itemView;

    private SparseArray<View> views;

    private ViewHolderHelper(View itemView) {
        this.itemView = itemView;
        views = new SparseArray<>();
        // The tag is set to the cache here, then from replaces it with the helper itself, so once
        // from returns the tag holds the helper.
        itemView.setTag(views);
    }

    // Reuses the helper stored in the view's tag, creating it on first use.
    public static ViewHolderHelper from(View itemView) {
        ViewHolderHelper helper = (ViewHolderHelper) itemView.getTag();
        if (helper == null) {
            helper = new ViewHolderHelper(itemView);
            itemView.setTag(helper);
        }
        return helper;
    }

    public View getItemView() {
        return itemView;
    }

    // Looks the view up once and caches it by id.
    public  <T extends View> T findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            // A lookup that finds nothing stores null, which views.get returns the same as a miss,
            // so that id is searched again on the next call.
            views.put(id, view);
        }
        return (T) view;
    }

    public TextView findTextView(int id){
        return findView(id);
    }

    public ImageView findImageView(int id){
        return findView(id);
    }

}
