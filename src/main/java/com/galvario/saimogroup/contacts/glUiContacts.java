/*
 * Shows the contacts of one group as a filterable, pull-to-refresh list and keeps two local copies
 * of them in step with a server. onCreate reads the group from the intent extras.
 * FromDbGetContactList then loads the group's cached JSON array into jsonData, or calls
 * FromServerGetContactList, which downloads it through DownData, when nothing is cached. DownData
 * replaces the cached JSON row and calls initContactsList to rebuild the list. writeToDb then
 * expands each contact into a ContactsList row, which glUiContactsDetails later reads by ID.
 * Worker threads reach the UI only through runnables posted to handler, and onScroll flashes the
 * first pinyin letter of the top visible contact in an overlay window.
 */
package com.galvario.saimogroup.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvario.saimogroup.mobile.R;
import com.galvario.saimogroup.mobile.glHttp;
import com.galvario.saimogroup.mobile.glSysProperty;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 联系人展示
 *
 */
public class glUiContacts extends Activity implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {
	/**
	 * Pull-to-refresh list whose row positions run one ahead of listItem indexes; onItemClick and
	 * onScroll both correct for that offset.
	 */
	private CustomRListView list = null;
	private glUiContacts context = null;
	private Handler handler = new Handler();
	private ProgressBar pBar = null;
	private ImageButton btnBack = null;
	private Button btnSearch = null;
	private EditText txtSearch = null;
	/**
	 * Contacts currently shown after filtering; rebuilt by initContactsList and indexed by
	 * onItemClick and onScroll.
	 */
	private List<ContactsImageAndText> listItem = null;

	/**
	 * Device identifier and the key derived from it, both placed in the request parameters built
	 * by DownData.
	 */
	private String IMSI = null;
	private String KeyStr = null;
	private int GroupID = 0;
	private String GroupName = "";
	/**
	 * Selects the cache table: 1 uses ShareContactsJson, 3 uses PubContactsJson, and any other
	 * value uses ContactsJson. writeToDb also uses it to fill the type and group ID columns.
	 */
	private int IsShare = 0;

	/**
	 * Overlay text view that shows the current first letter while the list scrolls.
	 */
	private TextView mDialogText;
	private WindowManager mWindowManager;
	/**
	 * mShowing tracks whether the overlay letter is visible. mReady gates onScroll, so the overlay
	 * is updated only after it has been added to the window manager and while the activity is
	 * resumed.
	 */
	private boolean mShowing;
	private boolean mReady;

	private RemoveWindow mRemoveWindow = new RemoveWindow();
	/**
	 * Letter last shown; starting at Character.MIN_VALUE makes the first scroll with any real
	 * letter show the overlay.
	 */
	private char mPrevLetter = Character.MIN_VALUE;

	/**
	 * Contacts of the group as JSON array text, shared by the loaders, the background download and
	 * initContactsList; it is null until a cache read or a download succeeds.
	 */
	private String jsonData = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		this.setContentView(R.layout.ui_contacts);

		IMSI = glSysProperty.getFormatIMSI(this);
		KeyStr = glSysProperty.getKey(IMSI);

		// The caller must supply the GroupID, GroupTitle and GroupShare extras.
		GroupID = this.getIntent().getExtras().getInt("GroupID");
		GroupName = this.getIntent().getExtras().getString("GroupTitle");
		IsShare = this.getIntent().getExtras().getInt("GroupShare");

		TextView txtCtitle = (TextView) findViewById(R.id.contactTitle);
		txtCtitle.setText(GroupName);

