package com.galvario.saimogroup.mobile;

import java.util.ArrayList;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;

/**
 * 离线地图: 按城市名查找城市, 下载、暂停、删除该城市的离线地图, 并显示其状态.
 */
public class BMapOffline extends Activity implements MKOfflineMapListener {
	private MKOfflineMap mOffline = null;
	private EditText cityNameView;
	private TextView cidView;
	private TextView stateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.bmapoffline);
		mOffline = new MKOfflineMap();
		mOffline.init(this);
		cityNameView = (EditText) findViewById(R.id.city);
		cidView = (TextView) findViewById(R.id.cityid);
		stateView = (TextView) findViewById(R.id.text);

		View.OnClickListener l = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.search:
					ArrayList<MKOLSearchRecord> records = mOffline.searchCity(cityNameView.getText().toString());
					if (records == null || records.size() != 1) {
						cidView.setText("");
						stateView.setText("未找到该城市");
						return;
					}
					cidView.setText(String.valueOf(records.get(0).cityID));
					showState();
					break;
				case R.id.start:
					mOffline.start(cityId());
					break;
				case R.id.stop:
					mOffline.pause(cityId());
					break;
				case R.id.del:
					mOffline.remove(cityId());
					break;
				}
			}
		};
		findViewById(R.id.search).setOnClickListener(l);
		findViewById(R.id.start).setOnClickListener(l);
		findViewById(R.id.stop).setOnClickListener(l);
		findViewById(R.id.del).setOnClickListener(l);
	}

	private int cityId() {
		try {
			return Integer.parseInt(cidView.getText().toString());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	// 显示当前城市的离线地图状态
	private void showState() {
		MKOLUpdateElement e = mOffline.getUpdateInfo(cityId());
		if (e == null) {
			stateView.setText("未下载");
			return;
		}
		String s;
		switch (e.status) {
		case MKOLUpdateElement.DOWNLOADING:
			s = "正在下载";
			break;
		case MKOLUpdateElement.SUSPENDED:
			s = "已暂停";
			break;
		case MKOLUpdateElement.FINISHED:
			s = "下载完成";
			break;
		default:
			s = "等待下载";
		}
		stateView.setText(e.cityName + " " + s + " " + e.ratio + "%");
	}

	public void onGetOfflineMapState(int type, int state) {
		if (type == MKOfflineMap.TYPE_DOWNLOAD_UPDATE && state == cityId()) {
			showState();
		}
	}

	@Override
	protected void onDestroy() {
		mOffline.destroy();
		super.onDestroy();
	}
}
