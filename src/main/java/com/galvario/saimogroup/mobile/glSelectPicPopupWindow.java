/*
 * Popup Activity that lets the user take a photo, pick a gallery image, or pick any file through
 * FileBrowser, and hands the chosen path back to its caller. Each choice is launched with
 * startActivityForResult under its own request code; onActivityResult returns RESULT_OK with the
 * caller's own intent carrying a path extra and flag false, then finishes. A camera shot is first
 * written to a fixed temporary file, then shrunk through PictureUtils into a time-named .jpg under
 * OADIR, and the temporary file deleted. Cancel, a touch no view handles, or a failed or cancelled
 * capture finish without a result.
 */
package com.galvario.saimogroup.mobile;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galvario.saimogroup.filebrowser.FileBrowser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 拍照或者选择图片界面
 * 
 */
public class glSelectPicPopupWindow extends Activity implements View.OnClickListener {
	private Button  btn_take_photo,btn_pick_photo ,btn_other, btn_cancel;
	private LinearLayout layout;
	/**
	 * Request codes matched in onActivityResult: 4 camera, 6 gallery, 5 file browser.
	 */
	private final int RESULT_CHOOSER_CRE =4;
	private final int RESULT_CHOOSER_PIC =6;
	private final int RESULT_ATTACHMENT_FILE =5;
	private boolean IsRunCamera=false;
	File destDir;
	private final String tmpName = "tmppic";
	
	//显示的图片长宽
	private int PW=640;
	private int PH=480;
	
	/**
	 * Set by openCamera before launching the camera and read back when the shot returns; empty
	 * when no storage is mounted.
	 */
	private String CameraFilePath="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.alert_dialog);

		btn_take_photo = (Button) this.findViewById(R.id.btn_take_photo);
		btn_pick_photo = (Button) this.findViewById(R.id.btn_pick_photo);
		btn_other = (Button) this.findViewById(R.id.Btnother);
		btn_cancel = (Button) this.findViewById(R.id.btn_cancel);
		layout = (LinearLayout) findViewById(R.id.pop_layout);

		// 添加选择窗口范围监听可以优先获取触点，即不再执行onTouchEvent()函数，点击其他地方时执行onTouchEvent()函数
		btn_cancel.setOnClickListener(this);
		btn_pick_photo.setOnClickListener(this);
		btn_take_photo.setOnClickListener(this);
		btn_other.setOnClickListener(this);
	}


	
	//点击按钮以外的区域时关闭窗口
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Activity.onTouchEvent only sees touches no child view consumed, so taps on the buttons
		// still reach onClick while taps elsewhere close the popup.
		finish();
		//将onTouchEvent意思的拦截掉
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			openCamera();
			break;
		case R.id.btn_pick_photo:
			chooserPic();
			break;
			
		case R.id.Btnother:
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), FileBrowser.class);
			startActivityForResult(intent, RESULT_ATTACHMENT_FILE);
			break;
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}
	
	 private void openCamera()
	 {
		// The camera needs mounted external storage because EXTRA_OUTPUT points it at
		// OADIR/tmppic.jpg, and mkdirs creates the folder first; without storage a toast is shown
		// and the popup stays open.
		boolean bOk = false;
		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) 
		{
			bOk = true;
		}
		if (bOk) {
			CameraFilePath=glSysProperty.OADIR+tmpName+".jpg";
			new File(glSysProperty.OADIR).mkdirs();
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			i.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(CameraFilePath)));
			startActivityForResult(i, RESULT_CHOOSER_CRE);

		} else {
			CameraFilePath="";
			Toast.makeText(getApplicationContext(), "请插入SD卡再拍照",Toast.LENGTH_SHORT).show();
		}
  }
	 
	  public void chooserPic()
	    {
		  // 如果小于4.0(14)，则需要兼容
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				Intent wrapperIntent = Intent.createChooser(intent, null);
				startActivityForResult(wrapperIntent, RESULT_CHOOSER_PIC);
			} else {
				// From API 14 ACTION_PICK on the external image store is used, below it
				// ACTION_GET_CONTENT with an image type; both replies arrive under request code 6.
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, "选择图片"),
						RESULT_CHOOSER_PIC);
			}
	    }
	  
	  
	  @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	    {  
			super.onActivityResult(requestCode, resultCode, data);
	    	if(requestCode==RESULT_CHOOSER_PIC)
	    	{
	    		   if (resultCode == Activity.RESULT_OK && data != null) {
	    	            Uri uri = data.getData();
	    	            if (uri != null) {
	    	                // Resolves a content uri to a file path through the DATA column; if
	    	                // the resolver gives no cursor, the uri's own string is returned
	    	                // instead.
	    	                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
	    	                String imageFilePath = uri.toString();
	    	                if (cursor != null) 
	    	                {
	    	                    cursor.moveToFirst();
	    	                    imageFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
	    	                    cursor.close();
	    	                }
	    	                 // The extras go onto the intent that started this popup, so the
	    	                 // caller gets back its own extras plus path and flag.
	    	                 setResult(RESULT_OK,getIntent().putExtra("path", imageFilePath).putExtra("flag", false));
	    	                 finish();
	    	            }
	    	    }
	    		
	    	}
	    	else if(requestCode==RESULT_ATTACHMENT_FILE)
	    	{
	    	if (resultCode == Activity.RESULT_OK && data != null) 
	    		{
	    		 // FileBrowser returns the chosen path in the FILE_PATH extra.
	    		 String filepath = data.getExtras().getString("FILE_PATH");
	    		 Logs.e("文件选择路径"+filepath);
	    		 setResult(RESULT_OK,getIntent().putExtra("path", filepath).putExtra("flag", false));
	    		 finish();
	    		}
	    	}
	    	//拍照并返回
	    	else if(requestCode==RESULT_CHOOSER_CRE)
	    	{ 
	    		 switch(resultCode)
	    		 {
	    		   case RESULT_OK:
	    			   try {
	    				   // Reads the shot from the path saved in openCamera and writes the
	    				   // compressed bytes to a new file named by System.currentTimeMillis()
	    				   // plus PICEXT.
	    				   Bitmap bitmap = PictureUtils.getSmallBitmap(CameraFilePath);
	                       String picFilePath=glSysProperty.OADIR+String.valueOf(System.currentTimeMillis())+glSysProperty.PICEXT;
	                       FileOutputStream imagefos = new FileOutputStream(picFilePath);  
			               ByteArrayOutputStream bos = PictureUtils.compress(bitmap);  
			               imagefos.write(bos.toByteArray());  
			               imagefos.flush();   
			               imagefos.close();  
			               //拍照成功后删除临时图片
			               new File(glSysProperty.OADIR+tmpName+".jpg").delete();
		              	   setResult(RESULT_OK,getIntent().putExtra("path", picFilePath).putExtra("flag", false));
		        		   finish();
			                 
					} catch (Exception e) 
					{
						// Any failure reading, compressing or writing the photo ends the popup
						// with no result, and the temporary file stays in place.
						e.printStackTrace();
						//照片处理失败: 提示并返回(无结果)
						Toast.makeText(getApplicationContext(), "照片保存失败",Toast.LENGTH_SHORT).show();
						finish();
					}
	    			  
	    		     break;
	    		   default:
	    		 	 // Cancelled or failed capture: close without a result.
	    		 	 finish();
				
	    		   }
	    		}
	    }

}
