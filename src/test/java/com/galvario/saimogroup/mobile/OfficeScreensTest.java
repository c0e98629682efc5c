package com.galvario.saimogroup.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubserver.OfficeServer;

@RunWith(RobolectricTestRunner.class)
public class OfficeScreensTest {
	/**
	 * Served copy of the update package; a finished download must match it byte for byte.
	 */
	private static final File APK = new File("stubs/www/update/app-4.3.0.apk");
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private OfficeServer server;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Without this delete, an old download could make the byte comparison in
		// assertInstallAsked pass.
		new File(glSysProperty.OADIR, "app.apk").delete();
		server = OfficeServer.start(new File("stubs/data/directory.json"), new File("stubs/www"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Polls up to 200 times, running queued main-looper work and sleeping 50 ms between checks,
	 * which is about ten seconds in all. The final assertion fails the test if the condition never
	 * held.
	 */
	private static void await(Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 200 && !c.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(c.call());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// 下载到 OADIR/app.apk 后请求安装
	private static void assertInstallAsked(Activity a) throws Exception {
		// Peeking leaves the intent queued, so the getNextStartedActivity call below still
		// receives it.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("application/vnd.android.package-archive", i.getType());
		// The expected path is plain string concatenation, so it matches only when OADIR ends with
		// a path separator.
		assertEquals(glSysProperty.OADIR + "app.apk", i.getData().getPath());
		assertArrayEquals(Files.readAllBytes(APK.toPath()), Files.readAllBytes(new File(glSysProperty.OADIR, "app.apk").toPath()));
	}

	/**
	 * Every intent carries NID 3, and the varargs are read as key, value pairs; an odd count would
	 * index past the end of the array.
	 */
	private static Intent extras(Class<?> cls, String... kv) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("NID", 3);
		for (int k = 0; k < kv.length; k += 2)
			i.putExtra(kv[k], kv[k + 1]);
		return i;
	}

	@Test
	public void upgradeCheckOffersNewVersionAndInstallsIt() throws Exception {
		Activity a = Robolectric.buildActivity(glUiUpgrade.class).setup().get();
		// The label is filled only after the version check answers, so the test waits before
		// reading it.
		await(() -> text(a, R.id.labUpgrade).contains("新版本:4.3.0 正式版"));
		assertTrue(text(a, R.id.labUpgrade).contains("软件大小:0.3857422KB"));
		// Confirming the latest alert dialog starts the download that assertInstallAsked then
		// checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertInstallAsked(a);
		assertEquals(100, ((glUiUpgrade) a).pBar.getProgress());
	}

	@Test
	public void upgradeCheckSaysLatestForSameVersion() throws Exception {
		server.stop();
		File upd = tmp.newFolder("update");
		// INFO holds a JSON object encoded as a string, so the version fields are escaped twice.
		Files.write(new File(upd, "android_upgrade.txt").toPath(),
				"{\"INFO\":\"{\\\"Ver\\\":\\\"4.2.45\\\",\\\"AppType\\\":2,\\\"Size\\\":\\\"395\\\"}\"}".getBytes("UTF-8"));
		server = OfficeServer.start(new File("stubs/data/directory.json"), tmp.getRoot());
		Activity a = Robolectric.buildActivity(glUiUpgrade.class).setup().get();
		await(() -> text(a, R.id.labUpgrade).equals("版本(V4.2.45)已是最新版,不需要升级"));
		// With the same version no dialog is offered, so there is no alert dialog to fetch.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void upgradeDialogShowsChangesDownloadsAndCancels() throws Exception {
		Intent i = extras(glUiUpgradeDialog.class, "PATH", "http://update.example:8081/update/app-4.3.0.apk",
				"VER", "4.3.0", "CHANGE", "修复问题").putExtra("FILESIZE", 395f);
		Activity a = Robolectric.buildActivity(glUiUpgradeDialog.class, i).setup().get();
		// The info text puts VER inside the prompt and places CHANGE on the following line.
		assertEquals("发现新版本(4.3.0)是否升级?\n修复问题", text(a, R.id.infoUpgrade));
		a.findViewById(R.id.butDupgrade).performClick();
		assertInstallAsked(a);
		assertTrue(a.isFinishing());
		assertEquals(100, ((glUiUpgradeDialog) a).pBar.getProgress());
		// A second instance built from the same intent checks that cancel finishes the screen.
		Activity b = Robolectric.buildActivity(glUiUpgradeDialog.class, i).setup().get();
		b.findViewById(R.id.butDcancel).performClick();
		assertTrue(b.isFinishing());

		// 下载失败: 提示, 可再点升级
		server.stop();
		Activity c = Robolectric.buildActivity(glUiUpgradeDialog.class, i).setup().get();
		c.findViewById(R.id.butDupgrade).performClick();
		// The upgrade button is enabled again once the failed download ends, which marks the point
		// to read the error text.
		await(() -> c.findViewById(R.id.butDupgrade).isEnabled());
		assertEquals("网络通讯异常", text(c, R.id.infoUpgrade));
		// The test needs a running server again because tearDown stops it.
		server = OfficeServer.start(new File("stubs/data/directory.json"), new File("stubs/www"));
	}

	@Test
	public void noticeShowsAndEveryWayOutMarksItRead() {
		Intent i = extras(NotifyAskActivity.class, "TITLE", "通知", "MSG", "明天开会");
		// The flag is static and shared, so it is reset before each exit path to show that this
		// path set it.
		OAService.PUSH_IS_READ_NOTICE = false;
		Activity a = Robolectric.buildActivity(NotifyAskActivity.class, i).setup().get();
		assertEquals("通知", text(a, R.id.askTitle));
		assertEquals("明天开会", text(a, R.id.askInfo));
		a.findViewById(R.id.butAskOk).performClick();
		assertTrue(OAService.PUSH_IS_READ_NOTICE);
		// OK both opens glUiMain and finishes the notice.
		assertEquals(glUiMain.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		OAService.PUSH_IS_READ_NOTICE = false;
		Activity no = Robolectric.buildActivity(NotifyAskActivity.class, i).setup().get();
		no.findViewById(R.id.butAskNo).performClick();
		assertTrue(OAService.PUSH_IS_READ_NOTICE);
		assertTrue(no.isFinishing());
		// No finishes the notice without starting another screen.
		assertNull(shadowOf(no).getNextStartedActivity());

		OAService.PUSH_IS_READ_NOTICE = false;
		Activity back = Robolectric.buildActivity(NotifyAskActivity.class, i).setup().get();
		// Back marks the notice read but leaves the activity open.
		back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(OAService.PUSH_IS_READ_NOTICE);
		assertFalse(back.isFinishing());
	}

	@Test
	public void messageCancelsItsNotificationAndCloses() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The activity's NID extra is 3, so opening it must cancel this notification.
		nm.notify(3, new Notification());
		Activity a = Robolectric.buildActivity(glUiMessView.class, extras(glUiMessView.class, "MSG", "已审批")).setup().get();
		assertNull(shadowOf(nm).getNotification(3));
		assertEquals("已审批", text(a, R.id.txtMsg));
		a.findViewById(R.id.butClose).performClick();
		assertTrue(a.isFinishing());
	}
}
