/* Stand-in for the map SDK's offline-map listener: type TYPE_DOWNLOAD_UPDATE, state the city id. */
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
	void onGetOfflineMapState(int type, int state);
}
