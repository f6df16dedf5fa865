/*
 * A plain data holder pairing an int lrctime with a String lrcword. It has no behavior beyond its
 * two constructors, getters and setters.
 */
package com.dc.at.act.entity;

public class Lrc {
    private int lrctime;
    private String lrcword;

    public Lrc() {
    }

    public Lrc(int lrctime, String lrcword) {
        this.lrctime = lrctime;
        this.lrcword = lrcword;
    }

    public int getLrctime() {
        return lrctime;
    }

    public void setLrctime(int lrctime) {
        this.lrctime = lrctime;
    }

    public String getLrcword() {
        return lrcword;
    }

    public void setLrcword(String lrcword) {
        this.lrcword = lrcword;
    }
}
