/*
 * Recycler row holding one advertisement image. The constructor injects the ImageView with xUtils,
 * and setData hands the given image address and that view to GlideUtil.loaderImage.
 */
package com.caldalix.qinliangmall.viewHolder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.utils.GlideUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 广告图
 *
 */

public class AdViewHolder extends RecyclerView.ViewHolder {
    @ViewInject(R.id.ad_img)
    private ImageView ad_img;
    public AdViewHolder(View itemView) {
        super(itemView);
        // Injection must run before setData, because setData uses ad_img.
        x.view().inject(this, itemView);
    }

    public void setData(Context context, String advertisement) {
        GlideUtil.loaderImage(context, advertisement, ad_img);
    }
}
