/*
 * Application class that exposes itself through a static instance set in onCreate, and that starts
 * xUtils and restores the saved user at launch.
 */
package com.caldalix.qinliangmall.app;

import android.app.Application;

import com.bumptech.glide.request.target.ViewTarget;
import com.caldalix.qinliangmall.R;

import org.xutils.x;

public class MyApp extends Application {
    private static MyApp instance;

    static {
        // Glide then keeps its request under this id, which leaves each view's plain tag free for
        // other uses.
        ViewTarget.setTagId(R.id.glide_tag);
    }

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so that code using getInstance(), such as Api and
        // ThirdPlatApi, can read resources; until this line it returns null.
        instance = this;
        x.Ext.init(this);
        // Loads the stored login into the User singleton, so User.isAlreadyLogined() is correct
        // from startup.
        new SharedUser(this).readUserInfo();
    }
}
