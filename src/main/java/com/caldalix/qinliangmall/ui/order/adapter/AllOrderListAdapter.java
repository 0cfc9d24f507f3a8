/*
 * Renders a flat list of order rows for one RecyclerView. Each order is split into a header row,
 * product rows, a footer row of one of several kinds, and dividers; each row carries its order
 * and, for product rows, its product. convert picks fields by row type and binds the order number,
 * state, item count, total and freight, and it wires the footer buttons. Footer actions either
 * start another screen with the order's id or product ids, or call getChangeState, which sends a
 * new state to the server and posts a MessageEvent on success or shows the server's message on
 * failure. Tapping a product row opens that product, and tapping any other row opens the order's
 * detail page.
 */
package com.caldalix.qinliangmall.ui.order.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.Order;
import com.caldalix.qinliangmall.bean.Product;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.main.MessageEvent;
import com.caldalix.qinliangmall.ui.order.activity.OrderComfimActivity;
import com.caldalix.qinliangmall.ui.order.activity.OrderDetailActivity;
import com.caldalix.qinliangmall.ui.order.activity.PayComfimActivity;
import com.caldalix.qinliangmall.ui.order.itemtype.OrderMultipleItem;
import com.caldalix.qinliangmall.utils.EventBusUtil;
import com.caldalix.qinliangmall.utils.OpenHandler;
import com.caldalix.qinliangmall.utils.ToastUtils;
import com.caldalix.qinliangmall.utils.Utils;
import com.caldalix.qinliangmall.utils.ViewUtils;
import com.caldalix.qinliangmall.view.PointTextView;
import com.caldalix.qinliangmall.viewHolder.ProductViewHolder;

import java.util.List;

