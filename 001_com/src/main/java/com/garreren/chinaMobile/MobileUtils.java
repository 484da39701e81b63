package com.garreren.chinaMobile;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The agent's identity values, which applyConfig takes from ConfigInfo, and the device facts that
 * the logs carry.
 */
public class MobileUtils {

	/** sent as appkey: ConfigInfo.appId */
	public static String getAppKey(Context context, AnalyticsAgent agent) {
		return agent.appKey;
	}

	/** sent as channel: ConfigInfo.channel */
	public static String getChannel(Context context, AnalyticsAgent agent) {
		return agent.channel;
	}

	/** sent as deviceId: ConfigInfo.imei */
	public static String getImei(Context context, AnalyticsAgent agent) {
		return agent.imei;
	}

	/** sent as cid: ConfigInfo.label */
	public static String getMobClickId(Context context, AnalyticsAgent agent) {
		return agent.mobClickId;
	}

	/** sent as versionCode: ConfigInfo.versionCode */
	public static int getVersionCode(Context context, AnalyticsAgent agent) {
		return agent.versionCode;
	}

	/** sent as versionName: ConfigInfo.versionName */
	public static String getVersionName(Context context, AnalyticsAgent agent) {
		return agent.versionName;
	}

	/** sent as imsi: ConfigInfo.imsi */
	public static String getImsi(Context context, AnalyticsAgent agent) {
		return agent.imsi;
	}

	public static String getMacAddress2(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		return mac == null ? "" : mac;
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** received and sent bytes of the app's uid */
	public static long[] getTrafficStats(Context context) {
		int uid = context.getApplicationInfo().uid;
		return new long[] { TrafficStats.getUidRxBytes(uid), TrafficStats.getUidTxBytes(uid) };
	}

	/** takes out the separators of the log lines */
	public static String sanitize(String text) {
		return text == null ? "" : text.replaceAll("[|@\r\n]", "");
	}

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	/** "wifi", else the mobile network's extra info (its APN), "" offline */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		return info.getExtraInfo() == null ? "" : info.getExtraInfo();
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static String getOperatorName(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm.getNetworkOperatorName();
		return name == null ? "" : name;
	}

	/** the installed packages' names, comma-separated */
	public static String getInstalledApps(Context context, AnalyticsAgent agent) {
		StringBuilder apps = new StringBuilder();
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			if (apps.length() > 0) {
				apps.append(',');
			}
			apps.append(info.packageName);
		}
		return apps.toString();
	}

	public static String getCpuMaxFreq() {
		return readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "");
	}

	public static String getCpuCurFreq() {
		return readLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq", "");
	}

	/** MemTotal of /proc/meminfo, such as "3887264 kB" */
	public static String getMemTotal() {
		return readLine("/proc/meminfo", "MemTotal:").replace("MemTotal:", "").trim();
	}

	/** the first line of the file that starts with prefix, "" where there is none or it is unreadable */
	private static String readLine(String path, String prefix) {
		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith(prefix)) {
					return line.trim();
				}
			}
		} catch (IOException e) {
		}
		return "";
	}
}