		btnBack = (ImageButton) this.findViewById(R.id.butback);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		txtSearch = (EditText) findViewById(R.id.txtSearch);
		btnSearch = (Button) findViewById(R.id.ImageButton02);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Filters the already loaded jsonData in memory, with no database or network
				// access.
				initContactsList(txtSearch.getText().toString());
			}
		});

		list = (CustomRListView) findViewById(R.id.listBbs);
		list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		list.setOnItemClickListener(this);
		list.setOnScrollListener(this);

		// Placeholder the list shows whenever its adapter has no rows, for example when no contact
		// matches the search.
		TextView tv = new TextView(this);
		tv.setText(R.string.msg_list_null);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(22);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		this.addContentView(tv, params);
		list.setEmptyView(tv);

		pBar = (ProgressBar) findViewById(R.id.pbrBbs);
		pBar.setVisibility(View.INVISIBLE);

		listItem = new ArrayList<ContactsImageAndText>();

		// Handler created on the main thread, so everything posted to it runs on the UI thread.
		handler = new Handler();
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mDialogText = (TextView) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.contacts_overlay, null);
		mDialogText.setVisibility(View.INVISIBLE);
		// Adding the overlay is deferred with post, and mReady is set only inside that runnable.
		// The flags keep the overlay from taking focus or touches, so the list underneath still
		// receives them.
		handler.post(new Runnable() {
			public void run() {
				mReady = true;
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						PixelFormat.TRANSLUCENT);
				mWindowManager.addView(mDialogText, lp);
			}
		});

		// Runs before the refresh listener is set and may start a download on a worker thread.
		FromDbGetContactList();

		list.setonRefreshListener(new CustomRListView.OnRefreshListener() {
			public void onRefresh() {
				// Sleeps one second, then downloads on the AsyncTask's worker thread.
				// onPostExecute calls onRefreshComplete on the UI thread whether the download
				// succeeded or failed.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							DownData();
						} catch (JSONException E) {
							showToast(R.string.msg_json_error);
						} catch (Exception e) {
							showToast(R.string.msg_newwork_io_error);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						list.onRefreshComplete();
					}
				}.execute();
			}
		});

	}

	/**
	 * Loads the group's cached JSON from the table chosen by IsShare, using only the first row. A
	 * row found is URL-decoded into jsonData and shown unfiltered. An empty result, or any
	 * exception during the read, falls back to FromServerGetContactList. The finally block closes
	 * the cursor and the table in every case.
	 */
	private void FromDbGetContactList() {
		AppDbTable table = null;
		Cursor rs = null;
		try {
			table = new AppDbTable(this);
			if (IsShare == 1)
				rs = table
						.Query("select CJData from ShareContactsJson where CJGroupID="
								+ GroupID);
			else if (IsShare == 3)
				rs = table
						.Query("select CJData from PubContactsJson where CJGroupID="
								+ GroupID);
			else
				rs = table
						.Query("select CJData from ContactsJson where CJGroupID="
								+ GroupID);
			// Stays true only when the query returned no rows.
			boolean isDown = true;
			if (rs.getCount() > 0) {
				isDown = false;
				rs.moveToFirst();
				if (!rs.isAfterLast()) {
					// DownData stores the text URL-encoded, so it is decoded here before parsing.
					if (IsShare == 1)
						jsonData = URLDecoder.decode(rs.getString(rs
								.getColumnIndex("CJData")));
					else if (IsShare == 3)
						jsonData = URLDecoder.decode(rs.getString(rs
								.getColumnIndex("CJData")));
					else
						jsonData = URLDecoder.decode(rs.getString(rs
								.getColumnIndex("CJData")));
				}
				initContactsList("");
			}
			if (isDown)
				FromServerGetContactList();
		} catch (SQLException e) {
			FromServerGetContactList();
		} catch (Exception e) {
			// 缓存读取或解码失败时从服务器下载
			FromServerGetContactList();
		} finally {
			if (rs != null)
				rs.close();
			if (table != null)
				table.close();
		}

	}

	/**
	 * Shows the progress bar, then either reports a missing network and hides the bar again, or
	 * downloads on a new thread. That thread's finally block hides the bar after success or
	 * failure, and any exception from DownData becomes the network error toast.
	 */
	private void FromServerGetContactList() {
		onLoading();
		if (!glSysProperty.checkNetwork(this)) {
			this.showToast(R.string.msg_network_null);
			this.onLoadingComplete();
		} else {
			Thread thread = new Thread() {
				public void run() {
					try {
						DownData();
					} catch (Exception e) {
						showToast(R.string.msg_newwork_io_error);
					} finally {
						onLoadingComplete();
					}
				}
			};
			thread.start();
		}
	}

	/**
	 * Requests the group's contacts. When errCode is 0, it takes the child array of the first info
	 * element as jsonData, or [] when info is empty. It then replaces the cached row for GroupID,
	 * refreshes the list and rewrites ContactsList. A null response or a non-zero errCode changes
	 * nothing. It is called from worker threads, so all UI work goes through handler.
	 */
	private void DownData() throws JSONException {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("callback", "group.contacts.list");
		// The parameters form one JSON-like string that is URL-encoded as a whole; for example,
		// GroupID 7 and IsShare 0 give gid:7 and share:'0'.
		String jsonParameter = "{devid:'" + IMSI + "',gid:" + GroupID
				+ ",share:'" + IsShare + "',key:'" + KeyStr + "'}";
		map.put("params", URLEncoder.encode(jsonParameter));
		String response = glHttp.doGet(
				"http://contacts.example:8081/mclientapi/mclientapi.php", map);
		if (response != null) {
			// These strings are treated as failure markers: they are shown in a toast rather than
			// parsed as JSON.
			if ((response.equals("HTTPERR") || response.equals("HTTPEXC") || response
					.equals("HTTPCLOSEERR")))
				showToast("HTTP RESPONSE:" + response);
			else {
				// A body that is not JSON throws JSONException out of this method to the caller's
				// handler.
				JSONObject obj = new JSONObject(response);
				try {
					if (obj.getInt("errCode") == 0) {
						if (obj.getJSONArray("info").length() > 0)
							jsonData = obj.getJSONArray("info")
									.getJSONObject(0).getJSONArray("child")
									.toString();
						else
							jsonData = "[]";
						AppDbTable table = new AppDbTable(this);
						if (IsShare == 1) {
							// Delete followed by insert keeps one cached row per group.
							// URL-encoding the JSON turns any single quotes in it into %27 inside
							// the SQL string literal.
							table.Update("delete from ShareContactsJson where CJGroupID="
									+ GroupID);
							table.Update("insert into ShareContactsJson values("
									+ GroupID
									+ ",'"
									+ URLEncoder.encode(jsonData) + "')");
						} else if (IsShare == 3) {
							table.Update("delete from PubContactsJson where CJGroupID="
									+ GroupID);
							table.Update("insert into PubContactsJson values("
									+ GroupID
									+ ",'"
									+ URLEncoder.encode(jsonData) + "')");
						} else {
							table.Update("delete from ContactsJson where CJGroupID="
									+ GroupID);
							table.Update("insert into ContactsJson values("
									+ GroupID
									+ ",'"
									+ URLEncoder.encode(jsonData) + "')");
						}
						table.close();
						// initContactsList only posts to the UI thread, so the list may be rebuilt
						// while writeToDb is still running here.
						initContactsList("");
						writeToDb();
					}
				} catch (SQLException e) {
					showToast(e.toString());
				} catch (JSONException e) {
					showToast(R.string.msg_json_error);
				}
			}
		}
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// For example, O'Neil becomes O''Neil; null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Expands jsonData into ContactsList rows for this group. It first deletes the group's old
	 * rows, matching ContPubGroup when IsShare is 3 and ContGroup otherwise, then inserts one row
	 * per contact. JSON and SQL errors are swallowed, leaving whatever rows were written before
	 * the failure.
	 */
	private void writeToDb() {
		try {
			AppDbTable table = new AppDbTable(this);

			if (IsShare == 3)
				table.Update("delete from ContactsList where ContPubGroup="
						+ GroupID);
			else
				table.Update("delete from ContactsList where ContGroup="
						+ GroupID);

			StringBuilder sql = new StringBuilder();
			JSONArray objItem = new JSONArray(jsonData);
			int objItemLen = objItem.length();
			for (int j = 0; j < objItemLen; j++) {
				sql.append("insert into ");
				sql.append("ContactsList");
				sql.append(" values('");
				sql.append(objItem.getJSONObject(j).getInt("cid"));
				sql.append("','");
				sql.append(escapeSql(objItem.getJSONObject(j).getString("name")));// 姓名
				sql.append("','");
				// Pinyin is stored lower-cased here, while the in-memory filter in
				// initContactsList matches namepy as received.
				sql.append(escapeSql(objItem.getJSONObject(j).getString("namepy")
						.toLowerCase()));// 姓名py
				sql.append("','");
				sql.append(escapeSql(objItem.getJSONObject(j).getString("tel")));// 手机
				sql.append("','");
				sql.append(escapeSql(objItem.getJSONObject(j).getString("shorttel")));// 短号
				sql.append("','");
				sql.append(escapeSql(objItem.getJSONObject(j).getString("wtel")));// 办公电话
				sql.append("','");
				sql.append(escapeSql(objItem.getJSONObject(j).getString("email")));// 电子邮件
				sql.append("','");
				sql.append(escapeSql(objItem.getJSONObject(j).getString("add")));// 地址
				sql.append("','");
				sql.append(escapeSql(objItem.getJSONObject(j).getString("pst")));// 职务
				sql.append("','");
				sql.append(escapeSql(objItem.getJSONObject(j).getString("dep")));// 部门
				sql.append("','");
				sql.append(escapeSql(objItem.getJSONObject(j).getString("company")));// 公司
				sql.append("','");
				sql.append(escapeSql(GroupName));// 分组名称
				sql.append("','");
				sql.append(escapeSql(objItem.getJSONObject(j).getString("info")));// 其它
				sql.append("',");
				// Last four columns, worked through: IsShare 3 with GroupID 7 gives 0,0,7,0;
				// IsShare 0 with GroupID 7 gives 1,7,0,0; IsShare 1 with GroupID 7 gives 0,7,0,0.
				sql.append(IsShare == 3 || IsShare == 1 ? 0 : 1);// 类型
				sql.append(",");
				sql.append(IsShare == 3 ? 0 : GroupID);// 分组ID
				sql.append(",");
				sql.append(IsShare == 3 ? GroupID : 0);// 公共分组ID
				sql.append(",");
				sql.append(0);
				sql.append(")");
				table.Update(sql.toString());
				// Empties the builder so the next contact starts a fresh statement.
				sql.delete(0, sql.length());
				table.close();
			}
		} catch (JSONException E) {
		} catch (SQLException e) {
		}
	}

	/**
	 * Rebuilds listItem and a new adapter on the UI thread from jsonData. It keeps contacts whose
	 * name, namepy, tel or company contains filter as a case-sensitive substring. An empty filter
	 * keeps everyone, since indexOf("") is 0; filter "zh", for example, keeps namepy "zhangsan". A
	 * malformed array shows the JSON error toast.
	 */
	private void initContactsList(final String filter) {
		handler.post(new Runnable() {
			public void run() {
				try {
					if (listItem != null)
						listItem.clear();
					// 尚无数据(如下载失败)时按空列表
					JSONArray objAry = new JSONArray(jsonData == null ? "[]" : jsonData);
					int cLen = objAry.length();
					for (int j = 0; j < cLen; j++) {
						JSONObject objAryItem = objAry.getJSONObject(j);
						if (objAryItem.getString("name")
								.indexOf(filter) >= 0
								|| objAryItem.getString("namepy")
										.indexOf(filter) >= 0
								|| objAryItem.getString("tel")
										.indexOf(filter) >= 0
								|| objAryItem.getString("company")
										.indexOf(filter) >= 0) {
							listItem.add(new ContactsImageAndText(null,
									objAryItem.getString("name"),
									objAryItem.getString("tel"),
									objAryItem.getString("namepy"),
									objAryItem.getInt("cid")));
						}
					}
					ContactsImageAndTextListAdapter adapter = new ContactsImageAndTextListAdapter(
							context, listItem, list);
					list.setAdapter(adapter);
				} catch (JSONException E) {
					showToast(R.string.msg_json_error);
				}
			}
		});
	}

	// 显示提示字符，接收string资源ID
	private void showToast(final int resID) {
		// Posting to handler lets worker threads call this, because the toast is built and shown
		// on the UI thread.
		handler.post(new Runnable() {
			public void run() {
				Toast vs = Toast.makeText(getApplicationContext(), resID,
						Toast.LENGTH_SHORT);
				vs.setGravity(Gravity.CENTER, 0, 0);
				vs.show();
			}
		});
	}

	// 显示提示字符，接收string字符串
	private void showToast(final String msg) {
		// Same as the resource-ID version, for literal text such as HTTP markers or exception
		// messages.
		handler.post(new Runnable() {
			public void run() {
				Toast vs = Toast.makeText(getApplicationContext(), msg,
						Toast.LENGTH_SHORT);
				vs.setGravity(Gravity.CENTER, 0, 0);
				vs.show();
			}
		});
	}

	/**
	 * Both loading helpers post to handler, so worker threads may call them.
	 */
	private void onLoading() {
		handler.post(new Runnable() {
			public void run() {
				pBar.setVisibility(View.VISIBLE);
			}
		});
	}

	private void onLoadingComplete() {
		handler.post(new Runnable() {
			public void run() {
				pBar.setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> v, // 有adapter的View类，这里是listView
			View view, // 被点击的View对象，即被点击项中定义的View对象
			int position, // 表示用户点击的是第几项，从0开始
			long id // 被点击项的ID
	) {
		Intent intent = new Intent(this, glUiContactsDetails.class);
		// Subtracts one because list positions count the leading header row, so position 1 maps to
		// listItem index 0.
		intent.putExtra("contID", listItem.get(position - 1).getID());
		intent.putExtra("contTitle", listItem.get(position - 1).getText());
		startActivity(intent);
	}

	/** 创建后执行 创建菜单 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ID 0 is the one handled in onOptionsItemSelected.
		menu.add(0, 0, 0, R.string.menu_syn_contacts);
		return true;
	}

	/** 菜单单击事件添加 */
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		boolean res = false;
		switch (item.getItemId()) {
		case 0: // 数据同步
			// Forces a fresh download even when a cached copy exists.
			FromServerGetContactList();
			res = true;
			break;
		}
		return res;

	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables overlay updates after onPause cleared mReady.
		mReady = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the overlay letter before the activity leaves the foreground.
		removeWindow();
		mReady = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the overlay that the runnable posted in onCreate added.
		mWindowManager.removeView(mDialogText);
		mReady = false;
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Does nothing until the overlay exists, and nothing when the list is empty, so an empty
		// listItem is never indexed.
		if (mReady && listItem.size() > 0) {
			// 第0行是下拉刷新的头部
			char firstLetter = listItem.get(Math.max(firstVisibleItem - 1, 0)).getTextPy()
					.charAt(0);
			// The overlay is made visible only when the letter changes, but its text is updated on
			// every scroll event.
			if (!mShowing && firstLetter != mPrevLetter) {
				mShowing = true;
				mDialogText.setVisibility(View.VISIBLE);
			}
			mDialogText.setText(String.valueOf(firstLetter));
			// Cancelling and reposting makes the overlay hide one second after the last scroll
			// event rather than the first.
			handler.removeCallbacks(mRemoveWindow);
			handler.postDelayed(mRemoveWindow, 1000);
			mPrevLetter = firstLetter;
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private void removeWindow() {
		if (mShowing) {
			mShowing = false;
			mDialogText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Runnable form of removeWindow, so it can be posted to and cancelled on handler.
	 */
	private final class RemoveWindow implements Runnable {
		public void run() {
			removeWindow();
		}
	}

}
