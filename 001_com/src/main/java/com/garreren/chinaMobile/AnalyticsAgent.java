/*
 * Records app usage analytics and uploads it as AES-encrypted JSON posts. onPageEvent turns page
 * resumes and pauses into activity lines, and a session ends once a resume comes more than 30
 * seconds after the last pause. Named events, error reports and a device profile are collected
 * alongside those lines. Finished bodies are queued by saveLog: the body is kept in an in-memory
 * map and its id is appended to an "uploadList" string in SharedPreferences. sendPolicyLogs starts
 * UsageRecordThread work, and flushUploads drains the list head first, stopping at the first
 * network failure. Every preferences file is named from imsi, imei and packageName, so
 * applyConfig, which sets those fields and wipes the files, changes which files all later calls
 * use.
 */
package com.garreren.chinaMobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpHost;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talravo.smsPack.ApiClient;

/**
 * One instance holds a single app's analytics state. Most entry points use the shared fields
 * below, so the identity fields and the session fields should not be changed between calls that
 * belong together.
 */
public class AnalyticsAgent {

	/**
	 * Sent as "sdkVersion" in every request header. applyConfig overwrites it with the configured
	 * sdkVersionSource.
	 */
	public String sdkVersion = "3.1.1";
	// **************需要从外部配置////////////////
	public String imsi = "";
	/**
	 * imsi, imei and packageName are joined into every SharedPreferences file name, so a change to
	 * any of them moves the agent onto a different set of config, state, event and upload files.
	 */
	public String imei = "";
	public String mac = "";
	public String mobClickId = "";
	public String appKey = "";

	/**
	 * Placeholder channel, replaced by applyConfig. It goes into the URL and JSON after
	 * URL-encoding.
	 */
	public String channel = "0000000000";
	/** 当前Activity名，用于标识用户所在页面 */
	public String currentPage = "";
	public String packageName = "";

	public int versionCode = 0;

	public String versionName = "";
	/**
	 * The SDK version supplied by the configuration.
	 */
	public String sdkVersionSource = "";

	/** 启动事件名 */
	public final String startEvent = "start";
	/** 激活事件名 */
	public final String activateEvent = "activate";
	/** 登录事件名 */
	public final String loginEvent = "login";
	/** 注册事件名 */
	public final String registEvent = "regist";
	/** 自定义事件名 */
	public final String customEvent = "custom";
	/**
	 * Scratch object reused by several builders. Each builder replaces it before filling it and
	 * reads it back as a string straight away.
	 */
	private JSONObject requestJson;

	/**
	 * Called by fetchAppParameters with the parsed server response, and only when that response
	 * holds at least one key.
	 */
	private ParamsListener paramsListener;

	public void setParamsListener(ParamsListener listener) {
		this.paramsListener = listener;
	}

	/** pending log data, keyed by upload record id */
	private Map<String, String> pendingLogs = new HashMap<String, String>();

