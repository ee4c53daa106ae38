package com.nd.dianjin;

public class OfferBanner {

	/** The banner's backgrounds. */
	public enum BackgroundStyle {
		/**
		 * DARK gives a white progress bar and LIGHT a dark grey one.
		 */
		LIGHT, DARK
	}
}
