/*
 * Click handler that reloads the current page of the static WebView held by WebViewActivity.
 */
package com.obdaren.zjkb;

import android.view.View;

/**
 * 刷新点击事件
 * 
 */
class ReloadClickListener implements View.OnClickListener {

    final WebViewActivity activity;

    ReloadClickListener(WebViewActivity webViewActivity) {
        activity = webViewActivity;
    }

    public void onClick(View v) {
        WebViewActivity.webView.reload();
    }
}
