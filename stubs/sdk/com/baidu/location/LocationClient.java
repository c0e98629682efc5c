/*
 * Stand-in for the location SDK's client (a device service, not rebuilt here). A request hands the
 * listeners one BDLocation made from the device's last known fix in Android's LocationManager, GPS
 * first, then network; or null when there is none. No address is looked up: a fix's address is the
 * string "addr" of its extras, if any.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public int requestLocation() {
		if (!started)
			return 1;
		BDLocation result = null;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		int type = BDLocation.TypeGpsLocation;
		try {
			fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (fix == null) {
				fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				type = BDLocation.TypeNetWorkLocation;
			}
		} catch (SecurityException e) {
		}
		if (fix != null)
			result = new BDLocation(type, fix.getLatitude(), fix.getLongitude(), fix.hasAccuracy(), fix.getAccuracy(),
					fix.getExtras() == null ? null : fix.getExtras().getString("addr"));
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
			l.onReceiveLocation(result);
		return 0;
	}
}
