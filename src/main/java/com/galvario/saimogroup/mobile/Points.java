package com.galvario.saimogroup.mobile;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Text;

/**
 * One member position on BMapViewMember's map, with the marker and label drawn for it.
 */
public class Points {
	private double lat;
	private double lng;
	private String title;
	private String info;
	private int level;
	private Marker marker;
	private Text text;

	public double getLat() { return lat; }
	public void setLat(double lat) { this.lat = lat; }
	public double getLng() { return lng; }
	public void setLng(double lng) { this.lng = lng; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getInfo() { return info; }
	public void setInfo(String info) { this.info = info; }
	public int getLevel() { return level; }
	public void setLevel(int level) { this.level = level; }
	public Marker getMarker() { return marker; }
	public void setMarker(Marker marker) { this.marker = marker; }
	public Text getText() { return text; }
	public void setText(Text text) { this.text = text; }
}
