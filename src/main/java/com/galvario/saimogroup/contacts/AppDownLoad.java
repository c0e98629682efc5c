/*
 * Copies an HTTP GET response body into a file under glSysProperty.OADIR, reporting to an
 * AppDownLoadListener as it goes. The constructor and the worker thread share the request and a
 * volatile cancel flag. stopRequest aborts the request and sets the flag, and the copy loop checks
 * the flag after each chunk it writes.
 */
package com.galvario.saimogroup.contacts;

import android.os.Environment;

import com.galvario.saimogroup.mobile.glSysProperty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The constructor starts the download on a thread of its own and returns at once, so the caller
 * can cancel it with stopRequest.
 */
public class AppDownLoad {
	
	private HttpGet Request = null;
	/**
	 * volatile makes the write in stopRequest, done on the caller's thread, visible to the
	 * download loop without locking.
	 */
	private volatile boolean isCancel = false;

	public AppDownLoad(String strUrl,final String strFileName,final AppDownLoadListener listener) 
	{
		Request = new HttpGet(strUrl);
		// The thread uses this final copy, so stopRequest setting the field to null cannot hand
		// the running thread a null request.
		final HttpGet request = Request;
		new Thread() {
			public void run() {
				HttpEntity entity;
				HttpResponse response;
				String fileName = strFileName; 
				HttpClient client = new DefaultHttpClient();
				FileOutputStream fileOutputStream = null;
		        try 
		        {
		        	response = client.execute(request);
		            entity = response.getEntity();
		        	InputStream is = entity.getContent();
		            if (is != null) 
		            {
		            	// The directory is created only when external storage is mounted;
		            	// otherwise opening the output file may throw, and the exception goes to
		            	// onError.
		            	File oaDir = new File(glSysProperty.OADIR);
		            	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		            	{
		            		if(!oaDir.exists())
		            			oaDir.mkdirs();
		            	}
	
		            	File file = new File(glSysProperty.OADIR, fileName);           	
		                fileOutputStream = new FileOutputStream(file);
		                byte[] buf = new byte[1024];
		                int ch = -1;
		                int count = 0;
		                // Progress is measured against this fixed size, not the response length:
		                // after 1,500,000 bytes pVal is 50, and after 4,500,000 bytes it is 150.
		                int fileSize = 3000000;
		                int pVal = 0;
		                do {
		                    ch = is.read(buf);
		                    if (ch == -1) {
		                            break;
		                    }
		                    fileOutputStream.write(buf, 0, ch);
		                    count += ch;
		                    // The long cast keeps count * 100 from overflowing int, which would
		                    // otherwise happen past 21,474,836 bytes.
		                    pVal = (int)((long)count * 100 / fileSize);
		                    listener.onProgress(pVal);
		                    if(isCancel == true) //取消下载
		                        break;
		                } while (true);

		            }
		            if (fileOutputStream != null) {
		                    fileOutputStream.flush();
		                    fileOutputStream.close();
		            }	        	          
		            // A cancelled download never gets onComplete; it gets onError only if the
		            // abort makes execute or read throw. When the response has no content stream,
		            // no file is written, yet onComplete still fires.
		            if(isCancel == false) 
		            	listener.onComplete();
		        }catch (Exception e) {
		        	listener.onError(e.toString());
		        }finally {
		        	// On an error or a cancel too, the file and the connection are closed.
		        	try { if (fileOutputStream != null) fileOutputStream.close(); } catch (IOException e) {}
		        	client.getConnectionManager().shutdown();
		        }
			}
		}.start();
	}
	/**
	 * A second call skips the abort because the field is already null. Setting the flag still
	 * makes the loop stop at its next chunk.
	 */
	public void stopRequest()
	{
		if(Request != null)
			this.Request.abort();
		this.Request = null;
		isCancel = true;
	}
}
