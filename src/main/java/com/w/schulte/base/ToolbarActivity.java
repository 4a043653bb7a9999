/*
 * Extends BaseActivity2 so that each time a toolbar title is set, the navigation icon is removed
 * unless a subclass overrides shouldShowBackButton to return true.
 */
package com.w.schulte.base;

/**
 * A screen whose toolbar is its action bar, with the back arrow only where
 * shouldShowBackButton() says so.
 */
public class ToolbarActivity extends BaseActivity2 {

    protected boolean shouldShowBackButton() {
        return false;
    }

    @Override
    public void setToolbarTitle(String title) {
        super.setToolbarTitle(title);
        if (toolbar != null && !shouldShowBackButton()) {
            // Runs after the superclass call, so it also clears any icon set there; the null check
            // covers screens that have no toolbar.
            toolbar.setNavigationIcon(null);
        }
    }
}
