/*
 * Process-wide holder of the logged-in user: one eager static instance whose fields
 * SharedUser.readUserInfo fills from storage and whose token Api adds to each request. Login state
 * depends on the token alone. clearUserInfo resets every field, so the object then reads as logged
 * out.
 */
package com.caldalix.qinliangmall.bean;

import android.text.TextUtils;

public class User {
    /**
     * Created once when the class loads; every caller shares this object, and the final field
     * cannot be replaced.
     */
    private static final User instance = new User();

    private String token;
    private String phone;
    private String userName;
    private String nickname;
    private String realName;
    private String headImg;
    private String roleName;
    private String level;
    private String recommendPhone;
    private int identification;
    private boolean ispaypwd;

    public static User getInstance() {
        return instance;
    }

    /**
     * Logged in means a non-empty token. null and "" both read as logged out, whatever the other
     * fields hold.
     */
    public static boolean isAlreadyLogined() {
        return !TextUtils.isEmpty(instance.token);
    }

    /**
     * Resets every field to its default. identification and ispaypwd are primitives, so they
     * become 0 and false rather than null.
     */
    public void clearUserInfo() {
        token = phone = userName = nickname = realName = headImg = roleName = level = recommendPhone = null;
        identification = 0;
        ispaypwd = false;
    }

    public String getToken() {
        return token;
    }

    public String getPhone() {
        return phone;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRealName() {
        return realName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getLevel() {
        return level;
    }

    public String getRecommendPhone() {
        return recommendPhone;
    }

    public int getIdentification() {
        return identification;
    }

    public boolean isIspaypwd() {
        return ispaypwd;
    }

    /**
     * The only setter in the class, so ispaypwd is the one field other code can change directly.
     */
    public void setIspaypwd(boolean ispaypwd) {
        this.ispaypwd = ispaypwd;
    }
}
