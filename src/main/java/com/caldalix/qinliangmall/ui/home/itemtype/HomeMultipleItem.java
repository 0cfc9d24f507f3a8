/*
 * One home-list entry: an item-type constant that the adapter switches on, plus either a product
 * list or a video string, depending on which constructor built it. Fields the constructor does not
 * set stay null.
 */
package com.caldalix.qinliangmall.ui.home.itemtype;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.caldalix.qinliangmall.bean.Product;

import java.util.List;

public class HomeMultipleItem implements MultiItemEntity
{
    /**
     * Used by the adapter for the top recommendation layout.
     */
    public static final int TYPE_HOME_ITEM0 = 0;
    public static final int TYPE_HOME_ITEM1 = 1;//商品分类viewpager
    public static final int TYPE_HOME_ITEM2 = 2;//视频
    public static final int TYPE_HOME_ITEM3 = 3;//商品
    public static final int TYPE_HOME_ITEM4 = 4;//广告
    public static final int TYPE_HOME_ITEM5 = 5;//热门商品
    public static final int TYPE_HOME_ITEM6 = 6;


    /**
     * Value returned by getItemType, which picks the layout and the binding branch.
     */
    private int itemTypes;
    private List<Product> productList;
    private String video;

    /**
     * Leaves both the product list and the video null, as the category and hot-product entries
     * need neither.
     */
    public HomeMultipleItem(int itemTypes)
    {
        this.itemTypes = itemTypes;
    }
    public HomeMultipleItem(int itemTypes, String video)
    {
        this.itemTypes = itemTypes;
        this.video = video;
    }

    public HomeMultipleItem(int itemTypes, List<Product> productList)
    {
        this.itemTypes = itemTypes;
        this.productList = productList;
    }
    @Override
    public int getItemType()
    {
        return itemTypes;
    }
    public List<Product> getProductList()
    {
        return productList;
    }

    public String getVideo() {
        return video;
    }
}
