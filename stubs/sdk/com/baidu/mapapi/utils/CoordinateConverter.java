/*
 * Stand-in for the map SDK's coordinate converter. The real one shifts GPS coordinates into the
 * map's own datum; this stand-in keeps the coordinates as they are.
 */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
	public enum CoordType { GPS, COMMON }

	private LatLng source;

	public CoordinateConverter from(CoordType type) {
		return this;
	}

	public CoordinateConverter coord(LatLng latLng) {
		source = latLng;
		return this;
	}

	public LatLng convert() {
		return source == null ? null : new LatLng(source.latitude, source.longitude);
	}
}
