/*
 * Stand-in for the map SDK's map (the renderer and its map service are not rebuilt). It keeps its
 * overlays, calls OnMapLoadedCallback once its MapView is on screen, and passes taps on
 * to the listeners.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private boolean loaded;
	private OnMapLoadedCallback loadedCallback;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;

	public void setMapStatus(MapStatusUpdate update) {
	}

	public void setMapType(int type) {
	}

	public void clear() {
		overlays.clear();
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create();
		overlays.add(overlay);
		return overlay;
	}

	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		loadedCallback = callback;
		if (loaded && callback != null)
			callback.onMapLoaded();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	/** The map is on screen: run the loaded callback once. */
	void onLoaded() {
		if (loaded)
			return;
		loaded = true;
		if (loadedCallback != null)
			loadedCallback.onMapLoaded();
	}

	/** A tap on a marker, as the real map reports it. */
	public boolean tapMarker(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	/** A tap on the map away from any marker. */
	public void tapMap(LatLng latLng) {
		if (mapClickListener != null)
			mapClickListener.onMapClick(latLng);
	}
}
