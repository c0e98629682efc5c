/*
 * Checks the settings screen. Each of the first four rows of the info list opens its own screen.
 * The five toggles in the second list each flip one bit of the SFLAG config value, starting with
 * all bits set at 31. The about screen must show the version text and close on back.
 */
package com.galvario.saimogroup.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galvario.saimogroup.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class glUiSettingTest {
	@Test
	public void rowsOpenScreensAndTogglesSwitchSflagBits() {
		Activity a = Robolectric.buildActivity(glUiSetting.class).setup().get();
		ListView info = (ListView) a.findViewById(R.id.slist);
		Class<?>[] screens = { glUiSynData.class, glUiBackup.class, glUiRecover.class, glUiAbout.class };
		for (int i = 0; i < screens.length; i++) {
			// performItemClick needs a row view, so getView builds the one for position i before
			// the click is passed to the listener.
			info.performItemClick(info.getAdapter().getView(i, null, info), i, i);
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		assertEquals("31", AppConfig.getVal(a, "SFLAG"));
		ListView set = (ListView) a.findViewById(R.id.slist1);
		// Holds the expected SFLAG. Toggle i flips bit 1<<i, so round one clears 31 step by step
		// (30, 28, 24, 16, 0) and round two sets the bits back to 31.
		int flag = 31;
		// 每次重画行: 开关须显示 SFLAG 位的当前状态
		for (int round = 0; round < 2; round++)
			for (int i = 0; i < 5; i++) {
				ToggleButton tb = (ToggleButton) set.getAdapter().getView(i, null, set).findViewById(R.id.tb);
				assertEquals(round == 0, tb.isChecked());
				tb.performClick();
				flag ^= 1 << i;
				assertEquals(String.valueOf(flag), AppConfig.getVal(a, "SFLAG"));
			}
		assertEquals(31, flag);
	}

	@Test
	public void aboutShowsVersionAndBackCloses() {
		Activity a = Robolectric.buildActivity(glUiAbout.class).setup().get();
		// The version text is the second child of the back button's parent layout.
		TextView text = (TextView) ((android.view.ViewGroup) a.findViewById(R.id.butback).getParent()).getChildAt(1);
		assertTrue(text.getText().toString().contains("4.2.45"));
		a.findViewById(R.id.butback).performClick();
		assertTrue(a.isFinishing());
	}
}
