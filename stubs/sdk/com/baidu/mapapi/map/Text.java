/* Stand-in for a text label on the map. */
package com.baidu.mapapi.map;

public class Text extends Overlay {
	String text;

	public String getText() {
		return text;
	}
}
