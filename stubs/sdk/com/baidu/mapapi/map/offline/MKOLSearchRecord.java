/* Stand-in for a city found by MKOfflineMap.searchCity. */
package com.baidu.mapapi.map.offline;

public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
}
