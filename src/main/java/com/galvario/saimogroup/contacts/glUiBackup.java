package com.galvario.saimogroup.contacts;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvario.saimogroup.mobile.R;
import com.galvario.saimogroup.mobile.glHttp;
import com.galvario.saimogroup.mobile.glSysProperty;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class glUiBackup extends Activity implements View.OnClickListener {
	private Button butBackupLine = null;
	private ImageButton btnBack = null;
	private TextView resultView =null;
	private String IMSI = null;
	private String KeyStr = null;
	private Handler handler = new Handler();
	private Html.ImageGetter imageGetter = null;
	
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.ui_backup);
		butBackupLine = (Button)findViewById(R.id.butBackupLine);
		btnBack = (ImageButton)findViewById(R.id.butback);
		btnBack.setOnClickListener(this);		
		butBackupLine.setOnClickListener(this);
		resultView = (TextView)findViewById(R.id.resultView);
		IMSI = glSysProperty.getFormatIMSI(this);
		KeyStr = glSysProperty.getKey(IMSI);
		imageGetter = new Html.ImageGetter() {  
            public Drawable getDrawable(String source) {
                int id = Integer.parseInt(source);  
                Drawable drawable = getResources().getDrawable(id);  
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                return drawable;  
            }
        };
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.butBackupLine){
			clearView();
			synData();
		}else if (v.getId() == R.id.butback){
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	private void synData(){
		Thread thread = new Thread(){
			@Override  
            public void run() {
                try {
                	 handler.post(new Runnable() {
    					@Override
    					public void run() {
    						butBackupLine.setEnabled(false);
    					}
    				 });
                	appendView("备份程序已启动.");
                	appendView("开始整理通讯录数据...");                	
                	ContentResolver cr = getContentResolver();  
                	Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                	JSONObject contactJson = new JSONObject();
                	JSONArray contactAry = new JSONArray();
                	int totalNum = 0;
                	while (cursor.moveToNext()) {
    	            JSONObject contLineObj = new JSONObject();
    	            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
    	            String contact = cursor.getString(nameFieldColumnIndex);
    	            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
    	            contLineObj.put("cId", contactId);
    	            contLineObj.put("cName", contact);
    	            Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = " + contactId,null,null);
    	            JSONArray phoneAry = new JSONArray();
    	            while ( phone.moveToNext()){
    	            	String userNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
    	            	phoneAry.put(userNumber);
    	            }
    	            phone.close();
    	            contLineObj.put("cPhone", phoneAry);
    	            Cursor email = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,null, ContactsContract.CommonDataKinds.Email.CONTACT_ID +" = " + contactId,null, null);
    	            JSONArray emailAry = new JSONArray();
    	            while (email.moveToNext()) {
						String emailAddr = email.getString(email.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
						emailAry.put(emailAddr);
					}
    	            email.close();
					contLineObj.put("cEmail", emailAry);
					contactAry.put(contLineObj);
					totalNum ++;
                 }
                 cursor.close();
                 appendView("通讯录数据整理完成,共("+totalNum+")条");
                 contactJson.put("data", contactAry);
                 contactJson.put("devid", IMSI);
                 contactJson.put("key", KeyStr);
                 appendView("正在通讯录备份,备份可能需要花费一段时间,请耐心等待...");
                 HashMap<String, String> map = new HashMap<String, String>();
         		 map.put("callback", "backup.contacts");
         		 map.put("params", URLEncoder.encode(contactJson.toString()));
         		 String response = glHttp.doPost("http://api.example:8081/mclientapi/mclientapi.php", map, null, null);
         		 if(response!=null){
         			if (response.equals("HTTPERR") || response.equals("HTTPEXC") || response.equals("HTTPCLOSEERR")){
         				appendView("请求服务器的返回异常...");
         			}else{
         				try {
         					JSONObject cjob = new JSONObject(response);
         					if (cjob.getInt("errCode")==0){
         						appendView("备份成功");
         					}else{
         						appendView("备份失败"+cjob.getString("errMessage"));
         					}
 						} catch (JSONException e) {
 							appendView("备份失败"+e.toString());
 						}         				
         			}
         		}else{
         			appendView("请求的服务器无响应...");
         		}
                }catch (Exception e) {
					appendView("备份失败"+e.toString());
				}finally {
					handler.post(new Runnable() {
						@Override
						public void run() {
							butBackupLine.setEnabled(true);
						}
					 });
				}                
               
            }  
        };
        thread.start();
	}
	public void appendView(final String data){
		handler.post(new Runnable() {
			@Override
			public void run() {
				resultView.append(Html.fromHtml(data+"<br />", imageGetter,null));
			}
		 });
	}
	public void clearView(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				resultView.setText("");
			}
		 });
	}
}
