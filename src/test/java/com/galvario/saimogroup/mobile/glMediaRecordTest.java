package com.galvario.saimogroup.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class glMediaRecordTest {
	@Test
	public void startRecordsWithRunningTimerAndStopEnds() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		glMediaRecord a = Robolectric.buildActivity(glMediaRecord.class).setup().get();
		TextView time = a.findViewById(R.id.vTime);
		a.findViewById(R.id.start).performClick();
		ShadowMediaRecorder rec = shadowOf((MediaRecorder) ReflectionHelpers.getField(a, "mr"));
		assertEquals(glSysProperty.OADIR + "1001.amr", rec.getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, rec.getState());
		for (int i = 0; i < 100 && !time.getText().toString().equals("00:00:01"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals("00:00:01", time.getText().toString());

		a.findViewById(R.id.stop).performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, rec.getState());
		assertTrue(a.findViewById(R.id.start).isShown());
	}
}
