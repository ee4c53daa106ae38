/*
 * Wraps adView.refresh() in a Runnable so it can be passed to code that accepts one.
 */
package wjs.adfiong.pedfg;

 class MiniAdViewRefreshTask implements Runnable {

	final MiniAdView adView;

	MiniAdViewRefreshTask( MiniAdView miniadview) {
		adView = miniadview;
	}

	public void run() {
		adView.refresh();
	}
}
