// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Text: a text label at a point.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Only holds values; nothing is drawn, unlike the SDK's on-screen label.
 */
public class Text extends Overlay {

	private final String text;
	private final LatLng position;
	private final int bgColor;
	private final int fontColor;
	private final int fontSize;
	private final float rotate;

	Text(String text, LatLng position, int bgColor, int fontColor, int fontSize, float rotate) {
		this.text = text;
		this.position = position;
		this.bgColor = bgColor;
		this.fontColor = fontColor;
		this.fontSize = fontSize;
		this.rotate = rotate;
	}

	public String getText() {
		return text;
	}

	public LatLng getPosition() {
		return position;
	}

	public int getBgColor() {
		return bgColor;
	}

	public int getFontColor() {
		return fontColor;
	}

	public int getFontSize() {
		return fontSize;
	}

	public float getRotate() {
		return rotate;
	}
}
