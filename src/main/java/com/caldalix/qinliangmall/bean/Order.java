/*
 * Carries a whole order, with its number, state, money totals, address and two product lists. It
 * also holds line-level fields such as cId, pId, title, url, count and check. Money values arrive
 * as strings, and the three parsing helpers turn rebate, returnmoney and totalPrice into doubles
 * on demand. count and check are the only fields with setters, so they are the only ones outside
 * code can change on a loaded instance.
 */
package com.caldalix.qinliangmall.bean;

import java.util.List;

public class Order {
    private String id;
    private String orderno;
    private int state;
    private String stateExplain;
    private String addtime;
    private String remark;
    private String oid;
    private String price;
    private int totalCount;
    private String totalPrice;
    private String freight;
    private String totalFreight;
    private String integral;
    private String rebate;
    private String usereturn;
    private String returnmoney;
    /**
     * Nested object, held as an Address with its own fields.
     */
    private Address address;
    /**
     * list and productList are separate fields with separate getters. Either one stays null when
     * nothing fills it.
     */
    private List<Product> list;
    private List<Product> productList;
    private String cId;
    private String pId;
    private String title;
    private String describe;
    private String url;
    private int count;
    private boolean check;

    public String getId() {
        return id;
    }

    public String getOrderno() {
        return orderno;
    }

    public int getState() {
        return state;
    }

    public String getStateExplain() {
        return stateExplain;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getRemark() {
        return remark;
    }

    public String getOid() {
        return oid;
    }

    public String getPrice() {
        return price;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getFreight() {
        return freight;
    }

    public String getTotalFreight() {
        return totalFreight;
    }

    public String getIntegral() {
        return integral;
    }

    public String getRebate() {
        return rebate;
    }

    public String getUsereturn() {
        return usereturn;
    }

    public String getReturnmoney() {
        return returnmoney;
    }

    public Address getAddress() {
        return address;
    }

    public List<Product> getList() {
        return list;
    }

    public List<Product> getProductList() {
        return productList;
    }

    public String getcId() {
        return cId;
    }

    public String getpId() {
        return pId;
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

    public int getCount() {
        return count;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * Double.parseDouble throws NullPointerException when rebate is null and NumberFormatException
     * for text such as "" or "1,5". For example, "3.20" gives 3.2.
     */
    public double getRebateDou() {
        return Double.parseDouble(rebate);
    }

    /**
     * Same parsing and failure rules as getRebateDou, applied to returnmoney.
     */
    public double getReturnmoneyDou() {
        return Double.parseDouble(returnmoney);
    }

    /**
     * Returns a double, not a float. For example, totalPrice "128.50" gives 128.5, while null or
     * non-numeric text throws.
     */
    public double getTotalPriceFloat() {
        return Double.parseDouble(totalPrice);
    }
}
