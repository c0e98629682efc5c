/*
 * Works through cached uploads on a background thread: onCreate reads the listkey preference,
 * takes a partial wake lock and starts run() on a new thread. Each pass loads the cache_list rows
 * for that listkey and asks each row's url about its file. Rows answered 1 are deleted; rows
 * answered 0 are posted again through glHttp.doPostToUpload and deleted on success; rows whose
 * file is gone are deleted with a toast. The volatile isRunning flag, shared with onDestroy, ends
 * the loop, and a pass that finds the queue empty also releases the wake lock and stops the
 * service.
 */
package com.galvario.saimogroup.mobile;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片缓存发送Service
 */
public class UploadTaskService extends Service implements Runnable{

	
	private PowerManager.WakeLock wakeLock = null;
	private volatile boolean isRunning = true;
	private String listkey;
	
	/**
	 * Created while the service is built on the main thread, so handleMessage runs there; the
	 * upload thread sends what 0 because a Toast needs a looper thread.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
         switch (msg.what) 
		   {
		   case 0:
			   Toast.makeText(getApplicationContext(), "文件不存在", 2000).show();
			   break;	   
		   }
     }
	};
	/**
	 * The partial wake lock keeps the CPU on with the screen off until releaseWakeLock; a failure
	 * getting it is ignored and the upload thread still starts.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		listkey=SetPref.getPrefString(getApplicationContext(), "listkey");
		try {
		    PowerManager pm = (PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,getClass().getCanonicalName());
			if (null != wakeLock) {
				wakeLock.acquire();
			}
		} catch (Exception e) {
		}

		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * 上传线程
	 */
	@Override
	public void run() {
		// Failures counted since the last long pause; reaching 5 triggers a five-minute sleep on
		// top of the usual 30 seconds, then resets to 0.
		int UploadNum=0;
		while (isRunning) {
			
			try {
				if(!glSysProperty.checkNetwork(this))
				{
					Thread.sleep(60000);
					continue;
				}	
				// 本地数据库
				AppDbTable table = new AppDbTable(this);
				// 单引号转义，防止SQL注入
				String safeListkey = listkey == null ? null : listkey.replace("'", "''");
				// Doubling quotes, e.g. a'b to a''b, keeps the key inside the quoted SQL literal.
				Cursor rs = table.Query("select * from cache_list where listkey= '" + safeListkey+"'");
				int Num = rs.getCount(); // 缓存里的记录数

				// 缓存不为空，则向服务器请求数据
				if (Num > 0) {
					// 读取第一行
					rs.moveToFirst();
					
					// 结果集未到结尾，则一直读
					while (!rs.isAfterLast()) {
						File file=new File(rs.getString(rs.getColumnIndex("filepath")));
						if(file.exists())
						{
						//请求
						Map<String, String> params = new HashMap<String, String>();
						Map<String, File> fileParams = new HashMap<String, File>();
						//所有参数
						try {
							// The params column holds a JSON object whose keys and values become
							// form fields; on bad JSON the trace is printed and the upload goes
							// ahead with whatever fields were read.
							JSONObject jsonObj = new JSONObject(rs.getString(rs.getColumnIndex("params")));   
							Iterator it = jsonObj.keys();   
							while(it.hasNext()){   
							  String key = it.next().toString();
							  params.put(key, jsonObj.getString(key));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}   
						
						fileParams.put("upfile", file);
						//判断断点
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("filename", rs.getString(rs.getColumnIndex("filename")));
						map.put("taskid", rs.getString(rs.getColumnIndex("taskid")));
						// Null, HTTPERR, HTTPEXC or HTTPCLOSEERR, and any answer other than 1 or
						// 0, leave the row for a later pass without counting a failure.
						String result=glHttp.doGet(rs.getString(rs.getColumnIndex("url")), map);
						if (result != null && !result.equals("HTTPERR") && !result.equals("HTTPEXC") && !result.equals("HTTPCLOSEERR")) 
						{
							if(result.equals("1"))
							{
							//已全上传则删除
							table.Update("delete from cache_list where fileid="+rs.getString(rs.getColumnIndex("fileid")));
							}
							else if(result.equals("0"))
							{
							String response="";
							//如果没完全上传，读取断点增加传输
							if(rs.getString(rs.getColumnIndex("taskid"))!=null && !rs.getString(rs.getColumnIndex("taskid")).equals(""))
							{
							// With a null or empty taskid no post is made and response stays
							// empty, which then fails JSON parsing below and counts as one
							// failure.
							response=glHttp.doPostToUpload(rs.getString(rs.getColumnIndex("url")), rs.getString(rs.getColumnIndex("taskid")),fileParams,  params,rs.getString(rs.getColumnIndex("filename")));
							}
							
							if(response.equals("HTTPCLOSEERR") || response.equals("HTTPEXC") || response.equals("RESPONSEERR"))
							{
								UploadNum++;
							}
							else
							{
								try {
									JSONObject obj = new JSONObject(response);
									 // Only errCode 0 removes the row; any other code or an
									 // unparseable body adds one failure and the row is retried on
									 // a later pass.
									 if(obj.getInt("errCode")==0)
									 {
										//传成功的则删除
										table.Update("delete from cache_list where fileid="+rs.getString(rs.getColumnIndex("fileid")));
									 }
									 else
									 {
										 //错误的不删除，换下一个执行
										 UploadNum++;
									 }
								} catch (JSONException e) {
									e.printStackTrace();
									//错误的不删除，换下一个执行
									 UploadNum++;
								}
							}
							
							
							}
						}
						
						}
						else
						{
						// Missing file: warn on the main thread and drop the row.
						handler.sendEmptyMessage(0);
						//文件不存在缓存中
						table.Update("delete from cache_list where fileid="+rs.getString(rs.getColumnIndex("fileid")));
						}
						rs.moveToNext();
					}
				}
				rs.close();

				table.close();

				//如果没数据
				if(Num==0)
				{
					// Num is the row count at the start of this pass, so the service stops only
					// after a pass that found nothing, e.g. a pass deleting the last row still
					// sleeps 30 seconds first.
					releaseWakeLock();
					isRunning = false;
				}
				
				if (isRunning) {
					if(UploadNum>=5)
					{
						UploadNum=0;
						//每五次错误则休眠五分钟
						Thread.sleep(300000); 	// 休眠5分钟
					}
					Thread.sleep(30000); 	// 休眠30秒
				}else{
				stopSelf();	
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Runs on the main thread; clearing the volatile flag ends the worker after its current pass
	 * or sleep, while the lock is released at once.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
		releaseWakeLock();
	}

	/**
	 * Checking isHeld and nulling the field means calls from both run() and onDestroy release the
	 * lock at most once.
	 */
	private void releaseWakeLock() {
		if (null != wakeLock && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

}
