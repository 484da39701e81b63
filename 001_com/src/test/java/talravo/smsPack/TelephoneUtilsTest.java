/*
 * Robolectric tests of TelephoneUtils. They set the subscriber id, device id, network operator and
 * SIM operator on the application's shadow TelephonyManager, then check the IMSI and carrier type
 * read through the same context. Values set earlier in a test stay set for its later assertions.
 */
package talravo.smsPack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class TelephoneUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowTelephonyManager phone = shadowOf(context.getSystemService(TelephonyManager.class));

    @Test
    public void imsiOutsideChinaGetsFifteenDigitSubstitute() {
        // With nothing set, the expected IMSI is 46000 padded with zeros to fifteen digits.
        assertEquals("460000000000000", TelephoneUtils.getIMSI(context));
        phone.setSubscriberId("310260000000001");
        phone.setDeviceId("86a123456789012");
        // A non-Chinese subscriber id gives 46000 plus the device id's first ten characters with
        // the letter shown as 0: 86a1234567 becomes 8601234567.
        assertEquals("460008601234567", TelephoneUtils.getIMSI(context));
        phone.setNetworkOperator("46001");
        // Once a network operator is set, the prefix follows it.
        assertEquals("460018601234567", TelephoneUtils.getIMSI(context));
        phone.setSubscriberId("460031234567");
        // A subscriber id that starts with 460 is returned as it stands, even at twelve digits.
        assertEquals("460031234567", TelephoneUtils.getIMSI(context));
    }

    @Test
    public void carrierTypeFromNetworkThenSimThenImsi() {
        String[] operators = { "46000", "46001", "46003", "46006", "460002", "460003", "46009", "4600x" };
        int[] types = { TelephoneUtils.TYPE_CM, TelephoneUtils.TYPE_CU, TelephoneUtils.TYPE_CT, TelephoneUtils.TYPE_CU,
                TelephoneUtils.TYPE_CM, TelephoneUtils.TYPE_CT, TelephoneUtils.TYPE_NONE, TelephoneUtils.TYPE_NONE };
        for (int i = 0; i < operators.length; i++) {
            phone.setNetworkOperator(operators[i]);
            // The operator string is the failure message. Six-digit codes and unknown ones such as
            // 46009 and 4600x are covered too.
            assertEquals(operators[i], types[i], TelephoneUtils.getProvidersType(context));
        }
        phone.setNetworkOperator("310260");
        // A non-Chinese network operator falls back to the SIM operator.
        phone.setSimOperator("46001");
        assertEquals(TelephoneUtils.TYPE_CU, TelephoneUtils.getProvidersType(context));
        phone.setSimOperator("");
        // With both operators unusable, the IMSI prefix 46003 decides the type.
        phone.setSubscriberId("460031234567890");
        assertEquals(TelephoneUtils.TYPE_CT, TelephoneUtils.getProvidersType(context));
    }
}
