/*
 * Stand-in for the map SDK's initializer (the real map SDK, a renderer with its map service, is not
 * rebuilt here). Nothing needs setting up: the stand-in map draws nothing and keeps its overlays.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
