/* Stand-in for something drawn on the map. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Overlay {
	LatLng position;

	public LatLng getPosition() {
		return position;
	}
}
