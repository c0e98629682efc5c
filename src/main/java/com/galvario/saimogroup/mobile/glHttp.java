package com.galvario.saimogroup.mobile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @ClassName glHttp
 * @Description HTTP请求: GET 与 multipart/form-data POST
 */
public class glHttp {
	// 正在上传的连接, doStopPost 断开它
	private static volatile HttpURLConnection postConn = null;

	// GET请求, 参数按原样拼接(调用者自行编码)
	public static String doGet(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		if (params != null) {
			char sep = url.indexOf('?') < 0 ? '?' : '&';
			for (Map.Entry<String, String> e : params.entrySet()) {
				sb.append(sep).append(e.getKey()).append('=').append(e.getValue());
				sep = '&';
			}
		}
		try {
			return read((HttpURLConnection) new URL(sb.toString()).openConnection(), "HTTPERR");
		} catch (IOException e) {
			return "HTTPEXC";
		}
	}

	// multipart POST, 文本参数与文件; fileTypeName 为发送的文件名, 空则用文件本名
	public static String doPost(String url, Map<String, String> params, Map<String, File> files, String fileTypeName) {
		String bnd = "----glHttp" + System.nanoTime();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			postConn = conn;
			conn.setDoOutput(true);
			conn.setChunkedStreamingMode(8192);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + bnd);
			OutputStream out = conn.getOutputStream();
			if (params != null)
				for (Map.Entry<String, String> e : params.entrySet())
					out.write(("--" + bnd + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
			if (files != null)
				for (Map.Entry<String, File> e : files.entrySet()) {
					String name = fileTypeName != null && fileTypeName.length() > 0 ? fileTypeName : e.getValue().getName();
					out.write(("--" + bnd + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
							+ name + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					Files.copy(e.getValue().toPath(), out);
					out.write("\r\n".getBytes("UTF-8"));
				}
			out.write(("--" + bnd + "--\r\n").getBytes("UTF-8"));
			out.close();
			return read(conn, "RESPONSEERR");
		} catch (IOException e) {
			return "HTTPEXC";
		} finally {
			postConn = null;
		}
	}

	// 中止正在进行的上传
	public static void doStopPost() {
		HttpURLConnection conn = postConn;
		if (conn != null)
			conn.disconnect();
	}

	// 上传缓存文件: taskid, filename 与其它参数一起提交
	public static String doPostToUpload(String url, String taskid, Map<String, File> files, Map<String, String> params, String filename) {
		Map<String, String> all = new LinkedHashMap<String, String>();
		if (params != null)
			all.putAll(params);
		all.put("taskid", taskid);
		all.put("filename", filename);
		return doPost(url, all, files, filename);
	}

	// 读取应答: 非200返回 errCode, 关闭失败返回 HTTPCLOSEERR
	private static String read(HttpURLConnection conn, String errCode) {
		String result;
		InputStream in = null;
		try {
			if (conn.getResponseCode() != 200) {
				conn.disconnect();
				return errCode;
			}
			in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;)
				buf.write(b, 0, n);
			result = buf.toString("UTF-8");
		} catch (IOException e) {
			result = "HTTPEXC";
		}
		if (in != null)
			try {
				in.close();
			} catch (IOException e) {
				result = "HTTPCLOSEERR";
			}
		return result;
	}
}
