/*
 * Sizes itself in onMeasure from the width alone; the setters change the ratio and request a new
 * layout.
 */
package com.caldalix.qinliangmall.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width at horizontalWeight:verticalWeight.
 */
public class RatioImageView extends ImageView {
    private int horizontalWeight = 1;
    private int verticalWeight = 1;

    public RatioImageView(Context context) {
        super(context);
    }

    public void setHorizontalWeight(int horizontalWeight) {
        this.horizontalWeight = horizontalWeight;
        requestLayout();
    }

    public void setVerticalWeight(int verticalWeight) {
        this.verticalWeight = verticalWeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division: width 1080 at 16:9 gives 1080*9/16 = 607. The height spec is not
        // consulted, and a horizontalWeight of 0 would throw here.
        int height = width * verticalWeight / horizontalWeight;
        setMeasuredDimension(width, height);
    }
}
