/* Stand-in for a marker on the map: its position, image and extra data. */
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Marker extends Overlay {
	BitmapDescriptor icon;
	private Bundle extraInfo;

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}
}
