/*
 * Touch handler for the back button: on touch down it shows the pressed image and on touch up the
 * normal image, but only while the button is enabled.
 */
package com.obdaren.zjkb;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.obdaren.zjkb1.R;

/**
 * 后退触摸事件
 * 
 */
class BackTouchListener implements View.OnTouchListener {

    final WebViewActivity activity;

    BackTouchListener(WebViewActivity webViewActivity) {
        activity = webViewActivity;
    }

    public boolean onTouch(View v, MotionEvent event) {
        ImageButton btn = (ImageButton) v;
        if (btn.isEnabled()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                btn.setImageResource(R.drawable.lcwx_preview_on);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                btn.setImageResource(R.drawable.lcwx_preview);
            }
        }
        // Returning false leaves the touch unconsumed, so the button's click listener still runs.
        return false;
    }
}
