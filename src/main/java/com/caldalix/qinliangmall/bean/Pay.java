/*
 * Payment details for one order: id, name, orderno and payPrice, all read-only strings.
 */
package com.caldalix.qinliangmall.bean;

public class Pay {
    private String id;
    private String name;
    private String orderno;
    private String payPrice;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOrderno() {
        return orderno;
    }

    public String getPayPrice() {
        return payPrice;
    }
}
