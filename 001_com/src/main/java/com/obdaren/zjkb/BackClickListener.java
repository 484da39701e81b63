/*
 * Click handler that steps the shared static WebView back one page in its history, and does
 * nothing while no WebView exists.
 */
package com.obdaren.zjkb;

import android.view.View;

/**
 * 后退点击事件
 * 
 */
class BackClickListener implements View.OnClickListener {

    final WebViewActivity activity;

    BackClickListener(WebViewActivity webViewActivity) {
        activity = webViewActivity;
    }

    public void onClick(View v) {
        if (WebViewActivity.webView != null)
            WebViewActivity.webView.goBack();
    }

}
