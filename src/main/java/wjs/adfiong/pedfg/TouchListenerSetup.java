/*
 * A Runnable that attaches an AdTouchListener to adContainer. The listener reaches the ad view
 * through this object's adView field.
 */
package wjs.adfiong.pedfg;

 class TouchListenerSetup implements Runnable {

	final MiniAdView adView;

	TouchListenerSetup(MiniAdView miniadview) {
		adView = miniadview;
	}

	public void run() {
		adView.adContainer.setOnTouchListener(new AdTouchListener(this));
	}
}
