/*
 * Status part of a server reply: a numeric code and a message.
 */
package com.caldalix.qinliangmall.bean;

public class Result {
    private int code;
    private String msg;

    public String getMsg() {
        return msg;
    }

    /**
     * Only code 1 counts as success. 0, which is the default when the field is missing, or any
     * other value gives false.
     */
    public boolean isSuccess() {
        return code == 1;
    }
}
