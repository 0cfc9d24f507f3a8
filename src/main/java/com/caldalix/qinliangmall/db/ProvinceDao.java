/*
 * Writes the province string of a ProvinceBean into a private preferences file and reads it back.
 * Every write overwrites the same single key.
 */
package com.caldalix.qinliangmall.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.caldalix.qinliangmall.bean.ProvinceBean;

import org.xutils.x;

/**
 * Keeps the last region JSON array the server sent.
 */
public class ProvinceDao {
    private static final String KEY = "province";

    /**
     * Looks the preferences up again on each call instead of caching them. The file name and the
     * key are both province.
     */
    private SharedPreferences sp() {
        return x.app().getSharedPreferences("province", Context.MODE_PRIVATE);
    }

    public void addProvinceJson(ProvinceBean provinceBean) {
        sp().edit().putString(KEY, provinceBean.getProvince()).apply();
    }

    /**
     * Returns null until addProvinceJson has run at least once.
     */
    public String getProvinceJson() {
        return sp().getString(KEY, null);
    }
}
