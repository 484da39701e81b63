/*
 * Exposes routines implemented in native code as static Java methods, binding them to a native
 * library that is loaded once when the class initializes; the Java side holds no logic of its own.
 */
package mm.sms.purchasesdk.fingerprint;

public class IdentifyApp {

	private static String CURRENT_LOAD_LIB = "";

	static {
		// Only Exception subtypes are caught here, so an Exception raised while loading is
		// silently dropped.
		try {
			System.loadLibrary("b121");
		} catch (Exception e1) {
		}
	}

	public static native int getLastError();

	public static native boolean init(Object context, String MobilebillingPrivateKey);

	public static native String SMSContent(String ChannelID, String IMSI, String IMEI, String Amount, String UserData1, String UserData2,
			String TransactionID, String SMSContent, String ServiceCode, String SoftwareID);

	/**
	 * Takes the same ten arguments, in the same order, as SMSContent above.
	 */
	public static native String SMSOrderContent(String ChannelID, String IMSI, String IMEI, String Amount, String UserData1, String UserData2,
			String TransactionID, String SMSContent, String ServiceCode, String SoftwareID);

	public static native String generateTransactionID(String ChannelID, String IMSI, String IMEI, String Amount, String UserData1, String UserData2,
			String TransactionID);

	public static native String md5(byte[] data);

	public static native String base64encode(byte[] data);

	public static native String saveSMS(String privatekey, String imsi, String message, String filename, String key);

	/**
	 * Mirrors saveSMS's arguments, with body in place of message, but returns an int instead of a
	 * String.
	 */
	public static native int checkSMS(String privatekey, String imsi, String body, String filename, String key);

	public static native String decryptPapaya(String encryptedString);
}
