package com.caldalix.qinliangmall.ui.user.indexbar;

/**
 * An index entry named by a plain string.
 */
public class UserBean extends BaseIndexPinyinBean {
    /**
     * The name is the target as given. A null name is tagged "#".
     */
    private String name;

    public UserBean(String name) {
        this.name = name;
    }

    @Override
    public String getTarget() {
        return name;
    }
}
