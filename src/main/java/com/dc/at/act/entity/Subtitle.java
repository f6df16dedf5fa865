/*
 * Holds an int time with two strings, cnword and enword, filled through the three-argument
 * constructor or the setters. No table in DBOpenHelper stores it.
 */
package com.dc.at.act.entity;

public class Subtitle {

    private int time;
    private String cnword;
    private String enword;

    /**
     * Leaves time at 0 and both strings null.
     */
    public Subtitle() {
    }

    public Subtitle(int time, String cnword, String enword) {
        this.time = time;
        this.cnword = cnword;
        this.enword = enword;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getCnword() {
        return cnword;
    }

    public void setCnword(String cnword) {
        this.cnword = cnword;
    }

    public String getEnword() {
        return enword;
    }

    public void setEnword(String enword) {
        this.enword = enword;
    }
}
