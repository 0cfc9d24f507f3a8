/*
 * Binds a points-history list of two item types. Type 1 is a title header. Type 2 is one entry
 * that shows an Order's time, its oid as the detail text, and the signed points change. Every item
 * must be a NewsMultipleItem, because convert casts to it.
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

public class IntegralDetailAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {


    public IntegralDetailAdapter(Context mContext, List<MultiItemEntity> data) {
        super(data);
        this.mContext = mContext;

        addItemType(1, R.layout.base_textview_item);
        addItemType(2, R.layout.integral_detail_list_item);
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
                TextView v_integral = helper.getView(R.id.v_integral);
                TextView tv_integral_time = helper.getView(R.id.tv_integral_time);
                TextView tv_integral_detail = helper.getView(R.id.tv_integral_detail);

                tv_integral_time.setText(order.getAddtime());
                // The detail line shows the order id, not the remark that the similar history rows
                // show.
                tv_integral_detail.setText(order.getOid());

                // A minus anywhere in the price leaves it unchanged, and otherwise a plus is
                // prefixed. For example, "20" shows "+20" and "-20" stays "-20".
                if (order.getPrice().contains("-")){
                    v_integral.setText(order.getPrice());
                }else {
                    v_integral.setText("+"+order.getPrice());
                }
                break;
        }
    }
}
