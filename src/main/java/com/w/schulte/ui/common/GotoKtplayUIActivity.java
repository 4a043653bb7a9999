/*
 * A screen with no content that hands the id to KTPlay as a deep link and finishes within the same
 * onCreate call.
 */
package com.w.schulte.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ktplay.open.KTPlay;

/**
 * Opens the game service's view with the given id, then closes.
 */
public class GotoKtplayUIActivity extends Activity {

    public static void start(Activity activity, int id) {
        Intent intent = new Intent(activity, GotoKtplayUIActivity.class);
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives id 0, which is still appended to the link.
        KTPlay.openDeepLink("ktplay://ui/" + getIntent().getIntExtra("id", 0));
        finish();
    }
}
