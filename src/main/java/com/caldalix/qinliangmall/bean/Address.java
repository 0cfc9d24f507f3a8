/*
 * Holds one address record: an int id, contact name and phone, province, city and area, separate
 * address and location strings, and a default flag. It implements Serializable, so instances can
 * go through Java serialization. Every field has only a getter.
 */
package com.caldalix.qinliangmall.bean;

import java.io.Serializable;

public class Address implements Serializable {
    private int id;
    private String name;
    private String phone;
    private String province;
    private String city;
    private String area;
    private String address;
    private String location;
    /**
     * Read through isDefault(). Reflection-based parsers such as Gson match the field name, not
     * the getter.
     */
    private boolean isDefault;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getAddress() {
        return address;
    }

    public String getLocation() {
        return location;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
