/*
 * One tracking entry: a context text and its time, both kept as strings.
 */
package com.caldalix.qinliangmall.bean;

public class Logistics {
    private String context;
    private String time;

    public String getContext() {
        return context;
    }

    public String getTime() {
        return time;
    }
}
