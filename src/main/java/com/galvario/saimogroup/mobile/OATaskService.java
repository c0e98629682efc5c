/*
 * Uploads locally queued records to a remote report endpoint in the background, retrying failed
 * rows until none are left. onCreate reads a device value, takes a partial wake lock and starts
 * run on its own thread. Each pass first posts pending Task rows as JSON text, then posts the
 * files of TaskChild rows whose parent already has a server id, writing each result back into the
 * database. When a pass finds nothing pending, the thread releases the wake lock, stops the
 * service and exits.
 */
package com.galvario.saimogroup.mobile;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.os.PowerManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OATaskService extends Service implements Runnable {

	/**
	 * Formatted form of UnIMSI, sent as the "imsi" parameter with every request.
	 */
	private String IMSI = null;
	private String UnIMSI = null;

	/**
	 * Held from onCreate until releaseWakeLock; set to null after release so later calls do
	 * nothing.
	 */
	private PowerManager.WakeLock wakeLock = null;

	@Override
	public void onCreate() {
		super.onCreate();
		UnIMSI = glSysProperty.getIMSI(OATaskService.this);
		IMSI = glSysProperty.formatIMSI(UnIMSI);
		try {
			PowerManager pm = (PowerManager) getApplicationContext()
					.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running while the screen is off, so uploads
			// continue; any exception here is ignored and the service starts without the lock.
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getCanonicalName());
			if (wakeLock != null)
				wakeLock.acquire();
		} catch (Exception e) {

		}

		// The loop sleeps and does network calls, so it runs on a separate thread instead of the
		// service's main thread.
		Thread task = new Thread(this);
		task.start();

	}

	public void run() {

		// Failure counts that carry over between passes and are reset only when the long back-off
		// below is taken.
		int masterUploadNum = 0;
		int secondUploadNum = 0;

		while (true) {
			try {

				// 检查网络
				if (!glSysProperty.checkNetwork(OATaskService.this)) {
					// With no network the pass is skipped and the database is not opened; the
					// check repeats once a minute.
					Thread.sleep(60000);
					continue;
				}

				AppDbTable table = new AppDbTable(OATaskService.this);
				// Status 1 marks an uploaded task; failures are stored as 2, so failed rows are
				// picked up again on every later pass.
				String sqlstr = "select * from Task where TaskStatus!=1";
				Cursor rs = table.Query(sqlstr);
				int masterNum = rs.getCount();
				if (masterNum > 0) {
					rs.moveToFirst();
					while (!rs.isAfterLast()) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("imsi", IMSI);
						params.put("callback",
								rs.getString(rs.getColumnIndex("TaskCallBack")));
						params.put("data",
								rs.getString(rs.getColumnIndex("TaskJsonInfo")));
						params.put("sbn",
								rs.getString(rs.getColumnIndex("TaskSbn")));
						params.put("wtype", "string");

						String responseStr = glHttp
								.doPost("http://oa-server.example:8081/mobile/lphone1.1/apis/api.interface.report.php",
										params,
										null,
										null);
						// These three strings from glHttp.doPost mean the request itself failed,
						// so the string itself is saved as the response text.
						if (responseStr.equals("HTTPCLOSEERR")
								|| responseStr
										.equals("HTTPEXC")
								|| responseStr
										.equals("RESPONSEERR"))// 请求失败
						{

							sqlstr = "update Task set TaskStatus=2,TaskResponse='"
									+ responseStr
									+ "' where TaskID='"
									+ rs.getInt(rs.getColumnIndex("TaskID"))
									+ "'";
							table.Update(sqlstr);

							masterUploadNum++;
						} else {

							try {
								JSONObject json = new JSONObject(responseStr);
								// On errCode 0 the task is marked done and its srvid is copied
								// into its children, which makes them match the TaskRsId!=''
								// filter in the second query.
								if (json.getInt("errCode") == 0) {

									sqlstr = "update Task set TaskStatus=1,TaskResponse='' where TaskID='"
											+ rs.getInt(rs
													.getColumnIndex("TaskID"))
											+ "'";
									table.Update(sqlstr);

									sqlstr = "update TaskChild set TaskRsId='"
											+ json.getString("srvid").replace("'", "''")
											+ "' where PTaskID='"
											+ rs.getInt(rs
													.getColumnIndex("TaskID"))
											+ "'";
									table.Update(sqlstr);

								} else {
									String errTxt = "";
									if (json.has("errorMessage")) {
										errTxt = json.getString("errorMessage");
									}
									sqlstr = "update Task set TaskStatus=2,TaskResponse='"
											+ errTxt.replace("'", "''")
											+ "' where TaskID='"
											+ rs.getInt(rs
													.getColumnIndex("TaskID"))
											+ "'";
									table.Update(sqlstr);

									masterUploadNum++;
								}
							} catch (JSONException e) {
								sqlstr = "update Task set TaskStatus=2,TaskResponse='ERR:返回数据格式错误.' where TaskID='"
										+ rs.getInt(rs.getColumnIndex("TaskID"))
										+ "'";
								table.Update(sqlstr);

								masterUploadNum++;
							}
						}

						// Sent after every row, whatever the outcome, so listeners for this action
						// can refresh.
						sendBroadcast(new Intent()
								.setAction("com.galvario.mobile.oa.update"));
						rs.moveToNext();

					}
				}

				rs.close();
				// Child files are only sent once their parent task has received a server id.
				sqlstr = "select * from TaskChild where TcStatus!=1 and TaskRsId!=''";
				rs = table.Query(sqlstr);
				int secondNum = rs.getCount();

				if (secondNum > 0) {
					rs.moveToFirst();
					while (!rs.isAfterLast()) {

						File uploadFile_temp = new File(rs.getString(rs
								.getColumnIndex("TcFilePath")));
						if (uploadFile_temp.exists()) {

							Map<String, String> params = new HashMap<String, String>();
							Map<String, File> files = new HashMap<String, File>();

							params.put("imsi", IMSI);
							params.put("srvid",
									rs.getString(rs.getColumnIndex("TaskRsId")));
							params.put(
									"callback",
									rs.getString(rs.getColumnIndex("TcCallBack")));
							params.put(
									"filename",
									rs.getString(rs.getColumnIndex("TcFileName")));
							params.put("data",
									rs.getString(rs.getColumnIndex("TcJsonInfo")));
							params.put("wtype", "media");
							files.put("upfile", uploadFile_temp);

							String responseStr = glHttp
									.doPost(
											"http://oa-server.example:8081/mobile/lphone1.1/apis/api.interface.report.php",
											params,
											files,
											rs.getString(rs
													.getColumnIndex("TcFileName")));
							if (responseStr
									.equals("HTTPCLOSEERR")
									|| responseStr
											.equals("HTTPEXC")
									|| responseStr
											.equals("RESPONSEERR"))// 请求失败
							{

								sqlstr = "update TaskChild set TcStatus=2,TcResponse='"
										+ responseStr
										+ "' where TcID='"
										+ rs.getInt(rs.getColumnIndex("TcID"))
										+ "'";
								table.Update(sqlstr);
								secondUploadNum++;
							} else {
								try {
									JSONObject json = new JSONObject(
											responseStr);
									if (json.getInt("errCode") == 0) {
										sqlstr = "update TaskChild set TcStatus=1,TcResponse='' where TcID='"
												+ rs.getInt(rs
														.getColumnIndex("TcID"))
												+ "'";
										table.Update(sqlstr);
									} else {
										String errTxt = "";
										if (json.has("errorMessage")) {
											errTxt = json
													.getString("errorMessage");
										}
										sqlstr = "update TaskChild set TcStatus=2,TcResponse='"
												+ errTxt.replace("'", "''")
												+ "' where TcID='"
												+ rs.getInt(rs
														.getColumnIndex("TcID"))
												+ "'";
										table.Update(sqlstr);
										secondUploadNum++;
									}
								} catch (JSONException e) {
									sqlstr = "update TaskChild set TcStatus=2,TcResponse='ERR:返回数据格式错误.' where TcID='"
											+ rs.getInt(rs
													.getColumnIndex("TcID"))
											+ "'";
									table.Update(sqlstr);
									secondUploadNum++;
								}
							}
						} else {
							// A child whose file no longer exists is deleted instead of being
							// marked failed, so it is never retried.
							sqlstr = "delete from TaskChild  where TcID='"
									+ rs.getInt(rs.getColumnIndex("TcID"))
									+ "'";
							table.Update(sqlstr);
						}

						sendBroadcast(new Intent()
								.setAction("com.galvario.mobile.oa.update"));
						rs.moveToNext();
					}
				}

				rs.close();
				table.close();

				// The counts are taken before uploading, so a pass that sends everything
				// successfully still loops once more; that next pass finds both counts at 0 and
				// ends the service.
				if (secondNum == 0 && masterNum == 0) {
					releaseWakeLock();
					stopSelf();
					break;
				}

				// For example, three failed task rows spread over several passes bring
				// masterUploadNum to 3, causing a five-minute pause and then the usual 5 s wait.
				if (masterUploadNum >= 3 || secondUploadNum >= 3) {
					masterUploadNum = 0;
					secondUploadNum = 0;
					Thread.sleep(5 * 60 * 1000);
				}

				Thread.sleep(5000);
			} catch (InterruptedException e1) {

			}
		}

	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseWakeLock();
	}

	/**
	 * Called both when the loop ends and in onDestroy; the isHeld check stops the lock being
	 * released twice.
	 */
	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

}
