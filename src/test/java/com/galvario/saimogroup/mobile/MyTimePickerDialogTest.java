/*
 * Checks under Robolectric that MyTimePickerDialog hands its listener the time set in the dialog
 * when the positive button is clicked, not the time it was built with.
 */
package com.galvario.saimogroup.mobile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyTimePickerDialogTest {
	@Test
	public void confirmCallsOnTimeSetWithChosenTime() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] got = { -1, -1 };
		TimePickerDialog d = new MyTimePickerDialog(a, (view, h, m) -> { got[0] = h; got[1] = m; }, 9, 30, true);
		d.show();
		// Changing the initial 9:30 to 14:45 proves the listener receives the updated picker
		// values.
		d.updateTime(14, 45);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(14, got[0]);
		assertEquals(45, got[1]);
	}
}
