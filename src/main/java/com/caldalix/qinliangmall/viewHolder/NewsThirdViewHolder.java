/*
 * A news row with three square image views plus title, time and read-count views, all injected
 * with xUtils in the constructor. setData passes each of the three image views to
 * GlideUtil.loaderImage1_1.
 */
package com.caldalix.qinliangmall.viewHolder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.bean.News;
import com.caldalix.qinliangmall.utils.GlideUtil;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class NewsThirdViewHolder extends RecyclerView.ViewHolder {
    @ViewInject(R.id.fir_new_img)
    private ImageView fir_new_img;
    @ViewInject(R.id.sec_new_img)
    private ImageView sec_new_img;
    @ViewInject(R.id.thi_new_img)
    private ImageView thi_new_img;

    @ViewInject(R.id.new_title)
    private TextView new_title;
    @ViewInject(R.id.new_time)
    private TextView new_time;
    @ViewInject(R.id.new_looknum)
    private TextView new_looknum;

    public NewsThirdViewHolder(View itemView) {
        super(itemView);
        x.view().inject(this, itemView);
    }

    public void setData(Context mContext, List<News> contents) {
        GlideUtil.loaderImage1_1(mContext, "", fir_new_img);
        GlideUtil.loaderImage1_1(mContext, "", sec_new_img);
        GlideUtil.loaderImage1_1(mContext, "", thi_new_img);
    }
}
