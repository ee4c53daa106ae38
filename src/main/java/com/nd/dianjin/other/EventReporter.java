package com.nd.dianjin.other;

/** Notes the SDK's events (24: a session id is requested) in the log. */
public class EventReporter {

	/**
	 * Only writes to the log; nothing is sent anywhere.
	 */
	public static void report(int eventId) {
		LogUtil.info("EventReporter", "event " + eventId);
	}
}
