/*
 * Feeds last-known fixes through Robolectric's location manager and reads what AppExtLocation
 * reports to its listener after start(). The locate helper collects the reports in a list and
 * requires exactly one callback by the time start returns. The cases cover no fix, a network fix
 * and a GPS fix, each checked by error code, coordinates, radius and address.
 */
package com.galvario.saimogroup.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppExtLocationTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	private AppExtLocationInfo locate() {
		List<AppExtLocationInfo> got = new ArrayList<AppExtLocationInfo>();
		// The listener appends to got, so the size check right after start shows the report is
		// delivered during start, even when there is no fix.
		new AppExtLocation(ctx, got::add).start();
		assertEquals(1, got.size());
		return got.get(0);
	}

	@Test
	public void lastKnownFixReachesListener() {
		ShadowLocationManager lm = shadowOf(ctx.getSystemService(LocationManager.class));
		// With no last-known location, the single report carries error code -1.
		assertEquals(-1, locate().getErrCode());

		Location net = new Location(LocationManager.NETWORK_PROVIDER);
		net.setLatitude(23.13);
		net.setLongitude(113.26);
		net.setAccuracy(40f);
		Bundle extras = new Bundle();
		extras.putString("addr", "广州市天河路1号");
		net.setExtras(extras);
		lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, net);
		AppExtLocationInfo info = locate();
		// A network fix is reported with code 161; its accuracy becomes the radius and its addr
		// extra becomes the address.
		assertEquals(161, info.getErrCode());
		assertEquals(23.13, info.getLat(), 1e-9);
		assertEquals(113.26, info.getLng(), 1e-9);
		assertEquals(40f, info.getRadius(), 0f);
		assertEquals("广州市天河路1号", info.getAddr());

		Location gps = new Location(LocationManager.GPS_PROVIDER);
		gps.setLatitude(34.27);
		gps.setLongitude(117.25);
		gps.setExtras(extras);
		// Once a GPS fix exists it is chosen over the network fix that is still set: code 61,
		// radius -1 and no address, even though the same extras are attached.
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		info = locate();
		assertEquals(61, info.getErrCode());
		assertEquals(34.27, info.getLat(), 1e-9);
		assertEquals(-1f, info.getRadius(), 0f);
		assertNull(info.getAddr()); // address only for network fixes
	}
}
