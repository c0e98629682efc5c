/*
 * Checks a remote update descriptor against glSysProperty.Ver and, when they differ, offers to
 * download the new APK into glSysProperty.OADIR and open the package installer. The version check
 * and the download each run on their own thread, and every UI change is posted through handler to
 * the main thread. The threads share state through fields: the check thread sets vsMsg, isUpgrade,
 * APK and fileSize, and the UI then reads them. findVersion relies on APK and fileSize set by the
 * latest check. The cancel button's cancel() aborts Request and sets isCancel, which the download
 * loop, complete and failed all consult.
 */
package com.galvario.saimogroup.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动升级
 */
public class glUiUpgrade extends Activity  implements View.OnClickListener{
	/**
	 * Created only when the user accepts the download, so it is null before then.
	 */
	public ProgressDialog pBar;
	private TextView info=null;
	private Button btnCheck=null;
	private ImageButton btnBack=null;
	private ImageButton btnImgCheck=null;
	/**
	 * Written on the check thread and read in the posted runnable to decide whether to offer the
	 * download.
	 */
	private boolean isUpgrade=false;
	/**
	 * Relative file path from the descriptor's "File" field, appended to the download address.
	 */
	private String APK="";
	private String APKNAME="app.apk";
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run there.
	 */
	private Handler handler = new Handler();
	private Thread thread=null;
	/**
	 * Read from "Size" as bytes: it is shown divided by 1024 and drives the progress percentage.
	 * For example, "2048000" shows as 2000.0KB.
	 */
	private float fileSize=0;
	private String vsMsg=null;
	/**
	 * Kept so cancel() can abort the in-flight download.
	 */
	private HttpGet Request=null;
	private boolean isCancel=false;
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.ui_upgrade);
		
		info=(TextView) this.findViewById(R.id.labUpgrade);
		btnBack=(ImageButton) this.findViewById(R.id.butback);
		btnImgCheck=(ImageButton) this.findViewById(R.id.butimgcheck);
		btnCheck=(Button) this.findViewById(R.id.butCheck);
		btnBack.setOnClickListener(this);
		btnImgCheck.setOnClickListener(this);
		btnCheck.setOnClickListener(this);
		btnCheck.setEnabled(true);
		// The check starts as soon as the screen opens.
		this.startCheck();
		
	}
	private void startCheck(){
		// Without a network only a toast is shown and no thread starts.
		if(glSysProperty.checkNetwork(this)==false){
					Toast vs=Toast.makeText(getApplicationContext(),
    						R.string.msg_network_null,
    						Toast.LENGTH_LONG);
    				vs.setGravity(Gravity.CENTER,0,0);
    				vs.show();
		
		}else{
			thread = new Thread(){ 
			  public void run(){ 
			  	// Reset so a failed or unchanged result never reopens the download prompt.
			  	isUpgrade=false;
			  	handler.post(new Runnable() { 
						public void run() {
							btnCheck.setEnabled(false);
							info.setText(R.string.msg_check_upgrade); 
							} 
							}); 
			  	// The helper returns the body, one of three error marker strings, or null, and
			  	// each marker maps to its own message.
			  	String Response=glHttp.doGet("http://update.example:8081/update/android_upgrade.txt",null);
			  	if(Response!=null){
			  		if(Response.equals("HTTPERR")){
			  			vsMsg = getApplication().getResources()
								.getString(R.string.msg_network_httperr);
			  		}else if(Response.equals("HTTPEXC")){
			  			vsMsg = getApplication().getResources()
								.getString(R.string.msg_newwork_io_error);
			  		}else if(Response.equals("HTTPCLOSEERR")){
			  			vsMsg = getApplication().getResources()
								.getString(R.string.msg_network_httpcerr);
			  		}else{
			  			try {
								// The INFO field is itself a JSON string, so it is parsed a second
								// time to reach Ver, AppType, Size, Time, Support and File.
								JSONObject upgradeJson= new JSONObject(Response);
								String INFO=upgradeJson.getString("INFO");
								JSONObject verInfo=new JSONObject(INFO);
								// Plain string equality: any version different from the installed
								// one, older or newer, is offered as an upgrade.
								if(glSysProperty.Ver.equals(verInfo.get("Ver"))){
									vsMsg ="版本(V"+glSysProperty.Ver+")已是最新版,不需要升级";
									isUpgrade=false;
								}									
								else{
								// AppType 2 is labelled as the release build and any other value
								// as Beta.
								int AppType=verInfo.getInt("AppType");
								String AppTypeName="";
								if(AppType==2){
									AppTypeName="正式版";
								}else{
									AppTypeName="Beta";
								}
								fileSize=Float.valueOf(verInfo.getString("Size"));
										vsMsg="当前版本:"+glSysProperty.Ver+
												     "\n新版本:"+verInfo.getString("Ver")+" "+AppTypeName+
												     "\n软件大小:"+(fileSize/1024)+"KB"+
												     "\n更新时间:"+verInfo.getString("Time")+
												     "\n支持:"+verInfo.getString("Support")+
												     "\n发现新版本,请升级";
										APK=verInfo.getString("File");
										isUpgrade=true;
								    }
							} catch (JSONException e) {
								// On a parse error the exception text is appended, and isUpgrade
								// stays false.
								vsMsg=getApplication().getResources()
								.getString(R.string.msg_upgrade_json_err)+e.toString();
							}
			  		}			  		
			  	}else{
			  		vsMsg=getApplication().getResources()
							.getString(R.string.msg_network_request_no_response);
			  	}
			  	// Runs on the main thread, re-enables the check button and opens the prompt only
			  	// when an upgrade was found.
			  	handler.post(new Runnable() { 
						public void run() {
							btnCheck.setEnabled(false);
							info.setText(vsMsg);
							btnCheck.setEnabled(true);
							if(isUpgrade)
								findVersion();
						} 
				}); 
			  		
			  }
			};
			thread.start();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.butback:{
				this.finish();
			}break;
			// Both check controls rerun the same check.
			case R.id.butimgcheck:
			case R.id.butCheck:
			{
				startCheck();
			}break;
		}
	}

	/**
	 * 提示有新版本
	 */
	private void findVersion() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.msg_find_newver))
				.setPositiveButton(R.string.but_upgrade,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Downloading needs mounted external storage; otherwise a toast
								// asks for a card.
								if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
									 File destDir = new File(glSysProperty.OADIR);
									 if(!destDir.exists())destDir.mkdirs();
								pBar = new ProgressDialog(glUiUpgrade.this);
								pBar.setTitle(R.string.dialog_upgrade_title);
								pBar.setMessage(getApplication().getResources()
										.getString(
												R.string.dialog_upgrade_download_waitting));
								pBar.setMax(100);
								pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								// Cancelling aborts the HTTP request through cancel() and then
								// closes the dialog.
								pBar.setCancelable(true);
								pBar.setButton(getApplication().getResources()
										.getString(R.string.but_cancel),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												cancel();
												dialog.cancel();
											}
										});
								pBar.show();
								// Cleared before each download so an earlier cancel does not stop
								// this one.
								isCancel=false;
								new Thread() {
									public void run() {
										HttpClient client = new DefaultHttpClient();
										Request = new HttpGet("http://update.example:8081//" + APK);
										try {
											HttpResponse response = client
													.execute(Request);
											HttpEntity entity = response.getEntity();
											InputStream is = entity.getContent();
											FileOutputStream fileOutputStream = null;
											if (is != null) {
												if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
													 File destDir = new File(glSysProperty.OADIR);
													 if(!destDir.exists())destDir.mkdirs();
												}
												File file = new File(
														glSysProperty.OADIR,
														APKNAME);
												fileOutputStream = new FileOutputStream(
														file);
												// Progress is recomputed after every chunk of up to
												// 1024 bytes. With fileSize 2048000, after 1024000
												// bytes count/fileSize*100 gives 50.
												byte[] buf = new byte[1024];
												int ch = -1;
												int count = 0;
												while ((ch = is.read(buf)) != -1) {
													fileOutputStream.write(buf,
															0, ch);
													count += ch;
													int pVal=(int) ((count / fileSize) * 100);
													pBar.setProgress(pVal);
													// The flag is checked after the write, so at most
													// one more chunk lands after cancelling.
													if(isCancel)
														break;
												}
											}
											fileOutputStream.flush();
											if (fileOutputStream != null) {
												fileOutputStream.close();
											}
											// A cancelled download keeps the partial file but
											// never opens the installer.
											if(!isCancel)
												complete();
										} catch (ClientProtocolException e) {
											closeProcess();
											failed();
										} catch (IOException e) {
											closeProcess();
											failed();
										}
									}
								}.start();
							} else {
								   closeProcess();
										Toast vmsg = Toast
																.makeText(getApplicationContext(),
																R.string.msg_insert_sdcard,
																Toast.LENGTH_LONG);
											vmsg.setGravity(Gravity.CENTER, 0, 0);
											vmsg.show();
							    }
							}
				        	})
				.setNegativeButton(
				getApplication().getResources().getString(R.string.but_cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();

		dialog.show();
	}
	
	/**
	 * Aborts the request, clears the field and sets the flag read by the download loop and by
	 * failed().
	 */
	private void cancel() {
		if(Request!=null){
			Request.abort();
		}
		Request=null;
		isCancel=true;
	}
	
	private void closeProcess() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// the progress dialog does not exist yet when no SD card is mounted
				if(pBar!=null)
					pBar.cancel();
			}
		});
	}
	// 下载出错(非取消)时提示
	private void failed() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(!isCancel)
					info.setText(R.string.msg_newwork_io_error);
			}
		});
	}
	/**
	 * Closes the progress dialog and opens the installer, both on the main thread.
	 */
	private void complete() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				pBar.cancel();
				installUpdate();
			}
		});
	}
	private void installUpdate(){   
	  // ACTION_VIEW with the APK MIME type hands the downloaded file to the system package
	  // installer.
	  Intent intent = new Intent(Intent.ACTION_VIEW);   
	  intent.setDataAndType(Uri.fromFile(new File(glSysProperty.OADIR+APKNAME)),    
	    "application/vnd.android.package-archive");   
	 startActivity(intent);   
	}
}
