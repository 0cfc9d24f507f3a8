/*
 * A single-method contract returning the string that an item is indexed by.
 */
package com.caldalix.qinliangmall.ui.user.indexbar;

/**
 * 根据一个字符串或汉字 建立索引
 */
public interface IIndexTargetInterface {
    String getTarget();
}
