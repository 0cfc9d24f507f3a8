/*
 * One product record with id, title, describe, url, icon, pics, tip, content and price as strings,
 * an int count, and two flags, integral and ispoint. Only id, title and integral have setters, so
 * a Product can also be built by hand with just those three set.
 */
package com.caldalix.qinliangmall.bean;

public class Product {
    private String id;
    private String title;
    private String describe;
    private String url;
    private String icon;
    /**
     * pics is a single String, not a list.
     */
    private String pics;
    private String tip;
    private String content;
    private String price;
    private int count;
    private boolean integral;
    private boolean ispoint;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescribe() {
        return describe;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    public String getPics() {
        return pics;
    }

    public String getTip() {
        return tip;
    }

    public String getContent() {
        return content;
    }

    public String getPrice() {
        return price;
    }

    public int getCount() {
        return count;
    }

    public boolean isIntegral() {
        return integral;
    }

    public boolean isIspoint() {
        return ispoint;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIntegral(boolean integral) {
        this.integral = integral;
    }

    /**
     * Parses price on each call. For example, "99.00" gives 99.0, while null throws
     * NullPointerException and non-numeric text throws NumberFormatException.
     */
    public double getPriceFloat() {
        return Double.parseDouble(price);
    }
}
