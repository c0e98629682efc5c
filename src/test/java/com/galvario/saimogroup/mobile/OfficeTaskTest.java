/*
 * Exercises the offline task queue: screens that list the Task, TaskChild and cache_list tables,
 * and OATaskService and UploadTaskService, which post queued rows to a local OfficeServer. Helpers
 * insert rows into AppDbTable with SQL and read single values back. Each test seeds the tables,
 * starts a screen or service, and then polls the database or server until the expected state
 * appears. The services work on their own threads and pause between passes, so finishService
 * interrupts those threads and waits for the service to stop itself. Tests empty the tables first
 * so that the next pass finds no work.
 */
package com.galvario.saimogroup.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.OfficeServer;

@RunWith(RobolectricTestRunner.class)
public class OfficeTaskTest {
	/**
	 * Address that cache_list rows point at; the server keeps uploads by task id and file name.
	 */
	private static final String UPLOAD = "http://server.example:8081/upload";
	/**
	 * Report endpoint; a string post here returns the srvid that later checks look up.
	 */
	private static final String REPORT = "http://oa-server.example:8081/mobile/lphone1.1/apis/api.interface.report.php";
	private OfficeServer server;
	private Context ctx;
	private AppDbTable db;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(glSysProperty.OADIR).mkdirs();
		ctx = RuntimeEnvironment.getApplication();
		// The reported imsi is expected to be this id with a leading @.
		shadowOf(ctx.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
		db = new AppDbTable(ctx);
		server = OfficeServer.start(new File("stubs/data/directory.json"), new File("stubs/www"));
	}

	@After
	public void tearDown() {
		db.close();
		server.stop();
	}

