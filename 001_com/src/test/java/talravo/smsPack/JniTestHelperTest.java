/*
 * Robolectric tests that start MainActivity, call JniTestHelper's static entry points and check
 * the effects. They read billing calls from the "CasgameInterface" log tag and game callbacks from
 * "Game", and also check alert dialogs, toasts and started intents. Most tests set the network
 * operator on the shadow TelephonyManager, call one entry point, then idle the main looper before
 * asserting. CasgameInterface keeps its init and paid answers in static fields, so tests that
 * change them do so before start, and resetBilling restores them after each test.
 */
package talravo.smsPack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.garreren.client.CasgameInterface;
import com.obdaren.zjkb.WebViewActivity;
import com.obdaren.zjkb1.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JniTestHelperTest {

    /**
     * Returns the messages logged under tag in the order they were logged; the tests compare these
     * lists with whole expected sequences.
     */
    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Runs the tasks queued on the main looper, so work a call posted there has run before the
     * assertions.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() takes the activity through create, start and resume. With the default billing
     * answers that logs "init true" then "payReg", so billing lines from later calls begin at
     * index 2.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Sets the operator code (country code plus network code, such as 46001) that the activity's
     * TelephonyManager reports from then on.
     */
    private void setOperator(MainActivity activity, String operator) {
        shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkOperator(operator);
    }

    /**
     * The billing answers are static, so without this reset one test's choice would carry into
     * later tests.
     */
    @After
    public void resetBilling() {
        CasgameInterface.setInitResult(true);
        CasgameInterface.setPaid(false);
    }

    @Test
    public void startSetsUpBillingWithoutPrompt() {
        start();
        assertEquals(List.of("init true", "payReg"), logs("CasgameInterface"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedInitShowsPromptWhoseOkRetries() {
        CasgameInterface.setInitResult(false);
        start();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the prompt calls init a second time; the expected log shows payReg ran once,
        // right after the failed first init.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("init false", "payReg", "init false"), logs("CasgameInterface"));
    }

    @Test
    public void unpaidOrderReportsFailureToGame() {
        start();
        JniTestHelper.setSMS(2);
        idle();
        // Index 2 is the first line after start's two. With the operator left at its default, the
        // order carries flag=1 and the stub answers unpaid.
        assertEquals(List.of("orderView 补充护甲 200 flag=1"), logs("CasgameInterface").subList(2, 3));
        // The unpaid answer reaches the game as GeFailure with the same item number, 2.
        assertEquals(List.of("GeFailure 2"), logs("Game"));
        assertEquals("获取失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidOrderOfAnotherCarrierReportsPurchase() {
        CasgameInterface.setPaid(true);
        MainActivity activity = start();
        // 46001 is a TYPE_CU code in TelephoneUtilsTest; the order then carries flag=0, unlike
        // flag=1 under the default operator.
        setOperator(activity, "46001");
        JniTestHelper.setSMS(6);
        idle();
        assertEquals("orderView 火力礼包2 2000 flag=0", logs("CasgameInterface").get(2));
        // With setPaid(true) the stub answers paid, so the game gets GetBuy 6 and the success
        // toast follows.
        assertEquals(List.of("GetBuy 6"), logs("Game"));
        assertEquals("获取成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dailyGiftOnlyForChinaMobile() {
        MainActivity activity = start();
        setOperator(activity, "46002");
        // 46002 shows the gift: iShowDaysLibao reads 1 and one "order 1" call is logged.
        JniTestHelper.dailyGift();
        idle();
        assertEquals(1, JniTestHelper.iShowDaysLibao());
        setOperator(activity, "46003");
        // 46003 makes it read 0 and adds no billing call, so the log ends with the single order.
        JniTestHelper.dailyGift();
        idle();
        assertEquals(0, JniTestHelper.iShowDaysLibao());
        assertEquals(List.of("init true", "payReg", "order 1"), logs("CasgameInterface"));
    }

    @Test
    public void prizeDrawOpensAwardPageWithImsi() {
        MainActivity activity = start();
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSubscriberId("460021234567890");
        JniTestHelper.goChoujiang();
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        // The "includeUrl" extra must carry the subscriber id unchanged as the imsi query
        // parameter.
        assertEquals("http://m.casgame.cn:9448/award/index.php?imsi=460021234567890", started.getStringExtra("includeUrl"));
    }

    @Test
    public void quitConfirmedFinishesOrExitsGame() {
        MainActivity activity = start();
        // Argument 0 expects confirming the dialog to finish the activity.
        JniTestHelper.QuitGame(0);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());

        // Argument 1 expects confirming to log exitApp under "Game"; getLatestAlertDialog now
        // returns this second dialog.
        JniTestHelper.QuitGame(1);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("exitApp"), logs("Game"));
    }

    @Test
    public void moreGamesAndExchangeHint() {
        MainActivity activity = start();
        JniTestHelper.MoreGames();
        // No idle here, because the view intent is expected to start during the MoreGames call
        // itself.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith("http://a.10086.cn/pams2/s/s.do?"));

        JniTestHelper.goExchange();
        idle();
        assertEquals("兑换奖品", ShadowToast.getTextOfLatestToast());
    }
}
