/*
 * Restores the user's backed-up contacts from the server into the device address book. A tap on
 * the recover button clears the log and starts a worker thread that downloads the backup. For each
 * entry, it checks whether a device contact with the same display name already holds every phone
 * number of the entry, and inserts a new raw contact with name, phones and emails only when none
 * does. Progress and errors are written as HTML lines to resultView through appendView, which,
 * like the button state changes, is posted to handler so the worker never touches views.
 */
package com.galvario.saimogroup.contacts;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvario.saimogroup.mobile.R;
import com.galvario.saimogroup.mobile.glHttp;
import com.galvario.saimogroup.mobile.glSysProperty;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class glUiRecover extends Activity implements View.OnClickListener {
	private Button btnRecover = null;
	private ImageButton btnBack;
	private String IMSI=null;
	private String KeyStr=null;
	private Handler handler=null;
	/**
	 * Resolves img tags in log lines by reading the source as a resource id, so appendView can
	 * show drawables inline; a source that is not a number makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	private Html.ImageGetter imageGetter;
	private TextView resultView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_recover);
		btnRecover =(Button)findViewById(R.id.butRecoverLine);
		this.btnBack = (ImageButton) findViewById(R.id.butback);
		btnBack.setOnClickListener(this);
		btnRecover.setOnClickListener(this);
		resultView =(TextView)findViewById(R.id.resultView);
		IMSI = glSysProperty.getFormatIMSI(this);
		KeyStr = glSysProperty.getKey(IMSI);
		// Created in onCreate on the main thread, so the runnables the worker posts run on the UI
		// thread.
		handler=new Handler();	
		imageGetter=new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
		        int id=Integer.parseInt(source);
		        Drawable drawable=getResources().getDrawable(id);
		        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		        return drawable;
		    }
		};
	}
	
	public void onClick(final View v) {
		if(v.getId()== R.id.butRecoverLine){
			// clearView posts its runnable before the worker starts, so the queue clears the old
			// log before the new run's first line appears.
			clearView();
			synData();
		}else if(v.getId()==R.id.butback){
			this.finish();
		}
	}
	
	@Override
	protected void onDestroy() {//销毁方法
		super.onDestroy();
	}
		
	private void synData(){
		Thread thread=new Thread(){
			public void run(){
				try{
					handler.post(new Runnable(){
						public void run() {
							// Disabling the button keeps a second run from starting while this one
							// is still inserting contacts.
							btnRecover.setEnabled(false);
						}
					});
					appendView("恢复程序已启动.");
					appendView("正在远程下载我的通讯录数据...");				
					HashMap<String,String> map=new HashMap<String,String>();
					map.put("callback","recover.contacts");	
					// Parameters are sent as one URL-encoded JSON-like literal holding the device
					// id and key.
					map.put("params",URLEncoder.encode("{devid:'"+IMSI+"',key:'"+KeyStr+"'}"));
					String response=glHttp.doGet("http://api.example:8081/mclientapi/mclientapi.php",map);//下载通讯录数据
					if(response!=null){
						// These three marker strings are treated as a failed request rather than
						// as JSON.
						if(response.equals("HTTPERR")||response.equals("HTTPEXC")||response.equals("HTTPCLOSEERR")){
							appendView("请求服务器的返回异常...");
				    	}else{
				    		try {
								JSONObject cjob=new JSONObject(response);
				            	if(cjob.getInt("errCode")==0)
				            	{
				            		JSONArray rlist=cjob.getJSONArray("data");
				            		JSONObject lineObj = null;
				            		int rLen=rlist.length();
				            		JSONArray phoneAry = null;
				            		JSONArray emailAry = null;
				        			for (int i = 0; i < rLen; i++) {
				        				lineObj = rlist.getJSONObject(i);
				        				phoneAry = lineObj.getJSONArray("cPhone");
				        				// Looks up device contacts whose display name equals cName
				        				// exactly; several contacts may share the name, so each is
				        				// tried in turn.
				        				Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				    		                    null, ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[]{lineObj.getString("cName")}, null);
				        				boolean isExists=false;
				        				// Stops at the first same-name contact that holds all of
				        				// the entry's numbers. For example, with numbers x and y
				        				// and a contact holding only x, the lookup of y fails,
				        				// isExists turns false and the next same-name contact is
				        				// tried. An entry with no numbers matches the first
				        				// same-name contact.
				        				while (!isExists && cursor.moveToNext()) {
				        					isExists=true;
											String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
											// every phone number of the entry must already belong to this contact
											for (int y = 0; y < phoneAry.length(); y++) {
												isExists=false;
												// The contact id comes from the provider and is
												// joined into the selection, while the phone number
												// is passed as a bound argument. The match on NUMBER
												// is exact text, so a differently formatted number
												// counts as absent.
												Cursor phone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									                    null, ContactsContract.Data.CONTACT_ID + " = " + id+" and " + ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[]{phoneAry.getString(y)}, null);
												if (phone.getCount()>0){
													isExists=true;
												}
												phone.close();
												if(!isExists)break;
											}	
				        				}
				        				cursor.close();
				        				// No same-name contact covered every number, or no contact
				        				// has the name, so the entry is inserted as a new contact.
				        				if(!isExists){
					    					ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();  
						                    // Always 0 here: the index of the raw-contact insert
						                    // in ops. Every later insert uses it as a back
						                    // reference, so the provider fills in the new raw
						                    // contact id when the batch runs.
						                    int rawContactInsertIndex = ops.size();
						                    // Null account type and name create the raw contact
						                    // without an account.
						                    ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)  
						                               .withValue("account_type", null)  
						                               .withValue("account_name", null)  
						                               .build());  
						                    //添加联系人姓名    
						                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)  
						                               .withValueBackReference(  
						                                        ContactsContract.Data.RAW_CONTACT_ID,  
						                                        rawContactInsertIndex)  
						                               .withValue(  
						                                      ContactsContract.Data.MIMETYPE,  
						                                      ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)  
						                               .withValue(  
						                                       ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,   
						                                       lineObj.getString("cName"))  
						                               .build());  
						                    //添加通讯录手机号码 
						                    for (int j = 0; j < phoneAry.length(); j++) {
						                    	// Each number is stored as a mobile phone with a
						                    	// label made of a fixed prefix plus its index, 0 for
						                    	// the first.
						                    	ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)        
							                               .withValueBackReference(        
							                                     ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)        
							                               .withValue(        
							                                     ContactsContract.Data.MIMETYPE,         
							                                     ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)        
							                               .withValue(        
							                                    ContactsContract.CommonDataKinds.Phone.NUMBER, phoneAry.getString(j))        
							                               .withValue(        
							                                     ContactsContract.CommonDataKinds.Phone.TYPE,         
							                                     ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)        
							                               .withValue(        
							                                     ContactsContract.CommonDataKinds.Phone.LABEL, "手机号"+j)        
							                               .build());
						                    }	
					                    	
					                    	//添加通讯录邮箱
						                    emailAry = lineObj.getJSONArray("cEmail");
					                    	// Each email address is stored with the work type.
					                    	for (int k = 0; k < emailAry.length(); k++) {
					                    		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)     
							                               .withValueBackReference(     
							                                     ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)     
							                               .withValue(     
							                                      ContactsContract.Data.MIMETYPE,      
							                                      ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)     
							                               .withValue(     
							                                      ContactsContract.CommonDataKinds.Email.ADDRESS,  emailAry.getString(k))     
							                               .withValue(     
							                                      ContactsContract.CommonDataKinds.Email.TYPE,      
							                                      ContactsContract.CommonDataKinds.Email.TYPE_WORK)     
							                               .build()); 
					                    	}

						                    //真正创建联系人
						                    try {  
						                        // All inserts for one entry are applied as one
						                        // batch; a failure is logged and the loop moves on
						                        // to the next entry.
						                        getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);  
						                    } catch (RemoteException e) {  
						                        appendView("恢复失败!"+TextUtils.htmlEncode(e.toString()));  
						                    } catch (OperationApplicationException e) {  
						                        appendView("恢复失败!"+TextUtils.htmlEncode(e.toString()));  
						                    } 
					                    }
				        			}
				        			// Logged after the loop whatever the per-entry batch results
				        			// were; a JSONException inside the loop skips this line and
				        			// ends the run with the parse error instead.
				        			appendView("恢复完成!");
				            	}else{
									appendView("恢复失败!"+TextUtils.htmlEncode(cjob.getString("errMessage")));
				            	}
				    		} catch (JSONException e) {
				    			// The raw response and the error are HTML-escaped because
				    			// appendView renders its text as HTML.
				    			appendView("恢复失败,返回数据错误."+TextUtils.htmlEncode(response+e.toString()));
				    		}
				    	}
					}else{
						appendView("请求的服务器无响应...");
					}
		    	}catch (Exception e){
		    		appendView("恢复程序出现异常:"+TextUtils.htmlEncode(e.toString()));
		    	}finally{
		    		//按钮状态恢复
		    		handler.post(new Runnable(){
						public void run() {
							btnRecover.setEnabled(true);
						}
					});
		    	}
			}
		};
		thread.start();
	}
	
	public void appendView(final String data){
		handler.post(new Runnable(){
			public void run() {
				// Each line is parsed as HTML with a br appended, so callers must escape any text
				// that may contain markup.
				resultView.append(Html.fromHtml(data+"<br />", imageGetter, null));
			}
		});
	}
	
	public void clearView(){
		handler.post(new Runnable(){
			public void run() {
				resultView.setText("");
			}
		});
	}
}
