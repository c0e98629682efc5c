package com.galvario.saimogroup.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvario.saimogroup.mobile.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.OfficeServer;

@RunWith(RobolectricTestRunner.class)
public class ContactListsTest {
	private OfficeServer server;

	@Before
	public void setUp() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
				.setSubscriberId("460001234567890");
		server = OfficeServer.start(new File("stubs/data/directory.json"), new File("stubs/www"));
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop();
	}

	@Test
	public void companyGroupsFromServerThenLocalDbTapAndRefresh() throws Exception {
		Activity a = start(glUiContactGroupList.class, new Intent().putExtra("UID", 0));
		ListView list = (ListView) a.findViewById(R.id.listBbs);
		waitFor(() -> list.getCount() == 3);
		assertEquals("总经办", row(list, 1, R.id.textBbs));
		assertEquals("技术部", row(list, 2, R.id.textBbs));
		assertTrue(cache("select CJData from ContactsGroupJson").contains("技术部"));

		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(glUiContacts.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("GroupID", -1));
		assertEquals("总经办", open.getStringExtra("GroupTitle"));
		assertEquals(0, open.getIntExtra("GroupShare", -1));

		// 菜单重新下载
		sql("delete from ContactsGroupJson");
		shadowOf(a).clickMenuItem(0);
		list.onTouchModeChanged(true);
		waitFor(() -> cache("select CJData from ContactsGroupJson").contains("总经办") && list.getAdapter().getCount() == 3);

		// 下拉刷新: 顶部按下, 拖过头部高度, 松开
		sql("delete from ContactsGroupJson");
		TextView tips = (TextView) list.findViewById(R.id.head_tipsTextView);
		View head = (View) tips.getParent().getParent();
		assertTrue(head.getPaddingTop() < 0);
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 300);
		assertEquals("松开刷新", tips.getText().toString());
		touch(list, MotionEvent.ACTION_UP, 600);
		assertEquals("正在刷新...", tips.getText().toString());
		waitFor(() -> cache("select CJData from ContactsGroupJson").contains("总经办") && "下拉刷新".equals(tips.getText().toString()));
		assertTrue(head.getPaddingTop() < 0);

		// 第二次启动, 服务器已停: 本地库
		server.stop();
		server = null;
		ListView again = (ListView) start(glUiContactGroupList.class, new Intent().putExtra("UID", 0)).findViewById(R.id.listBbs);
		assertEquals(3, again.getCount());
		assertEquals("技术部", row(again, 2, R.id.textBbs));
	}

	@Test
	public void sharedUsersOpenTheirGroups() throws Exception {
		Activity a = start(glUiShare.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.listBbs);
		waitFor(() -> list.getCount() == 2);
		assertEquals("陈静", row(list, 1, R.id.textBbs));
		assertTrue(cache("select SCData from ShareContactsGroupJson where SCType=1").contains("陈静"));

		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(glUiContactGroupList.class.getName(), open.getComponent().getClassName());
		assertEquals(7, open.getIntExtra("UID", -1));
		assertEquals("陈静", open.getStringExtra("GroupTitle"));
		// 菜单重新下载: 下载期间列表重新布局(如切回触摸模式)不出错
		shadowOf(a).clickMenuItem(0);
		list.onTouchModeChanged(true);
		waitFor(() -> list.getCount() == 2);

		Activity groups = start(glUiContactGroupList.class, open);
		ListView glist = (ListView) groups.findViewById(R.id.listBbs);
		assertEquals("陈静", ((TextView) groups.findViewById(R.id.labContextTitle)).getText().toString());
		waitFor(() -> glist.getCount() == 2);
		assertEquals("客户", row(glist, 1, R.id.textBbs));
		assertTrue(cache("select SCData from ShareContactsGroupJson where SCType=2 and SCID=7").contains("客户"));
	}

	@Test
	public void yellowPagesOpenEntryAsShare3() throws Exception {
		Activity a = start(glUiPublic.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.listBbs);
		waitFor(() -> list.getCount() == 2);
		assertEquals("公共服务", row(list, 1, R.id.textBbs));
		assertTrue(cache("select PCData from PubContactsGroupJson").contains("公共服务"));

		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(glUiContacts.class.getName(), open.getComponent().getClassName());
		assertEquals(900, open.getIntExtra("GroupID", -1));
		assertEquals(3, open.getIntExtra("GroupShare", -1));
		shadowOf(a).clickMenuItem(0);
		list.onTouchModeChanged(true);
		waitFor(() -> list.getCount() == 2);
	}

	@Test
	public void groupContactsListSearchCallSmsAndDetails() throws Exception {
		Activity a = start(glUiContacts.class, group(2, "技术部"));
		ListView list = (ListView) a.findViewById(R.id.listBbs);
		assertEquals("技术部", ((TextView) a.findViewById(R.id.contactTitle)).getText().toString());
		waitFor(() -> list.getCount() == 3 && count("select * from ContactsList where ContGroup=2") == 2);
		assertEquals("李强", row(list, 1, R.id.textBbs));
		assertEquals("13800000003", row(list, 1, R.id.text1Bbs));
		assertEquals(1, count("select * from ContactsList where ContID=202 and ContTel='13800000004'"));

		String[] filters = { "刘洋", "liu", "0004", "嘉维奥" };
		int[] rows = { 1, 1, 1, 2 };
		for (int i = 0; i < filters.length; i++) {
			((EditText) a.findViewById(R.id.txtSearch)).setText(filters[i]);
			a.findViewById(R.id.ImageButton02).performClick();
			idle();
			assertEquals(filters[i], rows[i] + 1, list.getCount());
		}
		assertEquals("刘洋", row(list, 2, R.id.textBbs));

		tap(list, 2);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(glUiContactsDetails.class.getName(), open.getComponent().getClassName());
		assertEquals(202, open.getIntExtra("contID", -1));
		assertEquals("刘洋", open.getStringExtra("contTitle"));

		View item = list.getAdapter().getView(2, null, list);
		item.findViewById(R.id.btnCall).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000004", call.getDataString());
		item.findViewById(R.id.btnMsg).performClick();
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000004", sms.getDataString());
	}

	@Test
	public void detailsShowNonEmptyFieldsAndCallPhones() throws Exception {
		insertContacts();
		Activity a = start(glUiContactsDetails.class, new Intent().putExtra("contID", 301).putExtra("contTitle", "周杰"));
		assertEquals("周杰", ((TextView) a.findViewById(R.id.cTitle)).getText().toString());
		ListView list = (ListView) a.findViewById(R.id.slist);
		StringBuilder seen = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++)
			seen.append(row(list, i, R.id.title)).append('=').append(row(list, i, R.id.info)).append(';');
		assertEquals("手机号=13700000001;手机小号=801;分组=销售组;公 司=嘉维奥集团;部 门=销售部;职 务=经理;", seen.toString());

		list.performItemClick(null, 1, 1);
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:801", call.getDataString());
		list.performItemClick(null, 2, 2);
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void searchMatchesNumberShortNumberNameOrPinyin() throws Exception {
		insertContacts();
		Activity a = start(glUiSearch.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.listBbs);
		String[] filters = { "1370", "801", "周", "ZHOU", "80" };
		int[] rows = { 1, 1, 1, 1, 0 };
		for (int i = 0; i < filters.length; i++) {
			((EditText) a.findViewById(R.id.txtSearch)).setText(filters[i]);
			a.findViewById(R.id.ImageButton02).performClick();
			idle();
			assertEquals(filters[i], rows[i], list.getCount());
			if (rows[i] > 0)
				assertEquals(filters[i], "周杰", row(list, 0, R.id.textBbs));
		}
		((EditText) a.findViewById(R.id.txtSearch)).setText("wulei");
		a.findViewById(R.id.ImageButton02).performClick();
		idle();
		tap(list, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(glUiContactsDetails.class.getName(), open.getComponent().getClassName());
		assertEquals(302, open.getIntExtra("contID", -1));
	}

	@Test
	public void localJsonCacheIsUsedBeforeServer() throws Exception {
		String cached = "[{cid:1,name:'缓存人',namepy:'huancun',tel:'13500000000',company:''}]";
		sql("insert into ContactsJson values(1,'" + URLEncoder.encode(cached, "UTF-8") + "')");
		ListView list = (ListView) start(glUiContacts.class, group(1, "总经办")).findViewById(R.id.listBbs);
		assertEquals(2, list.getCount());
		assertEquals("缓存人", row(list, 1, R.id.textBbs));
		Thread.sleep(300);
		idle();
		assertEquals(0, count("select * from ContactsList"));
	}

	@Test
	public void serverErrorShownInsteadOfList() throws Exception {
		server.stop();
		server = null;
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 8081), 0);
		failing.createContext("/", ex -> {
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		failing.start();
		try {
			ListView list = (ListView) start(glUiContactGroupList.class, new Intent().putExtra("UID", 0)).findViewById(R.id.listBbs);
			waitFor(() -> "HTTP RESPONSE:HTTPERR".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(0, list.getCount());
			assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
			assertEquals(0, count("select * from ContactsGroupJson"));
			// 无数据时点搜索: 空列表
			Activity c = start(glUiContacts.class, group(9, "无"));
			c.findViewById(R.id.ImageButton02).performClick();
			idle();
			assertEquals(1, ((ListView) c.findViewById(R.id.listBbs)).getCount());
		} finally {
			failing.stop(0);
		}
	}

	private static Activity start(Class<? extends Activity> c, Intent extras) {
		Activity a = Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtras(extras)).setup().get();
		idle();
		return a;
	}

	private static Intent group(int id, String title) {
		return new Intent().putExtra("GroupID", id).putExtra("GroupTitle", title).putExtra("GroupShare", 0);
	}

	private static void insertContacts() {
		sql("insert into ContactsList values(301,'周杰','zhoujie','13700000001','801','','','','经理','销售部','嘉维奥集团','销售组','',1,3,0,0)");
		sql("insert into ContactsList values(302,'吴磊','wulei','13600000002','802','','','','','','','','',1,3,0,0)");
	}

	private static String row(ListView list, int pos, int id) {
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	private static void touch(ListView list, int action, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(t, t, action, 5, y, 0);
		list.dispatchTouchEvent(ev);
		ev.recycle();
	}

	// 手指点一行: 在该行上按下再松开
	private static void tap(ListView list, int pos) {
		idle(Duration.ofMillis(100));
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, y);
		touch(list, MotionEvent.ACTION_UP, y);
		idle(Duration.ofSeconds(1));
	}

	private static void idle(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	private static void sql(String s) {
		AppDbTable t = new AppDbTable(RuntimeEnvironment.getApplication());
		t.Update(s);
		t.close();
	}

	private static int count(String s) {
		AppDbTable t = new AppDbTable(RuntimeEnvironment.getApplication());
		Cursor c = t.Query(s);
		int n = c.getCount();
		c.close();
		t.close();
		return n;
	}

	// 缓存表的 JSON(已解码), 无则空串
	private static String cache(String query) {
		AppDbTable t = new AppDbTable(RuntimeEnvironment.getApplication());
		Cursor c = t.Query(query);
		String s = c.moveToFirst() ? URLDecoder.decode(c.getString(0)) : "";
		c.close();
		t.close();
		return s;
	}
}
