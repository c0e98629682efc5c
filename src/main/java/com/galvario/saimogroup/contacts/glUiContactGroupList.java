package com.galvario.saimogroup.contacts;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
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

public class glUiContactGroupList extends Activity implements AdapterView.OnItemClickListener {
	private CustomRListView list = null;
	private Handler handler = new Handler();
	private glUiContactGroupList activity = null;
	private ProgressBar pBar = null;
	private ImageButton btnBack = null;
	private String IMSI = null;
	private String KeyStr = null;
	private List<GroupImageAndText> listItem = null;
	private int UID = 0;
	private String jsonData = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.ui_contacts_group_list);
		IMSI = glSysProperty.getFormatIMSI(this);
		KeyStr = glSysProperty.getKey(IMSI);
		UID = getIntent().getExtras().getInt("UID");
		if (UID>0){
			setContentView(R.layout.ui_contacts_group_full_list);
			TextView titleView = (TextView) findViewById(R.id.labContextTitle);
			titleView.setText(getIntent().getExtras().getString("GroupTitle"));
			btnBack = (ImageButton)findViewById(R.id.butback);
			btnBack.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					finish();						
				}
			});
		}else{
			setContentView(R.layout.ui_contacts_group_list);
		}		
		list = (CustomRListView) this.findViewById(R.id.listBbs);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setOnItemClickListener(this);
		TextView tv = new TextView(this);
		tv.setText(R.string.msg_list_null);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(22);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
		addContentView(tv, params);
		list.setEmptyView(tv);
		pBar = (ProgressBar)this.findViewById(R.id.pbrBbs);
		if (UID>0)
			pBar.setVisibility(View.INVISIBLE);
		else
			pBar.setVisibility(View.GONE);
		
		FromDbGetContactList();//优先从本地获取
	    list.setonRefreshListener(new CustomRListView.OnRefreshListener() {
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							Thread.sleep(1000);
						} catch (Exception e){
							e.printStackTrace();
						}
						try {
							DownData();
						} catch (JSONException e){
							showToast(R.string.msg_json_error);
						} catch (Exception e){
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
	private void FromDbGetContactList(){
		boolean isDown = true;
		try {
			AppDbTable table = new AppDbTable(this);
			Cursor rs = null;
			if (UID>0)
				rs = table.Query("select SCData from ShareContactsGroupJson where SCType=2 and SCID="+UID);
			else
				rs = table.Query("select CJData from ContactsGroupJson");
			if (rs.getCount()>0){
				isDown = false;
			   	rs.moveToFirst();
		    	if (!rs.isAfterLast()){
		    		if (UID>0)
		    			jsonData = URLDecoder.decode(rs.getString(rs.getColumnIndex("SCData")));
		    		else
		    			jsonData = URLDecoder.decode(rs.getString(rs.getColumnIndex("CJData")));
		    	}
				initContactGroupList();
			}
		    rs.close();
		    table.close();
			if (isDown)
				FromServerGetContactGroupList();
		} catch (SQLException e) {
		}catch (Exception e) {
		}
	}
	private void FromServerGetContactGroupList(){
		onLoading();
		if (glSysProperty.checkNetwork(this)){
			//先卸下适配器, 清空的列表不再显示旧行
			if (listItem!=null) {
				list.setAdapter(null);
				listItem.clear();
			}
			Thread thread = new Thread() {
				@Override
	            public void run() {
	            	try {
	            		DownData();
					} catch (JSONException e) {
						showToast(R.string.msg_json_error);
					} catch (Exception e){
						showToast(R.string.msg_newwork_io_error);
					} finally {
						onLoadingComplete();
	        		}
	            }
	        };
	        thread.start();
		}else{
			showToast(R.string.msg_network_null);
			onLoadingComplete();
		}
	}
	private void DownData() throws JSONException{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("callback", "group.contacts");
		map.put("params", URLEncoder.encode("{devid:'"+IMSI+"',uid:'"+UID+"',key:'"+KeyStr+"'}"));
		String response = glHttp.doGet("http://api.example:8081/mclientapi/mclientapi.php", map);
		if(response!=null){
			if (response.equals("HTTPERR") || response.equals("HTTPEXC") || response.equals("HTTPCLOSEERR")){
				showToast("HTTP RESPONSE:"+response);
			}else{
				JSONObject obj = new JSONObject(response);
				if (obj.getInt("errCode")==0){
					jsonData = obj.getJSONArray("info").toString();
					try {
						AppDbTable table = new AppDbTable(this);
						if (UID>0){
							table.Update("delete from ShareContactsGroupJson where SCType=2 and SCID="+UID);
							table.Update("insert into ShareContactsGroupJson values(2,'"+URLEncoder.encode(jsonData)+"','"+UID+"',0)");
						}else{
							table.Update("delete from ContactsGroupJson");
							table.Update("insert into ContactsGroupJson values('"+URLEncoder.encode(jsonData)+"')");						
						}
						table.close();
					}catch (SQLException e){
					
					}
					initContactGroupList();
				}
			}
		}
	}
	private void initContactGroupList(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray infoArray = new JSONArray(jsonData);
					int jsonLen = infoArray.length();
					listItem = new ArrayList<GroupImageAndText>();
					for (int i = 0; i < jsonLen; i++) {
						JSONObject objItem = infoArray.getJSONObject(i);					
						listItem.add(new GroupImageAndText(null, objItem
								.getString("name"), "",objItem.getInt("gid")));
					}
					GroupImageAndTextListAdapter adapter = new GroupImageAndTextListAdapter(activity, listItem, list);
				    list.setAdapter(adapter);
				} catch (JSONException e) {
					showToast(R.string.msg_json_error);
				}
			}
		});
	}
	private void showToast(final int resID){
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast vs = Toast.makeText(getApplicationContext(), resID,Toast.LENGTH_SHORT);
				vs.setGravity(Gravity.CENTER, 0, 0);
				vs.show();				
			}
		});
	}
	private void showToast(final String msg){
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast vs = Toast.makeText(getApplicationContext(), msg,Toast.LENGTH_SHORT);
				vs.setGravity(Gravity.CENTER, 0, 0);
				vs.show();				
			}
		});
	}
	private void onLoading(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				pBar.setVisibility(View.VISIBLE);
			}
		});
	}
	private void onLoadingComplete(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (UID>0)
					pBar.setVisibility(View.INVISIBLE);
				else
					pBar.setVisibility(View.GONE);
			}
		});
	}
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent(this, glUiContacts.class);
		intent.putExtra("GroupID", listItem.get(position-1).getID());
		intent.putExtra("GroupTitle", listItem.get(position-1).getText());	
		if (UID>0)
			intent.putExtra("GroupShare", 1);
		else
			intent.putExtra("GroupShare", 0);
		startActivity(intent);
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, 0, Menu.NONE, R.string.menu_syn_contacts);
		return true;
	}
   
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case 0:
				FromServerGetContactGroupList();
				return true;
		}
		return false;
	}	
}
