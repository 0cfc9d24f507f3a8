/*
 * Single-method listener that receives a yes-or-no agreement result.
 */
package com.caldalix.qinliangmall.ui.base;

public interface CallbackPermission {
    void onAgree(boolean isagree);
}
