package com.galvario.saimogroup.mobile;

import java.io.File;
import java.util.Map;

// SKELETON: replaced by the real helper.
public class glHttp {
	public static String doGet(String url, Map<String, String> params) { return "HTTPEXC"; }
	public static String doPost(String url, Map<String, String> params, Map<String, File> files, String fileTypeName) { return "HTTPEXC"; }
	public static void doStopPost() { }
	public static String doPostToUpload(String url, String taskid, Map<String, File> files, Map<String, String> params, String filename) { return "HTTPEXC"; }
}
