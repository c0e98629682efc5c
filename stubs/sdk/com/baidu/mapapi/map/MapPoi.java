/* Stand-in for a point of interest on the map; the stand-in map has none. */
package com.baidu.mapapi.map;

public class MapPoi {
}
