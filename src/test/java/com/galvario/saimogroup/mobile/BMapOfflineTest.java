/*
 * Walks BMapOffline through finding a city and then starting, pausing, resuming and deleting its
 * offline map, reading the state line after each step. The state shows the city, its status and a
 * percent. A city the search does not find clears the id field and shows a not-found message.
 */
package com.galvario.saimogroup.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BMapOfflineTest {
	@Test
	public void findStartPauseAndRemoveCityMap() {
		BMapOffline a = Robolectric.buildActivity(BMapOffline.class).setup().get();
		TextView cityid = (TextView) a.findViewById(R.id.cityid);
		TextView state = (TextView) a.findViewById(R.id.text);
		((EditText) a.findViewById(R.id.city)).setText("徐州");
		a.findViewById(R.id.search).performClick();
		// The found city's id is written to cityid, and the state starts as not downloaded.
		assertEquals("316", cityid.getText().toString());
		assertEquals("未下载", state.getText().toString());

		a.findViewById(R.id.start).performClick();
		// The start state is shown at once, without idling the looper.
		assertEquals("徐州 正在下载 0%", state.getText().toString());
		a.findViewById(R.id.stop).performClick();
		// The pause is only reported through the main looper, so pending work is flushed before
		// the state is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("徐州 已暂停 0%", state.getText().toString());
		a.findViewById(R.id.start).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Resuming reaches 100% once queued work is flushed.
		assertEquals("徐州 下载完成 100%", state.getText().toString());
		a.findViewById(R.id.del).performClick();
		// Delete resets the state at once, back to the not-downloaded text.
		assertEquals("未下载", state.getText().toString());

		((EditText) a.findViewById(R.id.city)).setText("拉萨");
		a.findViewById(R.id.search).performClick();
		assertEquals("", cityid.getText().toString());
		assertEquals("未找到该城市", state.getText().toString());
	}
}
