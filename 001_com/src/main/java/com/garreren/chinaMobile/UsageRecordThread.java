package com.garreren.chinaMobile;

import android.content.Context;

/**
 * Talks to the statistics server off the caller's thread. Type 9 is the report thread: it fetches
 * the app parameters, then uploads the queue; type 6 uploads the queue; a log given as text is
 * sent at once.
 */
public class UsageRecordThread extends Thread {

	private final Context context;
	private final int type;
	private final String eventLog;
	private final AnalyticsAgent agent;

	public UsageRecordThread(Context context, int type, String appKey, String channel, AnalyticsAgent agent) {
		this(context, type, null, agent);
	}

	public UsageRecordThread(Context context, int type, AnalyticsAgent agent) {
		this(context, type, null, agent);
	}

	public UsageRecordThread(Context context, String eventLog, AnalyticsAgent agent) {
		this(context, 0, eventLog, agent);
	}

	private UsageRecordThread(Context context, int type, String eventLog, AnalyticsAgent agent) {
		this.context = context;
		this.type = type;
		this.eventLog = eventLog;
		this.agent = agent;
	}

	@Override
	public void run() {
		if (eventLog != null) {
			agent.sendEventLog(context, null, eventLog);
			return;
		}
		if (type == 9) {
			agent.fetchAppParameters(context);
		}
		agent.flushUploads(context);
	}
}
