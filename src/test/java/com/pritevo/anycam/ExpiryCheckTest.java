/*
 * Builds a bare activity and runs TimeOutCheckTool's expiry check with a listener that sets a
 * flag. The test then checks three things: the check returns true, the dialog it shows cannot be
 * cancelled, and the listener runs after the positive button is clicked and the main looper has
 * run.
 */
package com.pritevo.anycam;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import util.TimeOutCheckTool;

/** Past its deadline the check shows a dialog that only its button leaves. */
@RunWith(RobolectricTestRunner.class)
public class ExpiryCheckTest {

	@Test
	public void pastTheDeadlineABlockingDialogCallsTheListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AtomicBoolean acted = new AtomicBoolean();
		assertTrue(new TimeOutCheckTool(activity, () -> acted.set(true)).checkOutOfTimeDialog());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the click posted before the flag is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(acted.get());
	}
}
