/*
 * JUnit checks that IdentifyApp reports a failed init through getLastError and that its md5 and
 * base64encode helpers give known results.
 */
package mm.sms.purchasesdk.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** IdentifyApp bound to the stand-in built as libc121, the only library on its path. */
public class IdentifyAppTest {

    @Test
    public void initFailsWithAnErrorCode() {
        assertFalse(IdentifyApp.init(null, "{}"));
        // A false result from init must leave a nonzero code in getLastError.
        assertNotEquals(0, IdentifyApp.getLastError());
    }

    @Test
    public void md5AndBase64OfKnownBytes() {
        byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);
        // The expected values are the standard lowercase hex MD5 digest and the Base64 of the
        // three bytes a, b, c.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", IdentifyApp.md5(abc));
        assertEquals("YWJj", IdentifyApp.base64encode(abc));
    }
}
