/*
 * Gson data model of five exposed string values, each with a plain getter and setter and no logic.
 * All values, avg included, stay as strings exactly as received, so any numeric use must parse
 * them and handle null when a key is missing from the JSON.
 */
package com.brisalin.content.bean;

import com.google.gson.annotations.Expose;

public class Rating {
    @Expose  private String l;
    @Expose  private String avg;
    @Expose  private String c;
    @Expose  private String i;
    @Expose  private String p;
    public String getL() {
        return l;
    }
    public String getAvg() {
        return avg;
    }
    public String getC() {
        return c;
    }
    public String getI() {
        return i;
    }
    public String getP() {
        return p;
    }
    public void setAvg(String avg) {
        this.avg = avg;
    }
    public void setP(String p) {
        this.p = p;
    }
    public void setL(String l) {
        this.l = l;
    }
    public void setI(String i) {
        this.i = i;
    }
    public void setC(String c) {
        this.c = c;
    }
}
