/*
 * Drives glMediaRecord's start and stop buttons under Robolectric's MediaRecorder shadow. It
 * covers recording into OADIR/1001.amr, the running vTime display, and stopping by button, by
 * reaching the time limit and by leaving the screen. The recorder is read from the activity's mr
 * field after each start, and the timer field is set directly to reach the limit quickly.
 */
package com.galvario.saimogroup.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class glMediaRecordTest {
	@Test
	public void startRecordsWithRunningTimerAndStopEnds() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(glSysProperty.OADIR);
		if (dir.exists())
			try (Stream<Path> old = Files.walk(dir.toPath())) {
				// Deletes the deepest paths first so each directory is empty before its own
				// delete, which lets the isDirectory check below show that the start click creates
				// OADIR.
				old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		ActivityController<glMediaRecord> c = Robolectric.buildActivity(glMediaRecord.class).setup();
		glMediaRecord a = c.get();
		TextView time = a.findViewById(R.id.vTime);
		a.findViewById(R.id.start).performClick();
		assertTrue(dir.isDirectory());
		// mr is read after the click, so the shadow tracks the recorder that this recording uses.
		ShadowMediaRecorder rec = shadowOf((MediaRecorder) ReflectionHelpers.getField(a, "mr"));
		assertEquals(glSysProperty.OADIR + "1001.amr", rec.getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, rec.getState());
		// Waits up to five seconds for the display to show one elapsed second.
		waitFor(() -> time.getText().toString().equals("00:00:01"));
		assertEquals("00:00:01", time.getText().toString());

		a.findViewById(R.id.stop).performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, rec.getState());
		assertTrue(a.findViewById(R.id.start).isShown());

		// 到 MAX_TIMER 时自动停止: 计时从 3599 秒起, 一秒后到限
		a.findViewById(R.id.start).performClick();
		// Setting the timer after start means the next tick reaches the limit.
		ReflectionHelpers.setField(a, "timer", 3599);
		ShadowMediaRecorder again = shadowOf((MediaRecorder) ReflectionHelpers.getField(a, "mr"));
		waitFor(() -> a.findViewById(R.id.start).isShown());
		assertTrue(a.findViewById(R.id.start).isShown());
		assertFalse(a.findViewById(R.id.stop).isShown());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, again.getState());

		// 录音中离开: 录音结束并释放
		a.findViewById(R.id.start).performClick();
		ShadowMediaRecorder left = shadowOf((MediaRecorder) ReflectionHelpers.getField(a, "mr"));
		// Leaving in the middle of a recording must still release the recorder.
		c.pause().stop().destroy();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, left.getState());
	}

	/**
	 * Polls up to 100 times, 50 ms apart, but never fails on its own; the assertions after each
	 * call do the checking.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
