/*
 * Adds a full-size WebView to the shared container layout and loads the url passed in the intent
 * extra.
 */
package com.w.schulte.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.w.schulte.R;
import com.w.schulte.base.BaseActivity2;

/**
 * Shows a web page under a toolbar.
 */
public class WebActivity extends BaseActivity2 {

    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity_container supplies the toolbar and the container FrameLayout that receives the
        // WebView.
        setContentView(R.layout.activity_container);
        setupToolbar(R.string.app_name);
        WebView webView = new WebView(this);
        // With a WebViewClient set, links tapped in the page load inside this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        ((FrameLayout) findViewById(R.id.container)).addView(webView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
