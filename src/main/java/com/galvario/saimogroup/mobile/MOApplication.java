/*
 * Application object holding one WindowManager.LayoutParams created with it; getMywmParams returns
 * that same instance to every caller.
 */
package com.galvario.saimogroup.mobile;

import android.app.Application;
import android.view.WindowManager;

public class MOApplication extends Application{
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(); 
	public WindowManager.LayoutParams getMywmParams(){
		return wmParams;
	}
}
