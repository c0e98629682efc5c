package com.galvario.saimogroup.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.galvario.saimogroup.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallerIdTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = new AppDB(app).getWritableDatabase();
		String[] cols = { "ContID", "ContName", "ContTel", "ContShortTel", "ContWorkTel", "ContPst", "ContDep", "ContCompany", "ContGroupName", "ContInside" };
		String[][] rows = { { "101", "张伟", "13800000001", "601", "", "总经理", "总经办", "嘉维奥集团", "管理层", "1" },
				{ "7101", "赵敏", "13900000001", "701", "", "", "", "", "", "0" } }; // 外部(共享)联系人
		for (String[] vals : rows) {
			ContentValues v = new ContentValues();
			for (int i = 0; i < cols.length; i++)
				v.put(cols[i], vals[i]);
			db.insert("ContactsList", null, v);
		}
		String[] areas = { "010", "北京", "021", "上海", "0512", "苏州", "1380000", "广州", "1390000", "北京" };
		for (int i = 0; i < areas.length; i += 2)
			db.execSQL("insert into AreaCode values(?,?)", new Object[] { areas[i], areas[i + 1] });
		db.close();
	}

	@Test
	public void ringingStartsOverlayWithCallerAndTouchCloses() {
		// SFLAG 从未设置: 全部显示; 不带号码的响铃广播不启动服务
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		new BootBroadcastReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		assertNull(shadowOf(app).getNextStartedService());
		new BootBroadcastReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra("incoming_number", "13800000001"));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(FloatService.class.getName(), started.getComponent().getClassName());
		assertEquals("13800000001", started.getStringExtra("iNumber"));

		FloatService s = Robolectric.buildService(FloatService.class, started).create().startCommand(0, 1).get();
		assertEquals("张伟,总经理\n管理层\n总经办\n嘉维奥集团\n13800000001 [广州]", text(s));
		long t = SystemClock.uptimeMillis();
		s.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(FloatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void sflagBitsSwitchTheParts() {
		String[][] cases = { { "30", "张伟,总经理\n管理层\n总经办\n嘉维奥集团\n13800000001 [广州]" },
				{ "26", "张伟,总经理\n管理层\n总经办\n13800000001 [广州]" }, // 公司 off
				{ "22", "张伟,总经理\n嘉维奥集团\n13800000001 [广州]" }, // 部门 off
				{ "14", "张伟\n管理层\n总经办\n嘉维奥集团\n13800000001 [广州]" }, // 职务 off
				{ "28", "张伟,总经理\n管理层\n总经办\n嘉维奥集团\n13800000001" } }; // 归属地 off
		for (String[] c : cases) {
			AppConfig.setKeyVal(app, "SFLAG", c[0]);
			assertEquals(c[0], c[1], overlay("13800000001"));
		}
	}

	@Test
	public void areaPrefixRule() {
		AppConfig.setKeyVal(app, "SFLAG", "2");
		String[][] cases = { { "051288887777", "051288887777 [苏州]" }, // 0, length 12: 4 digits
				{ "02188887777", "02188887777 [上海]" }, // 0, length 11: 3 digits
				{ "05128888777", "05128888777" }, // 051 is no area
				{ "13900001234", "13900001234 [北京]" }, // 7 digits
				{ "601", "张伟" + "\n601" }, // short number: inside contact, no area
				{ "701", "701" } }; // short number of an outside contact: not named
		for (String[] c : cases)
			assertEquals(c[1], overlay(c[0]));
	}

	private String overlay(String number) {
		Intent i = new Intent(app, FloatService.class).putExtra("iNumber", number);
		return text(Robolectric.buildService(FloatService.class, i).create().startCommand(0, 1).get());
	}

	private static String text(FloatService s) {
		return ((TextView) s.view.findViewById(R.id.floatName)).getText().toString();
	}
}
