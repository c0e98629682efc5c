/* Stand-in for the map SDK's marker image: the drawable resource it was made from. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	public int getResourceId() {
		return resId;
	}
}
