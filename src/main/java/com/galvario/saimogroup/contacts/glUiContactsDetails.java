/*
 * Shows one contact's stored details as labelled rows and dials a number when a phone row is
 * tapped. onCreate takes contID and contTitle from the intent extras, and updateSysInfo binds the
 * rows built by getData to a SimpleAdapter. getData reads the ContactsList row with that ContID,
 * which glUiContacts writes, and turns its columns into maps. The click handler reads the same
 * listitem by position, so getData must have run before any click.
 */
package com.galvario.saimogroup.contacts;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galvario.saimogroup.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class glUiContactsDetails extends Activity implements
		View.OnClickListener {

	private TextView titleView = null;
	private Handler handler = null;
	private ListView list = null;
	/**
	 * Row maps with title, info, img and type keys; type 1 marks a dialable phone number and 0
	 * marks plain text.
	 */
	private List<Map<String, Object>> listitem = null;
	private ImageButton btnBack;
	private int contID = 0;
	private String contTitle = "";

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.ui_contacts_details);

		contID = this.getIntent().getExtras().getInt("contID");
		contTitle = this.getIntent().getExtras().getString("contTitle");

		titleView = (TextView) this.findViewById(R.id.cTitle);
		titleView.setText(contTitle);

		list = (ListView) this.findViewById(R.id.slist);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions index listitem directly, without the header offset that glUiContacts
				// subtracts.
				int conType = Integer.valueOf(listitem.get(position)
						.get("type").toString());
				if (conType == 1) {
					String iNumber = listitem.get(position).get("info")
							.toString();
					// An empty number starts nothing. Otherwise info 12345, for example, becomes
					// the URI tel:12345, and ACTION_CALL places the call directly instead of
					// opening the dialer.
					if (iNumber.length() > 0) {
						startActivity(new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + iNumber)));
					}
				}
			}

		});

		btnBack = (ImageButton) findViewById(R.id.butback);
		btnBack.setOnClickListener(this);

		updateSysInfo();

		handler = new Handler();
	}

	private void updateSysInfo() {
		List<Map<String, Object>> data = getData();
		// The type key is mapped to 0 rather than to a view ID; it stays in each map so the click
		// handler can read it.
		final String[] from = { "title", "info", "img", "type" };
		final int[] to = { R.id.title, R.id.info, R.id.img, 0 };
		SimpleAdapter adapter = new SimpleAdapter(this, data,
				R.layout.ui_mycontacts_details_listitem, from, to);
		list.setAdapter(adapter);
	}

	/**
	 * Reads only the first row matching contID, and returns an empty list when none matches. The
	 * mobile number row is always added. Every other field is added only when its column is not
	 * the empty string, in a fixed order: short number, work phone, email, group name, company,
	 * department, position, address, other. On SQLException the table is closed and the rows built
	 * so far are returned.
	 */
	private List<Map<String, Object>> getData() {
		listitem = new ArrayList<Map<String, Object>>();
		AppDbTable table = null;
		try {

			table = new AppDbTable(this);
			Cursor rs = table
					.Query("select * from ContactsList where ContID=" + contID);
			if (rs.getCount() > 0) {
				rs.moveToFirst();
				if (!rs.isAfterLast()) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("title", "手机号");
					map.put("info",
							rs.getString(rs.getColumnIndex("ContTel")));
					map.put("img", R.drawable.ic_info);
					// Type 1 rows (mobile, short number and work phone) dial on tap; every other
					// row uses type 0.
					map.put("type", 1);
					listitem.add(map);

					if (!rs.getString(rs.getColumnIndex("ContShortTel"))
							.equals("")) {
						map = new HashMap<String, Object>();
						map.put("title", "手机小号");
						map.put("info",
								rs.getString(rs.getColumnIndex("ContShortTel")));
						map.put("img", R.drawable.ic_info);
						map.put("type", 1);
						listitem.add(map);
					}

					if (!rs.getString(rs.getColumnIndex("ContWorkTel"))
							.equals("")) {
						map = new HashMap<String, Object>();
						map.put("title", "办公电话");
						map.put("info",
								rs.getString(rs.getColumnIndex("ContWorkTel")));
						map.put("img", R.drawable.ic_info);
						map.put("type", 1);
						listitem.add(map);
					}

					if (!rs.getString(rs.getColumnIndex("ContEmail")).equals(
							"")) {
						map = new HashMap<String, Object>();
						map.put("title", "电子邮件");
						map.put("info",
								rs.getString(rs.getColumnIndex("ContEmail")));
						map.put("img", R.drawable.ic_info);
						map.put("type", 0);
						listitem.add(map);
					}

					if (!rs.getString(rs.getColumnIndex("ContGroupName"))
							.equals("")) {
						map = new HashMap<String, Object>();
						map.put("title", "分组");
						map.put("info",
								rs.getString(rs.getColumnIndex("ContGroupName")));
						map.put("img", R.drawable.ic_info);
						map.put("type", 0);
						listitem.add(map);
					}

					if (!rs.getString(rs.getColumnIndex("ContCompany"))
							.equals("")) {
						map = new HashMap<String, Object>();
						map.put("title", "公 司");
						map.put("info",
								rs.getString(rs.getColumnIndex("ContCompany")));
						map.put("img", R.drawable.ic_info);
						map.put("type", 0);
						listitem.add(map);
					}

					if (!rs.getString(rs.getColumnIndex("ContDep")).equals("")) {
						map = new HashMap<String, Object>();
						map.put("title", "部 门");
						map.put("info",
								rs.getString(rs.getColumnIndex("ContDep")));
						map.put("img", R.drawable.ic_info);
						map.put("type", 0);
						listitem.add(map);
					}

					if (!rs.getString(rs.getColumnIndex("ContPst")).equals("")) {
						map = new HashMap<String, Object>();
						map.put("title", "职 务");
						map.put("info",
								rs.getString(rs.getColumnIndex("ContPst")));
						map.put("img", R.drawable.ic_info);
						map.put("type", 0);
						listitem.add(map);
					}

					if (!rs.getString(rs.getColumnIndex("ContAdd")).equals("")) {
						map = new HashMap<String, Object>();
						map.put("title", "地 址");
						map.put("info",
								rs.getString(rs.getColumnIndex("ContAdd")));
						map.put("img", R.drawable.ic_info);
						map.put("type", 0);
						listitem.add(map);
					}

					if (!rs.getString(rs.getColumnIndex("ContInfo"))
							.equals("")) {
						map = new HashMap<String, Object>();
						map.put("title", "其它");
						map.put("info",
								rs.getString(rs.getColumnIndex("ContInfo")));
						map.put("img", R.drawable.ic_info);
						map.put("type", 0);
						listitem.add(map);
					}
				}
			}
			rs.close();
			table.close();
		} catch (SQLException e) {
			if (table != null) {
				table.close();
			}
		}
		return listitem;
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener.
		if (v.getId() == R.id.butback) {
			finish();
			return;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
