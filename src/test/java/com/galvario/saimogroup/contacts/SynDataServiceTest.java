package com.galvario.saimogroup.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.galvario.saimogroup.mobile.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.OfficeServer;

@RunWith(RobolectricTestRunner.class)
public class SynDataServiceTest {
	private OfficeServer server;

	@Before
	public void setUp() throws Exception {
		server = OfficeServer.start(new File("stubs/data/directory.json"), new File("stubs/www"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void syncFillsContactsAndCachesAndShowsEachStep() throws Exception {
		Activity a = Robolectric.buildActivity(glUiSynData.class).setup().get();
		// Set the subscriber id before the click so it is in place for the whole sync.
		shadowOf(a.getApplication().getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
		a.findViewById(R.id.butUpdateLine).performClick();
		Intent started = shadowOf(a).getNextStartedService();
		assertEquals(SynDataService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records started services, so the captured intent is used to build and
		// create the service by hand.
		Robolectric.buildService(SynDataService.class, started).create();
		TextView result = (TextView) a.findViewById(R.id.resultView);
		// Poll for up to about 10 s, idling the main looper so posted UI updates reach resultView,
		// until the final message appears.
		for (int i = 0; i < 200 && !result.getText().toString().contains("同步数据任务结束"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		String shown = result.getText().toString();
		for (String line : new String[] { "[总经办]数据保存完成.", "[技术部]数据保存完成.", "共享分组已下载完成.",
				"[客户]共享数据保存完成.", "黄页分组数据下载保存完成.", "[公共服务]黄页数据保存完成.", "成功同步6个号码." })
			assertTrue(line + " in " + shown, shown.contains(line));
		AppDbTable db = new AppDbTable(a);
		assertEquals(6, count(db, "select * from ContactsList"));
		assertEquals("赵敏", one(db, "select ContName from ContactsList where ContTel='13900000001'"));
		// The cached group JSON is checked for a percent-encoded group name, so names are stored
		// there URL-encoded.
		assertTrue(one(db, "select CJData from ContactsGroupJson").contains("%E6%8A%80%E6%9C%AF%E9%83%A8"));
		// One share-list row of SCType 1 and one SCType 2 row keyed by SCID 7 are expected.
		assertEquals(1, count(db, "select * from ShareContactsGroupJson where SCType=1"));
		assertEquals(1, count(db, "select * from ShareContactsGroupJson where SCType=2 and SCID=7"));
		assertEquals(1, count(db, "select * from PubContactsGroupJson"));
		db.close();
	}

	@Test
	public void failedSharedDownloadKeepsBackupsAndABadGroupFailsAlone() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
		AppDbTable db = new AppDbTable(app);
		// Seed a prior shared-group row, then stop the server so the download fails; the row must
		// still be there after the failed sync.
		db.Update("insert into ShareContactsGroupJson values(2,'kept',7,0)");
		server.stop();
		sync(app);
		assertEquals(1, count(db, "select * from ShareContactsGroupJson where SCType=2 and SCID=7"));

		// 组 71 的联系人缺 info: 只该组失败, 组 72 照常保存
		File dir = File.createTempFile("directory", ".json");
		// The data is lenient JSON (unquoted keys, single quotes) with no ordinary or yellow-pages
		// groups. Contact 7101 has only cid and name, while 7201 has every field.
		Files.write(dir.toPath(), ("{groups:[],yellow:[],shares:[{uid:7,name:'陈静',groups:["
				+ "{gid:71,name:'客户',contacts:[{cid:7101,name:'赵敏'}]},{gid:72,name:'供应商',contacts:[{cid:7201,name:'钱进',"
				+ "namepy:'qianjin',tel:'13900000002',shorttel:'',wtel:'',email:'',add:'',pst:'',dep:'',company:'',info:''}]}]}]}").getBytes("UTF-8"));
		// Reassigning the field means tearDown stops this restarted server.
		server = OfficeServer.start(dir, new File("stubs/www"));
		sync(app);
		assertEquals(1, count(db, "select * from ContactsList where ContID=7201"));
		db.close();
	}

	/**
	 * Creates the service directly and waits up to about 10 s for any broadcast whose msg extra
	 * contains the end message. String.valueOf turns a missing msg into "null" so contains never
	 * sees null.
	 */
	private static void sync(Application app) throws Exception {
		shadowOf(app).clearBroadcastIntents();
		Robolectric.buildService(SynDataService.class).create();
		boolean done = false;
		for (int i = 0; i < 200 && !done; i++) {
			Thread.sleep(50);
			for (Intent b : shadowOf(app).getBroadcastIntents())
				done |= String.valueOf(b.getStringExtra("msg")).contains("同步数据任务结束");
		}
		assertTrue(done);
	}

	private static int count(AppDbTable db, String sql) {
		Cursor c = db.Query(sql);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * Returns the first column of the first row; if the query has no rows, getString throws.
	 */
	private static String one(AppDbTable db, String sql) {
		Cursor c = db.Query(sql);
		c.moveToFirst();
		String s = c.getString(0);
		c.close();
		return s;
	}
}
