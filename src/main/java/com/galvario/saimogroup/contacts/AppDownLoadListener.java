package com.galvario.saimogroup.contacts;

/**
 * Callbacks from AppDownLoad, run on the download's own thread. Progress values can go past 100.
 */
public interface AppDownLoadListener {
	public abstract void onProgress(int iProgress);
	public abstract void onComplete();
	public abstract void onError(String err);	
}
