/*
 * Rotates the mini ad through AppConnect.adInfoList while adView.running is true. It advances one
 * ad every refreshSeconds seconds, but only while the activity has window focus.
 */
package wjs.adfiong.pedfg;

import android.app.Activity;

class AdRotationThread extends Thread {

	final MiniAdView adView;

	AdRotationThread(MiniAdView miniadview) {
		adView = miniadview;
	}

	public void run() {
		
		try {
			while (adView.running) {
				if (AppConnect.needInitAdInfo)
					AppConnect.getInstance(adView.context).initAdInfo();
				if (AppConnect.adInfoList != null && !AppConnect.adInfoList.isEmpty()
						&& ((Activity) adView.context).hasWindowFocus()) {
					adView.currentIndex = adView.currentIndex + 1;
					// adCount is re-read from the list size only on wrap-around, so a list that
					// grows or shrinks takes effect at the next wrap.
					if (adView.currentIndex >= MiniAdView.adCount) {
						adView.currentIndex = 0;
						MiniAdView.adCount = AppConnect.adInfoList.size();
					}
					adView.showAd(adView.currentIndex);
				}
				if (MiniAdView.adCount == 0)
					sleep(1000L);
				else
					sleep(1000 * MiniAdView.refreshSeconds);

				// The context must be an Activity, or the cast throws and ends the thread.
				if (((Activity) adView.context).isFinishing())
					adView.running = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
