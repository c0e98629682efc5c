/*
 * Loads the area-code table from the assets ac0.dat to ac5.dat into AreaCode on a worker thread,
 * showing progress in a notification and a broadcast. onCreate builds the notification and calls
 * synData, which starts the thread and posts the notification. The thread reports progress through
 * sendProgress, which updates the notification on the main thread. When progress reaches 100,
 * installComplete cancels the notification and shows a toast. The thread then stops the service.
 */
package com.galvario.saimogroup.contacts;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.galvario.saimogroup.mobile.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SynAcDataService extends Service {
	/**
	 * The same id is used to post, update and cancel the one notification.
	 */
	private static final int NOTIFICATION_ID = 18;  
    private Notification notification = null;  
    private NotificationManager manager = null;  
    private int _progress = 0;
    private boolean isStop=false;
    /**
     * Created on the main thread, so Runnables posted through it run there.
     */
    private Handler handler=new Handler();
    
	@Override
	public IBinder onBind(Intent intent){
		return null;
	}
	@Override
	public void onCreate(){
		super.onCreate();
		// 创建一个Notification  
        notification = new Notification(R.drawable.icon, "安装来电归属地库.", System.currentTimeMillis());  
        RemoteViews contentView = new RemoteViews(getApplication().getPackageName(), R.layout.notify_content);  
        contentView.setProgressBar(R.id.progressBar1, 100, 0, false);  
        contentView.setTextViewText(R.id.textView1, "安装来电归属地库进度"+_progress+"%");  
        notification.contentView = contentView;  
        Intent intent = new Intent(this,SynAcDataService.class);  
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);         
      
        notification.contentIntent = contentIntent;  
      
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  	
        synData();
	}

	private void stopMySelfServer(){
		Intent serviceStop=new Intent();
		serviceStop.setClass(SynAcDataService.this, SynAcDataService.class);
		SynAcDataService.this.stopService(serviceStop);
	}
	private void synData(){
    	Thread t=new Thread(){
		public void run(){
		    AppDB _dbHelper=null;
		    SQLiteDatabase db=null;
		    AppDbTable table=new AppDbTable(SynAcDataService.this);
		    // If both boundary codes 1300000 and 1899999 are present, the table is treated as
		    // already loaded: 100 is reported with s=1 and the service stops. Otherwise the table
		    // is emptied and reloaded.
		    Cursor rs=table.Query("select ACCode from AreaCode where ACCode=1300000 or ACCode=1899999");
		    if(rs.getCount()>1){
		    	rs.close();
		    	table.close();
		    	sendProgress(100,1);
		    	stopMySelfServer();
		    	return;
		    }
		    rs.close();
		    table.Update("delete from AreaCode");
		    table.close();
			try{
				float count=26*10000;
				float prog=0;
				int preK=0;
				_dbHelper=new AppDB(SynAcDataService.this);
				db=_dbHelper.getWritableDatabase();
				// Each of the six files is loaded in its own transaction. An exception inside a
				// file skips setTransactionSuccessful, which rolls back that file's rows, and the
				// loop continues with the next file.
				for(int i=0;i<=5;i++){
				    InputStream in=getResources().getAssets().open("ac"+i+".dat");
				    BufferedReader input=new BufferedReader(new InputStreamReader(in));
				    db.beginTransaction();
				    try
				    {
						String line=null;
						while((line=input.readLine())!=null){
							prog++;
							int v=(int)(prog/count*100);
							// Progress is sent only when the integer percent changes, so at most
							// about 100 updates are posted.
							if(v!=preK){
								sendProgress(v,0);
							}
							preK=v;
							// Each line is "code,name". The first two comma fields are inserted as
							// parameters; a line without a comma is skipped.
							String[] lary=line.split(",");
							if(lary.length<2)
								continue;
							db.execSQL("insert into AreaCode values(?,?)",new Object[]{lary[0],lary[1]});
						}
						db.setTransactionSuccessful();
				    }catch(Exception ex){
				    	
				    }finally{ 
				    	db.endTransaction();
				    }
				    input.close();
				}
			}catch(Exception ex){
				
			}finally{
				// On success or failure, the database and helper are closed, completion is
				// reported with s=1, and the service stops.
				if(db!=null)db.close();
				if(_dbHelper!=null)_dbHelper.close();
		    	sendProgress(100,1);
		    	stopMySelfServer();
			}
		}
		};
		t.start();
		manager.notify(NOTIFICATION_ID, notification); 
    }
    /**
     * Runs on the main thread from sendProgress's posted Runnable.
     */
    public void installComplete(){
		manager.cancel(NOTIFICATION_ID);
        handler.post(new Runnable() {        
            public void run() {
            	Toast.makeText(SynAcDataService.this, "安装完毕",1000).show();          	
            }
        });
	}	
	/**
	 * v is the percent and s is 1 only on finish or skip. The notification update is posted to the
	 * main thread, so the worker thread can call this. The broadcast with extras v and s is sent
	 * directly from the calling thread.
	 */
	public void sendProgress(final int v,int s){
		handler.post(new Runnable() {  
            public void run() {
                        notification.contentView.setProgressBar(R.id.progressBar1, 100, v, false);  
                        notification.contentView.setTextViewText(R.id.textView1, "安装来电归属地库进度"+v+"%");  
                        manager.notify(NOTIFICATION_ID, notification); 
                        // At 100, installComplete runs from here on the main thread.
                        if(v==100){
                			installComplete();
                		}
            }                                     
        });
    	Intent intent = new Intent();  
    	intent.setAction("com.galvario.saimogroup.contacts.ac").putExtra("v", v).putExtra("s", s);  
    	this.sendBroadcast(intent);
	}
	@Override
	public void onDestroy(){
		super.onDestroy();

	}

}
