/*
 * One class carries every row kind of these lists. Each constructor sets the item type plus one
 * payload and leaves the other fields at null, 0 or 0.0. Readers must call the getter that matches
 * the constructor used for that row's type; the other getters return those defaults.
 */
package com.caldalix.qinliangmall.ui.news.itemtype;

import com.caldalix.qinliangmall.bean.Card;
import com.caldalix.qinliangmall.bean.News;
import com.caldalix.qinliangmall.bean.Order;
import com.caldalix.qinliangmall.bean.WithDraw;
import com.caldalix.qinliangmall.bean.WithDrawLog;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Row model of the multi-type lists: an item type plus the one thing the row shows.
 */
public class NewsMultipleItem implements MultiItemEntity {
    /**
     * Chosen by the caller. NewsListAdapter switches on this value to pick the layout and the view
     * holder.
     */
    private int itemType;
    private News news;
    private Order order;
    private Card card;
    /**
     * Set only together with card. For every other row it reads as 0.
     */
    private int position;
    private WithDraw withDraw;
    private WithDrawLog withDrawLog;
    private String title;
    /**
     * Set only by the title-and-rebate constructor. The title-only constructor leaves it at 0.0.
     */
    private double rebate;

    public NewsMultipleItem(int itemType, News news) {
        this.itemType = itemType;
        this.news = news;
    }

    public NewsMultipleItem(int itemType, Order order) {
        this.itemType = itemType;
        this.order = order;
    }

    public NewsMultipleItem(int itemType, int position, Card card) {
        this.itemType = itemType;
        this.position = position;
        this.card = card;
    }

    public NewsMultipleItem(int itemType, WithDraw withDraw) {
        this.itemType = itemType;
        this.withDraw = withDraw;
    }

    public NewsMultipleItem(int itemType, WithDrawLog withDrawLog) {
        this.itemType = itemType;
        this.withDrawLog = withDrawLog;
    }

    public NewsMultipleItem(int itemType, String title) {
        this.itemType = itemType;
        this.title = title;
    }

    public NewsMultipleItem(int itemType, String title, double rebate) {
        this.itemType = itemType;
        this.title = title;
        this.rebate = rebate;
    }

    /**
     * Required by MultiItemEntity; the multi-type adapter reads it for each row to choose the
     * layout.
     */
    @Override
    public int getItemType() {
        return itemType;
    }

    public News getNews() {
        return news;
    }

    public Order getOrder() {
        return order;
    }

    public Card getCard() {
        return card;
    }

    public int getPosition() {
        return position;
    }

    public WithDraw getWithDraw() {
        return withDraw;
    }

    public WithDrawLog getWithDrawLog() {
        return withDrawLog;
    }

    public String getTitle() {
        return title;
    }

    public double getRebate() {
        return rebate;
    }
}
