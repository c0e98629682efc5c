/*
 * Starts the SynDataService sync and shows its progress text. The service's messages arrive as
 * broadcasts with a fixed action and a "msg" extra. Each one is appended as an HTML line to a
 * scrolling text view, and only while the screen is resumed. The static SynDataService.isSync flag
 * stops a second start and is checked when the screen opens and when it closes.
 */
package com.galvario.saimogroup.contacts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvario.saimogroup.mobile.R;
import com.galvario.saimogroup.mobile.glSysProperty;

public class glUiSynData extends Activity implements View.OnClickListener
{
	private Button butUpdateLine = null;
	private ImageButton btnBack;
	
	private String IMSI = null;
	private String KeyStr = null;
	private Handler handler = null;
	private ScrollView scroll = null;
	
	private boolean IsSynData = false;	
	private boolean isRegisterReceiver = false;
	private IntentFilter changeIntentFilter = null;
	private uiUpdateList uiBroadcastReceiver = null;
	/**
	 * The same action is used both to register the receiver and to check each broadcast in
	 * onReceive.
	 */
	private final String iFilterString = "com.glsoft.mobile.contacts.proc";
	
	@Override
	protected void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);		
        setContentView(R.layout.ui_syndata);
        
        butUpdateLine = (Button) findViewById(R.id.butUpdateLine);
        btnBack = (ImageButton) findViewById(R.id.butback);
        btnBack.setOnClickListener(this);
        butUpdateLine.setOnClickListener(this);
        scroll = (ScrollView) findViewById(R.id.scrollState);
        resultView = (TextView) findViewById(R.id.resultView);
        
        IMSI = glSysProperty.getFormatIMSI(this);
        KeyStr = glSysProperty.getKey(IMSI);
        
        uiBroadcastReceiver = new uiUpdateList();
        changeIntentFilter = new IntentFilter(iFilterString);
        
		handler = new Handler();
		
		// Treats an <img> source as a numeric drawable resource id and sizes it to its intrinsic
		// bounds. A source that is not a number, or names no resource, yields null.
		imageGetter = new Html.ImageGetter() { 
            public Drawable getDrawable(String source) { 
                 int id;
                 try {
                     id = Integer.parseInt(source);
                 } catch (NumberFormatException e) {
                     return null;
                 }
                 Drawable drawable;
                 try {
                     drawable = getResources().getDrawable(id);
                 } catch (Resources.NotFoundException e) {
                     return null;
                 }
                 if (drawable == null)
                     return null;
                 drawable.setBounds( 0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());           
                 return drawable; 
            }   
		}; 
		
		// The receiver is not registered yet here, so messages sent before this point are not
		// shown; a note is appended when a sync is already running.
		if(SynDataService.isSync)
			appendView("同步服务正在运行...");
	}
	
	@Override
	protected void onResume()
	{		
		super.onResume();		
		// Paired with the unregister in onPause, so broadcasts are received only while the screen
		// is resumed; ones sent while it is paused are not shown.
		registerReceiver(uiBroadcastReceiver, changeIntentFilter);
	}
	
	@Override
    protected void onPause()
    {
    	super.onPause();
    	unregisterReceiver(uiBroadcastReceiver);
    }

	@Override
	public void onClick(View v) 
	{
		if(v.getId() == R.id.butUpdateLine)
		{
			// Clears old output and starts the service only when no sync is running; otherwise it
			// shows a toast.
			if(!SynDataService.isSync)
			{
				clearView();
				startService(new Intent(this,SynDataService.class));
			}
			else
				showToast("同步服务正在数据同步中...");
		}else if(v.getId() == R.id.butback)
		{
			confirmExit();
		}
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
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	private TextView resultView;
	private Html.ImageGetter imageGetter;
	
	private class uiUpdateList extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{		
			// Broadcasts with another action, or with no "msg" extra, are ignored.
			if(iFilterString.equals(intent.getAction()))
			{
				String Message = intent.getStringExtra("msg");
				if(Message != null)
					appendView(Message);
			}
		}		
	}
	
	/**
	 * Posted to the UI thread. The added "<br />" puts each message on its own line, and the view
	 * then scrolls to the bottom.
	 */
	public void appendView( final String data){
		handler.post(new Runnable()
    	{
			@Override
			public void run() 
			{
    			resultView.append(Html.fromHtml(data + "<br />", imageGetter, null));
    			scroll.fullScroll(ScrollView.FOCUS_DOWN);
    		}
    	});
	}
	
	public void clearView(){
		handler.post(new Runnable()
    	{
			@Override
			public void run() 
			{
				resultView.setText("");
    		}
    	});
	}
	
	/**
	 * While a sync is running a toast is shown first, but the screen closes either way.
	 */
	private void confirmExit() {
		if(SynDataService.isSync)
			showToast(getString(R.string.msg_syn_exit));
		finish();
		
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first Back press is sent to confirmExit and consumed; repeats and other keys
		// take the default path.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			confirmExit();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
