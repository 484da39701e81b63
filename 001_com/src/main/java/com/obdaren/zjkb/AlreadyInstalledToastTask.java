/*
 * A Runnable that, when run, shows a short toast saying the app is already installed, using the
 * activity's application context.
 */
package com.obdaren.zjkb;

import android.widget.Toast;

/**
 * 应用已安装时的toast提示
 * 
 */
class AlreadyInstalledToastTask implements Runnable {
    final WebViewActivity activity;

    AlreadyInstalledToastTask(WebViewActivity webViewActivity) {
        activity = webViewActivity;
    }

    public void run() {
        Toast.makeText(activity.getApplicationContext(), "该应用已经安装过", Toast.LENGTH_SHORT).show();
    }
}
