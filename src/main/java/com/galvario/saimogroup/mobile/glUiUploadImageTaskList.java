/*
 * Lists upload tasks from the cache_list table, newest fileid first, and labels each one by its
 * status, with a centred placeholder when there are none. The list is rebuilt on create, from the
 * options menu, and whenever a broadcast carrying ifilter arrives while the screen is in the
 * foreground. The receiver is registered in onResume and unregistered in onPause. The menu can
 * also delete every task row after the user confirms.
 */
package com.galvario.saimogroup.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class glUiUploadImageTaskList extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private ListView list=null;
	/**
	 * This list is replaced with a new one on each getData call rather than appended to.
	 */
	private List<Map<String, Object>> listitem=null;
	//监听
	private IntentFilter changeIntentFilter=null;
	private uiUpdateList uiBroadcastReceiver=null;
	/**
	 * This action string is used both to build the intent filter and to check it again in the
	 * receiver.
	 */
	private final String ifilter="com.galvario.mobile.oa.update";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.ui_uploadimagetasklist);
        ImageButton btnBack=(ImageButton)this.findViewById(R.id.butback);
        btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
        });
        this.list=(ListView)this.findViewById(R.id.rlist);
        this.list.setOnItemClickListener(this);
        // The placeholder is added on top of the layout; setEmptyView shows it only while the
        // adapter has no rows.
        TextView tv=new TextView(glUiUploadImageTaskList.this); 
        tv.setText("暂无任务");
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(22);
        WindowManager.LayoutParams params =new WindowManager.LayoutParams
 		   (WindowManager.LayoutParams.FILL_PARENT,
 		  WindowManager.LayoutParams.FILL_PARENT);
        this.addContentView(tv, params);
        this.list.setEmptyView(tv);
        reFreshList();
        // The receiver is created here but registered only in onResume, paired with the unregister
        // in onPause.
        this.uiBroadcastReceiver=new uiUpdateList();
		this.changeIntentFilter=new IntentFilter(ifilter);
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	this.registerReceiver(uiBroadcastReceiver,this.changeIntentFilter);
    }
    
    @Override
    public void onPause(){
    	super.onPause();
    	this.unregisterReceiver(uiBroadcastReceiver);
    }
    private class uiUpdateList extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ifilter)) {
				reFreshList();
			}
		}

    }
	@Override
	public void onClick(View view) {
		
	}
	//列表------------------------------------------------------------------------------
	private void reFreshList(){
		List<Map<String, Object>> data = getData();
		
		String[] from = new String[] { "title", "info", "type", "tid" };
		// Only title and info have target views, so tid is kept in each row map but never
		// displayed.
		int[] to = new int[] {R.id.title, R.id.info};
		SimpleAdapter adapter = new SimpleAdapter(this, 
			data,R.layout.ui_uploadimagetasklist_item, from,to);
		this.list.setAdapter(adapter);
	}
	private List<Map<String, Object>> getData() {
		this.listitem=new ArrayList<Map<String, Object>>();
		try{
			AppDbTable table=new AppDbTable(this);
			// Descending order puts, for example, fileid 7 before fileid 3.
			Cursor rs=table.Query("select * from cache_list order by fileid desc");
			if(rs.getCount()>0){
				rs.moveToFirst();
				while(!rs.isAfterLast()){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("tid", rs.getString(rs.getColumnIndex("fileid")));
					map.put("title", rs.getString(rs.getColumnIndex("filename")));
					
					String statusText="";
					// Status 1 shows as uploading and 0 as not uploaded; any other value leaves
					// the label empty.
					int stv=rs.getInt(rs.getColumnIndex("status"));
					if(stv==1){statusText="上传中";}
					else if(stv==0){statusText="未上传";}
					map.put("info",statusText);
					//加入返回数组
					this.listitem.add(map);
					rs.moveToNext();
				}
			}
			rs.close();
			table.close();
		}catch(SQLException e){}
		return this.listitem;
	}
	@Override
	public void onItemClick(AdapterView<?> a, View v, int i, long o) {
	}
	@Override
    public boolean onCreateOptionsMenu(Menu menu) { 
    	super.onCreateOptionsMenu(menu);
		// Item ids 0 and 1 are the cases matched in onOptionsItemSelected.
		menu.add(0,0,0,"刷新");
		menu.add(0,1,1,"清空任务列表");
    	return true;
    }
	//监听按钮事件
	@Override
    public boolean onOptionsItemSelected(MenuItem item) { 
    	super.onOptionsItemSelected(item);
    	boolean bRet=true;
    	switch (item.getItemId()){
    		case 0:
    			this.reFreshList();
    			break;
    		case 1:
    			AlertDialog diaUpdate=new AlertDialog.Builder(this)
    			.setMessage("您确定要清空任务列表?").setCancelable(false)
    			.setPositiveButton("确定", new DialogInterface.OnClickListener(){
    				@Override
    				public void onClick(DialogInterface dialog, int id) {
    					Toast vs=Toast.makeText(getApplicationContext(),"",Toast.LENGTH_LONG);
    					vs.setText("正在清除列表中,请稍候...");
    					vs.setGravity(Gravity.CENTER, 0, 0);
    					vs.show();
    					// The deletion runs synchronously on the main thread, and the same toast's
    					// text is then replaced with the result.
    					vs.setText(deleteCacheList()?"清空列表完成":"清空列表失败");
    				}
    			}).setNegativeButton("取消", null).show();
    			break;
    		default:
    			// Returning false for any other id leaves the item to default handling.
    			bRet=false;
    			break;
    	}
		return bRet;
    	
    }
	
	//删除所有数据
	public boolean deleteCacheList(){
		try{
			AppDbTable table=new AppDbTable(this);
			Cursor rs=table.Query("select * from cache_list order by fileid desc");
			if(rs.getCount()>0){
				rs.moveToFirst();
				while(!rs.isAfterLast()){
						// Each row is deleted separately by its fileid while the cursor walks the
						// query result.
						table.Update("delete from cache_list where fileid="+
							rs.getString(rs.getColumnIndex("fileid")));
					rs.moveToNext();
				}
			}
			rs.close();
			table.close();
			// Refreshing afterwards lets the empty placeholder show once the rows are gone.
			this.reFreshList();
		}catch(SQLException e){
			return false;
		}
		return true;
	}
}
