package com.nd.dianjin.other;

import android.content.Context;

import org.json.JSONObject;

/**
 * Act 2001: asks the server for a session id, sending the public key that it last gave (saved by
 * RequestHelper). The id is kept as 32 bytes and sent with every request.
 */
public class SessionIdRequest extends ServiceRequest {

	/**
	 * 32 zero bytes until the server's id is set. All requests in the process share it.
	 */
	private static byte[] sessionId = new byte[32];

	public SessionIdRequest(Context context) {
		super(2001, "{\"publickey\":" + JSONObject.quote(
				context.getSharedPreferences("publickey", Context.MODE_PRIVATE).getString("key", "")) + "}");
	}

	public static byte[] getSessionId() {
		return sessionId;
	}

	public static void setSessionId(byte[] id) {
		// Stores the array as given; its length is not checked.
		sessionId = id;
	}
}
