/*
 * A single Robolectric test launches the main activity the way the home screen would. It checks
 * that the activity starts the contacts sync service and shows its title. It then walks the five
 * tabs, checking each label and which screen a click opens.
 */
package com.galvario.saimogroup.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.galvario.saimogroup.contacts.SynAcDataService;
import com.galvario.saimogroup.contacts.glUiContactGroupList;
import com.galvario.saimogroup.contacts.glUiPublic;
import com.galvario.saimogroup.contacts.glUiSearch;
import com.galvario.saimogroup.contacts.glUiSetting;
import com.galvario.saimogroup.contacts.glUiShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class glUiMainTest {
	@Test
	public void tabsOpenTheirScreensAndAreaCodesInstall() {
		// ACTION_MAIN with CATEGORY_LAUNCHER makes the start look like a launch from the home
		// screen.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity main = Robolectric.buildActivity(glUiMain.class, launch).setup().get();

		assertEquals(SynAcDataService.class.getName(),
				shadowOf(main).getNextStartedService().getComponent().getClassName());
		assertEquals("移动通讯录", ((TextView) main.findViewById(R.id.txtAppTitle)).getText().toString());

		// tabs, screens and labels are parallel arrays, so index i pairs a tab view with its
		// expected label and target activity.
		int[] tabs = { R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5 };
		Class<?>[] screens = { glUiContactGroupList.class, glUiShare.class, glUiPublic.class,
				glUiSearch.class, glUiSetting.class };
		String[] labels = { "企业通讯录", "共享通讯录", "黄页", "搜索", "设置" };
		for (int i = 0; i < tabs.length; i++) {
			TextView tab = (TextView) main.findViewById(tabs[i]);
			assertEquals(labels[i], tab.getText().toString());
			tab.performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// intent from its own click.
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Only the first tab is checked for a UID extra of 0; the default of -1 makes a
			// missing extra fail.
			if (i == 0)
				assertEquals(0, started.getExtras().getInt("UID", -1));
		}
	}
}
