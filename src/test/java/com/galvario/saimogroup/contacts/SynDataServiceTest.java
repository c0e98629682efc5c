package com.galvario.saimogroup.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.galvario.saimogroup.mobile.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		shadowOf(a.getApplication().getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
		a.findViewById(R.id.butUpdateLine).performClick();
		Intent started = shadowOf(a).getNextStartedService();
		assertEquals(SynDataService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(SynDataService.class, started).create();
		TextView result = (TextView) a.findViewById(R.id.resultView);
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
		assertTrue(one(db, "select CJData from ContactsGroupJson").contains("%E6%8A%80%E6%9C%AF%E9%83%A8"));
		assertEquals(1, count(db, "select * from ShareContactsGroupJson where SCType=1"));
		assertEquals(1, count(db, "select * from ShareContactsGroupJson where SCType=2 and SCID=7"));
		assertEquals(1, count(db, "select * from PubContactsGroupJson"));
		db.close();
	}

	private static int count(AppDbTable db, String sql) {
		Cursor c = db.Query(sql);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static String one(AppDbTable db, String sql) {
		Cursor c = db.Query(sql);
		c.moveToFirst();
		String s = c.getString(0);
		c.close();
		return s;
	}
}
