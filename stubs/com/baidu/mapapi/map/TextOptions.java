// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.TextOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Keeps six options; the SDK's alignment, typeface and visibility options are absent.
 */
public class TextOptions extends OverlayOptions {

	private String text;
	private LatLng position;
	private int bgColor;
	private int fontColor;
	private int fontSize;
	private float rotate;

	public TextOptions text(String text) {
		this.text = text;
		return this;
	}

	public TextOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public TextOptions bgColor(int bgColor) {
		this.bgColor = bgColor;
		return this;
	}

	public TextOptions fontColor(int fontColor) {
		this.fontColor = fontColor;
		return this;
	}

	public TextOptions fontSize(int fontSize) {
		this.fontSize = fontSize;
		return this;
	}

	public TextOptions rotate(float rotate) {
		this.rotate = rotate;
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Text(text, position, bgColor, fontColor, fontSize, rotate);
	}
}
