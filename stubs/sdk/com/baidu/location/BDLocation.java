/* Stand-in for the location SDK's reading: type, position, accuracy radius and address. */
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final boolean hasRadius;
	private final float radius;
	private final String addrStr;

	/**
	 * Package-private in this stub; the SDK's class has a public no-argument constructor and
	 * setters.
	 */
	BDLocation(int locType, double latitude, double longitude, boolean hasRadius, float radius, String addrStr) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.hasRadius = hasRadius;
		this.radius = radius;
		this.addrStr = addrStr;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public boolean hasRadius() {
		return hasRadius;
	}

	public float getRadius() {
		return radius;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
