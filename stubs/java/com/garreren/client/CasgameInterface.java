/*
 * Stand-in for the carrier billing SDK's CasgameInterface: a billing service, not rebuilt here.
 * It bills nothing. orderView answers the handler unpaid (what 1) unless a test's own call to
 * setPaid(true) asks for paid (what 0); init answers true unless a test calls
 * setInitResult(false). Each call is written to android.util.Log under the tag "CasgameInterface".
 */
package com.garreren.client;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

public class CasgameInterface {

    private static final String TAG = "CasgameInterface";

    private static boolean initResult = true;

    private static boolean paid = false;

    public static void setInitResult(boolean result) {
        initResult = result;
    }

    public static void setPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    public static boolean init(Activity activity) {
        Log.i(TAG, "init " + initResult);
        return initResult;
    }

    public static void payReg(Activity activity, Object listener) {
        Log.i(TAG, "payReg");
    }

    public static void orderView(Activity activity, String goodName, int price, String gameName, String company,
            String phone, Handler handler, int arg1, int chinaMobileFlag, int arg3, int arg4, int arg5) {
        Log.i(TAG, "orderView " + goodName + " " + price + " flag=" + chinaMobileFlag);
        handler.sendEmptyMessage(paid ? 0 : 1);
    }

    public static void order(Activity activity, int index, Object arg1, Object arg2) {
        Log.i(TAG, "order " + index);
    }
}
