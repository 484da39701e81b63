package com.obdaren.zjkb1;

import android.app.Activity;
import android.os.Bundle;

import talravo.smsPack.JniTestHelper;

/**
 * The app's start: loads the game's native library and sets up the billing bridge.
 */
public class MainActivity extends Activity {

    static {
        System.loadLibrary("game");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JniTestHelper.init(this, this);
    }
}
