/*
 * Wraps an Address for a multi-type list adapter, tagging each row with one of three type codes
 * that getItemType reports so the adapter can pick a layout. Rows that carry no address are built
 * with the one-argument constructor.
 */
package com.caldalix.qinliangmall.ui.user.itemtype;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.caldalix.qinliangmall.bean.Address;

public class AddsManMultipleItem implements MultiItemEntity {

    public static final int TYPE_TOP = 1;
    public static final int TYPE_LIST = 2;
    public static final int TYPE_MIDDLE = 3;

    private int itemTypes;
    private Address address;
    /**
     * Only the three-argument constructor sets this, so rows built any other way report 0.
     */
    private int position;

    public AddsManMultipleItem(int itemTypes) {
        this.itemTypes = itemTypes;
    }

    public AddsManMultipleItem(int itemTypes, Address address,int position) {
        this.itemTypes = itemTypes;
        this.address = address;
        this.position = position;
    }

    public AddsManMultipleItem(int itemTypes, Address address) {
        this.itemTypes = itemTypes;
        this.address = address;
    }

    @Override
    public int getItemType() {
        return itemTypes;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public int getPosition(){
        return position;
    }

}