public class AllOrderListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * Each row type maps to a layout. Types 2 and 6 share one footer layout and convert tells them
     * apart. mContext is stored because the click handlers start screens and dialogs with it.
     */
    public AllOrderListAdapter(Context mContext, List<MultiItemEntity> data) {
        super(data);

        this.mContext = mContext;
        addItemType(OrderMultipleItem.TYPE_ORDER_1, R.layout.order_list_item1);//订单头部
        addItemType(OrderMultipleItem.TYPE_ORDER_2, R.layout.order_list_item2);//订单底部
        addItemType(OrderMultipleItem.TYPE_ORDER_3, R.layout.order_list_item3);//查看物流、确认收货
        addItemType(OrderMultipleItem.TYPE_ORDER_6, R.layout.order_list_item2);//订单底部
        addItemType(OrderMultipleItem.TYPE_ORDER_7, R.layout.order_list_item7);//带确认联系销售的
        addItemType(OrderMultipleItem.TYPE_ORDER_4, R.layout.order_inner_list_item);//跳转商品详情
        addItemType(OrderMultipleItem.TYPE_ORDER_5, R.layout.include_divider_height_line);//分隔线
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Every item must be an OrderMultipleItem, because the cast fails on any other
        // MultiItemEntity.
        final OrderMultipleItem multipleItem = (OrderMultipleItem) item;
        // Only types 1, 2, 3, 6 and 7 read the order inside the switch; the row listener after the
        // switch checks it for null.
        final Order order = multipleItem.getOrder();

        switch (multipleItem.getItemType()) {
            case OrderMultipleItem.TYPE_ORDER_1:
                TextView tv_order_number = helper.getView(R.id.tv_order_number);
                TextView tv_order_state = helper.getView(R.id.tv_order_state);

                tv_order_number.setText("订单编号：" + order.getOrderno());
                tv_order_state.setText(order.getStateExplain());

                break;
            case OrderMultipleItem.TYPE_ORDER_2:
            case OrderMultipleItem.TYPE_ORDER_6:
                TextView tv_order_total = helper.getView(R.id.tv_order_total);
                PointTextView pointTextView = (PointTextView) helper.getView(R.id.tv_order_price);
                tv_order_total.setText("共" + order.getTotalCount() + "件商品");

                LinearLayout lin_pay_info = (LinearLayout) helper.getView(R.id.lin_pay_info);
                TextView iv_buy_again = (TextView) helper.getView(R.id.iv_buy_again);
                TextView iv_buy_pay = (TextView) helper.getView(R.id.iv_buy_pay);
                TextView iv_cancle_pay = (TextView) helper.getView(R.id.iv_cancle_pay);

                pointTextView.setPrice(order.getTotalPrice());

                // Type 6 shows the pay panel and the pay button and hides buy again. Type 2 shows
                // buy again and hides the pay panel.
                if (multipleItem.getItemType() == OrderMultipleItem.TYPE_ORDER_6) {
                    iv_buy_again.setVisibility(View.GONE);
                    lin_pay_info.setVisibility(View.VISIBLE);
                    iv_buy_pay.setVisibility(View.VISIBLE);
                } else if (multipleItem.getItemType() == OrderMultipleItem.TYPE_ORDER_2) {
                    iv_buy_again.setVisibility(View.VISIBLE);
                    lin_pay_info.setVisibility(View.GONE);
                }

                // All three button listeners are set whatever the row type, and each bind replaces
                // the earlier ones, so a recycled row always acts on the order it now shows.
                iv_buy_again.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Buy again opens order confirmation with isimpay "2" and the order's
                        // product ids joined by getIds, for example "12,34".
                        Intent browse_intent = new Intent(mContext, OrderComfimActivity.class);
                        browse_intent.putExtra("isimpay", "2");
                        browse_intent.putExtra("id", getIds(order.getProductList()));
                        mContext.startActivity(browse_intent);
                    }
                });

                // Pay opens the pay-confirmation screen for this order's id, passed under
                // PayComfimActivity.ORFERID.
                iv_buy_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent browse_intent = new Intent(mContext, PayComfimActivity.class);
                        browse_intent.putExtra(PayComfimActivity.ORFERID, order.getId());
                        mContext.startActivity(browse_intent);
                    }
                });

                iv_cancle_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling goes through a confirm dialog before state 0 is sent.
                        showOrderCancleDialog("是否取消此订单？", order.getId());
                    }
                });

                ViewUtils.setDrawableBgColor(iv_cancle_pay, mContext.getResources().getColor(R.color.colorNewTime), 3, mContext.getResources().getColor(R.color.colorWhite), 60);
                ViewUtils.setDrawableBgColor(iv_buy_pay, mContext.getResources().getColor(R.color.colorOrderRed), 3, mContext.getResources().getColor(R.color.colorWhite), 60);
                ViewUtils.setDrawableBgColor(iv_buy_again, mContext.getResources().getColor(R.color.colorOrderRed), 3, mContext.getResources().getColor(R.color.colorWhite), 60);

                break;
            case OrderMultipleItem.TYPE_ORDER_3:
                TextView tv_total_num = helper.getView(R.id.tv_total_num);
                PointTextView tv_order_price = (PointTextView) helper.getView(R.id.tv_order_price);
                TextView tv_inner_freight = (TextView) helper.getView(R.id.tv_inner_freight);

                tv_total_num.setText("共" + order.getTotalCount() + "件商品");
                tv_order_price.setPrice(order.getTotalPrice());

                if(!TextUtils.isEmpty(String.valueOf(order.getFreight()))) {
                    // The freight text puts the money flag and the freight inside parentheses, and
                    // the same flag-plus-freight text is passed as the second argument to
                    // getTextHight.
                    String msg = "(含运费" + Utils.getMoneyFlag() + order.getFreight() + "元)";
                    tv_inner_freight.setText(Utils.getTextHight(msg, Utils.getMoneyFlag() + order.getFreight()));
                }else {
                    tv_inner_freight.setText("");
                }

                TextView tv_look_logistics = (TextView) helper.getView(R.id.tv_look_logistics);
                TextView tv_confim_get = (TextView) helper.getView(R.id.tv_confim_get);

                ViewUtils.setDrawableBgColor(tv_look_logistics, mContext.getResources().getColor(R.color.colorDivider), 5, mContext.getResources().getColor(R.color.colorWhite), 16);

                tv_look_logistics.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //查看物流
                        OpenHandler.OpenLogisticsDetail(mContext, order.getId());
                    }
                });

                tv_confim_get.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm receipt sends state 1 at once, with no confirmation dialog.
                        getChangeState(1, order.getId());
                    }
                });
                break;
            case OrderMultipleItem.TYPE_ORDER_7:
                TextView tv_total_num1 = helper.getView(R.id.tv_total_num);
                PointTextView tv_order_price1 = (PointTextView) helper.getView(R.id.tv_order_price);
                TextView tv_inner_freight1 = (TextView) helper.getView(R.id.tv_inner_freight);

                tv_total_num1.setText("共" + order.getTotalCount() + "件商品");
                tv_order_price1.setPrice(order.getTotalPrice());

                if(!TextUtils.isEmpty(String.valueOf(order.getFreight()))) {
                    String msg = "(含运费" + Utils.getMoneyFlag() + order.getFreight() + "元)";
                    tv_inner_freight1.setText(Utils.getTextHight(msg, Utils.getMoneyFlag() + order.getFreight()));
                }else {
                    tv_inner_freight1.setText("");
                }

                //此处添加联系销售
                TextView tv_notice_order = (TextView) helper.getView(R.id.tv_notice_order);
                // The contact-sales notice shows only for orders in state 2 and is hidden for any
                // other state.
                if (order.getState() == 2) {
                    tv_notice_order.setVisibility(View.VISIBLE);
                    tv_notice_order.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OpenHandler.showOrderNoticeDialog(mContext);
                        }
                    });
                }else {
                    tv_notice_order.setVisibility(View.GONE);
                }

                break;

            case OrderMultipleItem.TYPE_ORDER_4:
                final Product product = multipleItem.getProduct();
                // Type 4 rows set their own click listener to open the product detail, and return
                // before the order listener set after the switch.
                ProductViewHolder productViewHolder = new ProductViewHolder(helper.itemView);
                productViewHolder.setData(mContext, product);
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenHandler.OpenProductDetail(mContext, product.getId());
                    }
                });
                return;
            default:
                break;
        }

        // This runs after the switch for every row type but 4, which keeps its product click.
        // Rows with no order get a listener that does nothing.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(order != null) {
                    Intent browse_intent = new Intent(mContext, OrderDetailActivity.class);
                    browse_intent.putExtra("orderid", order.getId());
                    mContext.startActivity(browse_intent);
                }
            }
        });
    }

    /**
     * 是否确定取消订单
     */
    private void showOrderCancleDialog(String msg, final String orderid) {
        final AlertDialog customizeDialog = new AlertDialog.Builder(mContext)
                .create();
        View dialogView = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_delete_notice, null);
        customizeDialog.setCancelable(false);

        final TextView dialog_message = (TextView) dialogView.findViewById(R.id.dialog_message);
        final TextView tv_cancle = (TextView) dialogView.findViewById(R.id.tv_cancle);
        final TextView tv_delete = (TextView) dialogView.findViewById(R.id.tv_accounts);

        dialog_message.setText(msg);
        tv_cancle.setText("取消");
        tv_delete.setText("确定");

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customizeDialog.dismiss();
            }
        });

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customizeDialog.dismiss();
                //取消订单
                getChangeState(0, orderid);
            }
        });

        customizeDialog.setView(dialogView);
        customizeDialog.show();
    }

    /**
     * Nothing here changes the adapter's own rows. A success only posts an empty MessageEvent for
     * any subscriber, and a failure shows the server's message.
     */
    private void getChangeState(int state, String orderid) {
        Api.getChangeState(state, orderid, new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (JsonParser.getResult(result).isSuccess()) {
                    EventBusUtil.postEvent(new MessageEvent());
                } else {
                    ToastUtils.showToast(JsonParser.getResult(result).getMsg());
                }
            }
        });
    }

    /*组装跳转数据*/
    private String getIds(List<Product> products) {
        String s = "";
        StringBuilder itemIds = new StringBuilder();
        if (products != null && products.size() > 0) {
            for (Product product : products) {
                /**商品ID*/
                String itemId = String.valueOf(product.getId());
                itemIds.append(itemId).append(",");
            }
            //去掉最后的逗号
            if (itemIds.length() > 1) {
                itemIds.deleteCharAt(itemIds.length() - 1);
            }
            s = itemIds.toString();
        }
        return s;
    }
}
