/*
 * Time picker dialog with two constructors. The themed one passes its arguments straight through.
 * The other sets the title "选择时间" and a "确定" button whose listener is the dialog itself.
 */
package com.galvario.saimogroup.mobile;

import android.app.TimePickerDialog;
import android.content.Context;

public class MyTimePickerDialog extends TimePickerDialog{
	public MyTimePickerDialog(Context context, int theme,
			OnTimeSetListener callBack, int hour, int minute,
			boolean is24HourView) {
		super(context, theme, callBack, hour, minute, is24HourView);
	}
	
	public MyTimePickerDialog(Context context,
			OnTimeSetListener callBack, int hour, int minute,
			boolean is24HourView) {
		super(context, callBack, hour, minute,is24HourView);
		this.setTitle("选择时间");
		this.setButton("确定", this);
	}
}