	/**
	 * Posts one JSON body and maps the outcome to a code. 1 means delivered. 2 means not delivered
	 * and the caller should retry later. 3 means the server answered with a body it could not use,
	 * and callers drop the record as if it had been delivered.
	 */
	private int postJson(Context localContext, String urlLink, JSONObject paramJSONObject) {
		// Starts as 2, so a connection failure, a non-200 status or any unexpected exception all
		// report "retry later".
		int resultCode = 2;

		try {
			String appKey = MobileUtils.getAppKey(localContext, this);
			String channel = URLEncoder.encode(MobileUtils.getChannel(localContext, this), "UTF-8");
			int protocolVersion = 105;
			// The caller's URL already carries "?func=...", so the extra query parts are joined
			// with "&". Only the channel is URL-encoded here; the app key is appended as returned.
			urlLink = urlLink + "&appkey=" + appKey + "&channel=" + channel + "&code=" + protocolVersion;
			URL localURL = new URL(urlLink);
			HttpURLConnection localHttpURLConnection1 = (HttpURLConnection) localURL.openConnection();
			localHttpURLConnection1.setDoOutput(true);
			localHttpURLConnection1.setDoInput(true);
			localHttpURLConnection1.setUseCaches(false);
			localHttpURLConnection1.setRequestMethod("POST");

			// The body is the AES-encrypted UTF-8 text of the JSON. Content-length is the
			// encrypted byte count, not the JSON length.
			byte[] bytparams = AesEncryptor.getInstance().encrypt(paramJSONObject.toString());
			localHttpURLConnection1.setRequestProperty("Content-length", String.valueOf(bytparams.length));
			localHttpURLConnection1.setRequestProperty("Content-Type", "application/octet-stream");
			localHttpURLConnection1.setRequestProperty("Charset", "UTF-8");
			OutputStream localOutputStream = localHttpURLConnection1.getOutputStream();
			localOutputStream.write(bytparams);
			localOutputStream.close();
			int responseCode = localHttpURLConnection1.getResponseCode();
			// The response body is read only on 200. Any other status keeps the code at 2.
			if (HttpURLConnection.HTTP_OK == responseCode) {
				StringBuffer localStringBuffer = new StringBuffer();
				String readLine;
				BufferedReader responseReader = new BufferedReader(new InputStreamReader(localHttpURLConnection1.getInputStream(), "utf-8"));
				while ((readLine = responseReader.readLine()) != null) {
					localStringBuffer.append(readLine).append("\n");
				}
				responseReader.close();
				String responstr = localStringBuffer.toString();
				JSONObject res = new JSONObject(responstr);
				// a response without a result code counts as a JSON error
				res.getInt("resultcode");
				// The value of "resultcode" is never checked. A reply {"resultcode":0} and one
				// with {"resultcode":500} both give 1; only a missing or non-integer field leads
				// to 3.
				resultCode = 1;
			}

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch (JSONException e) {
			// Reached when the 200 body does not parse as JSON or lacks an integer "resultcode".
			resultCode = 3;
		} catch (Exception e) {
			// Anything not caught above, such as an encryption failure, leaves the code at 2.
			e.printStackTrace();
		}

		return resultCode;
	}

	/**
	 * When true, startReport installs the crash handler before it does anything else.
	 */
	private boolean autoInitEnabled = true;

	/**
	 * Set by loadConfig from the "updateonlyonwifi" value. When true, sendPolicyLogs starts
	 * uploads only over Wi-Fi.
	 */
	private boolean updateOnlyWifi = false;

	/**
	 * loadConfig reads the stored settings only while this is true. sendPolicyLogs clears it after
	 * its first call, and applyConfig sets it again.
	 */
	private boolean needsConfigUpdate = true;

	/** 发送日志方式 */
	private int sendPolicy = 1;

	/** 发送策略为2时，上传前延时的毫秒数 */
	private int updateDelay = 0;

	/**
	 * The tag of the previous page
	 */
	private String previousPage = "";

	/**
	 * Holds "onResume" or "onPause", the action of the last activity line. resumeSession and
	 * recordPause skip a repeat of the same action.
	 */
	private String lastAction = "";

	/**
	 * The timestamp of the last onResume method
	 */
	private long resumeTimeMillis = 0;

	/** The session ID */
	private String sessionId = "";

	/** guards the upload list */
	private Object uploadLock = new Object();

	private boolean isDirty = false;

	// used to indicate if traffic stats have been reported
	private boolean netStatusReported = false;

	/**
	 * Starts a new session: it writes a fresh id, the first onResume line and traffic deltas into
	 * the state preferences, then stores the id in sessionId. It clears previousPage first, so the
	 * session's first line names no previous page.
	 */
	private String generateSessionId(Context context, String appKey, SharedPreferences config) {
		previousPage = "";

		Random random = new Random();
		// A random digit from 0 to 9 goes into the hash input, so two calls in the same
		// millisecond on the same device can still differ.
		int randowm = random.nextInt(10);
		StringBuffer ss = new StringBuffer();
		ss.append(System.currentTimeMillis()).append(appKey).append(MobileUtils.getImei(context, this))
				.append(MobileUtils.getMacAddress2(context)).append(randowm);
		String raw = ss.toString();
		String digest = MobileUtils.md5(raw);
		// Keeps 16 characters of the digest starting at index 8. For a 32-character hex digest
		// that is characters 8 to 23, the middle half.
		String sessionid = String.valueOf(digest.toCharArray(), 8, 16);

		SharedPreferences.Editor edit = config.edit();
		edit.putString("appKey", appKey);
		edit.putString("sessionId", sessionid);
		edit.putLong("lastResumeTime", System.currentTimeMillis());

		// Besides building the line, this records resumeTimeMillis and sets previousPage and
		// lastAction for the next line.
		String activities = buildActivityLine(context, "onResume", null);
		edit.putString("activities", activities);

		// get and set the traffic info
		long readFlowRev = config.getLong("readFlowRev", 0);
		// Index 0 is treated as received bytes and index 1 as sent bytes. With a stored
		// readFlowRev of 1000 and a current counter of 1500, consumeFlowRev becomes 500. On first
		// use the stored value is 0, so the whole counter counts as consumed.
		long[] traffic = MobileUtils.getTrafficStats(context);
		edit.putLong("readFlowRev", traffic[0]);
		edit.putLong("consumeFlowRev", traffic[0] - readFlowRev);
		long readFlowSnd = config.getLong("readFlowSnd", 0);
		edit.putLong("readFlowSnd", traffic[1]);
		edit.putLong("consumeFlowSnd", traffic[1] - readFlowSnd);

		// The id is written to the field only after the preferences commit, so reportError and
		// addEvent's "userID" path see the new id only from here on.
		edit.commit();
		sessionId = sessionid;
		return sessionid;
	}

	/**
	 * Appends an id to the persisted upload list and stores the next pop index. This runs under
	 * uploadLock so list edits from different threads do not overwrite each other.
	 */
	private void addUploadRecord(Context context, String record, long poppedRecord) {
		synchronized (uploadLock) {
			SharedPreferences sharedPrefs = getUploadPrefs(context);
			int recordCount = sharedPrefs.getInt("uploadcount", 0);

			String uploadfiles = sharedPrefs.getString("uploadList", "");
			uploadfiles += record + "|";

			// The index wraps past 10000. A request for 10001 is stored as 1, so ids run from
			// prefix0 up to prefix10000 and then restart at 1.
			if (poppedRecord > 10000)
				poppedRecord = 1;

			sharedPrefs.edit().putString("uploadList", uploadfiles).commit();
			sharedPrefs.edit().putLong("uploadpopindex", poppedRecord).commit();

			String[] files = uploadfiles.split("\\|");

			// The list is capped. When it grows past 200 ids, the head id, which is the oldest, is
			// removed from the list, and a private file of that name is deleted through the
			// context.
			if (files.length > 200) {
				String fileid = peekUploadFile(context);
				context.deleteFile(fileid);
				removeUploadRecord(context, fileid);
			} else {
				// uploadcount only rises when no trim happened. It is never lowered in the code
				// shown.
				recordCount++;
				sharedPrefs.edit().putInt("uploadcount", recordCount).commit();
			}

		}
	}

	/**
	 * Moves the buffered event lines into one queued "evn" body of the form {sid, logJsonAry},
	 * taking the sid from the state preferences. It returns true whenever there was buffered text,
	 * even if queueing failed.
	 */
	private boolean sendEventLogs(Context context, SharedPreferences config) {
		SharedPreferences eventsPrefs = getEventPrefs(context);
		String eventlogs = eventsPrefs.getString("eventlogs", "");
		boolean flag = false;
		if (!eventlogs.equals("")) {
			flag = true;
			SharedPreferences mainPrefs = getStatePrefs(context);
			String sid = mainPrefs.getString("sessionId", null);

			requestJson = new JSONObject();
			try {
				requestJson.put("sid", sid);
				requestJson.put("logJsonAry", eventlogs);

				// The buffer is cleared only after the body was queued. If queueing fails, the
				// lines stay and go out with the next batch.
				if (saveLog(context, requestJson.toString(), 2)) {
					eventsPrefs.edit().putString("eventlogs", "").commit();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return flag;
	}

	/**
	 * Queues the session's activity lines as an "act" body with sid, logs and two traffic fields.
	 * It always returns true.
	 */
	private boolean sendActivityLogs(Context context, SharedPreferences config, boolean sendTrafficInfo) {
		String sid = config.getString("sessionId", null);
		String activity = config.getString("activities", null);

		requestJson = new JSONObject();

		try {
			requestJson.put("sid", sid);
			requestJson.put("logs", activity);

			// Only the end-of-session call passes true, so the stored traffic deltas are reported
			// once per session. Every other activity body reports zero.
			if (sendTrafficInfo) {
				long flow = config.getLong("consumeFlowRev", 0);
				requestJson.put("flowConsumpRev", flow);
				flow = config.getLong("consumeFlowSnd", 0);
				requestJson.put("flowConsumpSnd", flow);
			} else {
				requestJson.put("flowConsumpRev", 0);
				requestJson.put("flowConsumpSnd", 0);
			}
			// The activities text is cleared only once queued, so lines are never lost between
			// queueing and clearing.
			if (saveLog(context, requestJson.toString(), 3)) {
				config.edit().putString("activities", "").commit();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Called to save the whole JSON data before uploading
	 */
	private synchronized boolean saveLog(Context context, String logstr, int loglevel1) {
		// Queues a finished body. The level picks the id prefix: 1 "sys", 2 "evn", 3 "act", 4
		// "err". Any other level is refused with false, and so is an empty body.
		boolean result = false;
		// judge which filetype would be.
		String filetype;
		if (loglevel1 == 3) {
			filetype = "act";
		} else if (loglevel1 == 2) {
			filetype = "evn";
		} else if (loglevel1 == 1) {
			filetype = "sys";
		} else if (loglevel1 == 4) {
			filetype = "err";
		} else {

			return result;
		}

		// if empty string, just ignore this no-need record.
		if (!logstr.equals("")) {
			// The id is the prefix plus the current pop index. With index 7 and level 2 the id is
			// "evn7", and addUploadRecord stores 8 for the next body.
			long uploadpopindex = getUploadPopIndex(context);
			String filenameid = filetype + uploadpopindex;
			try {
				// add the id to the upload list and keep the data in the map
				addUploadRecord(context, filenameid, uploadpopindex + 1);
				// The body lives only in this map; just the id is persisted. After a process
				// restart, an id in the list has no body, getPendingLog returns "", and each
				// sender then drops that id.
				pendingLogs.put(filenameid, logstr);
				result = true;
			} catch (Exception localException) {
			}
		}

		return result;
	}

	/**
	 * A session continues only if the last pause was at most 30 seconds ago. A pause at t followed
	 * by a resume at t+20000 keeps the session. With no stored endTime the default of -1 makes any
	 * current time count as expired.
	 */
	private boolean isSessionExpired(SharedPreferences config) {
		long endtime = config.getLong("endTime", -1);
		return System.currentTimeMillis() - endtime > 30000L;
	}

	/**
	 * Returns the queued body for an id, or "" when the map has none, so callers never receive
	 * null.
	 */
	private synchronized String getPendingLog(Context context, String curUseFile) {
		String log;

		log = "";
		try {
			log = pendingLogs.get(curUseFile);
		} catch (Exception localException) {
		}
		if (log == null) {
			log = "";
		}
		return log;
	}

	/**
	 * 处理页面的onResume：记录页面切换，并按发送策略上传日志。
	 */
	private void resumeSession(Context localContext, String currentPage, String extraParams) {
		// Handles a page resume. A resume right after another resume, with no pause between, is
		// ignored. Otherwise the session is continued or replaced, and uploads are started
		// according to the send policy, with true when a new session began. Exceptions are caught
		// here and printed.
		try {

			if (!"onResume".equals(lastAction)) {
				if (handleResumeSession(localContext)) {
					sendPolicyLogs(localContext, true); // 是否需要立刻发送到服务器
				} else {
					sendPolicyLogs(localContext, false);
				}
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	/**
	 * 删除map中数据
	 * 
	 * @param record
	 */
	private void removePendingLog(Context localContext, String record) {
		// Drops a body both from memory and from the persisted list. This is how every sender
		// marks a record as finished.
		pendingLogs.remove(record);
		removeUploadRecord(localContext, record);
	}

	/**
	 * Installs the crash handler and starts the report thread.
	 * 
	 * @param context
	 *            the application's context
	 * @param appKey
	 *            the current's application key
	 * @param channel
	 *            the channel
	 */
	private void startReport(Context context, String appKey, String channel) {
		// Installs the crash handler when enabled, which happens before the context check. It then
		// starts a mode-9 UsageRecordThread with the app key and channel. A null context or an
		// empty app key logs an error and starts nothing.
		try {
			// make sure uncaught exceptions caught
			if (autoInitEnabled)
				CrashHandler.getInstance().init(context);

			if (null == context) {
				// if the context is null, just simply drop this method call.
				Log.e("MobileAgent", "unexpected null context");
				return;
			} else {
				// if the appkey is null, simpy return.
				if (null == appKey || 0 == appKey.length()) {
					Log.e("MobileAgent", "unexpected empty appkey");
					return;
				}

				UsageRecordThread usageRecordThread = new UsageRecordThread(context, 9,
						appKey, channel, this);
				usageRecordThread.start();
			}

		} catch (Exception localException) {
			Log.e("MobileAgent", "Exception occurred in Mobclick.onResume(). ");
			localException.printStackTrace();
		}
	}

	/**
	 * Removes an id from the persisted list under uploadLock. The id plus its trailing "|" is
	 * removed at each place it occurs.
	 */
	private void removeUploadRecord(Context context, String record) {
		synchronized (uploadLock) {
			SharedPreferences sharedPrefs = getUploadPrefs(context);
			String uploadfiles = sharedPrefs.getString("uploadList", "");

			// The "|" is part of the match, so removing "evn1" does not touch "evn12|".
			uploadfiles = uploadfiles.replace(record + "|", "");

			sharedPrefs.edit().putString("uploadList", uploadfiles).commit();
		}
	}

	/**
	 * Appends an internal event line "name|value|0|time" to the event buffer. Unlike addEvent, the
	 * name and value are URL-encoded but not passed through sanitize first.
	 */
	private void saveEventLog(Context paramContext, String eventName, String eventValue) {
		SharedPreferences localSharedPrefs = getEventPrefs(paramContext);
		StringBuffer localStringBuffer = new StringBuffer();
		localStringBuffer.append(localSharedPrefs.getString("eventlogs", ""));
		try {
			localStringBuffer.append(URLEncoder.encode(eventName, "UTF-8"));
			localStringBuffer.append("|");
			localStringBuffer.append(URLEncoder.encode(eventValue, "UTF-8"));
		} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
			return;
		}
		localStringBuffer.append("|");
		// The third field is 0 for internal events and for "userID", and 1 for app events added
		// through addEvent.
		localStringBuffer.append(0);
		localStringBuffer.append("|");
		localStringBuffer.append(System.currentTimeMillis());
		localStringBuffer.append("\n");
		String eventLog = localStringBuffer.toString();
		localSharedPrefs.edit().putString("eventlogs", eventLog).commit();
		// The buffer is queued at once under policy 1, or under any policy once it passes 10000
		// bytes.
		if ((this.sendPolicy == 1) || (eventLog.getBytes().length > 10000))
			sendEventLogs(paramContext, null);
	}

	/**
	 * build new log message.
	 */

	private String buildActivityLine(Context context, String action, String oldstr) {
		// Appends one line "action|page|time|duration|previousPage" to oldstr (null counts as
		// empty). An onResume line always has duration 0; an onPause line carries the time since
		// the last resume.
		long time = System.currentTimeMillis();

		long duration = 0;

		if (action.equals("onResume"))
			resumeTimeMillis = time;
		else if (action.equals("onPause")) {
			duration = time - resumeTimeMillis;
			// A resume at 1000 and a pause at 61000 give 60000 ms. Durations over 6000000 ms are
			// replaced by 300000.
			if (duration > 6000000L)
				duration = 300000;
		}

		if (oldstr == null)
			oldstr = "";

		StringBuffer sb = new StringBuffer().append(oldstr).append(action).append("|").append(currentPage).append("|").append(time).append("|").append(duration).append("|")
				.append(previousPage).append("\n");

		// After each line the current page becomes the next line's previous page, and lastAction
		// records the action for duplicate checks.
		previousPage = currentPage;
		lastAction = action;

		return sb.toString();
	}

	/**
	 * Handles a page pause. A second pause in a row is ignored. It stores endTime, which
	 * isSessionExpired measures from, and appends the onPause line.
	 */
	private void recordPause(Context localContext) {
		if ("onPause".equals(lastAction))
			return;
		SharedPreferences localSharedPreferences = getStatePrefs(localContext);
		String oldActivities = localSharedPreferences.getString("activities", null);

		SharedPreferences.Editor localEditor = localSharedPreferences.edit();
		// This timestamp decides whether the next resume starts a new session.
		localEditor.putLong("endTime", System.currentTimeMillis());
		String str = buildActivityLine(localContext, "onPause", oldActivities);
		localEditor.putString("activities", str);
		localEditor.commit();
	}

	/**
	 * Returns true when a new session was started and false when the old one continued. Callers
	 * use this to choose the send behaviour for policy 2.
	 */
	private boolean handleResumeSession(Context localContext) {
		boolean res = false;
		String appKey = MobileUtils.getAppKey(localContext, this);
		SharedPreferences localSharedPreferences = getStatePrefs(localContext);
		String str = localSharedPreferences.getString("sessionId", null);
		// On expiry with an old session present, its event and activity logs, including traffic,
		// are queued before the state is wiped.
		if (isSessionExpired(localSharedPreferences)) {

			if (str != null) {
				sendEventLogs(localContext, localSharedPreferences);
				sendActivityLogs(localContext, localSharedPreferences, true);

				SharedPreferences.Editor localEditor = localSharedPreferences.edit();
				// Everything in the state file is cleared except the two cumulative traffic
				// counters. The counters must stay so that the next session's deltas measure from
				// them and not from zero.
				Long tempReadFlowRev = localSharedPreferences.getLong("readFlowRev", 0);
				Long tempReadFlowSnd = localSharedPreferences.getLong("readFlowSnd", 0);
				localEditor.clear();
				localEditor.putLong("readFlowRev", tempReadFlowRev);
				localEditor.putLong("readFlowSnd", tempReadFlowSnd);
				localEditor.commit();
			}

			str = generateSessionId(localContext, appKey, localSharedPreferences);
			// Queues the new session's first onResume line right away, without traffic figures.
			sendActivityLogs(localContext, localSharedPreferences, false);

			// Once per calendar day, judged by the stored "sys" month and day, the device profile
			// and an "#applist" event are also queued.
			if (isTimeToSend(localContext, 1)) { // 判断是否需要发送启动日志

				sendDeviceInfo(localContext);
				saveEventLog(localContext, "#applist", MobileUtils.getInstalledApps(localContext, this));
			}
			res = true;
		} else {
			// Continuing session: the resume line is appended to the stored activities. Under
			// policy 1, or once the text before this line passes 10000 bytes, it is queued.
			String oldActivities = localSharedPreferences.getString("activities", null);
			SharedPreferences.Editor localEditor = localSharedPreferences.edit();
			String str1 = buildActivityLine(localContext, "onResume", oldActivities);
			localEditor.putString("activities", str1);
			localEditor.putLong("lastResumeTime", System.currentTimeMillis());
			localEditor.commit();
			if ((this.sendPolicy == 1) || (oldActivities.getBytes().length > 10000)) {
				sendActivityLogs(localContext, localSharedPreferences, false);
			}

		}
		return res;
	}

	/**
	 * Refreshes settings and starts a mode-6 UsageRecordThread according to the send policy.
	 * Policy 1 starts one on every call. Policy 2 starts one only for a new session. Policy 3
	 * starts one when no action upload is stamped for today. Other values start nothing.
	 */
	protected void sendPolicyLogs(Context paramContext, boolean newSession) {
		loadConfig(paramContext);

		// This reduces to: always, unless Wi-Fi-only is set and the active network is not Wi-Fi.
		if ((!this.updateOnlyWifi) || ((this.updateOnlyWifi) && (isWifiConnected(paramContext)))) {
			switch (this.sendPolicy) {
			case 1:

				UsageRecordThread localUsageRecord = new UsageRecordThread(paramContext, 6, this);
				localUsageRecord.start();
				break;
			case 2:

				// For policy 2, flushUploads first sleeps updateDelay milliseconds before
				// draining.
				if (newSession) {
					UsageRecordThread usageRecord = new UsageRecordThread(paramContext, 6, this);
					usageRecord.start();
					this.needsConfigUpdate = false;
				}
				break;
			case 3:

				// Policy 3 reads the action date, which sendActionLog, sendEventLog and
				// sendErrorLog stamp on each delivery.
				if (isTimeToSend(paramContext, 3)) {
					UsageRecordThread usageRecord = new UsageRecordThread(paramContext, 6, this);
					usageRecord.start();
				}
				break;
			default:
				break;
			}

		}
		// Cleared even when nothing was started, so the stored settings are read only once until
		// applyConfig runs again.
		this.needsConfigUpdate = false;
	}

	/**
	 * Returns true when the stored month and day for the given type differ from today's. Type 3
	 * reads the action keys, 2 the event keys, and anything else the sys keys. The stored values
	 * default to 0, so the first check is always true. The year is not compared.
	 */
	protected boolean isTimeToSend(Context paramContext, int logType) {

		SharedPreferences localSharedPreferences = getConfigPrefs(paramContext);

		int temp_month;
		int temp_day;
		if (logType == 3) {
			temp_month = localSharedPreferences.getInt("actionmonth", 0);
			temp_day = localSharedPreferences.getInt("actionday", 0);
		} else if (logType == 2) {
			temp_month = localSharedPreferences.getInt("eventmonth", 0);
			temp_day = localSharedPreferences.getInt("eventday", 0);
		} else {
			temp_month = localSharedPreferences.getInt("sysmonth", 0);
			temp_day = localSharedPreferences.getInt("sysday", 0);
		}

		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("dd");
		String dayForm = sdf.format(now);
		sdf = new SimpleDateFormat("M");
		String monthForm = sdf.format(now);
		int now_month = Integer.valueOf(monthForm).intValue();
		int now_day = Integer.valueOf(dayForm).intValue();

		// For example, a stored 5/12 checked on 5/12 gives false, and checked on 5/13 gives true.
		if (now_month != temp_month || now_day != temp_day) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 动作统计日志
	 */
	protected boolean sendActionLog(Context paramContext, String curFile) {
		// Sends one queued "act" body. It returns false only when postJson reports 2, which makes
		// flushUploads stop and keep the id for a later try. An empty or unparseable body counts
		// as finished and is removed.
		boolean flag = true;
		String str = getPendingLog(paramContext, curFile);
		if (!str.equals("")) {
			int i;
			JSONObject localJSONObject1 = buildBaseJson(paramContext);
			try {
				JSONObject logJsonAry_obj = new JSONObject(str);

				localJSONObject1.put("sid", logJsonAry_obj.get("sid"));
				localJSONObject1.put("mac", MobileUtils.getMacAddress2(paramContext));

				try {
					localJSONObject1.put("deviceDetail", URLEncoder.encode(MobileUtils.sanitize(Build.MODEL), "UTF-8"));
				} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
					localJSONObject1.put("deviceDetail", "");
				}
				try {
					localJSONObject1.put("manufacturer", URLEncoder.encode(MobileUtils.sanitize(Build.MANUFACTURER), "UTF-8"));
				} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
					localJSONObject1.put("manufacturer", "");
				}
				try {
					localJSONObject1.put("phoneOs", URLEncoder.encode(MobileUtils.getAndroidVersion(), "UTF-8"));
				} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
					localJSONObject1.put("phoneOs", "");
				}
				localJSONObject1.put("accessPoint", MobileUtils.getNetworkType(paramContext));
				localJSONObject1.put("deviceId", MobileUtils.getImei(paramContext, this));
				localJSONObject1.put("cpuRatioMax", MobileUtils.getCpuMaxFreq());
				localJSONObject1.put("cpuRatioCur", MobileUtils.getCpuCurFreq());
				localJSONObject1.put("menoryRatio", MobileUtils.getMemTotal());

				// The whole stored object {sid, logs, flowConsumpRev, flowConsumpSnd} is wrapped
				// in brackets, so logJsonAry is a one-element array holding that object.
				JSONArray localJSONArray = new JSONArray("[" + str + "]");
				localJSONObject1.put("logJsonAry", localJSONArray);
				i = postJson(paramContext, "http://stats.example/mmsdk/mmsdk?func=mmsdk:postactlog", localJSONObject1);
			} catch (JSONException localJSONException) {
				localJSONException.printStackTrace();
				i = 3;
			}
			// Delivered or rejected bodies are removed, and the action date is stamped for policy
			// 3.
			if ((i == 1) || (i == 3)) {
				recordSendDate(paramContext, 3);
				removePendingLog(paramContext, curFile);
				Log.i("MobileAgent", "act log sd");
				return flag;
			} else {

				// postJson returns only 1, 2 or 3, so in practice this sets false.
				if (i == 2) {
					flag = false;
				} else {
					flag = true;
				}
			}
		} else {
			// A missing body is treated as done, so an id with no data cannot block the queue.
			recordSendDate(paramContext, 3);
			removePendingLog(paramContext, curFile);
		}

		return flag;
	}

	/**
	 * Per-identity file holding the "eventlogs" buffer.
	 */
	protected SharedPreferences getEventPrefs(Context paramContext) {
		return paramContext.getSharedPreferences("MoblieAgent_event_" + this.imsi + this.imei + this.packageName, Context.MODE_PRIVATE);
	}

	/**
	 * Stamps today's month and day under the keys that isTimeToSend reads for the same type, so
	 * later checks that day return false.
	 */
	protected void recordSendDate(Context paramContext, int logType) {
		Date localDate = new Date();
		SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("dd");
		String dayForm = localSimpleDateFormat.format(localDate);
		int day = Integer.parseInt(dayForm);
		String monthForm = new SimpleDateFormat("M").format(localDate);
		int month = Integer.parseInt(monthForm);

		SharedPreferences.Editor localEditor = getConfigPrefs(paramContext).edit();

		if (logType == 3) {
			localEditor.putInt("actionmonth", month);
			localEditor.putInt("actionday", day);
		} else if (logType == 2) {
			localEditor.putInt("eventmonth", month);
			localEditor.putInt("eventday", day);
		} else {
			localEditor.putInt("sysmonth", month);
			localEditor.putInt("sysday", day);
		}
		localEditor.commit();
	}

	/**
	 * Records an app event. "userID" is sent at once through its own thread with the current
	 * session id. Every other name is sanitized and appended to the event buffer with flag 1.
	 */
	protected void addEvent(Context localContext, String eventName, String eventValue) {

		// This path bypasses the buffer and the upload list, so the event is not queued or retried
		// through flushUploads.
		if (eventName.equals("userID")) {
			StringBuffer localStringBuffer = new StringBuffer();

			try {
				localStringBuffer = localStringBuffer.append(URLEncoder.encode(eventName, "UTF-8")).append("|").append(URLEncoder.encode(eventValue, "UTF-8")).append("|").append(0)
						.append("|").append(System.currentTimeMillis()).append("\n");
				requestJson = new JSONObject();
				requestJson.put("sid", sessionId);
				requestJson.put("logJsonAry", localStringBuffer.toString());
				UsageRecordThread usageRecord = new UsageRecordThread(localContext, requestJson.toString(), this);
				usageRecord.start();
			} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
				localUnsupportedEncodingException.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			eventName = MobileUtils.sanitize(eventName);
			eventValue = MobileUtils.sanitize(eventValue);
			SharedPreferences localSharedPreferences = getEventPrefs(localContext);
			StringBuffer localStringBuffer = new StringBuffer();
			localStringBuffer.append(localSharedPreferences.getString("eventlogs", ""));
			try {
				localStringBuffer.append(URLEncoder.encode(eventName, "UTF-8"));
				localStringBuffer.append("|");
				localStringBuffer.append(URLEncoder.encode(eventValue, "UTF-8"));
			} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
				return;
			}
			localStringBuffer.append("|");
			localStringBuffer.append(1);
			localStringBuffer.append("|");
			localStringBuffer.append(System.currentTimeMillis());
			localStringBuffer.append("\n");
			String str = localStringBuffer.toString();

			localSharedPreferences.edit().putString("eventlogs", str).commit();

			// Same rule as saveEventLog: queue immediately under policy 1, or once the buffer
			// passes 10000 bytes.
			if ((this.sendPolicy == 1) || (str.getBytes().length > 10000))
				sendEventLogs(localContext, null);
		}
	}

	/**
	 * Posts a queued "sys" body unchanged, since sendDeviceInfo already put the header fields in
	 * it. It returns false only on code 2. A body that does not parse, including the "" returned
	 * for a missing body, is removed and counts as done.
	 */
	protected boolean sendSysLog(Context paramContext, String filepath) {
		String str = getPendingLog(paramContext, filepath);
		try {
			JSONObject localJSONObject = new JSONObject(str);

			int i = postJson(paramContext, "http://stats.example/mmsdk/mmsdk?func=mmsdk:postsyslog", localJSONObject);
			if ((i == 1) || (i == 3)) {
				removePendingLog(paramContext, filepath);
				Log.i("MobileAgent", "send syslog success");
				return true;
			}
		} catch (JSONException localJSONException) {
			localJSONException.printStackTrace();
			// a body that doesn't parse is dropped, as the other logs are, so it can't stop the queue
			removePendingLog(paramContext, filepath);
			return true;
		}
		return false;
	}

	protected SharedPreferences getUploadPrefs(Context paramContext) {
		return paramContext.getSharedPreferences("MoblieAgent_upload_" + this.imsi + this.imei + this.packageName, Context.MODE_PRIVATE);
	}

	/**
	 * Builds an error report and hands it straight to a UsageRecordThread as a JSON string; it is
	 * not queued here. The detail string joins channel, IMSI, manufacturer, model, OS version,
	 * MAC, network type, screen size and the URL-encoded detail with "@@".
	 */
	public void reportError(Context localContext, String exceptionName, String detail) {

		StringBuffer localStringBuffer1 = new StringBuffer();
		try {
			localStringBuffer1.append(URLEncoder.encode(MobileUtils.getChannel(localContext, this), "UTF-8"));
		} catch (UnsupportedEncodingException localUnsupportedEncodingException2) {
			localStringBuffer1.append("");
		}
		localStringBuffer1.append("@@");

		localStringBuffer1.append(MobileUtils.getImsi(localContext, this));
		localStringBuffer1.append("@@");
		localStringBuffer1.append(MobileUtils.sanitize(Build.MANUFACTURER));
		localStringBuffer1.append("@@");
		localStringBuffer1.append(MobileUtils.sanitize(Build.MODEL));

		localStringBuffer1.append("@@");
		try {
			localStringBuffer1.append(URLEncoder.encode(MobileUtils.getAndroidVersion(), "UTF-8"));
		} catch (UnsupportedEncodingException localUnsupportedEncodingException1) {
			localStringBuffer1.append("");
		}
		localStringBuffer1.append("@@");
		localStringBuffer1.append(MobileUtils.getMacAddress2(localContext));
		localStringBuffer1.append("@@");
		localStringBuffer1.append(MobileUtils.getNetworkType(localContext));
		localStringBuffer1.append("@@");
		// Screen size is written as width*height, for example "720*1280".
		localStringBuffer1.append(MobileUtils.getScreenWidth(localContext) + "*" + MobileUtils.getScreenHeight(localContext));
		localStringBuffer1.append("@@");
		try {
			localStringBuffer1.append(URLEncoder.encode(detail, "UTF-8"));
		} catch (UnsupportedEncodingException localUnsupportedEncodingException3) {
			localStringBuffer1.append("");
		}

		StringBuffer localStringBuffer2 = new StringBuffer();
		try {
			// The detail string is URL-encoded again as a whole, so its "@@" separators cannot
			// clash with the "|" fields of the line.
			localStringBuffer2 = localStringBuffer2.append(URLEncoder.encode(exceptionName, "UTF-8")).append("|").append(URLEncoder.encode(localStringBuffer1.toString(), "UTF-8")).append("|")
					.append(0).append("|").append(System.currentTimeMillis()).append("\n");
			requestJson = new JSONObject();
			requestJson.put("sid", sessionId);
			requestJson.put("logJsonAry", localStringBuffer2.toString());
			UsageRecordThread usageRecord = new UsageRecordThread(localContext, requestJson.toString(), this);
			usageRecord.start();
		} catch (UnsupportedEncodingException localUnsupportedEncodingException5) {
			localUnsupportedEncodingException5.printStackTrace();
		}

		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the header fields to a queued "err" body and posts it. It returns false only on code 2.
	 * A body that does not parse is removed and the method returns true.
	 */
	protected boolean sendErrorLog(Context paramContext, String curFile) {
		String str = getPendingLog(paramContext, curFile);
		try {

			JSONObject localJSONObject = new JSONObject(str);
			localJSONObject.put("pid", 1);
			localJSONObject.put("protocolVersion", "3.1.0");
			localJSONObject.put("sdkVersion", sdkVersion);
			localJSONObject.put("cid", MobileUtils.getMobClickId(paramContext, this));
			localJSONObject.put("deviceId", MobileUtils.getImei(paramContext, this));
			localJSONObject.put("appKey", MobileUtils.getAppKey(paramContext, this));
			localJSONObject.put("packageName", packageName);
			localJSONObject.put("versionCode", MobileUtils.getVersionCode(paramContext, this));
			localJSONObject.put("versionName", MobileUtils.getVersionName(paramContext, this));
			localJSONObject.put("sendTime", System.currentTimeMillis());
			int i = postJson(paramContext, "http://stats.example/mmsdk/mmsdk?func=mmsdk:posterrlog", localJSONObject);
			// Like the other senders, this stamps the action date used by policy 3, not a separate
			// error date.
			if ((i == 1) || (i == 3)) {
				recordSendDate(paramContext, 3);
				removePendingLog(paramContext, curFile);
				return true;
			} else {
				if (i == 2) {
					return false;
				}
			}
		} catch (JSONException localJSONException) {
			localJSONException.printStackTrace();
			// a body that doesn't parse is dropped, so it can't stop the queue
			removePendingLog(paramContext, curFile);
		}

		return true;
	}

	/**
	 * Reads a stored server parameter as a string. Missing keys give "0", which loadConfig treats
	 * as "not set".
	 */
	public String getConfigValue(Context paramContext, String key) {
		return getConfigPrefs(paramContext).getString(key, "0");
	}

	/**
	 * Per-identity file holding both the server parameters written by fetchAppParameters and the
	 * month and day stamps written by recordSendDate.
	 */
	private SharedPreferences getConfigPrefs(Context paramContext) {
		return paramContext.getSharedPreferences("MoblieAgent_config_" + this.imsi + this.imei + this.packageName, Context.MODE_PRIVATE);
	}

	/**
	 * Common header fields for "act" bodies. A JSONException is printed and the partly filled
	 * object is still returned.
	 */
	protected JSONObject buildBaseJson(Context paramContext) {
		JSONObject localJSONObject = new JSONObject();
		try {
			localJSONObject.put("pid", 1);
			localJSONObject.put("protocolVersion", "3.1.0");
			localJSONObject.put("sdkVersion", sdkVersion);
			localJSONObject.put("cid", MobileUtils.getMobClickId(paramContext, this));
			localJSONObject.put("appKey", MobileUtils.getAppKey(paramContext, this));
			localJSONObject.put("packageName", this.packageName);
			localJSONObject.put("versionCode", MobileUtils.getVersionCode(paramContext, this));
			localJSONObject.put("versionName", MobileUtils.getVersionName(paramContext, this));
			localJSONObject.put("sendTime", System.currentTimeMillis());
			localJSONObject.put("deviceId", MobileUtils.getImei(paramContext, this));
			localJSONObject.put("channel", MobileUtils.getChannel(paramContext, this));

		} catch (JSONException localJSONException) {
			localJSONException.printStackTrace();
		}
		return localJSONObject;
	}

	/**
	 * Sends an event body. With a null eventLog it takes the queued body for curFile, and after a
	 * delivered or rejected post the id is removed and the action date stamped. A non-null
	 * eventLog is sent as given: nothing is removed, and the result is true unless the post
	 * reported 2.
	 */
	protected boolean sendEventLog(Context paramContext, String curFile, String eventLog) {
		String str;
		if (eventLog == null) {
			str = getPendingLog(paramContext, curFile);
		} else {
			str = eventLog;
		}
		try {
			if (!str.equals("")) {
				JSONObject localJSONObject = new JSONObject(str);
				String cid = MobileUtils.getMobClickId(paramContext, this);
				localJSONObject.put("pid", 1);
				localJSONObject.put("protocolVersion", "3.1.0");
				localJSONObject.put("sdkVersion", sdkVersion);
				localJSONObject.put("cid", cid);
				localJSONObject.put("appKey", MobileUtils.getAppKey(paramContext, this));
				localJSONObject.put("packageName", this.packageName);
				localJSONObject.put("versionCode", MobileUtils.getVersionCode(paramContext, this));
				localJSONObject.put("versionName", MobileUtils.getVersionName(paramContext, this));
				localJSONObject.put("sendTime", System.currentTimeMillis());
				localJSONObject.put("mac", MobileUtils.getMacAddress2(paramContext));
				try {
					localJSONObject.put("deviceDetail", URLEncoder.encode(MobileUtils.sanitize(Build.MODEL), "UTF-8"));
				} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
					localJSONObject.put("deviceDetail", "");
				}
				try {
					localJSONObject.put("manufacturer", URLEncoder.encode(MobileUtils.sanitize(Build.MANUFACTURER), "UTF-8"));
				} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
					localJSONObject.put("manufacturer", "");
				}
				try {
					localJSONObject.put("phoneOs", URLEncoder.encode(MobileUtils.getAndroidVersion(), "UTF-8"));
				} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
					localJSONObject.put("phoneOs", "");
				}
				localJSONObject.put("accessPoint", MobileUtils.getNetworkType(paramContext));
				localJSONObject.put("deviceId", MobileUtils.getImei(paramContext, this));
				localJSONObject.put("deviceId", MobileUtils.getImei(paramContext, this));
				try {
					localJSONObject.put("channel", URLEncoder.encode(MobileUtils.getChannel(paramContext, this), "UTF-8"));
				} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
					localJSONObject.put("channel", "");
				}

				int i = postJson(paramContext, "http://stats.example/mmsdk/mmsdk?func=mmsdk:posteventlog", localJSONObject);
				// Queue bookkeeping happens only for queued bodies, never for one passed in
				// directly.
				if (eventLog == null && ((i == 1) || (i == 3))) {
					recordSendDate(paramContext, 3);
					removePendingLog(paramContext, curFile);
					Log.i("MobileAgent", "evn log sd");
					return true;
				}
				return i != 2;
			} else {

				// An empty queued body is dropped as finished. An empty direct body returns false.
				if (eventLog == null) {
					recordSendDate(paramContext, 3);
					removePendingLog(paramContext, curFile);
					return true;
				}
				return false;
			}
		} catch (JSONException localJSONException) {
			localJSONException.printStackTrace();
		}
		return true;
	}

	/**
	 * Builds the device profile with header, identity, screen, carrier, locale and channel fields,
	 * and queues it as a "sys" body. The sys date is stamped only when queueing succeeds, so the
	 * profile is not queued again that day.
	 */
	protected void sendDeviceInfo(Context context) {
		JSONObject localJSONObject3 = new JSONObject();
		try {

			localJSONObject3.put("pid", 1);
			localJSONObject3.put("protocolVersion", "3.1.0");
			localJSONObject3.put("sdkVersion", sdkVersion);
			localJSONObject3.put("cid", MobileUtils.getMobClickId(context, this));
			localJSONObject3.put("deviceId", MobileUtils.getImei(context, this));
			localJSONObject3.put("appKey", MobileUtils.getAppKey(context, this));
			localJSONObject3.put("packageName", this.packageName);
			localJSONObject3.put("versionCode", MobileUtils.getVersionCode(context, this));
			localJSONObject3.put("versionName", MobileUtils.getVersionName(context, this));
			localJSONObject3.put("sendTime", System.currentTimeMillis());
			localJSONObject3.put("imsi", MobileUtils.getImsi(context, this));
			localJSONObject3.put("mac", MobileUtils.getMacAddress2(context));
			localJSONObject3.put("deviceDetail", URLEncoder.encode(MobileUtils.sanitize(Build.MODEL), "UTF-8"));
			localJSONObject3.put("manufacturer", URLEncoder.encode(MobileUtils.sanitize(Build.MANUFACTURER), "UTF-8"));
			localJSONObject3.put("phoneOS", URLEncoder.encode(MobileUtils.getAndroidVersion(), "UTF-8"));
			localJSONObject3.put("screenWidth", MobileUtils.getScreenWidth(context));
			localJSONObject3.put("screenHeight", MobileUtils.getScreenHeight(context));
			DisplayMetrics localDisplayMetrics = new DisplayMetrics();
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(localDisplayMetrics);
			localJSONObject3.put("screenDensity", localDisplayMetrics.densityDpi);
			localJSONObject3.put("carrierName", URLEncoder.encode(MobileUtils.getOperatorName(context), "UTF-8"));
			localJSONObject3.put("accessPoint", MobileUtils.getNetworkType(context));
			localJSONObject3.put("countryCode", Locale.getDefault().getCountry());
			localJSONObject3.put("languageCode", Locale.getDefault().getLanguage());
			localJSONObject3.put("channel", URLEncoder.encode(MobileUtils.getChannel(context, this), "UTF-8"));

			if (saveLog(context, localJSONObject3.toString(), 1)) {
				recordSendDate(context, 1);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 向服务器发送请求获取客户需要的参数值。
	 * 
	 * @param context
	 *            当前应用的Context
	 */
	protected void fetchAppParameters(Context context) {

		// Fetches the app's server-side parameters with a blocking call, so it must not run on the
		// UI thread. Any failure is printed and leaves the stored parameters untouched.
		String url = "http://stats.example/mmsdk/mmsdk?func=mmsdk:getappparameter&appkey=" + MobileUtils.getAppKey(context, this);
		HttpPost httpRequest = new HttpPost(url);
		String result = null;
		try {
			BasicHttpParams params = new BasicHttpParams();
			HttpClientParams.setRedirecting(params, true);
			HttpProtocolParams.setUserAgent(params, ApiClient.getUserAgent());
			HttpProtocolParams.setContentCharset(params, "utf-8");
			HttpProtocolParams.setHttpElementCharset(params, "utf-8");

			// When the APN name is "cmwap", requests go through a fixed proxy host on port 80.
			if (NetworkHelper.getApnName(context).equals("cmwap")) {
				HttpHost localHttpHost = new HttpHost("10.0.0.172", 80, null);
				params.setParameter("http.route.default-proxy", localHttpHost);
			}

			DefaultHttpClient httpClient = new DefaultHttpClient(params);
			// LocationRedirectHandler replaces the client's default redirect handling, with
			// redirects enabled in the params above.
			httpClient.setRedirectHandler(new LocationRedirectHandler());
			result = EntityUtils.toString(httpClient.execute(httpRequest).getEntity());
			httpClient.getConnectionManager().shutdown();

			JSONObject params_json = new JSONObject(result);
			// 将参数值保存在SharedPreferences
			SharedPreferences.Editor localEditor = getConfigPrefs(context).edit();
			// Every key is stored as a string in the config file. This is how "send_policy",
			// "updatedelay" and "updateonlyonwifi" reach loadConfig. Values are read there only
			// while needsConfigUpdate is true.
			Iterator<String> params_keys = params_json.keys();
			while (params_keys.hasNext()) {
				String key = params_keys.next();
				localEditor.putString(key, params_json.getString(key));
			}
			localEditor.commit();

			// 返回结果，通知客户获取结果
			if (params_json.length() > 0 && this.paramsListener != null) {
				this.paramsListener.onResult(params_json);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Refreshes the Wi-Fi flag, delay and policy from stored parameters, but only while
	 * needsConfigUpdate is set. "updatedelay" and "send_policy" must be decimal integers, or
	 * parseInt throws NumberFormatException.
	 */
	protected void loadConfig(Context context) {
		if (this.needsConfigUpdate) {

			String onlyUpdateWifi = getConfigValue(context, "updateonlyonwifi");
			if (onlyUpdateWifi.equals("1")) {
				this.updateOnlyWifi = true;
			} else {
				this.updateOnlyWifi = false;
			}

			String updateDelay_string = getConfigValue(context, "updatedelay");

			if (!(updateDelay_string.equals("0"))) {
				// The delay is stored in seconds: "5" becomes 5000 ms. A "0" or a missing value
				// leaves the earlier delay in place.
				this.updateDelay = Integer.parseInt(updateDelay_string) * 1000;
			}

			this.sendPolicy = Integer.parseInt(getConfigValue(context, "send_policy"));

			// A missing policy reads as "0" and is treated as policy 1.
			if (0 == this.sendPolicy)
				this.sendPolicy = 1;
		}
	}

	/**
	 * True only when an active network exists and it is Wi-Fi. With no connection it returns
	 * false.
	 */
	private boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
		if (networkinfo != null) {
			if (networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 启动后立即上传日志
	 * 
	 * @param context
	 */
	public void sendLogsNow(Context context) {
		// Entry point that starts the report thread with the resolved app key and channel.
		startReport(context, MobileUtils.getAppKey(context, this), MobileUtils.getChannel(context, this));
	}

	/**
	 * Copies identity and version fields from the config, then clears the four preferences files
	 * named by the new identity, and resets all session and policy state to defaults.
	 */
	public void applyConfig(Context appCtx, ConfigInfo oConfig) {
		this.appKey = oConfig.appId;
		this.channel = oConfig.channel;
		this.currentPage = oConfig.contextName;
		this.packageName = oConfig.packageName;
		this.versionCode = oConfig.versionCode;
		this.versionName = oConfig.versionName;
		this.sdkVersionSource = oConfig.sdkVersion;
		this.mobClickId = oConfig.label;
		this.imei = oConfig.imei;
		this.mac = oConfig.mac;
		this.imsi = oConfig.imsi;
		// The configured version replaces the built-in default sent in every header.
		this.sdkVersion = sdkVersionSource;

		// 初始化其他的
		getConfigPrefs(appCtx).edit().clear().commit();
		// The files are cleared after the identity fields change, so it is the files for the new
		// identity that start empty.
		getStatePrefs(appCtx).edit().clear().commit();
		getEventPrefs(appCtx).edit().clear().commit();
		getUploadPrefs(appCtx).edit().clear().commit();

		this.autoInitEnabled = true;
		this.updateOnlyWifi = false;
		this.needsConfigUpdate = true;
		this.sendPolicy = 1;
		this.updateDelay = 0;
		this.previousPage = "";
		this.lastAction = "";
		this.resumeTimeMillis = 0;
		this.sessionId = "";
		// A fresh lock object replaces the old one. A thread already inside a block on the old
		// object is not excluded from one that enters on the new object.
		this.uploadLock = new Object();
		this.isDirty = false;
		this.netStatusReported = false;
	}

	/**
	 * Page hook: a non-null page name is a resume and becomes currentPage; null is a pause. It is
	 * synchronized on the agent, so resume and pause handling never interleave.
	 */
	protected synchronized void onPageEvent(Context context, String currentPage, String extraParams) {
		if (currentPage != null) {
			// resume
			this.currentPage = currentPage;
			resumeSession(context, currentPage, extraParams);
		} else {
			// pause
			recordPause(context);
		}
	}

	/**
	 * Per-identity file holding sessionId, activities, endTime, lastResumeTime and the traffic
	 * counters.
	 */
	private SharedPreferences getStatePrefs(Context paramContext) {
		return paramContext.getSharedPreferences("MoblieAgent_state_" + this.imsi + this.imei + this.packageName, Context.MODE_PRIVATE);
	}

	/**
	 * Next index to use for a queued id; see addUploadRecord for the wrap past 10000.
	 */
	private synchronized long getUploadPopIndex(Context paramContext) {
		return getUploadPrefs(paramContext).getLong("uploadpopindex", 0);
	}

	/**
	 * Returns the oldest queued id, the text before the first "|", or "" when the list is empty.
	 */
	private String peekUploadFile(Context paramContext) {
		synchronized (uploadLock) {
			String str = "";

			SharedPreferences localSharedPrefs = getUploadPrefs(paramContext);
			String list = localSharedPrefs.getString("uploadList", "");

			if (!list.equals(""))
				str = list.substring(0, list.indexOf("|"));
			return str;
		}
	}

	/**
	 * Drains the upload queue in order, oldest first. It is synchronized, so only one drain runs
	 * at a time. Each sender removes the head id when it is done, so the next peek moves forward.
	 * The first false from a sender stops the drain and leaves that id at the head.
	 */
	synchronized void flushUploads(Context context) {
		long temp = 0;
		// Policy 2 waits updateDelay milliseconds before sending; other policies start at once.
		if (this.sendPolicy == 2) {
			try {
				Thread.sleep(this.updateDelay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		if (!(this.netStatusReported)) {
			// Traffic snapshot taken before sending, used only for the one-time network status
			// event below.
			temp = MobileUtils.getTrafficStats(context)[0] + MobileUtils.getTrafficStats(context)[1];
		}
		long startTime = System.currentTimeMillis();
		String curFile = null;
		boolean state = true;

		while (true) {
			// The loop ends on an empty queue or after a sender asks to retry later.
			if (((curFile = peekUploadFile(context)).equals("")) || (!state))
				break;
			// The first three characters of an id name its type, as set by saveLog.
			String log_type = curFile.substring(0, 3);
			if (log_type.equals("act")) {
				state = sendActionLog(context, curFile);
			} else if (log_type.equals("evn")) {
				state = sendEventLog(context, curFile, null);
			} else if (log_type.equals("err")) {
				state = sendErrorLog(context, curFile);
			} else if (log_type.equals("sys")) {
				state = sendSysLog(context, curFile);
			}

			if (state) {
				try {
					Thread.sleep(0L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Once per agent, until applyConfig resets the flag, the traffic and time spent on this
		// drain are saved as a "#netStatus" event.
		if (!this.netStatusReported) {
			long currentTime = System.currentTimeMillis();
			// Bytes sent plus received during the drain. A total counter of 5000 before and 8000
			// after gives 3000, appended as "3000.0".
			float consumeFlow = MobileUtils.getTrafficStats(context)[0] + MobileUtils.getTrafficStats(context)[1] - temp;
			float interval = (currentTime - startTime);

			StringBuffer packData = new StringBuffer();
			packData.append(sessionId);
			packData.append("@@");
			packData.append(consumeFlow);
			packData.append("@@");
			packData.append(interval);
			packData.append("@@");
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo net = cm.getActiveNetworkInfo();
			String netType = "";
			if ((net != null) && (!(net.getType() == ConnectivityManager.TYPE_WIFI))) {
				netType = net.getExtraInfo();
				Log.i("MobileUtils", "net type:" + netType);

			}
			String proxy;
			// The proxy host is written only for these three APN names over a non-Wi-Fi network.
			if ((netType != null) && ((netType.equals("cmwap") || (netType.equals("3gwap")) || (netType.equals("uniwap"))))) {
				proxy = "10.0.0.172";
			} else {
				proxy = null;
			}
			// A null proxy is appended as the text "null".
			packData.append(proxy);

			packData.append("@@");
			try {
				// The last field is always the constant "23".
				packData.append("23");
			} catch (Exception e) {
				packData.append("0");
			}
			saveEventLog(context, "#netStatus", packData.toString());
			// Set after the event is saved, so later drains skip the traffic snapshot and this
			// report.
			this.netStatusReported = true;
		}
	}

}
