/*
 * One team member with uid, realName, headImg and level. realName supplies the target text for the
 * BaseIndexPinyinBean parent.
 */
package com.caldalix.qinliangmall.bean;

import com.caldalix.qinliangmall.ui.user.indexbar.BaseIndexPinyinBean;

public class Team extends BaseIndexPinyinBean {
    private int uid;
    private String realName;
    private String headImg;
    private int level;

    /**
     * Leaves every field at its default, 0 or null.
     */
    public Team() {
    }

    /**
     * Builds an entry with only a name and a uid; headImg stays null and level stays 0.
     */
    public Team(String realName, int uid) {
        this.realName = realName;
        this.uid = uid;
    }

    /**
     * A null realName is returned as null.
     */
    @Override
    public String getTarget() {
        return realName;
    }

    public int getUid() {
        return uid;
    }

    public String getRealName() {
        return realName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public int getLevel() {
        return level;
    }
}
