/*
 * Binds each row's News through a view holder chosen by the row's item type. Every item handed to
 * this adapter must be a NewsMultipleItem, because convert casts it.
 */
package com.caldalix.qinliangmall.ui.news.adapter;

import android.content.Context;
import android.view.View;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.bean.News;
import com.caldalix.qinliangmall.ui.news.itemtype.NewsMultipleItem;
import com.caldalix.qinliangmall.utils.OpenHandler;
import com.caldalix.qinliangmall.viewHolder.NewSViewHolder;
import com.caldalix.qinliangmall.viewHolder.NewsThirdViewHolder;
import com.caldalix.qinliangmall.viewHolder.VideoViewHolder;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.Collections;
import java.util.List;

/**
 * News rows: 2 and 3 video, 4 and 6 picture news, 5 three-picture news. A tap on a news row opens
 * its detail.
 */
public class NewsListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public NewsListAdapter(Context mContext, List<MultiItemEntity> data) {
        super(data);
        // mContext is the inherited adapter field. Overwriting it here makes convert pass this
        // context to every view holder and to the detail opener.
        this.mContext = mContext;
        addItemType(2, R.layout.home_video_item);
        addItemType(3, R.layout.home_video_item);
        addItemType(4, R.layout.news_list_item);
        addItemType(6, R.layout.news_list_item);
        addItemType(5, R.layout.news_third_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Read before the switch and made final so the click listener below can capture it.
        final News news = ((NewsMultipleItem) item).getNews();
        switch (item.getItemType()) {
            case 2:
            case 3:
                // Returns instead of breaking, so video rows skip the detail click listener set
                // below.
                new VideoViewHolder(helper.itemView).setData(mContext, news);
                return;
            case 5:
                // The three-picture holder takes a list, so the single News is wrapped in an
                // immutable one-element list.
                new NewsThirdViewHolder(helper.itemView).setData(mContext, Collections.singletonList(news));
                break;
            default:
                // Types 4 and 6 land here, as would any other type that reaches convert.
                new NewSViewHolder(helper.itemView).setData(mContext, news);
                break;
        }
        // A fresh listener is set on every bind, which replaces the one left on a recycled view.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenHandler.OpenNewsDetail(mContext, news.getContent(), news.getId());
            }
        });
    }
}
