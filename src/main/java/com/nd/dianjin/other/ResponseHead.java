package com.nd.dianjin.other;

/** The head of a server answer: its act and error code (0: none). */
public class ResponseHead {

	/**
	 * Both fields are 0 until they are set.
	 */
	private int act;

	private int responErrorCode;

	public int getAct() {
		return act;
	}

	public void setAct(int act) {
		this.act = act;
	}

	public int getResponErrorCode() {
		return responErrorCode;
	}

	public void setResponErrorCode(int responErrorCode) {
		this.responErrorCode = responErrorCode;
	}
}
