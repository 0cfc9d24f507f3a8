/*
 * A RelativeLayout that inflates an image-loading layout into itself and keeps its image view.
 * Only the constructor taking attributes, the one Android calls when inflating from XML, does the
 * inflating; the other two constructors add no children.
 */
package com.caldalix.qinliangmall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.caldalix.qinliangmall.R;

/**
 * 加载加载图片
 *
 */
public class ProgressImageView extends RelativeLayout {

    private android.widget.ImageView mImageView;
    private ProgressBar progressBar;

    public ProgressImageView(Context context) {
        super(context);
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = View.inflate(context, R.layout.include_img_loading, this);
        mImageView = (ImageView) view.findViewById(R.id.mImageView);
    }

    public ProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
