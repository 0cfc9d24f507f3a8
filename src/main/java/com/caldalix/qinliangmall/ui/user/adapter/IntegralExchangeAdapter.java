/*
 * Binds a points-exchange order list in which each order is spread over several rows. These are a
 * header, a top row with the order number and state, product rows, a bottom row with totals and a
 * logistics button, and a divider. Every item must be an OrderMultipleItem, because convert casts
 * to it. Each row type reads only the fields it shows. Product rows hand their binding to
 * ProductViewHolder.
 */
package com.caldalix.qinliangmall.ui.user.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.bean.Order;
import com.caldalix.qinliangmall.bean.Product;
import com.caldalix.qinliangmall.ui.order.itemtype.OrderMultipleItem;
import com.caldalix.qinliangmall.utils.OpenHandler;
import com.caldalix.qinliangmall.utils.ViewUtils;
import com.caldalix.qinliangmall.view.PointTextView;
import com.caldalix.qinliangmall.viewHolder.ProductViewHolder;

import java.util.List;

public class IntegralExchangeAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {


    public IntegralExchangeAdapter(Context mContext, List<MultiItemEntity> data) {
        super(data);
        this.mContext = mContext;


        addItemType(OrderMultipleItem.TYPE_ORDER_0, R.layout.base_textview_item);
        addItemType(OrderMultipleItem.TYPE_ORDER_1, R.layout.order_list_item1);
        addItemType(OrderMultipleItem.TYPE_ORDER_2, R.layout.order_list_item2);
        addItemType(OrderMultipleItem.TYPE_ORDER_4, R.layout.order_inner_list_item);
        // The divider type has no branch in convert, so its layout is shown as inflated.
        addItemType(OrderMultipleItem.TYPE_ORDER_5, R.layout.include_divider_height_line);
    }


    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        OrderMultipleItem multipleItem = (OrderMultipleItem) item;
        // The order is read once for all types, but the header and product branches do not use it.
        Order order = multipleItem.getOrder();
        switch (multipleItem.getItemType()) {
            case OrderMultipleItem.TYPE_ORDER_0:
                TextView title = helper.getView(R.id.tv_name);
                title.setText(multipleItem.getTitle());
                break;
            case OrderMultipleItem.TYPE_ORDER_1:
                TextView tv_order_number = helper.getView(R.id.tv_order_number);
                TextView tv_order_state = helper.getView(R.id.tv_order_state);
                tv_order_number.setText("订单编号：" + order.getOrderno());
                tv_order_state.setText(order.getStateExplain());
                break;
            case OrderMultipleItem.TYPE_ORDER_2:
                TextView iv_buy_again = helper.getView(R.id.iv_buy_again);
                iv_buy_again.setText("查看物流");
                // The logistics button appears only when the order state is 8 or 4, and any other
                // state hides it.
                if (order.getState() == 8 || order.getState() == 4) {
                    iv_buy_again.setVisibility(View.VISIBLE);
                } else {
                    iv_buy_again.setVisibility(View.GONE);
                }

                TextView tv_order_total = helper.getView(R.id.tv_order_total);
                tv_order_total.setText("共" + order.getTotalCount() + "件商品");
                PointTextView pointTextView = helper.getView(R.id.tv_order_price);
                pointTextView.setTextSize(17, 10);
                // The total is shown as a points amount through PointTextView, not as a currency
                // price.
                pointTextView.setIntegral(order.getTotalPriceFloat());
                ViewUtils.setDrawableBgColor(iv_buy_again, mContext.getResources().getColor(R.color.colorOrderRed), 3, mContext.getResources().getColor(R.color.colorWhite), 60);
                // The listener captures this row's order, so the logistics screen opens for the
                // order id bound here.
                iv_buy_again.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenHandler.OpenLogisticsDetail(mContext, order.getId());
                    }
                });
                break;
            case OrderMultipleItem.TYPE_ORDER_4:
                Product product = multipleItem.getProduct();
                // A new ProductViewHolder wraps the item view on every bind instead of being kept.
                ProductViewHolder productViewHolder = new ProductViewHolder(helper.itemView);
                productViewHolder.setData(mContext, product);
                break;
        }
    }
}
