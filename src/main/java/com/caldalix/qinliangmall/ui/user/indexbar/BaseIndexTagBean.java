/*
 * A mutable holder for one index tag string, null until it is set; the pinyin bean builds on it.
 */
package com.caldalix.qinliangmall.ui.user.indexbar;

public class BaseIndexTagBean {
    //索引标签
    private String baseIndexTag;

    public String getBaseIndexTag() {
        return baseIndexTag;
    }

    public void setBaseIndexTag(String baseIndexTag) {
        this.baseIndexTag = baseIndexTag;
    }
}
