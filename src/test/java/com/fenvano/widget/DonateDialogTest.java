/*
 * Builds two donate dialogs in one activity, one with a text message and one with a string
 * resource. It checks title, message, show and dismiss, and that each button reaches its listener.
 * Every listener appends its name to one shared list, so the final list shows which clicks arrived
 * and in what order.
 */
package com.fenvano.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.fenvano.fireemblem.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DonateDialogTest {

	private final List<String> clicked = new ArrayList<String>();

	/**
	 * Returns a listener that adds the given name to clicked, whichever button it is set on.
	 */
	private DialogInterface.OnClickListener record(final String name) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				clicked.add(name);
			}
		};
	}

	@Test
	public void bothFormsShowTitleMessageAndButtons() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		DonateDialog byText = new DonateDialog(activity);
		byText.setOnPositiveListener("Yes", record("yes"));
		byText.setOnNegativeListener("No", record("no"));
		// Here the listeners are set before initDialog; the second dialog sets one after it, so
		// both orders are covered.
		byText.initDialog("Donate", "Thank you");
		byText.show();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Donate", shadowOf(shown).getTitle().toString());
		assertEquals("Thank you", shadowOf(shown).getMessage().toString());
		// Idling lets the click's posted work reach the listener before the next dialog is built.
		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		DonateDialog byId = new DonateDialog(activity);
		byId.initDialog("Upgrade", R.string.legal);
		byId.setOnNegativeListener("No", record("no"));
		byId.show();
		shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Upgrade", shadowOf(shown).getTitle().toString());
		assertEquals(activity.getString(R.string.legal), shadowOf(shown).getMessage().toString());
		assertTrue(shown.isShowing());
		byId.dismiss();
		assertFalse(shown.isShowing());
		// Shown again after dismiss, the same AlertDialog object comes back, so its negative
		// button is clicked directly.
		byId.show();
		shown.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Only two names appear because the first dialog's No button was never clicked.
		assertEquals("[yes, no]", clicked.toString());
	}
}
