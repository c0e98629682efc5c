package com.galvario.saimogroup.mobile;

/**
 * One location reading as AppExtLocation hands it on: error code, position, radius and address.
 */
public class AppExtLocationInfo {
	private int errCode;
	private double lat;
	private double lng;
	private float radius;
	private String addr;

	public int getErrCode() { return errCode; }
	public void setErrCode(int errCode) { this.errCode = errCode; }
	public double getLat() { return lat; }
	public void setLat(double lat) { this.lat = lat; }
	public double getLng() { return lng; }
	public void setLng(double lng) { this.lng = lng; }
	public float getRadius() { return radius; }
	public void setRadius(float radius) { this.radius = radius; }
	public String getAddr() { return addr; }
	public void setAddr(String addr) { this.addr = addr; }
}
