/*
 * Records microphone audio as AMR into 1001.amr under OADIR, with start and stop buttons swapping
 * visibility and a TextView showing elapsed time. startRecord starts a timer thread and then the
 * MediaRecorder; stopRecord, or the one-hour limit, stops both. Timer threads post display updates
 * to a main-thread Handler, and the rounds counter lets a thread left from an earlier recording
 * see it is stale and exit.
 */
package com.galvario.saimogroup.mobile;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

/**
 * 声音录音
 *
 */
public class glMediaRecord extends Activity 
{
	private Handler handler = new Handler();
	private Button start ;
	private Button stop ;
	private TextView vtime;
	private MediaRecorder mr;
	/**
	 * Limit in seconds: 3600 ticks is one hour, after which the timer thread stops the recording.
	 */
	private final int MAX_TIMER=3600;
	//记录秒数
	private int timer=0;
	private boolean isRun=false;            
	//计时线程的轮次, 旧线程醒来后即退出
	private volatile int rounds=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.ui_mediarecord);
		 start = (Button)findViewById(R.id.start);
		 stop = (Button)findViewById(R.id.stop);
		 vtime = (TextView) findViewById(R.id.vTime);
		 stop.setVisibility(View.GONE);
		 start.setOnClickListener(new View.OnClickListener() 
		  {
		   public void onClick(View v) 
		   {
			   startRecord();
		   }
		  });
		   
		  stop.setOnClickListener(new View.OnClickListener() 
		  {
		   public void onClick(View v) 
		   {
			   stopRecord();
		   }
		  });
	}
	
	private void startRecord()
	{
		start.setVisibility(View.GONE);
		stop.setVisibility(View.VISIBLE);
		setRecordTimer();
	   if(isRun)
	   {
		   mr = new MediaRecorder();
		   mr.setAudioSource(MediaRecorder.AudioSource.MIC);
		   mr.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		   mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		   new File(glSysProperty.OADIR).mkdirs();
		   mr.setOutputFile(glSysProperty.OADIR+"1001.amr");
		   try 
		
		   {
			mr.prepare();
			mr.start();
		   } catch (Exception e) 
		   {
			e.printStackTrace();
			//录音未能开始: 停止计时, 释放录音机, 恢复按钮
			isRun=false;
			mr.release();
			start.setVisibility(View.VISIBLE);
			stop.setVisibility(View.GONE);
		   }
	   }
	 }

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		//离开时结束录音
		if(isRun)
			stopRecord();
	}

	/**
	 * Runs on the main thread from the button, onDestroy or the timer's posted Runnable; clearing
	 * isRun ends the timer loop at its next check.
	 */
	private void stopRecord()
	{
		start.setVisibility(View.VISIBLE);
		stop.setVisibility(View.GONE);
		isRun=false;
		mr.stop();
		mr.release();
	}
	   
	private void setRecordTimer()
	{

	 isRun=true;
	 timer=0;
	 // Each call bumps rounds; a thread whose captured round no longer matches quits after its
	 // sleep, so a quick stop and restart does not leave two threads advancing the shared timer.
	 final int round=++rounds;
	 new Thread(new Runnable() 
	 {
			 public void run()
			 {
				   while(isRun) 
				   {
						handler.post(new Runnable() 
						{
						public void run() 
						{
							 // Splits seconds into zero-padded h:m:s, e.g. timer 3725 gives
							 // 01:02:05.
							 int s=timer%60;
					  		 int m=(timer/60)%60;
					  		 int h=(timer/3600)%60; 
					  		 vtime.setText((h>9?h:"0"+h)+":"+(m>9?m:"0"+m)+":"+(s>9?s:"0"+s));
						}});
			 	        try 
			 	        {
			 	          Thread.sleep(1000);
			 	        } catch (InterruptedException e) {}
			 	        if(round!=rounds)
			 	        	break;
			 	       
			 	        timer++;
			 	     
			 	        // The stop is posted to the main thread because stopRecord touches views,
			 	        // and the loop breaks at once rather than waiting for isRun to clear.
			 	        if(timer>=MAX_TIMER)
			 	        {
			 	        	  handler.post(new Runnable() 
			 	        	  {
			 	        		  public void run() 
			 	        		  {
			 	        			  stopRecord();
			 	        		  }});
				 	          break;
				 	    }
				   }
			 }}).start();
	}
}
