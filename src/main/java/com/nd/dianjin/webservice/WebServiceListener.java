package com.nd.dianjin.webservice;

/** Gets the outcome of one request to the offer-wall server: a code (0 on success) and the result. */
public interface WebServiceListener<T> {

	/**
	 * A code other than 0 means the request failed.
	 */
	void onResponse(int code, T result);
}
