/*
 * Checks WebViewActivity under Robolectric: loading and progress, the history buttons and their
 * images, reload, the error page and exchange links. open() starts MainActivity first, then the
 * web activity with an award URL. It takes the WebPageClient from the shadow of the static
 * WebView, so the tests call the client's callbacks directly instead of loading real pages.
 */
package com.obdaren.zjkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obdaren.zjkb1.MainActivity;
import com.obdaren.zjkb1.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * This URL must still be the last one loaded after a refused exchange link.
     */
    private static final String AWARD_URL = "http://m.casgame.cn:9448/award/index.php?imsi=460001234567890";

    private WebViewActivity activity;
    private ShadowWebView web;
    private WebPageClient client;

    @Before
    public void open() {
        // The game's start comes first: the exchange code goes to its native library.
        Robolectric.buildActivity(MainActivity.class).setup();
        // includeUrl is the extra that onCreate loads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("includeUrl", AWARD_URL);
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        web = shadowOf(WebViewActivity.webView);
        // The cast holds because onCreate always sets a WebPageClient.
        client = (WebPageClient) web.getWebViewClient();
    }

    private static int imageOf(ImageButton button) {
        // Identifies a button's current image by the drawable resource it was created from.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private static void touch(View view, int action) {
        // Down time and event time are 0 and the position is (0,0); only the action varies.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void loadsIncludeUrlWithProgressWhileLoading() {
        assertEquals(AWARD_URL, web.getLastLoadedUrl());
        // The progress bar is visible from page start until page finish.
        client.onPageStarted(WebViewActivity.webView, AWARD_URL, null);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        client.onPageFinished(WebViewActivity.webView, AWARD_URL);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void buttonsFollowHistoryAndSwapImagesOnlyWhileEnabled() {
        // With no history, a finished page leaves back disabled and both buttons on their off
        // images.
        client.onPageFinished(WebViewActivity.webView, AWARD_URL);
        assertFalse(activity.backButton.isEnabled());
        assertEquals(R.drawable.lcwx_preview_off, imageOf(activity.backButton));
        assertEquals(R.drawable.lcwx_next_off, imageOf(activity.forwardButton));
        // A press on a disabled button keeps its off image.
        touch(activity.backButton, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.lcwx_preview_off, imageOf(activity.backButton));

        // Once the view can go back, the next finish enables back with its normal image. A press
        // shows the _on image and the release restores the normal one.
        web.setCanGoBack(true);
        client.onPageFinished(WebViewActivity.webView, AWARD_URL);
        assertTrue(activity.backButton.isEnabled());
        assertEquals(R.drawable.lcwx_preview, imageOf(activity.backButton));
        touch(activity.backButton, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.lcwx_preview_on, imageOf(activity.backButton));
        touch(activity.backButton, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.lcwx_preview, imageOf(activity.backButton));
    }

    @Test
    public void reloadButtonReloadsPage() {
        activity.findViewById(R.id.reload_button).performClick();
        // One click gives exactly one reload.
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void failedLoadShowsErrorPage() {
        // The error callback replaces the activity's content with a message view.
        client.onReceivedError(WebViewActivity.webView, -2, "offline", AWARD_URL);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The message is the first child of the content view's first child.
        TextView message = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals("***连接失败,请检查网络或返回重试***", message.getText().toString());
    }

    @Test
    public void exchangeLinkConfirmedHandsCodeToGame() {
        assertTrue(client.shouldOverrideUrlLoading(WebViewActivity.webView, "exchange://2048"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper, so the confirmed exchange reaches the game and
        // is logged under the tag Game.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("exchange 2048", ShadowLog.getLogsForTag("Game").get(0).msg);
    }

    @Test
    public void exchangeCancelledOrTooShortReachesNothing() {
        client.shouldOverrideUrlLoading(WebViewActivity.webView, "exchange://7");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling closes the dialog with no exchange.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        ShadowAlertDialog.reset();
        // With no digits after the scheme, the link is still taken over, but no dialog opens,
        // nothing reaches the game and the award page stays loaded.
        assertTrue(client.shouldOverrideUrlLoading(WebViewActivity.webView, "exchange://"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(List.of(), ShadowLog.getLogsForTag("Game"));
        assertEquals(AWARD_URL, web.getLastLoadedUrl());
    }

    @Test
    public void otherLinksLoadInTheView() {
        // Other links also return true, and they load in the same view.
        assertTrue(client.shouldOverrideUrlLoading(WebViewActivity.webView, "http://m.casgame.cn:9448/award/list.php"));
        assertEquals("http://m.casgame.cn:9448/award/list.php", web.getLastLoadedUrl());
    }
}
