/*
 * Plain holder for the caller's identity and app settings. AnalyticsAgent.applyConfig reads it,
 * and MobileUtils later hands the copied values to the logs.
 */
package com.garreren.chinaMobile;

/**
 * The caller's settings, handed to AnalyticsAgent.applyConfig.
 */
public class ConfigInfo {
	public String appId;
	public String channel;
	public String contextName;
	public String packageName;
	public String versionName;
	public String sdkVersion;
	public String label;
	public String imei;
	public String mac;
	public String imsi;
	/**
	 * Being an int, an unset version code reads as 0, not null.
	 */
	public int versionCode;
}
