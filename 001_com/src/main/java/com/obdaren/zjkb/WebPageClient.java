/*
 * Follows page loads in the activity's WebView. The progress bar is shown when a load starts and
 * hidden when it finishes. On finish, the back and forward buttons are enabled or disabled, with
 * matching images, from the WebView's history. A load error replaces the whole screen with a
 * message. Ordinary links load in the same view, while exchange links open a confirmation dialog
 * whose listeners call back into the activity.
 */
package com.obdaren.zjkb;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdaren.zjkb1.R;

/**
 * 网页加载状态响应类
 * 
 */
class WebPageClient extends WebViewClient {

    final WebViewActivity activity;

    WebPageClient(WebViewActivity webViewActivity) {
        activity = webViewActivity;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.progressBar.setVisibility(View.VISIBLE);
        // Bringing the bar to the front keeps it visible above the page content.
        activity.progressBar.bringToFront();
    }

    public void onPageFinished(WebView view, String url) {
        activity.progressBar.setVisibility(View.GONE);
        // A disabled button keeps its off image, because the touch listeners swap images only on
        // enabled buttons.
        if (WebViewActivity.webView.canGoBack()) {
            activity.backButton.setImageResource(R.drawable.lcwx_preview);
            activity.backButton.setEnabled(true);
        } else {
            activity.backButton.setImageResource(R.drawable.lcwx_preview_off);
            activity.backButton.setEnabled(false);
        }

        if (WebViewActivity.webView.canGoForward()) {
            activity.forwardButton.setImageResource(R.drawable.lcwx_next);
            activity.forwardButton.setEnabled(true);
        } else {
            activity.forwardButton.setImageResource(R.drawable.lcwx_next_off);
            activity.forwardButton.setEnabled(false);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        RelativeLayout layout = new RelativeLayout(activity);
        TextView textView = new TextView(activity);
        textView.setText("***连接失败,请检查网络或返回重试***");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(textView, layoutParams);
        layout.setBackgroundColor(Color.WHITE);
        // Replacing the content view takes the WebView and the navigation buttons off the screen,
        // so only the centered message on white remains.
        activity.setContentView(layout);
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("exchange")) {
            if (url.length() > 11) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                final String exchangeCode = url.substring(11);
                final AlertDialog alertDialog = builder.setTitle("温馨提示").setMessage("确认兑换奖品？")
                        .setPositiveButton("确定", new ExchangeConfirmListener(this, exchangeCode))
                        .setNegativeButton("取消", new ExchangeCancelListener(this)).create();
                alertDialog.show();
            }
            return true;
        } else {
            // Any other URL is loaded into this same view, and true is returned in both branches,
            // so the WebView never handles navigation itself.
            view.loadUrl(url);
            return true;
        }
    }
}