	private File file(String name, String text) throws Exception {
		File f = new File(glSysProperty.OADIR, name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	/**
	 * Inserts a parent task. The name sits inside quotes in the SQL, so it must not contain an
	 * apostrophe. Tests pass 1 as the parent of the first task they insert.
	 */
	private void task(String name, int status) {
		db.Update("insert into Task (TaskSbn,TaskName,TaskCallBack,TaskJsonInfo,TaskStatus,TaskDate,TaskResponse)"
				+ " values ('sbn-" + name + "','" + name + "','task.add','{}'," + status + ",0,'')");
	}

	/**
	 * Inserts a file part of task ptask. TcFileName is the last path segment, and srvid is stored
	 * as TaskRsId.
	 */
	private void child(int ptask, String srvid, String path, int status) {
		db.Update("insert into TaskChild (PTaskID,TcCallBack,TcFileName,TcFilePath,TcJsonInfo,TcStatus,TaskRsId,TcDate,TcResponse)"
				+ " values (" + ptask + ",'task.media','" + new File(path).getName() + "','" + path + "','{}'," + status + ",'" + srvid + "',0,'')");
	}

	/**
	 * Queues a file for UploadTaskService under the given listkey, with status 0, fixed params and
	 * the UPLOAD address.
	 */
	private void cached(String key, String path, String taskid) {
		db.Update("insert into cache_list (listkey,filepath,filename,status,params,taskid,url) values ('" + key + "','"
				+ path + "','" + new File(path).getName() + "',0,'{uid:\"7\"}','" + taskid + "','" + UPLOAD + "')");
	}

	/**
	 * Returns the first column of the first row, or null when the query returns no rows; the
	 * cursor is closed either way.
	 */
	private String val(String sql) {
		Cursor c = db.Query(sql);
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return v;
	}

	/**
	 * Same polling as in the screen tests: up to 200 looper drains 50 ms apart, then a hard
	 * assertion.
	 */
	private static void await(Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 200 && !c.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(c.call());
	}

	// 服务线程在两轮之间休眠: 中断它以进入下一轮, 无待办时它自行停止
	private static void finishService(Service s, Class<?> cls) throws Exception {
		// Any live thread with a frame of the service class on its stack is interrupted, which
		// cuts its pause short.
		for (Thread t : Thread.getAllStackTraces().keySet())
			for (StackTraceElement e : t.getStackTrace())
				if (e.getClassName().equals(cls.getName()))
					t.interrupt();
		await(() -> shadowOf(s).isStoppedBySelf());
	}

	/**
	 * Counts the update broadcasts sent through the application so far.
	 */
	private static int updates() {
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("com.galvario.mobile.oa.update".equals(i.getAction()))
				n++;
		return n;
	}

	private static ListAdapter rows(Activity a) {
		return ((ListView) a.findViewById(R.id.rlist)).getAdapter();
	}

	/**
	 * Builds a fresh row view for pos and reads the text of view id from it.
	 */
	private static String text(Activity a, int pos, int id) {
		ListView list = a.findViewById(R.id.rlist);
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Menu item 1 brings up the clear prompt, the positive button confirms it, and idling runs the
	 * work that the click posted.
	 */
	private static void clearByMenu(Activity a) {
		a.onOptionsItemSelected(new RoboMenuItem(1));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void taskListShowsStatusRefreshesAndClears() throws Exception {
		File part = file("part1.jpg", "photo");
		task("巡检", 0);
		child(1, "1001", part.getPath(), 1);
		task("报修", 2);
		Activity a = Robolectric.buildActivity(glUiTaskCacheList.class).setup().get();
		ListView list = a.findViewById(R.id.rlist);
		// Each icon follows the row's status: 2 shows ic_err, 0 shows ic_wait and the child's 1
		// shows ic_ok, in the order the list shows the rows.
		int[] icons = { R.drawable.ic_err, R.drawable.ic_wait, R.drawable.ic_ok };
		String[] titles = { "报修", "巡检", "巡检-[Part1]" };
		assertEquals(3, rows(a).getCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], text(a, i, R.id.title));
			ImageView img = rows(a).getView(i, null, list).findViewById(R.id.img);
			assertEquals(icons[i], shadowOf(img.getDrawable()).getCreatedFromResId());
		}
		// A task added after the screen opened appears only once the looper handles the update
		// broadcast.
		task("新任务", 0);
		ctx.sendBroadcast(new Intent("com.galvario.mobile.oa.update"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, rows(a).getCount());
		task("再一个", 0);
		// Menu item 0 reloads the list from the tables.
		a.onOptionsItemSelected(new RoboMenuItem(0));
		assertEquals(5, rows(a).getCount());
		clearByMenu(a);
		assertEquals(0, rows(a).getCount());
		assertEquals("0", val("select count(*) from TaskChild"));
		// Clearing also deletes the child's file from storage.
		assertFalse(part.exists());
	}

	@Test
	public void uploadListShowsStateRefreshesAndClears() {
		cached("k", "/x/a.jpg", "t1");
		Activity a = Robolectric.buildActivity(glUiUploadImageTaskList.class).setup().get();
		assertEquals("a.jpg", text(a, 0, R.id.title));
		// Status 0 shows the not-uploaded text; after the update to 1 and a reload, the uploading
		// text appears.
		assertEquals("未上传", text(a, 0, R.id.info));
		db.Update("update cache_list set status=1");
		a.onOptionsItemSelected(new RoboMenuItem(0));
		assertEquals("上传中", text(a, 0, R.id.info));
		clearByMenu(a);
		assertEquals(0, rows(a).getCount());
		assertEquals("0", val("select count(*) from cache_list"));
	}

	@Test
	public void taskServicePostsTaskThenItsFile() throws Exception {
		File part = file("part1.jpg", "photo");
		task("巡检", 0);
		// With an empty srvid and status 0, the service must post the parent task first to get an
		// id for the file.
		child(1, "", part.getPath(), 0);
		Service s = Robolectric.buildService(OATaskService.class).create().get();
		// The child reaches status 1 only after both posts, and its new TaskRsId is the key to the
		// server's record.
		await(() -> "1".equals(val("select TcStatus from TaskChild")));
		String srvid = val("select TaskRsId from TaskChild");
		assertEquals("1", val("select TaskStatus from Task"));
		assertEquals("sbn-巡检", server.report(srvid).get("sbn"));
		assertEquals("@460001234567890", server.report(srvid).get("imsi"));
		assertArrayEquals("photo".getBytes("UTF-8"), server.reportFile(srvid, "part1.jpg"));
		// Two update broadcasts are expected, one for the task and one for its file.
		await(() -> updates() == 2);
		finishService(s, OATaskService.class);
	}

	@Test
	public void taskServiceBacksOffWhenAPassFailsSeveralTimes() throws Exception {
		// With no server running, every post fails, so all four tasks end with status 2.
		server.stop();
		for (int i = 0; i < 4; i++)
			task("t" + i, 0);
		Service s = Robolectric.buildService(OATaskService.class).create().get();
		await(() -> "4".equals(val("select count(*) from Task where TaskStatus=2")));
		server = OfficeServer.start(new File("stubs/data/directory.json"), new File("stubs/www"));
		Thread.sleep(6000); // 无退避时 5 秒后即重发
		// The server is back, but no task may be sent within six seconds, which shows that the
		// service waits longer after repeated failures.
		assertEquals("0", val("select count(*) from Task where TaskStatus=1"));
		// Emptying Task lets the next pass find no work, so the service stops.
		db.Update("delete from Task");
		finishService(s, OATaskService.class);
	}

	@Test
	public void taskServiceMarksServerErrorsAndDropsChildrenWithoutFile() throws Exception {
		// Parent 0 has no Task row. The server does not know srvid 999, and the 1001 child points
		// at a file that was never written.
		child(0, "999", file("lost.jpg", "x").getPath(), 0);
		child(0, "1001", glSysProperty.OADIR + "gone.jpg", 0);
		Service s = Robolectric.buildService(OATaskService.class).create().get();
		// Waits until the child with the missing file is gone and the other child is marked with
		// status 2.
		await(() -> "1".equals(val("select count(*) from TaskChild")) && "2".equals(val("select TcStatus from TaskChild")));
		// The server's error text is kept in TcResponse.
		assertEquals("unknown srvid 999", val("select TcResponse from TaskChild where TaskRsId='999'"));
		db.Update("delete from TaskChild");
		finishService(s, OATaskService.class);
	}

	@Test
	public void uploadServicePostsFilesOfItsKey() throws Exception {
		// The listkey preference selects which cache_list rows the service uploads.
		SetPref.savePref(ctx, "listkey", "k1");
		cached("k1", file("a.jpg", "photo").getPath(), "t1");
		cached("k2", file("b.jpg", "other").getPath(), "t2");
		Service s = Robolectric.buildService(UploadTaskService.class).create().get();
		await(() -> "0".equals(val("select count(*) from cache_list where listkey='k1'")));
		assertArrayEquals("photo".getBytes("UTF-8"), server.uploadedFile("t1", "a.jpg"));
		// The k2 row stays queued.
		assertEquals("1", val("select count(*) from cache_list where listkey='k2'"));
		finishService(s, UploadTaskService.class);
	}

	@Test
	public void uploadServiceSkipsHeldFilesAndDropsMissingOnes() throws Exception {
		Map<String, File> held = new HashMap<String, File>();
		held.put("upfile", file("old.jpg", "old"));
		// Uploads content under t2 and b.jpg beforehand, so the server already holds a copy.
		glHttp.doPostToUpload(UPLOAD, "t2", held, new HashMap<String, String>(), "b.jpg");
		SetPref.savePref(ctx, "listkey", "k1");
		cached("k1", file("b.jpg", "new").getPath(), "t2");
		cached("k1", glSysProperty.OADIR + "gone.jpg", "t3");
		Service s = Robolectric.buildService(UploadTaskService.class).create().get();
		await(() -> "0".equals(val("select count(*) from cache_list")));
		// The server still holds the earlier content, so the queued copy was not sent again, yet
		// its row was removed.
		assertArrayEquals("old".getBytes("UTF-8"), server.uploadedFile("t2", "b.jpg"));
		// The missing file is never posted; its row is dropped, and a toast appears once the
		// looper runs.
		assertNull(server.uploadedFile("t3", "gone.jpg"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
		finishService(s, UploadTaskService.class);
	}

	@Test
	public void uploadServiceGoesPastNonNumericAnswerAndReleasesItsLockAtDestroy() throws Exception {
		SetPref.savePref(ctx, "listkey", "k1");
		cached("k1", file("a.jpg", "x").getPath(), "t1");
		// Points the first row at a file whose contents are not a numeric answer.
		db.Update("update cache_list set url='http://server.example:8081/update/android_upgrade.txt'");
		cached("k1", file("b.jpg", "photo").getPath(), "t2");
		ServiceController<UploadTaskService> c = Robolectric.buildService(UploadTaskService.class).create();
		await(() -> server.uploadedFile("t2", "b.jpg") != null);
		// The first row stays queued while the service has moved on and uploaded the second.
		assertEquals("1", val("select count(*) from cache_list"));
		c.destroy();
		// The latest wake lock must be released once the service is destroyed.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Removes the remaining row so nothing is left for later tests.
		db.Update("delete from cache_list");
	}

	@Test
	public void uploadCallGivesServerAnswerAndStop() throws Exception {
		final String[] got = new String[1];
		glUpload up = new glUpload();
		up.setUploadListener(new UploadListener() {
			public void onComplete(String response) { got[0] = response; }
			public void onError(String message) { got[0] = "ERR " + message; }
		});
		Map<String, String> params = new HashMap<String, String>();
		params.put("wtype", "string");
		params.put("sbn", "s1");
		Map<String, File> files = new HashMap<String, File>();
		files.put("upfile", file("a.jpg", "photo"));
		// doUpload reports through the listener before it returns, so got[0] is already set here.
		up.doUpload(REPORT, params, files, "a.jpg");
		JSONObject answer = new JSONObject(got[0]);
		assertEquals(0, answer.getInt("errCode"));
		assertEquals("s1", server.report(answer.getString("srvid")).get("sbn"));
		// Stopping reports STOP through onComplete, since onError would have added the ERR prefix.
		up.doStop();
		assertEquals("STOP", got[0]);
	}
}
