/*
 * Binds a two-kind list. Item type 1 is a header that shows a title and a total rebate with the
 * unit suffix. Item type 2 is one entry that shows an order's remark, time and signed amount.
 * Every item must be a NewsMultipleItem, because convert casts to it. Its item type picks both the
 * layout registered in the constructor and the branch in convert.
 */
package com.caldalix.qinliangmall.ui.user.adapter;

import android.content.Context;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.bean.Order;
import com.caldalix.qinliangmall.ui.news.itemtype.NewsMultipleItem;
import com.caldalix.qinliangmall.utils.Utils;

import java.util.List;

public class BountyDetailAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {


    public BountyDetailAdapter(Context mContext, List<MultiItemEntity> data) {
        super(data);
        this.mContext = mContext;

        // These ids must match what NewsMultipleItem.getItemType() returns, because the base
        // adapter inflates the layout registered for that id.
        addItemType(1, R.layout.base_rebate_textview_item);
        addItemType(2, R.layout.bounty_detail_list_item);
    }


    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        NewsMultipleItem multipleItem = (NewsMultipleItem) item;
        switch (multipleItem.getItemType()) {
            case 1:

                TextView title = helper.getView(R.id.tv_name);
                TextView tv_total_rebate = helper.getView(R.id.tv_total_rebate);
                tv_total_rebate.setText(Utils.getTwoPrice(multipleItem.getRebate()) + "沁豆");
                title.setText(multipleItem.getTitle());
                break;
            case 2:
                Order order = multipleItem.getOrder();
                TextView tv_bounty_title = helper.getView(R.id.tv_bounty_title);
                TextView tv_bounty_time = helper.getView(R.id.tv_bounty_time);
                TextView tv_bounty = helper.getView(R.id.tv_bounty);
                tv_bounty_title.setText(order.getRemark());
                tv_bounty_time.setText(order.getAddtime());
                // A price that already carries a minus is shown as it is, and any other gets a
                // plus. For example, "-5.00" stays "-5.00" and "5.00" becomes "+5.00". The check
                // finds a minus anywhere in the string, not only at the start.
                if (order.getPrice().contains("-")) {
                    tv_bounty.setText(order.getPrice());
                } else {
                    tv_bounty.setText("+" + order.getPrice());
                }
                break;
        }
    }
}
