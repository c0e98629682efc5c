/*
 * Shows the locally cached tasks as a list, reading them from the Task and TaskChild tables. Each
 * parent row is followed directly by its child parts, and each row gets a status icon plus a
 * formatted time and response text. The list is rebuilt on create, on the refresh menu item, after
 * clearing, and whenever a broadcast with the update action arrives while the activity is resumed.
 * Clearing walks every task and deletes its row and its child rows. For each child it also deletes
 * the file when the path lies under glSysProperty.OADIR.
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
import android.util.Log;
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

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class glUiTaskCacheList extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private ListView list=null;
	/**
	 * Replaced by a new list on every getData call; the adapter built in reFreshList holds the
	 * list returned by that call.
	 */
	private List<Map<String, Object>> listitem = null;
	
	/**
	 * Both the filter and the receiver are created in onCreate and registered only between
	 * onResume and onPause.
	 */
	private IntentFilter changeIntentFilter = null;
	private uiUpdateList uiBroadcastReceiver =null;
	private final String ifilter="com.galvario.mobile.oa.update";
	    /** Called when the activity is first created. */
      @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.ui_taskcachelist);
	        //返回按钮
	        ImageButton btnBack=(ImageButton) this.findViewById(R.id.butback);
	        btnBack.setOnClickListener(new View.OnClickListener() {
				
				 @Override
				 public void onClick(View v) {
					 finish();
				}
			});
	        
	        list=(ListView) this.findViewById(R.id.rlist);
	        list.setOnItemClickListener(this);
	        // The empty-state label is added over the whole window, and the ListView shows it only
	        // while its adapter has no rows.
	        TextView tv=new TextView(this);
			tv.setText("暂无任务");
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(22f);
			WindowManager.LayoutParams params=new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
			addContentView(tv, params);
			list.setEmptyView(tv);
	        // The first load runs here, before the receiver exists; onResume runs after onCreate,
	        // so registration always finds the receiver and filter already built.
	        reFreshList();
	        uiBroadcastReceiver = new uiUpdateList();
			changeIntentFilter = new IntentFilter(this.ifilter);
	    }
	  @Override
	  protected void onResume(){
			super.onResume();
			// Must stay balanced with the unregister in onPause, because unregistering a receiver
			// that is not registered throws.
			this.registerReceiver(uiBroadcastReceiver, changeIntentFilter);		
		}

	@Override
		public void onPause(){
			super.onPause();			
			this.unregisterReceiver(uiBroadcastReceiver);
			
		}
	  private void reFreshList(){
		  List<Map<String, Object>> data = this.getData();  
		  // The last two keys map to view ID 0, which matches no view in the row, so the adapter
		  // binds nothing for them.
		  String[] from = {"title","info","img","type","tid"};
		  int[] to = { R.id.title,R.id.info,R.id.img,0,0}; 
		  SimpleAdapter adapter =  new SimpleAdapter(this, data, R.layout.ui_taskcachelist_item, from, to);
		  list.setAdapter(adapter); 
	  }
		private List<Map<String, Object>> getData(){
			listitem = new ArrayList<Map<String, Object>>(); 			
			try{
				AppDbTable db=new AppDbTable(this);
				// Newest task first, by descending TaskID.
				Cursor rs= db.Query("select * from Task order by TaskID desc");
				if(rs.getCount()>0){
					// K prints the hour as 0 to 11, so a task stamped at 12:05 in the afternoon
					// shows as "0:05 PM"; month names follow the default locale.
					SimpleDateFormat formatter   = new SimpleDateFormat ("MMM dd, yyyy, K:mm a");
					rs.moveToFirst();
					while(!rs.isAfterLast()){
						Map <String, Object> map = new HashMap<String, Object>();
						map.put("tid",rs.getString(rs.getColumnIndex("TaskID")));
						map.put("title",rs.getString(rs.getColumnIndex("TaskName")));
						// Status 1 shows the OK icon, 2 the error icon, and any other value the
						// waiting icon; the child rows below use the same mapping.
						int resId=R.drawable.ic_wait;
						int stv=rs.getInt(rs.getColumnIndex("TaskStatus"));
						if(stv==1){
							resId=R.drawable.ic_ok;
						}else if(stv==2){
							resId=R.drawable.ic_err;
						}						
						map.put("img", resId);
						// TaskDate is read as epoch milliseconds.
						long time=rs.getLong(rs.getColumnIndex("TaskDate"));
						Date date = new Date(time);
						map.put("info",formatter.format(date)+" "+rs.getString(rs.getColumnIndex("TaskResponse")));
						// The parent is added before its children so the children appear directly
						// beneath it.
						listitem.add(map);						
						//子任务
						Cursor rsj=db.Query("select * from TaskChild where PTaskID="+rs.getString(rs.getColumnIndex("TaskID")));
						if(rsj.getCount()>0){
							// Parts are numbered from 1 in cursor order, so the third child of a
							// task named "Report" is titled "Report-[Part3]".
							int j=1;
							rsj.moveToFirst();
							while(!rsj.isAfterLast()){
								map = new HashMap<String, Object>();
								// A child row's tid is its TcID, while a parent row's tid is its
								// TaskID.
								map.put("tid",rsj.getString(rsj.getColumnIndex("TcID")));
								map.put("title",rs.getString(rs.getColumnIndex("TaskName"))+
										        "-[Part"+j+"]");
								resId=R.drawable.ic_wait;
								stv=rsj.getInt(rsj.getColumnIndex("TcStatus"));
								if(stv==1){
									resId=R.drawable.ic_ok;
								}else if(stv==2){
									resId=R.drawable.ic_err;
								}
								map.put("img", resId);
								
								time=rsj.getLong(rsj.getColumnIndex("TcDate"));
								date = new Date(time);
								map.put("info",formatter.format(date)+" "+rsj.getString(rsj.getColumnIndex("TcResponse")));
								listitem.add(map);						
								j++;
								rsj.moveToNext();
							}
							
						}
						rsj.close();
						
						rs.moveToNext();
					}
				}
				
				// If an SQLException is thrown, control skips to the catch, and the rows collected
				// before the failure are still returned.
				rs.close();
				db.close();
			}catch(SQLException e){
				Log.d(">>>SQLERROR", e.getMessage());
			}
			return listitem;
		}
		@Override
		public void onClick(View v) {
		}
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {	}
	  @Override
		public boolean onCreateOptionsMenu(Menu menu) { 
	      super.onCreateOptionsMenu(menu);
	      // Item IDs 0 and 1 are dispatched in onOptionsItemSelected.
	      menu.add(0,0,0, "刷新");
	      menu.add(0,1,1, "清空任务列表");
		  return true;
		 }
	  @Override
		public boolean onOptionsItemSelected(MenuItem item) {
	      super.onOptionsItemSelected(item);	      
	      // Returns true for the two known IDs and false for any other.
	      switch (item.getItemId()) {
			case 0:
				reFreshList();
				break;
			case 1:
				AlertDialog.Builder ab=new AlertDialog.Builder(this);
				// The back key cannot dismiss the dialog, so only the two buttons close it.
				ab.setMessage("您确定要清空任务列表?").setCancelable(false).setPositiveButton("确定",
	                    new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                	// The toast appears first, then deleteCacheList runs on the UI thread, and
	                	// the same toast's text is replaced with the result.
	                	Toast vs=Toast.makeText(getApplicationContext(),
												"正在清除列表中,请稍候...",
												Toast.LENGTH_LONG);
										vs.setGravity(Gravity.CENTER,0,0);
										vs.show();
	                   vs.setText(deleteCacheList()?"清空列表完成":"清空列表失败");
	                }
	                }).setNegativeButton("取消", null).show();				
				break;
			default:
				return false;
			}
	      return true;
	     
	  }
	  /**
	   * Returns false only on SQLException, and in that case the list is not refreshed. An
	   * IOException from a file delete is ignored and the loop continues.
	   */
	  public boolean deleteCacheList(){
		  try{
				AppDbTable db=new AppDbTable(this);
				Cursor rs= db.Query("select * from Task order by TaskID desc");
				if(rs.getCount()>0){					
					rs.moveToFirst();
					while(!rs.isAfterLast()){
						// The parent row is deleted before its children are read; the child query
						// takes the TaskID from the cursor's current row.
						db.Update("delete from Task where TaskID="+rs.getString(rs.getColumnIndex("TaskID")));
						//子任务
						Cursor rsj=db.Query("select * from TaskChild where PTaskID="+rs.getString(rs.getColumnIndex("TaskID")));
						if(rsj.getCount()>0){
							rsj.moveToFirst();
							while(!rsj.isAfterLast()){
								// The prefix test ignores case, and only files under OADIR are
								// deleted; other child rows still lose their database row.
								if(rsj.getString(rsj.getColumnIndex("TcFilePath")).toLowerCase().startsWith(glSysProperty.OADIR.toLowerCase())){
									try{glExtFile.delete(rsj.getString(rsj.getColumnIndex("TcFilePath")));
									}catch(IOException e){}
								}
								db.Update("delete from TaskChild where TcID="+rsj.getString(rsj.getColumnIndex("TcID")));
								rsj.moveToNext();
							}						
						}
						rsj.close();
						rs.moveToNext();
					}
				}
				rs.close();
				db.close();
				// After the loop, the reload reads the emptied tables, so the list falls back to
				// the empty-state label.
				this.reFreshList();
			}catch(SQLException e){
				return false;
			}
			return true;
	  }
	  
	  /**
		 * 动态更新UI Receiver
		 */
		private class uiUpdateList extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals(ifilter)){					
					reFreshList();
				}				
			}
		}

}
