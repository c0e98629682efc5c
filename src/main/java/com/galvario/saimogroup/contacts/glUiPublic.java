/*
 * Shows the public contact groups as a list. The list comes from a JSON cache in the local
 * PubContactsGroupJson table when a row exists, and is otherwise downloaded from the server.
 * Downloads run off the UI thread: on a plain thread from the menu and the first load, or in an
 * AsyncTask from pull-to-refresh. Both paths go through DownData, which stores the raw response in
 * jsonData and in the table and then asks initContactGroupList to rebuild the list. Every view
 * change, including toasts and the progress bar, is posted to handler so worker threads never
 * touch views directly.
 */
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

public class glUiPublic extends Activity implements AdapterView.OnItemClickListener {
	private CustomRListView list=null;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread; every worker thread relies on this for its view updates.
	 */
	private Handler handler=new Handler();
	private glUiPublic activity=null;
	private ProgressBar pBar = null;
	/**
	 * Backing list of the current adapter; it is rebuilt by initContactGroupList and indexed by
	 * onItemClick, so its order must match the rows shown.
	 */
	private List<GroupImageAndText> listItem = null;
	private String IMSI=null;
	private String KeyStr=null;
	/**
	 * Last JSON text to render. It is written by the cache read or by a download thread and read
	 * later by the runnable that initContactGroupList posts.
	 */
	private String jsonData=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		setContentView(R.layout.ui_public);
		IMSI = glSysProperty.getFormatIMSI(this);
		KeyStr = glSysProperty.getKey(IMSI);
		list=(CustomRListView)this.findViewById(R.id.listBbs);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setOnItemClickListener(this);
		// A centered message view is added over the layout and registered as the list's empty
		// view, so it appears whenever the adapter has no rows.
		TextView tv=new TextView(this);
		tv.setText(R.string.msg_list_null);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(22.0f);
		WindowManager.LayoutParams params=new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,WindowManager.LayoutParams.FILL_PARENT);
		this.addContentView(tv,params);
		list.setEmptyView(tv);	
		pBar = (ProgressBar) findViewById(R.id.pbrBbs);
		// Loads from the cache before the refresh listener is attached; only an empty cache
		// triggers a network download here.
		FromDbGetPublicList();
		
		list.setonRefreshListener(new CustomRListView.OnRefreshListener() {
            public void onRefresh() {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                    	 try {
                             // Waits one second before downloading, so the refresh header stays
                             // visible at least that long even when the request returns at once.
                             Thread.sleep(1000);
                         } catch (Exception e) {
                             e.printStackTrace();
                         }
                    	 try{
                    		// Runs on the AsyncTask worker thread. Errors are reported through
                    		// showToast, which posts to the UI thread, and onPostExecute still
                    		// closes the refresh header.
                    		DownData(); 
                    	 }catch (JSONException e){
                        	showToast(R.string.msg_json_error);
                    	 }catch (Exception e){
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
	
	private void FromDbGetPublicList(){
		try {
			// Stays true only when the cache table has no rows, which is the one case that falls
			// through to a server download.
			boolean isDown=true;
			AppDbTable table=new AppDbTable(this);
			Cursor rs=table.Query("select PCData from PubContactsGroupJson");
	    	if(rs.getCount()>0){
	    		isDown=false;
        		rs.moveToFirst();
        		    		
        		if(!rs.isAfterLast()){
        			// DownData URL-encoded the text when it stored it, so it is decoded back to
        			// the original JSON before parsing.
        			jsonData=URLDecoder.decode(rs.getString(rs.getColumnIndex("PCData")));//JSON数据
            	}
        		initContactGroupList();
        	} 
	    	rs.close();
		    table.close();
			if(isDown){
				FromServerGetPublicGroupList();
			}
	    }catch (SQLException e){
			showToast(e.toString());
		}catch (Exception e){
			showToast(e.toString());
		}
	}
	
	//启动线程执行服务器端的访问请求
	private void FromServerGetPublicGroupList(){
		// Shows the progress bar; the no-network branch and the worker's finally block both hide
		// it again.
		onLoading();
		if(glSysProperty.checkNetwork(this)==false){
			showToast(R.string.msg_network_null);
			onLoadingComplete();
		}else{
			//先卸下适配器, 清空的列表不再显示旧行
			if(listItem!=null){list.setAdapter(null);listItem.clear();}
			Thread thread=new Thread(){
				public void run(){
					try{
						DownData();
					}catch (JSONException e){
			    		showToast(R.string.msg_json_error);
			    	}catch (Exception e){
			    		showToast(R.string.msg_newwork_io_error);
			    	}finally{
			    		onLoadingComplete();
			    	}
				}
			};
			thread.start();
		}
	}
	
	private void DownData() throws JSONException{
    	HashMap<String,String> map=new HashMap<String,String>();
		map.put("callback","share.user");	
		// The query parameter is a JSON-like literal carrying the device id, flag 2 and the key,
		// URL-encoded as a whole before being passed to glHttp.
		map.put("params",URLEncoder.encode("{devid:'"+IMSI+"',flag:'2',key:'"+KeyStr+"'}"));
		String response=glHttp.doGet("http://api.example:8081/mclientapi/mclientapi.php",map);//下载通讯录数据
		if(response!=null){
	    	// The three marker strings are treated as transport failures and shown as a toast; any
	    	// other text is parsed as JSON.
	    	if(!(response.equals("HTTPERR")||response.equals("HTTPEXC")||response.equals("HTTPCLOSEERR"))){
	    		JSONObject cjob=new JSONObject(response);
            	if(cjob.getInt("errCode")==0)
            	{
            		// Only a response with errCode 0 replaces jsonData and the cache, so a failed
            		// download leaves the previous list and cache as they were.
            		jsonData=response;
            		try{
        				AppDbTable table=new AppDbTable(this);
        				table.Update("delete from PubContactsGroupJson");
        				// The whole response is URL-encoded before it goes inside the
        				// single-quoted SQL literal; URLEncoder turns quotes into percent escapes,
        				// so the JSON cannot end the literal early. The delete just before keeps
        				// the table at one row.
        				table.Update("insert into PubContactsGroupJson values('"+URLEncoder.encode(response)+"')");
        			    table.close();
        		    }catch (SQLException e){
        		    	showToast(e.toString());
        		    }
            		initContactGroupList();
        		}
	    	}else{
	    		showToast("HTTP RESPONSE:"+response);
	    	}
		}	
	}
		
	private void initContactGroupList(){
		// Parsing and adapter creation run on the UI thread through handler, which lets both the
		// main thread and the download threads call this method.
		handler.post(new Runnable(){
			public void run() {
				try{
					JSONObject jsonObject = new JSONObject(jsonData);
	            	if(jsonObject.getInt("errCode")==0){
	            		JSONArray infoArray = jsonObject.getJSONArray("info");
	                    int jsonLen = infoArray.length();
	                    listItem=new ArrayList<GroupImageAndText>();       
	                    for (int i = 0; i < jsonLen; i++){
	                        JSONObject objItem = infoArray.getJSONObject(i);
	                        // Each item of info becomes a row with no image, the group name as
	                        // text, an empty second field and the uid as its id.
	                        listItem.add(new GroupImageAndText(null,objItem.getString("name"),"",objItem.getInt("uid")));  					                    	
	                    }
	                    GroupImageAndTextListAdapter adapter=new GroupImageAndTextListAdapter(activity,listItem,list);                    	
	                    list.setAdapter(adapter);
	            	}else{
	            		showToast(getString(R.string.msg_json_errCode)+jsonObject.getString("errMessage"));
	            	}
            	}catch (JSONException e){
	        		showToast(R.string.msg_json_error);
	        	}  
			}
		});
	}
	
	private void showToast(final int resID){
		handler.post(new Runnable(){
			public void run() {
				Toast vs=Toast.makeText(getApplicationContext(),resID,Toast.LENGTH_SHORT);
				vs.setGravity(Gravity.CENTER,0,0);
				vs.show();
			}
		});
	}
	
	private void showToast(final String msg){
		handler.post(new Runnable(){
			public void run() {
				Toast vs=Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT);
				vs.setGravity(Gravity.CENTER,0,0);
				vs.show();
			}
		});
	}
	
	private void onLoading(){
		handler.post(new Runnable(){
			public void run() {
				pBar.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void onLoadingComplete(){
		handler.post(new Runnable(){
    		public void run(){
    			pBar.setVisibility(View.GONE);
    		}
    	});
	}
	
	public void onItemClick(AdapterView<?> arg0, View v, int i, long l){
		Intent intent=new Intent(this,glUiContacts.class);
		// The clicked position is reduced by one before indexing listItem, so position 1 opens the
		// first group; the code relies on the list reporting positions one ahead of listItem.
		intent.putExtra("GroupID",listItem.get(i-1).getID());
		intent.putExtra("GroupTitle",listItem.get(i-1).getText());
		intent.putExtra("GroupShare",3);
		startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Menu item id 0 is the one that onOptionsItemSelected handles by forcing a server
		// download.
		menu.add(0,0,0,R.string.menu_syn_contacts);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		boolean flag=false;
		switch(item.getItemId()) {
		case 0:
			// Downloads even when a cached copy exists, and replaces both the list and the stored
			// JSON on success.
			FromServerGetPublicGroupList();
			flag = true;
			break;
		}
		return flag;
	}
}
