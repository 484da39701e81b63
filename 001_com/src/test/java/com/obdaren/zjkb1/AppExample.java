/*
 * Starts MainActivity, then calls JniTestHelper the way the game's menus would: a purchase, the
 * prize draw and quit. It prints the toast, the started activity's class and URL, and the quit
 * dialog's message. Each call is followed by idling the main looper, because the results appear
 * only after that. At the end it prints the log lines tagged CasgameInterface or Game.
 */
package com.obdaren.zjkb1;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import talravo.smsPack.JniTestHelper;

/**
 * The app's example, run by the README's start command: the game's part (its menus call
 * JniTestHelper), then what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    @Test
    public void play() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("started " + activity.getLocalClassName());

        JniTestHelper.setSMS(1);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("buy item 1, toast: " + ShadowToast.getTextOfLatestToast());

        JniTestHelper.goChoujiang();
        shadowOf(Looper.getMainLooper()).idle();
        // The prize draw starts an activity whose intent carries the page in includeUrl.
        Intent draw = shadowOf(activity).getNextStartedActivity();
        System.out.println("prize draw opens " + draw.getComponent().getClassName() + " at " + draw.getStringExtra("includeUrl"));

        JniTestHelper.QuitGame(1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("quit, dialog: " + shadowOf(quit).getMessage() + " -> 确定");
        // Confirms the quit by pressing the positive button.
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("CasgameInterface") || item.tag.equals("Game")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
    }
}
