/*
 * Hosts one WebView whose url and title arrive as intent extras built by createBundle.
 * onViewCreated reads them, titles the CustomActionBar and loads the page. onBackPressed walks the
 * page history before leaving the activity, and onDestroyView releases the WebView.
 */
package com.evdarex.sliao.ui.web;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;

/**
 * Shows a web page (agreements, help, activities) under the title bar. Links open in the same
 * view; back goes back in the page history first.
 */
public class WebActivity extends BaseActivity {
    private static final String NAME = WebActivity.class.getName();
    /**
     * Keys carry the full class name as prefix, e.g. the url sits under the class name plus
     * ".url", keeping them apart from other extras in the same intent.
     */
    private static final String EXT_URL = NAME + ".url";
    private static final String EXT_TITLE = NAME + ".title";

    private WebView mWebView;

    /**
     * Callers pass the result as the intent's extras; a null title is stored as is and reaches the
     * action bar as a null title.
     */
    public static Bundle createBundle(String url, @Nullable String title) {
        Bundle bundle = new Bundle();
        bundle.putString(EXT_URL, url);
        bundle.putString(EXT_TITLE, title);
        return bundle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_web;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        Bundle args = getIntent().getExtras();
        // Without extras both values stay null: the bar gets a null title and no page is loaded.
        String url = args != null ? args.getString(EXT_URL) : null;
        String title = args != null ? args.getString(EXT_TITLE) : null;
        CustomActionBar actionBar = findViewById(R.id.actionbar);
        actionBar.setStyle(title);
        mWebView = findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps tapped links loading inside this WebView instead of handing
        // them to another app.
        mWebView.setWebViewClient(new WebViewClient());
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // The null check covers a back press before onViewCreated has assigned the view; with no
        // page history the activity's normal back runs.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroyView() {
        super.onDestroyView();
        // destroy runs after the base teardown, releasing the WebView's resources when the screen
        // goes away.
        mWebView.destroy();
    }
}
