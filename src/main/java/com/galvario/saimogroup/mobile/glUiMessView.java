/*
 * Shows the single message passed in the MSG extra and cancels the notification whose id comes in
 * NID, so opening the view clears it; the close button just finishes.
 */
package com.galvario.saimogroup.mobile;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/*
 * 简单信息预览模式
 * 
 */
public class glUiMessView extends Activity implements View.OnClickListener
{
    private TextView txtMsg=null;
	private Button butClose=null;

    @Override
    protected void onCreate( Bundle savedInstanceState) 
    {
       super.onCreate(savedInstanceState);
       // getExtras() is used without a check, so the starting intent must carry extras; a missing
       // NID reads as 0.
       int NID =getIntent().getExtras().getInt("NID");
       String MSG =getIntent().getExtras().getString("MSG");
       NotificationManager notify=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
       notify.cancel(NID); 
       setContentView(R.layout.ui_messview);
	   butClose = (Button) findViewById(R.id.butClose);
	   butClose.setOnClickListener(this);
	   txtMsg= (TextView) findViewById(R.id.txtMsg);
	   txtMsg.setText(MSG);
	 
    }

	@Override
	public void onClick(View v) 
	{
		    
		 switch(v.getId())
		 {
		 //点击关闭
		 case R.id.butClose:	
			 finish();
		 break; 
		 }
	}

}
