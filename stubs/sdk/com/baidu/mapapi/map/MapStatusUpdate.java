/* Stand-in for a change of the map's centre and zoom; the stand-in map draws nothing, so keeps none. */
package com.baidu.mapapi.map;

public class MapStatusUpdate {
}
