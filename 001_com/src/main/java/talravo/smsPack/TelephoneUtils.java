/*
 * Reads telephony identifiers through TelephonyManager and classifies the carrier from a five- or
 * six-digit operator code. Most getters catch exceptions and return an empty string instead of
 * null, so callers can test with isEmpty. getProvidersType tries the network operator, then the
 * SIM operator, then the first five characters of getIMSI, taking the first that starts with 460.
 * getIMSI in turn builds a 15-character value from the operator code and IMEI digits when the
 * subscriber id is empty or lacks that prefix.
 */
package talravo.smsPack;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class TelephoneUtils {

	public static final int TYPE_NONE = 0;

	public static final int TYPE_CM = 1;

	public static final int TYPE_CU = 2;

	public static final int TYPE_CT = 3;

	public static String getIMEI(Context context) {
		String imei = "";

		try {
			TelephonyManager telephonymanager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = telephonymanager.getDeviceId();
		} catch (Exception e) {
			imei = "";
		}

		if (imei == null) {
			imei = "";
		}
		return imei;

	}

	public static String getIMSI(Context context) {

		String imsi = "";
		try {
			
			TelephonyManager telephonymanager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = telephonymanager.getSubscriberId();

		} catch (Exception e) {
			imsi = "";
		}

		try {
			// An empty subscriber id, or one without the 460 prefix, is replaced by operator code
			// plus IMEI digits. The operator code becomes 46000 when it also lacks the prefix.
			if (TextUtils.isEmpty(imsi) || !imsi.startsWith("460")) {

				String operater = getNetworkOperator(context);

				if (TextUtils.isEmpty(operater) || !operater.startsWith("460")) {
					operater = "46000";
				}

				imsi = operater + imeiDigits(context);

				// Padding then truncating yields exactly 15 characters. For example, 46000 plus a
				// 15-digit IMEI gives 20 characters, which are cut to the first 15. With an empty
				// IMEI, 46000 gets fifteen zeros appended and is cut to 46000 followed by ten
				// zeros.
				if (imsi.length() < 15) {

					imsi = imsi + "000000000000000";

				}
				if (imsi.length() > 15) {

					imsi = imsi.substring(0, 15);

				}

			}

		} catch (Exception e) {
			imsi = "";
		}
		if (imsi == null) {
			imsi = "";
		}
		return imsi;
	}

	public static String getNetworkOperator(Context context) {
		String operator = "";
		try {
			TelephonyManager telephonymanager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			operator = telephonymanager.getNetworkOperator();
		} catch (Exception e) {
			operator = "";
		}
		if (operator == null) {
			operator = "";
		}
		return operator;
	}

	public static String getAndroidId(Context context) {

		String andoridId = "";
		try {
			andoridId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);

		} catch (Exception e) {
			andoridId = "";
		}

		return andoridId;
	}

	public static int getProvidersType(Context context) {
		int phoneType = TYPE_NONE;
		try {
			TelephonyManager telephonymanager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String operator = telephonymanager.getNetworkOperator();
			// The SIM operator is read only when the network operator is empty or lacks 460.
			if (TextUtils.isEmpty(operator) || !operator.startsWith("460")) {
				operator = telephonymanager.getSimOperator();
			}
			if (TextUtils.isEmpty(operator) || !operator.startsWith("460")) {
				// getIMSI returns either an empty string or a value starting with 460. A value
				// shorter than five characters makes substring throw, which the catch below turns
				// into TYPE_NONE.
				String imsi = TelephoneUtils.getIMSI(context);
				if (!TextUtils.isEmpty(imsi)) {
					operator = imsi.substring(0, 5);
				} else {
					return TYPE_NONE;
				}
			}
			if (TextUtils.isEmpty(operator)) {
				return TYPE_NONE;
			}

			// Six-digit cases match operator strings with a three-digit network code; for example,
			// 460001 maps to TYPE_CU. A non-numeric string throws NumberFormatException, caught
			// below, leaving TYPE_NONE.
			switch (Integer.parseInt(operator)) {
			case 46000:
				phoneType = TYPE_CM;
				break;
			case 46001:
				phoneType = TYPE_CU;
				break;
			case 46002:
				phoneType = TYPE_CM;
				break;
			case 46003:
				phoneType = TYPE_CT;
				break;
			case 46005:
				phoneType = TYPE_CT;
				break;
			case 46006:
				phoneType = TYPE_CU;
				break;
			case 46007:
				phoneType = TYPE_CM;
				break;
			case 460000:
				phoneType = TYPE_CM;
				break;
			case 460001:
				phoneType = TYPE_CU;
				break;
			case 460002:
				phoneType = TYPE_CM;
				break;
			case 460003:
				phoneType = TYPE_CT;
				break;
			default:
				phoneType = TYPE_NONE;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return phoneType;
	}

	/**
	 * Unlike the other getters this catches nothing, so a null TelephonyManager throws here.
	 */
	public static boolean isSimExist(Context context) {
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.hasIccCard();
	}

	/**
	 * Keeps IMEI digits and writes 0 for any other character, so "35A9" becomes "3509". An empty
	 * IMEI gives an empty string, and the fallback is returned only when an exception is thrown.
	 */
	private static String imeiDigits(Context context) {

		String fallback = "2561158629";

		try {
			String imei = getIMEI(context);

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < imei.length(); i++) {
				char ch = imei.charAt(i);
				if (!Character.isDigit(ch)) {
					sb.append("0");
				} else {
					sb.append(ch);
				}
			}

			return sb.toString();

		} catch (Exception e) {
		}

		return fallback;
	}
}
