/*
 * Covers the settings store. glCnfSql keeps key/value rows, glConfig.load copies SENDSTEP,
 * SENDTIME and HOLIDAY from that table into glSysProperty statics, and SetPref wraps the SetConfig
 * shared preferences.
 */
package com.galvario.saimogroup.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfficeSettingsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Writes the three keys and closes the table before glConfig.load reads them back into
	 * glSysProperty.
	 */
	private void load(String step, String time, String holiday) {
		glCnfSql db = new glCnfSql(ctx);
		db.insertupdate("SENDSTEP", step);
		db.insertupdate("SENDTIME", time);
		db.insertupdate("HOLIDAY", holiday);
		db.close();
		glConfig.load(ctx);
	}

	@Test
	public void settingsTableStoresValuesAndLoadsThem() {
		glCnfSql db = new glCnfSql(ctx);
		db.insert("A", "1");
		db.update("A", "2");
		// A value containing an apostrophe is written before being overwritten; any exception here
		// fails the test.
		db.insertupdate("B", "it's");
		db.insertupdate("B", "3");
		assertEquals("2", db.getValue("A"));
		assertEquals("3", db.getValue("B"));
		// A key that was never written reads as an empty string.
		assertEquals("", db.getValue("C"));
		db.close();
		load("5", "3600000,7200000", "1");
		assertEquals(5, glSysProperty.SENDSTEP);
		// SENDTIME is split on commas into the TIMESLICE int array.
		assertArrayEquals(new int[] { 3600000, 7200000 }, glSysProperty.TIMESLICE);
		assertEquals(1, glSysProperty.HOLIDAY);
	}

	@Test
	public void loadKeepsSendStepAtLeastOne() {
		// Zero and negative steps are both raised to 1; for example, -4 gives 1.
		load("0", "60000,120000", "0");
		assertEquals(1, glSysProperty.SENDSTEP);
		assertArrayEquals(new int[] { 60000, 120000 }, glSysProperty.TIMESLICE);
		load("-4", "1,2", "0");
		assertEquals(1, glSysProperty.SENDSTEP);
	}

	@Test
	public void cellAndLacUnknownWithoutGsmCell() {
		// Without a GSM cell the expected value is -1 for each part, joined by a dash.
		assertEquals("-1--1", glSysProperty.getCellAndLac(ctx));
	}

	@Test
	public void preferencesSaveReadAndRemove() {
		SetPref.savePref(ctx, "b", false);
		SetPref.savePref(ctx, "i", 7);
		SetPref.savePref(ctx, "l", 9L);
		SetPref.savePref(ctx, "s", "k1");
		assertFalse(SetPref.getPref(ctx, "b"));
		assertEquals(7, SetPref.getPrefInt(ctx, "i"));
		assertEquals(9L, SetPref.getPrefLong(ctx, "l"));
		assertEquals("k1", SetPref.getPrefString(ctx, "s"));
		// The value is read straight from the SetConfig preferences file to show where SetPref
		// stores it.
		assertEquals(7, ctx.getSharedPreferences("SetConfig", 0).getInt("i", 0));
		SetPref.remove(ctx);
		// After remove, each getter returns its default: true, -1, 0 and the empty string.
		assertTrue(SetPref.getPref(ctx, "b"));
		assertEquals(-1, SetPref.getPrefInt(ctx, "i"));
		assertEquals(0L, SetPref.getPrefLong(ctx, "l"));
		assertEquals("", SetPref.getPrefString(ctx, "s"));
	}
}
