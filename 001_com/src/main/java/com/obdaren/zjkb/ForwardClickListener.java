/*
 * Click handler that steps the shared static WebView forward one page in its history, and does
 * nothing while no WebView exists.
 */
package com.obdaren.zjkb;

import android.view.View;

/**
 * 前进点击事件
 * 
 */
class ForwardClickListener implements View.OnClickListener {

    final WebViewActivity activity;

    ForwardClickListener(WebViewActivity webViewActivity) {
        activity = webViewActivity;
    }

    public void onClick(View v) {
        if (WebViewActivity.webView != null)
            WebViewActivity.webView.goForward();
    }
}
