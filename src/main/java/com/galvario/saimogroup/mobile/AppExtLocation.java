/*
 * Gets one location fix. The constructor configures a location client and registers a callback,
 * and start() begins positioning and requests a fix. The callback turns the result into an
 * AppExtLocationInfo and hands it to the listener. If the client is running, the callback then
 * stops and discards it, after which start() does nothing.
 */
package com.galvario.saimogroup.mobile;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class AppExtLocation {
	private LocationClient mLocationClient = null;
	private AppExtLocationListener listener = null;

	public AppExtLocation(Context context, AppExtLocationListener _listener) {
		listener = _listener;
		mLocationClient = new LocationClient(context);
		// 设置定位条件
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
		option.setOpenGps(true); // 是否打开GPS
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
		option.setScanSpan(5000); // 设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true); // 返回的定位结果包含手机机头的方向
		option.setProdName("GL2012X"); // 设置产品线名称

		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				AppExtLocationInfo location_info = new AppExtLocationInfo();
				// A null result is reported as error code -1, with no coordinates set.
				if (null == location) {
					location_info.setErrCode(-1);
				} else {
					location_info.setErrCode(location.getLocType());
					location_info.setLat(location.getLatitude());
					location_info.setLng(location.getLongitude());
					if (location.hasRadius()) {
						location_info.setRadius(location.getRadius());
					} else {
						// -1 marks a fix that carried no accuracy radius.
						location_info.setRadius(-1.0f);
					}
					// Address text is copied only for network-based fixes, and other kinds leave
					// it unset.
					if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
						location_info.setAddr(location.getAddrStr());
					}
				}
				listener.onReceiveInfo(location_info);

				if (null != mLocationClient && mLocationClient.isStarted()) {
					mLocationClient.stop();
					mLocationClient = null;
				}
			}
		});
	}

	public void start() {
		if (null != mLocationClient) {
			mLocationClient.start();
			mLocationClient.requestLocation();
		}
	}
}
