/*
 * Exposes a native library's functions to Java: the static block loads it when the class is first
 * initialized, and each static native method hands its strings or bytes to that library and
 * returns its result, covering transaction IDs, SMS text, SMS record checks, decryption, base64
 * and MD5.
 */
package mm.sms.purchasesdk.fingerprint;

public class IdentifyApp {
	private static String CURRENT_LOAD_LIB = "";
	
	static {
		try {
			// Runs once, during class initialization, so the library is loaded before any native
			// method here is first called.
			System.loadLibrary("c121");
		} catch (Exception e) {}
	}
	public static native boolean init(Object context, String srvInfoJson);
	public static native int getLastError();
	public static native String generateTransactionID(String appID, String appKey, String imsi, String imei, 
			String appName, String signKey, String produceInfo);
	public static native String SMSOrderContent(String appID, String appKey, String imsi, String imei, String transID, 
			String appName, String signKey, String sign, String item1, String item2);
	public static native String SMSContent(String appID, String appKey, String imsi, String imei, String transID, 
			String appName, String signKey, String item1, String item2, String item3);
	public static native String saveSMS(String appID, String imsi, String imei, String orderID, String logItems);
	public static native int checkSMS(String appID, String imsi, String imei, String orderID, String logItems);
	public static native String decryptPapaya(String content);
	public static native String base64encode(byte[] buffer);
    public static native String md5(byte[] buffer);
}
