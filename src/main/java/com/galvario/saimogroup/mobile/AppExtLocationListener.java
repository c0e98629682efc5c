package com.galvario.saimogroup.mobile;

/**
 * Called from AppExtLocation's callback with each converted location result.
 */
public interface AppExtLocationListener {
	void onReceiveInfo(AppExtLocationInfo info);
}
