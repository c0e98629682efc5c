/*
 * Lists shared contact groups, either from a cached JSON response in the local table
 * ShareContactsGroupJson (SCType 1) or from the server. A download happens when the cache is
 * empty, on pull-to-refresh, or from the options menu. DownData runs on a worker thread: it
 * fetches, checks errCode, replaces the cached row and then asks initContactGroupList to rebuild
 * the list. That method, the toasts and the progress bar are all posted to the handler, so views
 * are only touched on the UI thread. Tapping a group opens glUiContactGroupList with its UID and
 * title.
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

public class glUiShare extends Activity implements AdapterView.OnItemClickListener
{
	private CustomRListView 				list = null;
	/**
	 * Created while the activity is constructed on the main thread, so every post runs on the UI
	 * thread.
	 */
	private Handler							handler = new Handler();
	/**
	 * Lets the posted Runnable in initContactGroupList hand the activity to the adapter.
	 */
	private glUiShare						_this = null;
	private ProgressBar						pBar = null;
	private ImageButton						btnBack = null;
	/**
	 * Rebuilt on each parse; onItemClick reads it by position.
	 */
	private List<GroupImageAndText> 		listItem = null;
	private String							IMSI = null;
	private String							KeyStr = null;
	/**
	 * Raw JSON that initContactGroupList parses, filled from the cache or from the last good
	 * download.
	 */
	private String							jsonData = null;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        _this = this;
        setContentView(R.layout.ui_share);
        
        IMSI = glSysProperty.getFormatIMSI(this);
        // The device id and the key derived from it both go into the request built by DownData.
        KeyStr = glSysProperty.getKey(IMSI);
        
        list = (CustomRListView) findViewById(R.id.listBbs);        
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(this);
        
        TextView tv = new TextView(this);  
        tv.setText(R.string.msg_list_null);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(22);
        // A centered message that fills the parent is added over the content; the list shows it
        // whenever its adapter has no rows.
        WindowManager.LayoutParams LayoutParamsTxt = new WindowManager.LayoutParams
        	(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
        addContentView(tv, LayoutParamsTxt);
        list.setEmptyView(tv);
        
        pBar = (ProgressBar)findViewById(R.id.pbrBbs);
        
        FromDbGetShareList();
        
        list.setonRefreshListener(new CustomRListView.OnRefreshListener() 
        {
			@Override
			public void onRefresh() 
			{
				// Waits one second, then downloads on a background thread and posts any error as a
				// toast. onPostExecute runs on the UI thread and ends the refresh state whether or
				// not the download worked.
				new AsyncTask<Void, Void, Void>() 
				{
					@Override
					protected Void doInBackground(Void... params) 
					{
						try
						{
							Thread.sleep(1000);
						}catch(Exception e)
						{
							e.printStackTrace();
						}
						try
						{
							DownData();
						}catch(JSONException e)
						{
							showToast(R.string.msg_json_error);
						}catch(Exception e)
						{
							showToast(R.string.msg_newwork_io_error);
						}
						return null;
					}
					
					protected void onPostExecute(Void result)
					{
						list.onRefreshComplete();
					}
					
				}.execute();
			}
		});
    }
    
    /**
     * Uses the cached response when at least one SCType=1 row exists; only an empty result starts
     * a server download. Exceptions are caught without action, and one thrown before the last step
     * means no download is attempted.
     */
    private void FromDbGetShareList()
    {
    	try
		{
			AppDbTable tb = new AppDbTable(this);    		
	    	Cursor cursor = tb.Query("select SCData from ShareContactsGroupJson where SCType=1");
	    	boolean isDown = true;
	    	if(cursor.getCount()>0)
	    	{
	    		isDown = false;
	    		cursor.moveToFirst();
	    		if(!cursor.isAfterLast())
	    		{
	    			// The response was URL-encoded when it was stored, so it is decoded before
	    			// parsing.
	    			jsonData = URLDecoder.decode(cursor.getString(cursor.getColumnIndex("SCData")));
	    		}
	    		initContactGroupList();
	    	}    	
	    	cursor.close();
	    	tb.close();
	    	if(isDown)FromServerGetShareGroupList();
	    	
		}catch(SQLException e){			
		}catch (Exception e) {
		}
    }
    
    /**
     * Shows the progress bar, then either reports that there is no network or downloads on a new
     * thread. The finally block hides the bar after success or failure.
     */
    private void FromServerGetShareGroupList()
    {
    	onLoading();
        if(!glSysProperty.checkNetwork(this))
        {
        	showToast(R.string.msg_network_null);
        	onLoadingComplete();
        }else{
        	//先卸下适配器, 清空的列表不再显示旧行
        	if(listItem!=null){list.setAdapter(null);listItem.clear();}
        	
	        Thread thread = new Thread()
	        {
	        	public void run()
	        	{
	        		try 
	        		{
	        			DownData();
	        		}catch(JSONException e){
	        			showToast(R.string.msg_json_error);	        			
	        		}catch(Exception e){
						showToast(R.string.msg_newwork_io_error);
					}finally{
						onLoadingComplete();
					}    
	        	}
	        };  
	        thread.start();
        }
    }
    
    /**
     * Sends a GET with callback "share.user" and a URL-encoded params string that carries the
     * device id, flag 1 and the key. A null result does nothing. The marker strings HTTPERR,
     * HTTPEXC and HTTPCLOSEERR are shown as a toast. Any other body is parsed, and only errCode 0
     * updates jsonData, the cache and the list.
     */
    private void DownData() throws JSONException
    {
    	HashMap<String, String> params = new HashMap<String, String>();
		params.put("callback", "share.user");
		params.put("params", URLEncoder.encode("{devid:'"+IMSI+"',flag:'1',key:'"+KeyStr+"'}"));
		String strResult = glHttp.doGet("http://contacts.example:8081/mclientapi/mclientapi.php", params);
		if(strResult!=null)
		{
			if(strResult.equals("HTTPERR") || strResult.equals("HTTPEXC")||
    				strResult.equals("HTTPCLOSEERR"))
    			showToast("HTTP RESPONSE:"+strResult);
    		else{
    			// A body that is not valid JSON throws JSONException, which the caller turns into
    			// the JSON error toast.
    			JSONObject jsonObjs = new JSONObject(strResult);
				if(jsonObjs.getInt("errCode") == 0)
				{
					jsonData = strResult;
					try
					{
						AppDbTable tb = new AppDbTable(this);
						// Deleting before inserting leaves FromDbGetShareList with only the newest
						// response to read.
						tb.Update("delete from ShareContactsGroupJson where SCType=1");
						tb.Update("insert into ShareContactsGroupJson values("
								+"1,'"+URLEncoder.encode(strResult)+"',0,0)");
						tb.close();
					}catch(SQLException e){}
				   	initContactGroupList();
				}  
    		}
		}
    }
    
    /**
     * Parses jsonData on the UI thread, because callers include worker threads. With errCode 0,
     * each "info" entry becomes one row from its name and uid. For example, {"name":"A","uid":7}
     * gives a row titled A with ID 7. Any other errCode shows errMessage instead.
     */
    private void initContactGroupList()
	{
    	handler.post(new Runnable()
    	{
        	public void run()
        	{    
    			try 
    			{
    				JSONObject jsonObjs = new JSONObject(jsonData);
    				if(jsonObjs.getInt("errCode") == 0)
    				{
    					JSONArray jsonObjP = jsonObjs.getJSONArray("info");
    					int jsonLen = jsonObjP.length();
    					listItem = new ArrayList<GroupImageAndText>();
         				for (int i = 0; i < jsonLen; i++) 
         				{
         					JSONObject item = jsonObjP.getJSONObject(i);
         					listItem.add(new GroupImageAndText(null,
         							item.getString("name"),"",item.getInt("uid")));
         				}   					 					
         				
         			    //添加并且显示           	
         				GroupImageAndTextListAdapter listAdapter = 
             				new GroupImageAndTextListAdapter(_this,listItem,list);
         				list.setAdapter(listAdapter);
    				}else{
    					showToast(getString(R.string.msg_json_errCode)+jsonObjs.getString("errMessage"));
    				}
    			}catch (JSONException e) {
    				showToast(R.string.msg_json_error);
    			}         	
        	}
    	});
	}
    
    /**
     * Posted through the handler so the worker thread and the AsyncTask can show toasts.
     */
    private void showToast(final int toastId)
    {
		handler.post(new Runnable()
    	{
			@Override
			public void run() 
			{
    			Toast toast = Toast.makeText(getApplicationContext(), toastId, Toast.LENGTH_SHORT);
    			toast.setGravity(Gravity.CENTER, 0, 0);
    			toast.show();
    		}
    	});
    }
    
    private void showToast(final String msg)
    {
		handler.post(new Runnable()
    	{
			@Override
			public void run() 
			{
    			Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
    			toast.setGravity(Gravity.CENTER, 0, 0);
    			toast.show();
    		}
    	});
    }
    
    /**
     * Also posted, because FromServerGetShareGroupList can be called from the menu as well as from
     * other paths.
     */
    private void onLoading()
    {
    	handler.post(new Runnable()
    	{
    		@Override
    		public void run() 
    		{
    			pBar.setVisibility(View.VISIBLE);
    		}
    	});
    }
    
    private void onLoadingComplete()
    {
    	handler.post(new Runnable()
    	{
    		@Override
    		public void run() 
    		{
    			pBar.setVisibility(View.GONE);
    		}
    	});
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		
		Intent intent = new Intent(this,glUiContactGroupList.class);
		// The clicked position is lowered by one before it indexes listItem, and that row's ID and
		// text are passed as extras.
		intent.putExtra("UID", listItem.get(position-1).getID());
		intent.putExtra("GroupTitle", listItem.get(position-1).getText());
		startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);	
		menu.add(0,0,0,R.string.menu_syn_contacts);
		return true;
	}
	
	/**
	 * Menu item 0 downloads again; the method returns true only for that item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		super.onOptionsItemSelected(item);
		boolean isChkStatus = false;
		switch(item.getItemId())
		{
			case 0:
			{ 
				FromServerGetShareGroupList();
				isChkStatus = true;
			}
			break;
		}
		return isChkStatus;
	}
}
