package com.nd.dianjin.other;

import java.nio.charset.Charset;

/**
 * One request to the offer-wall server: its act and a JSON body. ServiceRequestThread writes it
 * after the version, encryption byte, body length, session id and reserve.
 */
public class ServiceRequest {

	private final int act;

	private final String body;

	public ServiceRequest(int act, String body) {
		this.act = act;
		this.body = body;
	}

	public int getAct() {
		return act;
	}

	public int getVersion() {
		// The protocol version is always 1.
		return 1;
	}

	/** 0: the body is plain. */
	public byte getEncryptionMethod() {
		return 0;
	}

	public byte[] getReserve() {
		// Four zero bytes, in a new array on each call.
		return new byte[4];
	}

	public byte[] getBody() {
		// The body length written is this UTF-8 byte count, not the string's length.
		return body.getBytes(Charset.forName("UTF-8"));
	}
}
