/*
 * Immutable: every field is set once in the constructor and only read through getters. Nothing is
 * checked, so type may hold values outside 0 to 5 and the strings may be null.
 */
package com.dc.xandroid.act.template;

import org.json.JSONArray;

/**
 * One form element that CreateWidgetUtil builds from a line of an asset: where it sits (row,
 * seq), what it is (type 0 blank, 1 TextView, 2 EditText, 3 ImageView, 4 RadioGroup,
 * 5 CheckBoxes) and how it looks.
 */
public class Widget {
	private String id;
	private String text;
	private String textColor;
	/**
	 * Name of the drawable used as the background.
	 */
	private String bgcolor;
	/**
	 * row and seq are the only fields WidgetComparator reads. Widgets with equal row and seq
	 * compare as equal.
	 */
	private int row;
	private int seq;
	private int type;
	/**
	 * height and weight are stored as given. No unit or range is applied here.
	 */
	private int height;
	private int weight;
	/**
	 * Labels of the choices of a RadioGroup or CheckBox row; null for the other types.
	 */
	private JSONArray funcs;

	public Widget(String id, String text, String textColor, String bgcolor, int row, int seq,
			int type, int height, int weight, JSONArray funcs) {
		this.id = id;
		this.text = text;
		this.textColor = textColor;
		this.bgcolor = bgcolor;
		this.row = row;
		this.seq = seq;
		this.type = type;
		this.height = height;
		this.weight = weight;
		this.funcs = funcs;
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getTextColor() {
		return textColor;
	}

	public String getBgcolor() {
		return bgcolor;
	}

	public int getRow() {
		return row;
	}

	public int getSeq() {
		return seq;
	}

	public int getType() {
		return type;
	}

	public int getHeight() {
		return height;
	}

	public int getWeight() {
		return weight;
	}

	public JSONArray getFuncs() {
		return funcs;
	}
}
