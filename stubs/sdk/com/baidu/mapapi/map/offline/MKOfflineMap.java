/*
 * Stand-in for the map SDK's offline-map manager (the real one downloads map data from the map
 * service; nothing is downloaded here). It knows a small built-in city table and keeps each city's
 * state in memory: start marks a city downloading and, posted on the main looper, finishes it
 * (ratio 100) unless it was paused or removed meanwhile; the listener hears of each change.
 */
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0;

	private static final Object[][] CITIES = { { 131, "北京" }, { 289, "上海" }, { 257, "广州" },
			{ 340, "深圳" }, { 316, "徐州" } };

	private final Map<Integer, MKOLUpdateElement> states = new HashMap<Integer, MKOLUpdateElement>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKOfflineMapListener listener;

	public boolean init(MKOfflineMapListener listener) {
		this.listener = listener;
		return true;
	}

	public ArrayList<MKOLSearchRecord> searchCity(String name) {
		ArrayList<MKOLSearchRecord> found = new ArrayList<MKOLSearchRecord>();
		for (Object[] c : CITIES) {
			if (name != null && name.length() > 0 && ((String) c[1]).startsWith(name)) {
				MKOLSearchRecord r = new MKOLSearchRecord();
				r.cityID = (Integer) c[0];
				r.cityName = (String) c[1];
				found.add(r);
			}
		}
		return found.isEmpty() ? null : found;
	}

	public boolean start(final int cityID) {
		String name = null;
		for (Object[] c : CITIES)
			if ((Integer) c[0] == cityID)
				name = (String) c[1];
		if (name == null)
			return false;
		MKOLUpdateElement e = states.get(cityID);
		if (e == null) {
			e = new MKOLUpdateElement();
			e.cityID = cityID;
			e.cityName = name;
			states.put(cityID, e);
		}
		if (e.status == MKOLUpdateElement.FINISHED)
			return true;
		e.status = MKOLUpdateElement.DOWNLOADING;
		notifyState(cityID);
		handler.post(new Runnable() {
			public void run() {
				MKOLUpdateElement d = states.get(cityID);
				if (d != null && d.status == MKOLUpdateElement.DOWNLOADING) {
					d.ratio = 100;
					d.status = MKOLUpdateElement.FINISHED;
					notifyState(cityID);
				}
			}
		});
		return true;
	}

	public boolean pause(int cityID) {
		MKOLUpdateElement e = states.get(cityID);
		if (e == null || e.status != MKOLUpdateElement.DOWNLOADING)
			return false;
		e.status = MKOLUpdateElement.SUSPENDED;
		notifyState(cityID);
		return true;
	}

	public boolean remove(int cityID) {
		if (states.remove(cityID) == null)
			return false;
		notifyState(cityID);
		return true;
	}

	public MKOLUpdateElement getUpdateInfo(int cityID) {
		return states.get(cityID);
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}

	private void notifyState(int cityID) {
		if (listener != null)
			listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
	}
}
