package com.nd.dianjin.other;

public class ServiceError {

	/** Network: the server could not be reached; Server: its answer could not be used. */
	public enum Type {
		/**
		 * The two kinds of failure a request can end in.
		 */
		Network, Server
	}
}
