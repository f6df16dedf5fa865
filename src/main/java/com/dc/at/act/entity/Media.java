/*
 * Plain serializable holder of one media row: each getter returns exactly what its setter stored,
 * with no checks or conversion, so nulls and empty strings pass through unchanged.
 */
package com.dc.at.act.entity;

import java.io.Serializable;

/**
 * A row of table smenmedia: a media file, its lyrics and where it is played from.
 */
public class Media implements Serializable {

	/**
	 * Stays 0 until setId is called. The empty constructor sets nothing, so every String field
	 * starts as null.
	 */
	private int id;
	private String name;
	private String ver;
	private String renew;
	private String type;
	private String lrcUrl;
	private String mediaUrl;
	private String playerPath;

	/**
	 * Needed next to no other constructor, so mapping code can create an empty object and then
	 * fill it through the setters.
	 */
	public Media() {

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getRenew() {
		return renew;
	}

	public void setRenew(String renew) {
		this.renew = renew;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLrcUrl() {
		return lrcUrl;
	}

	public void setLrcUrl(String lrcUrl) {
		this.lrcUrl = lrcUrl;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public String getPlayerPath() {
		return playerPath;
	}

	public void setPlayerPath(String playerPath) {
		this.playerPath = playerPath;
	}
}
