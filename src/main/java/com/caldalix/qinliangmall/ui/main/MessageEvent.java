/*
 * Carries either an int type code or a WithDraw value over the event bus; MainActivity switches on
 * the type to move its pager or show or hide the login spinner. The WithDraw constructor leaves
 * type at 0, which matches none of these constants.
 */
package com.caldalix.qinliangmall.ui.main;

import com.caldalix.qinliangmall.bean.WithDraw;

public class MessageEvent {

    private int type;
    private WithDraw withDraw;

    public static final int MSG_LOGIN = 2;
    public static final int MSG_EXIT = 3;
    public static final int MSG_REGISTER = 4;
    public static final int MSG_WX_LOGIN_START = 5;
    public static final int MSG_WX_LOGIN_END = 6;
    public static final int MSG_SHOP_CAR = 1;
    public static final int MSG_EXXHANGE = 7;

    public MessageEvent(WithDraw withDraw) {
        this.withDraw = withDraw;
    }

    public MessageEvent(int type) {
        this.type = type;
    }

    public MessageEvent() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public WithDraw getWithDraw() {
        return withDraw;
    }
}
