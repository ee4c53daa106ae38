package wjs.adfiong.pedfg;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The ad banner, placed in an Activity: shows one ad of AppConnect.adInfoList at a time and
 * rotates to the next every refreshSeconds while the activity has window focus.
 */
public class MiniAdView extends LinearLayout {

	static int adCount = 0;

	static int refreshSeconds = 30;

	boolean running = true;

	Context context;

	int currentIndex = 0;

	int textColor = Color.WHITE;

	TextView adTextView;

	LinearLayout adContainer;

	public MiniAdView(Context context) {
		this(context, null);
	}

	public MiniAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Creates the AppConnect singleton, which gives ExceptionReporter its context before the
		// rotation thread starts.
		AppConnect.getInstance(context);
		setBackgroundColor(Color.DKGRAY);
		adContainer = new LinearLayout(context);
		adTextView = new TextView(context);
		adTextView.setTextColor(textColor);
		adContainer.addView(adTextView);
		addView(adContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Posted so that it runs once the view is attached to its window.
		post(new TouchListenerSetup(this));
		Thread rotation = new AdRotationThread(this);
		// Uncaught failures on the rotation thread become toasts.
		rotation.setUncaughtExceptionHandler(new ExceptionReporter());
		rotation.start();
	}

	/** Called from the rotation thread: the view shows that ad on the UI thread. */
	void showAd(int index) {
		// Written on the rotation thread and read in refresh on the UI thread.
		currentIndex = index;
		post(new MiniAdViewRefreshTask(this));
	}

	void refresh() {
		// adInfoList must already be fetched, and currentIndex must lie within it.
		AdInfo ad = (AdInfo) AppConnect.adInfoList.get(currentIndex);
		adTextView.setText(ad.getText());
		adContainer.setOnClickListener(new AdClickListener(this, context, currentIndex));
	}
}
