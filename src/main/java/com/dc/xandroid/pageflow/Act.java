/*
 * Immutable record: every field is set once in the constructor. Only cls, parent and cmd have
 * getters, so the other fields cannot be read from outside.
 */
package com.dc.xandroid.pageflow;

/**
 * One <act> of the page flow: the screen class cls, opened from the screen class parent by the
 * command cmd.
 */
public class Act {
	private String id;
	private String cls;
	private String cond;
	private String parent;
	private String template;
	private String cmd;
	private String desc;
	private int size;

	public Act(String id, String cls, String cond, String parent, String template, String cmd,
			String desc, int size) {
		this.id = id;
		this.cls = cls;
		this.cond = cond;
		this.parent = parent;
		this.template = template;
		this.cmd = cmd;
		this.desc = desc;
		this.size = size;
	}

	public String getCls() {
		return cls;
	}

	public String getParent() {
		return parent;
	}

	public String getCmd() {
		return cmd;
	}
}
