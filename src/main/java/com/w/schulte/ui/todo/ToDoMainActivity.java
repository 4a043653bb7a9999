package com.w.schulte.ui.todo;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.w.schulte.R;
import com.w.schulte.base.BaseActivity2;

public final class ToDoMainActivity extends BaseActivity2 implements ToDoItemsFragment.OnAddItemListener, TodoListFragment.Listener {

    @Override
    public void onAddItemRequested(long todoListId) {
        NewItemDialogFragment newItemFragment = NewItemDialogFragment.newInstance(todoListId);
        // The tag names the dialog in the fragment manager so it can be found again.
        newItemFragment.show(getSupportFragmentManager(), "new-item");
    }

    @Override
    public void onListSelected(long todoListId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The four animations cover entering and leaving, plus the reverse pair played when back
        // pops the transaction. Adding to the back stack makes back return to the list of lists
        // instead of closing the activity.
        fragmentManager.beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right)
                .replace(R.id.fl_content, ToDoItemsFragment.newInstance(todoListId))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onNewList() {
        NewListDialogFragment newListFragment = NewListDialogFragment.newInstance();
        newListFragment.show(getSupportFragmentManager(), "new-list");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_todo_main);

        // Runs only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_content, TodoListFragment.newInstance())
                    .commit();
        }
    }
}
