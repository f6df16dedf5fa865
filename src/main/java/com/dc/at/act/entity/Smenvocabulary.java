/*
 * A Serializable data holder for one vocabulary row, with one field for each column of the
 * smenvocabulary table plus numTimes, which has no column. StrangeWordDao.insert reads it to fill
 * a strangewordbook row and skips ver and numTimes. Every field except numTimes starts at the Java
 * default until a constructor or setter fills it.
 */
package com.dc.at.act.entity;

import java.io.Serializable;

public class Smenvocabulary implements Serializable {

	private int id;
	private String vocid;
	private String volid;
	private String name;

	private String soundmark;
	private String cont;

	private String ver;
	private String types;

	private int seq;
	private String skill1;

	private String skill2;

	private String samples;
	/**
	 * Starts at 6 for every new instance. The full constructor does not set it, so only
	 * setNumTimes changes it.
	 */
	private int numTimes = 6;//可修改的次数
	public Smenvocabulary() {

	}

	/**
	 * Parameters follow the smenvocabulary column order. id and seq are the only int columns; all
	 * others are text.
	 */
	public Smenvocabulary(int id, String vocid, String volid, String name,
			String soundmark, String cont, String ver, String types, int seq,
			String skill1, String skill2, String samples) {
		super();
		this.id = id;
		this.vocid = vocid;
		this.volid = volid;
		this.name = name;
		this.soundmark = soundmark;
		this.cont = cont;
		this.ver = ver;
		this.types = types;
		this.seq = seq;
		this.skill1 = skill1;
		this.skill2 = skill2;
		this.samples = samples;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getVocid() {
		return vocid;
	}

	public void setVocid(String vocid) {
		this.vocid = vocid;
	}

	public String getVolid() {
		return volid;
	}

	public void setVolid(String volid) {
		this.volid = volid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSoundmark() {
		return soundmark;
	}

	public void setSoundmark(String soundmark) {
		this.soundmark = soundmark;
	}

	public String getCont() {
		return cont;
	}

	public void setCont(String cont) {
		this.cont = cont;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getTypes() {
		return types;
	}

	public void setTypes(String types) {
		this.types = types;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public String getSkill1() {
		return skill1;
	}

	public void setSkill1(String skill1) {
		this.skill1 = skill1;
	}

	public String getSkill2() {
		return skill2;
	}

	public void setSkill2(String skill2) {
		this.skill2 = skill2;
	}

	public String getSamples() {
		return samples;
	}

	public void setSamples(String samples) {
		this.samples = samples;
	}

	public int getNumTimes() {
		return numTimes;
	}
	public void setNumTimes(int numTimes) {
		this.numTimes = numTimes;
	}

}
