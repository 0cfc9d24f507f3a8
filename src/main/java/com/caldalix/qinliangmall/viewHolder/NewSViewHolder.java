/*
 * Binds one news row. The constructor injects the image, title, time and read-count views with
 * xUtils, and setData fills them from a News, loading its image at 16:9 through GlideUtil.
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

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class NewSViewHolder extends RecyclerView.ViewHolder {
    @ViewInject(R.id.new_img)
    private ImageView new_img;
    @ViewInject(R.id.new_title)
    private TextView new_title;
    @ViewInject(R.id.new_time)
    private TextView new_time;
    @ViewInject(R.id.new_looknum)
    private TextView new_looknum;

    public NewSViewHolder(View itemView) {
        super(itemView);
        x.view().inject(this, itemView);
    }

    public void setData(Context mContext, News news) {
        GlideUtil.loaderImage16_9(mContext, news.getUrl(), new_img);
        new_title.setText(news.getTitle());
        new_time.setText(news.getAddtime());
        // The count is followed by "次阅读", so a count of 25 shows as "25次阅读".
        new_looknum.setText(news.getCount() + "次阅读");
    }
}
