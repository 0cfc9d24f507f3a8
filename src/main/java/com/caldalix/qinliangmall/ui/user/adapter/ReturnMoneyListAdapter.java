/*
 * Lists point or money entries as rows. Each row is an Order carried by a NewsMultipleItem of type
 * 1 and shows its time, remark and a signed amount. Type 1 is the only type given a layout here
 * and the only one that convert fills.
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

import java.util.List;

public class ReturnMoneyListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public ReturnMoneyListAdapter(Context mContext, List<MultiItemEntity> data) {
        super(data);
        this.mContext = mContext;
        // Item type 1 maps to the integral detail row layout; items must report this type to be
        // drawn with it.
        addItemType(1, R.layout.integral_detail_list_item);
    }


    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Every item is cast to NewsMultipleItem, so the list passed in must hold only that class.
        NewsMultipleItem multipleItem = (NewsMultipleItem) item;
        switch (multipleItem.getItemType()) {
            case 1:
                Order order = multipleItem.getOrder();
                TextView v_integral = helper.getView(R.id.v_integral);
                TextView tv_integral_time = helper.getView(R.id.tv_integral_time);
                TextView tv_integral_detail = helper.getView(R.id.tv_integral_detail);
                tv_integral_time.setText(order.getAddtime());
                tv_integral_detail.setText(order.getRemark());
                // A price that already holds a minus sign is shown as it is, and any other price
                // gets a plus prefix, so "-20" stays "-20" while "20" becomes "+20".
                if ( order.getPrice().contains("-")){
                    v_integral.setText("" + order.getPrice());
                }else {
                    v_integral.setText("+" + order.getPrice());
                }

                break;

        }
    }
}
