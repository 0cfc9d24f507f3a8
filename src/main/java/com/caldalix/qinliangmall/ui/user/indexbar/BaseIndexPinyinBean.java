/*
 * An entity base that keeps a pinyin string next to the inherited index tag; each subclass still
 * has to supply getTarget, the text it is indexed by.
 */
package com.caldalix.qinliangmall.ui.user.indexbar;

/**
 * 带拼音索引的实体Bean基类
 */

public abstract class BaseIndexPinyinBean extends BaseIndexTagBean implements IIndexTargetInterface {
    //拼音
    private String baseIndexPinyin;

    public String getBaseIndexPinyin() {
        return baseIndexPinyin;
    }

    public void setBaseIndexPinyin(String baseIndexPinyin) {
        this.baseIndexPinyin = baseIndexPinyin;
    }
}
