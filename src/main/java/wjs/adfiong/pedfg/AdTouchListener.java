/*
 * Gives touch feedback on the mini ad: pressing turns the ad text grey, and lifting or cancelling
 * restores adView.textColor.
 */
package wjs.adfiong.pedfg;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

class AdTouchListener  implements View.OnTouchListener {

	final TouchListenerSetup touchSetup;

	AdTouchListener(TouchListenerSetup touchlistenersetup) {
		touchSetup = touchlistenersetup;
	}

	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchSetup.adView.adTextView
					.setTextColor(Color.argb(255, 180, 180, 180));
			break;
		case MotionEvent.ACTION_UP:
			touchSetup.adView.adTextView
					.setTextColor(touchSetup.adView.textColor);
			break;
		case MotionEvent.ACTION_CANCEL:
			touchSetup.adView.adTextView
					.setTextColor(touchSetup.adView.textColor);
			break;
		}
		// Returning false leaves the event unconsumed, so the container's click handling still
		// receives the tap.
		return false;
	}
}
