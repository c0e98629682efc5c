/*
 * Wraps glHttp posting: doUpload runs the post on the calling thread and passes the response to
 * the listener, while doStop stops the post and reports "STOP".
 */
package com.galvario.saimogroup.mobile;

import java.io.File;
import java.util.Map;

public class glUpload{
	/**
	 * A listener must be set before doUpload or doStop, since both call it directly.
	 */
	private UploadListener callBack=null;
	
	public void setUploadListener(UploadListener callBack){
		this.callBack=callBack;
	}
	
	//上传文件------------------------------------------------------------------------------------------------
	public void doUpload(String URLs,Map<String,String> params,Map<String, File> files,String FileTypeName){
		String response=glHttp.doPost(URLs, params, files,FileTypeName);
		this.callBack.onComplete(response);
	}
	//停止上传------------------------------------------------------------------------------------------------
	public void doStop(){
		glHttp.doStopPost();
		this.callBack.onComplete("STOP");
	}

}
