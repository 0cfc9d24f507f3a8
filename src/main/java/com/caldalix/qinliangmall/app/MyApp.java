package com.caldalix.qinliangmall.app;

import android.app.Application;

import org.xutils.x;

public class MyApp extends Application {
    private static MyApp instance;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        new SharedUser(this).readUserInfo();
    }
}
