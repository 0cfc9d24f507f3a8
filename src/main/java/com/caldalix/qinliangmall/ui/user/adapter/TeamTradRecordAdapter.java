/*
 * Lists a team's bounty entries. Each WithDrawLog, carried by a NewsMultipleItem of type 2,
 * becomes a row with its remark, time and a signed amount formatted by Utils.getTwoPrice. Type 2
 * is the only type given a layout here and the only one that convert fills.
 */
package com.caldalix.qinliangmall.ui.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.bean.WithDrawLog;
import com.caldalix.qinliangmall.ui.news.itemtype.NewsMultipleItem;
import com.caldalix.qinliangmall.utils.Utils;

import java.util.List;

/**
 * 团队赏金明细
 */

public class TeamTradRecordAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public TeamTradRecordAdapter(Context mContext, List<MultiItemEntity> data) {
        super(data);
        this.mContext = mContext;
        // Item type 2 maps to the bounty detail row layout; items must report this type to be
        // drawn with it.
        addItemType(2, R.layout.bounty_detail_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Every item is cast to NewsMultipleItem, so the list must hold only that class.
        NewsMultipleItem multipleItem = (NewsMultipleItem) item;
        switch (multipleItem.getItemType()) {
            case 2:
                WithDrawLog withDrawLog = multipleItem.getWithDrawLog();
                TextView tv_bounty_title = helper.getView(R.id.tv_bounty_title);
                TextView tv_bounty_time = helper.getView(R.id.tv_bounty_time);
                TextView tv_bounty = helper.getView(R.id.tv_bounty);
                tv_bounty_title.setText(withDrawLog.getRemark());
                tv_bounty_time.setText(withDrawLog.getAddtime());
                String price = Utils.getTwoPrice(withDrawLog.getPrice());
                // TextUtils.isEmpty treats null and "" alike. When the formatted price is either
                // one, tv_bounty is not set and keeps whatever text it already had.
                if (!TextUtils.isEmpty(price)) {
                    // A value with a minus sign is shown unchanged and any other gets a plus
                    // prefix, so "-8.00" stays as it is while "8.00" shows as "+8.00".
                    if (price.contains("-")){
                        tv_bounty.setText("" + price);
                    }else {
                        tv_bounty.setText("+" + price);
                    }
                }
                break;

        }
    }
}
