/*
 * One withdrawal account with id, type, holder name, cardno, bankname and icon; it implements
 * Serializable. The int type is read only through the three is-methods.
 */
package com.caldalix.qinliangmall.bean;

import java.io.Serializable;

public class WithDraw implements Serializable {
    private int id;
    private int type;
    private String name;
    private String cardno;
    private String bankname;
    private String icon;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCardno() {
        return cardno;
    }

    public String getBankname() {
        return bankname;
    }

    public String getIcon() {
        return icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Types 1, 2 and 3 map to isWx, isZfb and isBankCard. Any other value, including the default
     * 0, makes all three false.
     */
    public boolean isWx() {
        return type == 1;
    }

    public boolean isZfb() {
        return type == 2;
    }

    public boolean isBankCard() {
        return type == 3;
    }
}
