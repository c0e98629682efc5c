/*
 * Shows a full-screen prompt whose title and message come from the TITLE and MSG intent extras.
 * Each of the three exits sets OAService.PUSH_IS_READ_NOTICE to true first. The OK button then
 * opens glUiMain and finishes, and the No button just finishes. The first back-key press only sets
 * the flag and is reported as handled. The title feature and window attributes are applied before
 * setContentView, because requesting a window feature after content is set throws.
 */
package com.galvario.saimogroup.mobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class NotifyAskActivity extends Activity {
	private TextView askTitle;
	private TextView askInfo;	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题  
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		WindowManager m = this.getWindowManager();  
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高  
		WindowManager.LayoutParams p = this.getWindow().getAttributes();  //获取对话框当前的参数值  
		// The multipliers of 1.0 make the window exactly the display's width and height.
		p.height = (int) (d.getHeight() * 1.0);   //高度设置为屏幕高度  
	    p.width = (int) (d.getWidth() * 1.0);    //宽度设置为屏幕宽度 
	    p.alpha = 1.0f;      //设置本身透明度  
	    // A dim amount of 0 leaves whatever is behind the translucent window undimmed.
	    p.dimAmount = 0.0f;      //设置黑暗度        
	    this.getWindow().setAttributes(p);     //设置生效 
	    this.getWindow().setGravity(Gravity.CENTER);//设置居中
	    this.getWindow().setFormat(PixelFormat.TRANSLUCENT);

	    this.setContentView(R.layout.ask);
		
	    askTitle = (TextView)this.findViewById(R.id.askTitle);
	    askInfo = (TextView)this.findViewById(R.id.askInfo);
	    
		// getExtras() must be non-null, so the starting intent has to carry TITLE and MSG.
		askTitle.setText(this.getIntent().getExtras().getString("TITLE"));
		askInfo.setText(this.getIntent().getExtras().getString("MSG"));
	    
		Button butAskOk = (Button)this.findViewById(R.id.butAskOk);
		butAskOk.setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				OAService.PUSH_IS_READ_NOTICE = true;
				
				NotifyAskActivity.this.startActivity(new Intent(NotifyAskActivity.this,glUiMain.class));
				NotifyAskActivity.this.finish();
			}
        });
		
		Button butAskNo = (Button)this.findViewById(R.id.butAskNo);
		butAskNo.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				OAService.PUSH_IS_READ_NOTICE = true;
				NotifyAskActivity.this.finish();
			}
        });
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {		
		// Only the first down event of the back key is intercepted; repeats and other keys go to
		// super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			OAService.PUSH_IS_READ_NOTICE = true;
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
}
