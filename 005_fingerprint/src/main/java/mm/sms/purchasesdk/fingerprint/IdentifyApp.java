/*
 * Declares static methods whose bodies are in the native library g122, which the static
 * initializer loads once when the class is first used. The Java side holds no logic of its own, so
 * every call depends on that load having succeeded.
 */
package mm.sms.purchasesdk.fingerprint;

public class IdentifyApp {
    private static String CURRENT_LOAD_LIB;

    /**
     * These JNI signatures must match the symbols the library exports, so renaming a method,
     * changing parameter types or moving the package breaks linking at first call.
     */
    public static native boolean init(Object context, String value);

    public static native String base64encode(byte[] data);

    public static native int getLastError();

    public static native String md5(byte[] data);

    public static native int checkSMS(String value1, String value2, String value3, String value4, String value5);

    public static native String saveSMS(String value1, String value2, String value3, String value4, String value5);

    public static native String SMSContent(String value1, String value2, String value3, String value4, String value5, String value6, String value7, String value8, String value9, String value10);

    public static native String SMSOrderContent(String value1, String value2, String value3, String value4, String value5, String value6, String value7, String value8, String value9, String value10);

    public static native String generateTransactionID(String value1, String value2, String value3, String value4, String value5, String value6, String value7);

    public static native String decryptPapaya(String encrypted);

    static {
        CURRENT_LOAD_LIB = "";
        try {
            // Runs once, at class initialization, before any native method here can be invoked;
            // the platform maps the name to a file such as libg122.so.
            System.loadLibrary("g122");
        } catch (Exception e) {
        }
    }
}
