package com.caldalix.qinliangmall.utils;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

    /** The callers give the outline first: a white fill with a primary outline keeps primary text readable. */
    public static void setDrawableBgColor(View view, int strokeColor, int strokeWidth, int fillColor, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        drawable.setCornerRadius(radius);
        view.setBackground(drawable);
    }

    /** Height = screen width * heightRate / widthRate. */
    public static void setViewRate(View view, int widthRate, int heightRate) {
        int width = view.getResources().getDisplayMetrics().widthPixels;
        // The view must already have layout params, or this throws.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Multiplying before dividing keeps integer precision: 1080 px at 16:9 is 1080 × 9 / 16 =
        // 607. A widthRate of 0 throws.
        params.height = width * heightRate / widthRate;
        view.setLayoutParams(params);
    }
}
