package com.galvario.saimogroup.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.galvario.saimogroup.mobile.glSysProperty;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.OfficeServer;

@RunWith(RobolectricTestRunner.class)
public class AppDownLoadTest {
	private OfficeServer server;
	private final StringBuilder events = new StringBuilder();
	private final AppDownLoadListener listener = new AppDownLoadListener() {
		public void onProgress(int p) { events.append("progress;"); }
		public void onComplete() { events.append("complete;"); }
		public void onError(String err) { events.append("error;"); }
	};

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = OfficeServer.start(new File("stubs/data/directory.json"), new File("stubs/www"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// 下载在自己的线程里: 等到 complete 或 error
	private void waitEnd() throws InterruptedException {
		for (int i = 0; i < 100 && !events.toString().matches(".*(complete|error);"); i++)
			Thread.sleep(50);
	}

	@Test
	public void downloadSavesFileUnderOadirOrReportsError() throws Exception {
		new AppDownLoad("http://update.example:8081/update/app-4.3.0.apk", "dl.apk", listener);
		waitEnd();
		assertEquals("progress;complete;", events.toString());
		assertArrayEquals(Files.readAllBytes(new File("stubs/www/update/app-4.3.0.apk").toPath()),
				Files.readAllBytes(new File(glSysProperty.OADIR, "dl.apk").toPath()));
		events.setLength(0);
		new AppDownLoad("http://127.0.0.1:9/app.apk", "none.apk", listener);
		waitEnd();
		assertEquals("error;", events.toString());
		assertTrue(!new File(glSysProperty.OADIR, "none.apk").exists());

		// 构造后即可取消: 进度回调等到 stopRequest 之后, 不再有 complete
		CountDownLatch stopped = new CountDownLatch(1);
		StringBuffer got = new StringBuffer();
		AppDownLoad dl = new AppDownLoad("http://update.example:8081/update/app-4.3.0.apk", "cancel.apk", new AppDownLoadListener() {
			public void onProgress(int p) {
				try {
					got.append(stopped.await(2, TimeUnit.SECONDS) ? "progress;" : "late;");
				} catch (InterruptedException e) {
				}
			}
			public void onComplete() { got.append("complete;"); }
			public void onError(String err) { got.append("error;"); }
		});
		dl.stopRequest();
		stopped.countDown();
		Thread.sleep(500);
		assertTrue(got.toString(), got.length() > 0 && !got.toString().contains("complete"));
	}
}
