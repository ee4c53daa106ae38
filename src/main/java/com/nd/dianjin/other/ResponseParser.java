package com.nd.dianjin.other;

import org.json.JSONObject;

public class ResponseParser {

	/** The "code" of a server answer. */
	public static Integer parseResponseCode(JSONObject response) {
		// optInt gives 0, never null, when code is missing or not a number.
		return response.optInt("code");
	}
}
