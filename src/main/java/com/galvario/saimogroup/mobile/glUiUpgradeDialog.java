/*
 * Shows a full-screen prompt offering a new version, described by the launching intent's extras,
 * and clears the notification that opened it. Pressing upgrade downloads the package on a
 * background thread into glSysProperty.OADIR and advances the progress bar after each chunk. When
 * the download ends, the shared handler posts back to the main thread to open the package
 * installer and close, or to show an error and let the user retry. Cancel aborts whatever request
 * the download thread last stored in Request, then closes.
 */
package com.galvario.saimogroup.mobile;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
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

public class glUiUpgradeDialog extends Activity implements View.OnClickListener{
	private TextView info=null;
	private Button butUpgrade=null,butCancel=null;
	/**
	 * Both the download thread and installUpdate use this name under OADIR, so changing it affects
	 * both the saved and the installed file.
	 */
	private String APKNAME="app.apk";
	private Handler	handler=new Handler();
	/**
	 * This is the expected total size from the FILESIZE extra, used only as the divisor of the
	 * progress percentage.
	 */
	private float fileSize=0;
	public ProgressBar pBar;
	private String downPath="",Ver="",ChangeLog="";
	/**
	 * The download thread sets this field and the cancel button reads it, which lets the main
	 * thread abort a running request.
	 */
	private HttpGet Request=null;
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	WindowManager m = getWindowManager();
    	Display d = m.getDefaultDisplay();  //为获取屏幕宽、高

    	WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
    	// Scaling by 1.0 keeps the window at exactly the screen size.
    	p.height = (int) (d.getHeight() * 1.0);   //高度设置为屏幕的1.0
    	p.width = (int) (d.getWidth() * 1.0);    //宽度设置为屏幕的1.0
    	p.alpha = 1.0f;      //设置本身透明度
    	// A dim amount of zero leaves the content behind the window undarkened.
    	p.dimAmount = 0.0f;      //设置黑暗度
    	getWindow().setAttributes(p);     //设置生效
    	getWindow().setGravity(Gravity.CENTER);
    	getWindow().setFormat(PixelFormat.TRANSLUCENT);
    		
    	// The launching intent must carry extras; NID is the notification that is cancelled below.
    	int NID=this.getIntent().getExtras().getInt("NID");
    	this.downPath=this.getIntent().getExtras().getString("PATH");
    	this.fileSize=this.getIntent().getExtras().getFloat("FILESIZE");
    	this.Ver=this.getIntent().getExtras().getString("VER");
    	// CHANGE must be present, because equals is called on ChangeLog when the text is built.
    	this.ChangeLog=this.getIntent().getExtras().getString("CHANGE");
    	NotificationManager notify=(NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
    	notify.cancel(NID);
    	setContentView(R.layout.ui_upgradedialog);
    	this.butUpgrade=(Button)this.findViewById(R.id.butDupgrade);
    	this.butCancel=(Button)this.findViewById(R.id.butDcancel);
    	this.butUpgrade.setOnClickListener(this);
    	this.butCancel.setOnClickListener(this);
    	this.pBar=(ProgressBar)this.findViewById(R.id.processUpgradeBar);
    	this.pBar.setVisibility(View.INVISIBLE);
    	this.info=(TextView)this.findViewById(R.id.infoUpgrade);
    	// A line break is added only when the change log is non-empty; with VER "2.1" and an empty
    	// CHANGE, the prompt is a single line.
    	this.info.setText("发现新版本("+this.Ver+")是否升级?"+((this.ChangeLog.equals(""))?"":"\n")+this.ChangeLog);
    }
    
    //按钮事件--------------------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.butDupgrade:
				this.info.setText("正在下载升级包...");
				this.pBar.setVisibility(View.VISIBLE);
				// Disabling the button blocks a second download thread while one runs; failed
				// re-enables it.
				this.butUpgrade.setEnabled(false);
				this.startDownInstallPack();
				break;
			case R.id.butDcancel:
				// The request is aborted before finish so the connection does not outlive the
				// dialog.
				this.cancel();
				this.finish();
				break;
		}
	}
	private void startDownInstallPack(){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			new Thread(){
				@Override
				public void run(){
					HttpClient client = new DefaultHttpClient();
					// The request is stored in the field before execute so that cancel can reach
					// it.
					Request = new HttpGet(downPath);
					HttpResponse response;
					try {
						response = client.execute(Request);
						HttpEntity entity = response.getEntity();
						InputStream is = entity.getContent();
						FileOutputStream fileOutputStream = null;
						if (is != null) {
							//检查根目录
							if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
								File checkDir=new File(glSysProperty.OADIR);
								if(!checkDir.exists()){ checkDir.mkdirs();}
							}
						    
							File file = new File(glSysProperty.OADIR,APKNAME);
				
							// Opening the stream this way overwrites any package left by an
							// earlier download.
							fileOutputStream = new FileOutputStream(file);
						       
							byte[] buf = new byte[1024];
							int ch = -1,count=0,pVal=0;
							while ((ch = is.read(buf)) != -1) {
								fileOutputStream.write(buf, 0, ch);
								count += ch;
								// Because fileSize is a float, the division is not truncated; with
								// fileSize 4096 and count 2048 this gives 2048/4096*100 = 50.
								pVal = (int) (count/fileSize*100);
								pBar.setProgress(pVal);
							}
							// Posts the install step once the read loop reaches end of stream.
							complete();
								
						}
						fileOutputStream.flush();
						if (fileOutputStream != null) {
								fileOutputStream.close();
						}
					} 
					catch (ClientProtocolException e) {failed();}
					catch (IOException e) {failed();}
				}
			}.start();
		}
		else{
			Toast vmsg=Toast.makeText(this.getApplicationContext(),"",Toast.LENGTH_LONG);
			vmsg.setText(R.string.msg_insert_sdcard);
			vmsg.setGravity(Gravity.CENTER, 0, 0);
			vmsg.show();
		}
	}
	//退出网络
	private void cancel(){
		// Nulling the field after abort makes a repeated cancel do nothing.
		if(this.Request!=null){this.Request.abort();}
		this.Request=null;
	}
	//完成更新
	private void complete() {
        // The handler was created with the activity on the main thread, so this runnable runs
        // where views and startActivity may be used.
        handler.post(new Runnable(){
        	public void run(){
        		installUpdate();
        		finish();
        	}
        });
    }
	//下载失败: 提示并可重新升级
	private void failed() {
        handler.post(new Runnable(){
        	public void run(){
        		info.setText(R.string.msg_newwork_io_error);
        		pBar.setVisibility(View.INVISIBLE);
        		butUpgrade.setEnabled(true);
        	}
        });
    }
	//安装升级包
	private void installUpdate(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The path is built by concatenation, so it names the downloaded file only when OADIR ends
		// with a separator; the archive MIME type routes the intent to the package installer.
		intent.setDataAndType(Uri.fromFile(new File(glSysProperty.OADIR+this.APKNAME)),
        "application/vnd.android.package-archive");
        startActivity(intent);
	}
}
