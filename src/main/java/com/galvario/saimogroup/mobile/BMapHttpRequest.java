/*
 * Runs one HTTP GET on a new thread and, on that same thread, passes the response text and code 2
 * to the listener.
 */
package com.galvario.saimogroup.mobile;

public class BMapHttpRequest {
	private String url = null;
	private BMapHttpRequestListener callback;

	public BMapHttpRequest(BMapHttpRequestListener _callback, String _url) {
		callback = _callback;
		url = _url;
	}

	public void start() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				String reference = glHttp.doGet(url, null);
				callback.onChange(reference, 2);
			}
		});
		thread.start();
	}

	public void stop() {

	}
}
