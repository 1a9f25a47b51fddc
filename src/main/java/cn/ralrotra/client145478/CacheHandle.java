/*
 * Parses text into an org.json JSONObject, throwing when the text is not a valid JSON object.
 */
package cn.ralrotra.client145478;

import org.json.JSONObject;
import org.json.JSONTokener;

public class CacheHandle {

	public static void GetJSON() {
	}

	public static JSONObject GetJSONText(String data) throws Exception {
		return new JSONObject(new JSONTokener(data));
	}
}
