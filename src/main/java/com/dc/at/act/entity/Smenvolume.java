/*
 * A Serializable data holder for a String id, a lessonid and two int sequence fields, seqvol and
 * sequnit. DBOpenHelper defines no table for it.
 */
package com.dc.at.act.entity;

import java.io.Serializable;

public class Smenvolume implements Serializable {

	private String id;
	private String lessonid;
	private int seqvol;
	private int sequnit;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLessonid() {
		return lessonid;
	}

	public void setLessonid(String lessonid) {
		this.lessonid = lessonid;
	}

	public int getSeqvol() {
		return seqvol;
	}

	public void setSeqvol(int seqvol) {
		this.seqvol = seqvol;
	}

	public int getSequnit() {
		return sequnit;
	}

	public void setSequnit(int sequnit) {
		this.sequnit = sequnit;
	}

	public Smenvolume() {
	}

	/**
	 * Leaves id null until setId is called; the two ints are taken as given.
	 */
	public Smenvolume(String lessonid, int seqvol, int sequnit) {
		this.lessonid = lessonid;
		this.seqvol = seqvol;
		this.sequnit = sequnit;
	}

}
