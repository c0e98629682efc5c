/*
 * Shows people's positions on a Baidu map. Once the map has loaded, a BMapHttpRequest to a URL
 * ending in getOptions() returns JSON, and its "center" and "data" fields become Points. DrawMore
 * converts each point from GPS coordinates, and showMarker draws it as a marker with a title
 * label. A Handler shows a blocking progress dialog on message 3 before each fetch and dismisses
 * it on message 5, either after drawing or when the error dialog's close button is pressed. The
 * marker-click and map-click listeners use livePoints to switch marker icons and to open or close
 * the bottom popup.
 */
package com.galvario.saimogroup.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BMapViewMember extends Activity {

	/**
	 * Holds the "param" extra from the launching intent; it is appended to the request URL.
	 */
	private String options = null; 
	private MapView mapView = null;
	private BaiduMap mBaiduMap = null;
	private SDKReceiver mReceiver = null;
	private PopupWindow mPopupWindow;
	List<Points> points = new ArrayList<Points>();
	/**
	 * Holds the subset of points with nonzero coordinates after GPS conversion; only these entries
	 * get markers and are scanned on map clicks.
	 */
	List<Points> livePoints = new ArrayList<Points>();
	BitmapDescriptor bit = null;
	private Dialog dialog = null;
	private String info = null;
	Thread thread;
	float width;
	float height;
	/**
	 * Holds the last coordinate converted in DrawMore; showMarker centers the map on it.
	 */
	private LatLng desLatLng;
	private ProgressDialog progressDialog=null;
	Text textA;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 3 creates progressDialog and message 5 dereferences it, so a 5 must follow a
			// 3.
			switch (msg.what) {
			case 3:
				// Both cancel flags are off, so the dialog can only close through message 5.
				progressDialog = ProgressDialog.show(BMapViewMember.this,
						"", "正在显示人员位置", true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				break;
			case 5:
				progressDialog.dismiss();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
		// The SDK is initialized before setContentView inflates the MapView from the layout.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.bmapview);
		mapView = (MapView) findViewById(R.id.bmapView);
		// getExtras() returns null when the intent carries no extras, so the launching intent must
		// supply "param".
		options = this.getIntent().getExtras().getString("param");
		mBaiduMap = mapView.getMap();
		// This fixed center at zoom 11 is shown until fetched data moves the view.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(
				34.275605, 117.250940), 11f);
		mBaiduMap.setMapStatus(u);
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		
		// These are the SDK's broadcast actions; the receiver is registered here and unregistered
		// in onDestroy.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver,iFilter);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		
		// The progress dialog appears now, but the fetch starts only in onMapLoaded, so markers
		// are never drawn before the map exists.
		handler.sendEmptyMessage(3);
		
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {//加载百度地图成功回调
			public void onMapLoaded() {
				updateRequest();//开启更新
			}

		});
			
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener(){
        	//点击图标事件 图标改变 图标InfoWindow
			public boolean onMarkerClick(Marker marker) {
				//设置图标点击后图像
				bit = BitmapDescriptorFactory
						.fromResource(R.drawable.popb);
				// The selected icon stays until a map click resets every marker flagged ischange.
				marker.setIcon(bit);
				//关闭InfoWindow
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				//获取额外信息
				Bundle b = marker.getExtraInfo();
				String title = b.getString("vTitle");
				String info = b.getString("vInfo");
				popupInfo(title, info);

				// 标记图 记录状态点击后
				if (!marker.getExtraInfo().getBoolean("ischange")) {
					// Keeps vTitle and vInfo, so a second tap shows the popup again.
					Bundle bundle = marker.getExtraInfo();
					bundle.putBoolean("ischange", true);
					marker.setExtraInfo(bundle);
				}

				// Returning true marks the tap as consumed.
				return true;
			}
        });
		
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener(){
        	//添加图层点击事件 处理图层变化
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				
				return false;
			}
			@Override
			public void onMapClick(LatLng arg0) {
				//点击地图空白处 关闭InfoWindow
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				//设置图层还原 判断状态后
				for(int i=0; i<livePoints.size(); i++) {
					bit = BitmapDescriptorFactory.fromResource(R.drawable.pop);
					if (livePoints.get(i).getMarker()!=null && livePoints.get(i).getMarker().getExtraInfo().getBoolean("ischange") == true) {
						livePoints.get(i).getMarker().setIcon(bit);
						Bundle bundle = new Bundle();
						bundle.putBoolean("ischange", false);
						bundle.putString("vTitle", livePoints.get(i).getTitle());
						bundle.putString("vInfo", livePoints.get(i).getInfo());
						livePoints.get(i).getMarker().setExtraInfo(bundle);
					}
				}
			}
        	
        });
	}
	
	public String getOptions() {
		return options;
	}
	
	public void show(String _info) {
		info = _info;
		// Posting to the handler builds the dialog on the main thread, because the handler is
		// created there as the activity is constructed.
		handler.post(new Runnable() {
			public void run() {
				dialog = new Dialog(BMapViewMember.this,
						R.style.FullHeightDialog);
				View view = LayoutInflater.from(BMapViewMember.this).inflate(
						R.layout.bmap_dialog, null);
				dialog.setContentView(view);

				TextView text = (TextView) dialog.findViewById(R.id.dtext);
				Button btnClose = (Button) dialog.findViewById(R.id.butClose);
				btnClose.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Closing dismisses the dialog, sends 5 to close the progress dialog, and
						// then finishes the activity, so every message shown here ends the screen.
						dialog.dismiss();
						handler.sendEmptyMessage(5);
						BMapViewMember.this.finish();
					}
				});
				text.setText(info);

				Window dialogWindow = dialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				// The width is a fixed 400 pixels, whatever the screen size.
				lp.width = 400;// 宽高可设置具体大小
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				lp.alpha = 0.9f;
				dialog.show();
			}
		});
	}
	
	public void updateRequest() {
		BMapHttpRequest l = new BMapHttpRequest(new BMapHttpRequestListener() {
			public void onChange(String str, int flag) {// 回调自定义结束函数
				try {
					// A null response or the "EMPTY" text leads to the no-position message.
					if (str != null && !str.equals("EMPTY")) {
						JSONObject jb = new JSONObject(str);	
						jb.getJSONObject("center").getDouble("lat");
						jb.getJSONObject("center").getDouble("lng");
						// The level defaults to 0 when center has none; every point takes this
						// same level as its zoom.
						int level = 0;
						if(jb.getJSONObject("center").has("level")) {
							level = jb.getJSONObject("center").getInt("level");
						}
						if(jb.has("data")) {
							JSONArray ja = jb.getJSONArray("data");
							// A refresh replaces the earlier points instead of converting them again.
							points.clear();
							livePoints.clear();
							for (int i = 0; i < ja.length(); i++) {
								Points point = new Points();
								double lat = ja.getJSONObject(i).getDouble("lat");
								double lng = ja.getJSONObject(i).getDouble("lng");
								String title = ja.getJSONObject(i).getString("title");
								// "<br>" tags become newlines so the TextView shows separate
								// lines.
								String info = ja.getJSONObject(i).getString("info").replaceAll("<br>", "\n");
								point.setLevel(level);
								point.setLat(lat);
								point.setLng(lng);
								point.setTitle(title);
								point.setInfo(info);
								points.add(point);
							}
							
							DrawMore();
						} else {
							show("很抱歉,暂不确定人员所在位置!");
						}
					} else {
						show("很抱歉,暂不确定人员所在位置!");
					}	
				} catch (JSONException e0) {
					show("服务响应定位数据异常,请联系服务商!");
				} catch (Exception e1) {
					show(e1.toString());
				}
			}
		}, "http://oa-server.example:8081/" + getOptions());// 设置发送的地址字符串
		l.start();
	}
	
	/**
	 * A lat or lng of exactly 0 marks a point as unknown and skips it. If that is the only point,
	 * the no-position message is shown instead of markers; its close button dismisses the progress.
	 */
	public void DrawMore() {													
		if (points != null && !points.equals("")) {
			for (int i = 0; i < points.size(); i++) {
				// For example, one point at lat 0 shows the message and returns without calling
				// showMarker. Three points where the second has lng 0 skip that point and leave
				// two entries in livePoints.
				if(points.size()==1 && (points.get(i).getLat() == 0 || points.get(i).getLng() == 0)) {
					show("很抱歉,暂不确定人员所在位置!");
					return;
				} else if (points.get(i).getLat() == 0
						|| points.get(i).getLng() == 0) {
					continue;
				}

				LatLng pt = new LatLng(points.get(i).getLat(), points.get(i).getLng());
				// The GPS coordinate is converted to the map's coordinate system and written back
				// into the same Points object, so points holds converted values afterwards.
				CoordinateConverter converter = new CoordinateConverter();
				converter.from(CoordinateConverter.CoordType.GPS);
				converter.coord(pt);
				desLatLng = converter.convert();
				points.get(i).setLat(desLatLng.latitude);
				points.get(i).setLng(desLatLng.longitude);
				livePoints.add(points.get(i));
			}
			showMarker();
		}
	}

	/**
	 * Clears all overlays, then adds a marker and a title label for each entry in livePoints that has
	 * no marker yet.
	 */
	public void showMarker() {
		try {

			mBaiduMap.clear();
			for (int i = 0; i < livePoints.size(); i++) {
				Bundle mBundle = new Bundle();
				mBundle.putString("vTitle", livePoints.get(i).getTitle());
				mBundle.putString("vInfo", livePoints.get(i).getInfo());
				mBundle.putBoolean("ischange", false);
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.pop);
				LatLng point = new LatLng(livePoints.get(i).getLat(), livePoints.get(i)
						.getLng());
				// Map status is set once per entry and the last call wins, so the view ends on
				// desLatLng at the shared level.
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
						desLatLng, livePoints.get(i).getLevel());
				mBaiduMap.setMapStatus(u);
				// The marker and label are stored on the point, where the click listeners look
				// them up.
				if (livePoints.get(i).getMarker() == null) {
					OverlayOptions option = new MarkerOptions().position(point)
							.icon(bitmap).extraInfo(mBundle);
					livePoints.get(i).setMarker(
							(Marker) mBaiduMap.addOverlay(option));
					OverlayOptions oloption = new TextOptions()
							.fontSize((int) getResources().getDimension(
									R.dimen.Text_size))
							.bgColor(getResources().getColor(R.color.mtext))
							.fontColor(Color.BLACK)
							.text(" " + livePoints.get(i).getTitle() + " ")
							.position(point);
					livePoints.get(i).setText(
							(Text) mBaiduMap.addOverlay(oloption));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			// This runs in finally, so the progress dialog closes even when drawing throws.
			handler.sendEmptyMessage(5);
		}
	}
	
	protected void popupInfo(String title, String info) {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(
				R.layout.activity_hisinfowindow, null);
		popupView.setFocusable(true);
		popupView.setFocusableInTouchMode(true);
		ViewHolder holder;
		// ViewHolder keeps the two TextViews as the view's tag, so later reads reuse them.
		if (popupView.getTag() == null) {

			holder = new ViewHolder();
			holder.title = (TextView) popupView.findViewById(R.id.carNum);
			holder.info = (TextView) popupView.findViewById(R.id.date);
			popupView.setTag(holder);
		} else {
			holder = (ViewHolder) popupView.getTag();
		}
		holder.title.setText(title);
		holder.info.setText(info);

		// The popup is full width and as tall as its content. It is created focusable, shown at
		// the bottom of the decor view, and then made non-focusable; update() applies that change
		// to the window already showing.
		mPopupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT, // 宽度
				ViewGroup.LayoutParams.WRAP_CONTENT, true); // 高度

		View parent = this.getWindow().getDecorView();
		mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		mPopupWindow.setFocusable(false);
		mPopupWindow.update();

	}
	
	class ViewHolder {
		TextView title;

		TextView info;
	}
	
	public class SDKReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			// Each registered SDK error action maps to a short toast.
			if (s.equals("permission check error")) {
				Toast.makeText(BMapViewMember.this, "使用的授权KEY错误！",
						Toast.LENGTH_SHORT).show();
			} else if (s.equals("network error")) {
				Toast.makeText(BMapViewMember.this, "您的网络出错啦！",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The map view follows the activity lifecycle through these forwarded calls.
		mapView.onDestroy();
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Items are ordered by their third argument, so they show as refresh, offline-map
		// download, then back.
		menu.add(0, 0, 0, "更 新");
		menu.add(3, 3, 3, "返 回");
		menu.add(1, 1, 1, "下载离线地图");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 0:
			// Refresh shows the progress dialog again; showMarker or the error dialog dismisses
			// it.
			handler.sendEmptyMessage(3);
			updateRequest();
			break;
		case 3:
			this.finish();
			break;
		case 1:
			startActivity(new Intent(BMapViewMember.this, BMapOffline.class));
			break;
		// Unknown item ids return false.
		default:
			result = false;
		}

		return result;

	}
}
