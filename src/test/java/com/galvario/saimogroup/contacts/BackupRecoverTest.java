package com.galvario.saimogroup.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.galvario.saimogroup.mobile.R;
import com.galvario.saimogroup.mobile.glHttp;
import com.galvario.saimogroup.mobile.glSysProperty;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.OfficeServer;

/** Backup and restore against the server's stand-in, with a small contacts provider standing in for the phone's. */
@RunWith(RobolectricTestRunner.class)
public class BackupRecoverTest {
	private static final String API = "http://api.example:8081/mclientapi/mclientapi.php";
	private static final String DEVID = "@460001234567890";
	private OfficeServer server;
	private ContentResolver cr;

	/** The phone's contacts: contacts, data/phones, data/emails (query); raw_contacts, data (insert). */
	public static class Phonebook extends ContentProvider {
		private SQLiteDatabase db;

		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table contacts(_id integer primary key, display_name text)");
			db.execSQL("create table data(_id integer primary key, contact_id integer, mimetype text, data1 text)");
			return true;
		}

		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			if (uri.getPath().equals("/contacts"))
				return db.query("contacts", cols, sel, args, null, null, order);
			String mime = uri.getPath().endsWith("phones") ? Phone.CONTENT_ITEM_TYPE : Email.CONTENT_ITEM_TYPE;
			return db.query("data", cols, "mimetype='" + mime + "'" + (sel == null ? "" : " and " + sel), args, null, null, order);
		}

		public Uri insert(Uri uri, ContentValues v) {
			if (uri.getPath().equals("/raw_contacts"))
				return ContentUris.withAppendedId(uri, db.insert("contacts", "display_name", new ContentValues()));
			ContentValues d = new ContentValues();
			d.put("contact_id", v.getAsLong("raw_contact_id"));
			d.put("mimetype", v.getAsString("mimetype"));
			d.put("data1", v.getAsString("data1"));
			if (StructuredName.CONTENT_ITEM_TYPE.equals(d.getAsString("mimetype")))
				db.execSQL("update contacts set display_name=? where _id=?", new Object[] { d.get("data1"), d.get("contact_id") });
			return ContentUris.withAppendedId(uri, db.insert("data", null, d));
		}

		public String getType(Uri uri) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		server = OfficeServer.start(new File("stubs/data/directory.json"), new File("stubs/www"));
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSubscriberId(DEVID.substring(1));
		Robolectric.setupContentProvider(Phonebook.class, ContactsContract.AUTHORITY);
		cr = RuntimeEnvironment.getApplication().getContentResolver();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void backupPostsPhoneContacts() throws Exception {
		addContact("李雷", "13512345678", "li.lei@home.example");
		Activity a = Robolectric.buildActivity(glUiBackup.class).setup().get();
		a.findViewById(R.id.butBackupLine).performClick();
		waitFor(a, "备份成功");
		JSONObject held = new JSONObject(glHttp.doGet(API, params("recover.contacts", ""))).getJSONArray("data").getJSONObject(0);
		assertEquals("李雷", held.getString("cName"));
		assertEquals("13512345678", held.getJSONArray("cPhone").getString(0));
		assertEquals("li.lei@home.example", held.getJSONArray("cEmail").getString(0));
	}

	@Test
	public void restoreInsertsOnlyContactsThePhoneLacks() throws Exception {
		addContact("张伟", "13800000001", null);
		JSONArray data = new JSONArray("[{cId:'1',cName:'张伟',cPhone:['13800000001'],cEmail:[]},"
				+ "{cId:'2',cName:'赵敏',cPhone:['13900000001'],cEmail:['zhao.min@client.example']}]");
		HashMap<String, String> post = params("backup.contacts", "data:" + data + ",");
		assertEquals(0, new JSONObject(glHttp.doPost(API, post, null, null)).getInt("errCode"));
		Activity a = Robolectric.buildActivity(glUiRecover.class).setup().get();
		a.findViewById(R.id.butRecoverLine).performClick();
		waitFor(a, "恢复完成!");
		assertEquals(2, cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null).getCount());
		Cursor c = cr.query(ContactsContract.Contacts.CONTENT_URI, null, "display_name=?", new String[] { "赵敏" }, null);
		assertTrue(c.moveToFirst());
		String id = c.getString(c.getColumnIndex("_id"));
		assertEquals(1, cr.query(Phone.CONTENT_URI, null, "contact_id=" + id + " and data1='13900000001'", null, null).getCount());
		assertEquals(1, cr.query(Email.CONTENT_URI, null, "contact_id=" + id + " and data1='zhao.min@client.example'", null, null).getCount());
	}

	private void addContact(String name, String phone, String email) {
		long id = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		String[][] rows = { { StructuredName.CONTENT_ITEM_TYPE, name }, { Phone.CONTENT_ITEM_TYPE, phone }, { Email.CONTENT_ITEM_TYPE, email } };
		for (String[] r : rows)
			if (r[1] != null) {
				ContentValues v = new ContentValues();
				v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
				v.put(ContactsContract.Data.MIMETYPE, r[0]);
				v.put(ContactsContract.Data.DATA1, r[1]);
				cr.insert(ContactsContract.Data.CONTENT_URI, v);
			}
	}

	private static HashMap<String, String> params(String callback, String more) throws Exception {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("callback", callback);
		p.put("params", URLEncoder.encode("{" + more + "devid:'" + DEVID + "',key:'" + glSysProperty.getKey(DEVID) + "'}", "UTF-8"));
		return p;
	}

	private static void waitFor(Activity a, String line) throws InterruptedException {
		TextView result = (TextView) a.findViewById(R.id.resultView);
		for (int i = 0; i < 200 && !result.getText().toString().contains(line); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(result.getText().toString(), result.getText().toString().contains(line));
	}
}
