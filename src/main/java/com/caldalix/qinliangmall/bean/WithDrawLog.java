/*
 * Read-only record of one withdrawal log entry: a remark, the add time kept as text, and an
 * amount.
 */
package com.caldalix.qinliangmall.bean;

public class WithDrawLog {
    private String remark;
    private String addtime;
    private double price;

    public String getRemark() {
        return remark;
    }

    public String getAddtime() {
        return addtime;
    }

    public double getPrice() {
        return price;
    }
}
