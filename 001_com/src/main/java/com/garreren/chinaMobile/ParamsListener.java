package com.garreren.chinaMobile;

import org.json.JSONObject;

/**
 * Told the app parameters that the statistics server sent.
 */
public interface ParamsListener {
	void onResult(JSONObject params);
}
