/*
 * Binds a wallet recharge history list. Type 1 is a title header, and type 2 shows an Order's
 * time, remark and amount. Every item is cast to NewsMultipleItem, and its item type picks the
 * layout registered in the constructor.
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
import com.caldalix.qinliangmall.view.PointTextView;

import java.util.List;

public class PurseRechargeListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {


    public PurseRechargeListAdapter(Context mContext, List<MultiItemEntity> data) {
        super(data);
        this.mContext = mContext;


        // The header uses base_textview_item1, a different layout from the header in the points
        // lists.
        addItemType(1, R.layout.base_textview_item1);
        addItemType(2, R.layout.purse_recharge_list_item);
    }


    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        NewsMultipleItem multipleItem = (NewsMultipleItem) item;
        switch (multipleItem.getItemType()) {
            case 1:
                TextView title = helper.getView(R.id.tv_name);
                title.setText(multipleItem.getTitle());
                break;
            case 2:
                Order order = multipleItem.getOrder();
                TextView tv_integral_time = helper.getView(R.id.tv_integral_time);
                TextView tv_integral_detail = helper.getView(R.id.tv_integral_detail);
                PointTextView v_integral = helper.getView(R.id.v_integral);
                tv_integral_time.setText(order.getAddtime());
                tv_integral_detail.setText(order.getRemark());
                // The raw price string goes to PointTextView.setPrice without the sign handling
                // that the other history rows apply.
                v_integral.setPrice(order.getPrice());
                break;
        }
    }
}
