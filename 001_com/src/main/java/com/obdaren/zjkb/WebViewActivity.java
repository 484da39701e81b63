/*
 * Shows the page named by the intent's includeUrl in a WebView, with back, forward and reload
 * buttons. onCreate finds the views and gives this activity to the WebPageClient and to every
 * button listener. It loads the URL last. checkExchangeable hands a numeric code from the page to
 * the game through JniTestHelper.
 */
package com.obdaren.zjkb;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.obdaren.zjkb1.R;

import talravo.smsPack.JniTestHelper;

/**
 * 抽奖网页：加载 includeUrl，带后退、前进和刷新按钮
 * 
 */
public class WebViewActivity extends Activity {

    /**
     * Static, so tests reach it as WebViewActivity.webView; each onCreate replaces it with the new
     * activity's view.
     */
    static WebView webView;
    ProgressBar progressBar;
    ImageButton backButton;
    ImageButton forwardButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.progress_bar);
        backButton = findViewById(R.id.back_button);
        forwardButton = findViewById(R.id.forward_button);

        // The client must be set before the loadUrl below, or the first page's callbacks would go
        // to no client.
        webView.setWebViewClient(new WebPageClient(this));
        backButton.setOnClickListener(new BackClickListener(this));
        backButton.setOnTouchListener(new BackTouchListener(this));
        forwardButton.setOnClickListener(new ForwardClickListener(this));
        forwardButton.setOnTouchListener(new ForwardTouchListener(this));
        findViewById(R.id.reload_button).setOnClickListener(new ReloadClickListener(this));

        webView.loadUrl(getIntent().getStringExtra("includeUrl"));
    }

    /**
     * 兑换码交给游戏
     */
    void checkExchangeable(String exchangeCode) {
        // parseInt turns "2048" into 2048, but throws NumberFormatException on an empty code or
        // one such as "20a".
        JniTestHelper.exchange(Integer.parseInt(exchangeCode));
    }
}
