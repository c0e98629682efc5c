/* Stand-in for the description of a text label; only its text and position are kept. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class TextOptions extends OverlayOptions {
	private String text;
	private LatLng position;

	public TextOptions fontSize(int size) {
		return this;
	}

	public TextOptions bgColor(int color) {
		return this;
	}

	public TextOptions fontColor(int color) {
		return this;
	}

	public TextOptions text(String text) {
		this.text = text;
		return this;
	}

	public TextOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	@Override
	Overlay create() {
		Text t = new Text();
		t.text = text;
		t.position = position;
		return t;
	}
}
