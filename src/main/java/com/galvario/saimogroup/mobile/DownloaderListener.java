/*
 * Callback interface with a no-argument ready hook and a completion hook receiving one string.
 */
package com.galvario.saimogroup.mobile;

public interface DownloaderListener {
	public void onReady();
	public void onComplete(String xmlfile);
}
