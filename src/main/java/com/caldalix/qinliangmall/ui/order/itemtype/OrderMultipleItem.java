/*
 * Holds one row of a multi-type order list: an int view type, returned through
 * MultiItemEntity.getItemType so the adapter library can pick a layout, plus whichever of a
 * product, an order or a title that row needs. Each constructor sets the type and a subset of the
 * data, and fields it does not set stay null.
 */
package com.caldalix.qinliangmall.ui.order.itemtype;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.caldalix.qinliangmall.bean.Order;
import com.caldalix.qinliangmall.bean.Product;

public class OrderMultipleItem implements MultiItemEntity {
    /**
     * Eight type codes, 0 to 7. The value passed to a constructor is returned unchanged by
     * getItemType.
     */
    public static final int TYPE_ORDER_0 = 0;
    public static final int TYPE_ORDER_1 = 1;
    public static final int TYPE_ORDER_2 = 2;
    public static final int TYPE_ORDER_3 = 3;
    public static final int TYPE_ORDER_4 = 4;
    public static final int TYPE_ORDER_5 = 5;
    public static final int TYPE_ORDER_6 = 6;
    public static final int TYPE_ORDER_7 = 7;

    /**
     * Has no setter, so a row's type is fixed at construction.
     */
    private int itemTypes;
    private Product product;
    private Order order;
    private String title;

    /**
     * Leaves product, order and title null.
     */
    public OrderMultipleItem(int itemTypes) {
        this.itemTypes = itemTypes;
    }

    /**
     * The only way to set title, since it has no setter.
     */
    public OrderMultipleItem(int itemTypes,String title) {
        this.itemTypes = itemTypes;
        this.title = title;
    }

    /**
     * For rows that need both a product and the order it belongs to.
     */
    public OrderMultipleItem(int itemTypes,Product product,Order order) {
        this.itemTypes = itemTypes;
        this.product = product;
        this.order = order;
    }

    public OrderMultipleItem(int itemTypes,Product product) {
        this.itemTypes = itemTypes;
        this.product = product;
    }

    public OrderMultipleItem(int itemTypes,Order order) {
        this.itemTypes = itemTypes;
        this.order = order;
    }

    @Override
    public int getItemType() {
        return itemTypes;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public String getTitle() {
        return title;
    }

}
