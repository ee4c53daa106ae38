package com.nd.dianjin;

public class DianJinPlatform {

	/** The offer wall's colour styles. */
	public enum OfferWallStyle {
		/**
		 * The order matters: screens pass a style as its ordinal, and CustomProgressBar picks its
		 * colour by ordinal.
		 */
		ORANGE, BROWN, PINK, BLUE
	}
}
