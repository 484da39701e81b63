/*
 * A static JNI bridge: its class initializer loads the native library "a121", after which callers
 * can use the native methods for SMS order content, transaction IDs, checks, hashing, Base64
 * encoding and decryption. Every member is static, so no instance is needed.
 */
package mm.sms.purchasesdk.fingerprint;

public class IdentifyApp {
  private static String CURRENT_LOAD_LIB;

  static {
    CURRENT_LOAD_LIB = "";
    try {
      // Runs once, when the class is initialized and before any native method below is linked, and
      // each of those methods depends on it.
      System.loadLibrary("a121");
    } catch (Exception e) {
      // load failure is ignored
    }
  }

  /**
   * Each native method resolves to a symbol in the loaded library by its JNI name, so any change
   * to a name or to parameter types must be matched on the native side.
   */
  public static native String SMSContent(String opCode, String paramName, String OrderID, String paySerialID, String price, String payType, String openId, String vCode, String ext, String imsi);

  public static native String SMSOrderContent(String orderID, String paramName, String imsi, String price, String accessCode, String spNum, String appSignature, String paySerialID, String demo, String demo2);

  public static native String base64encode(byte[] data);

  public static native int checkSMS(String orderID, String paramName, String imsi, String price, String accessCode);

  public static native String decryptPapaya(String encrypted);

  public static native String generateTransactionID(String opCode, String paramName, String imsi, String price, String accessCode, String spNum, String appSignature);

  public static native int getLastError();

  public static native boolean init(Object context, String userName);

  public static native String md5(byte[] data);

  public static native String saveSMS(String paramName, String orderID, String imsi, String price, String accessCode);
}
