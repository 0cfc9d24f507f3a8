/*
 * Holds one card record with id, name, the amounts buy and money, and an isUse flag, all
 * read-only. check and position are the only fields with setters. The class implements
 * Serializable.
 */
package com.caldalix.qinliangmall.bean;

import java.io.Serializable;

public class Card implements Serializable {
    private String id;
    private String name;
    private double buy;
    private double money;
    private boolean isUse;
    private boolean check;
    private int position;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getBuy() {
        return buy;
    }

    public double getMoney() {
        return money;
    }

    public boolean isIsUse() {
        return isUse;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
