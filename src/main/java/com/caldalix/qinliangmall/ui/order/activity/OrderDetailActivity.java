/*
 * Loads one order by id and shows it: onCreate reads the id from the launching Intent, styles the
 * action buttons and requests the order, and when that request ends the loading overlay is hidden
 * and a second request fetches logistics text. The order's state code decides which of the pay,
 * logistics and delete sections are visible. Taps open payment, address choice or logistics
 * detail, or send a state change to the server. A successful state change closes the screen and
 * posts a MessageEvent on the event bus. Every request and launch reads the orderid field set in
 * onCreate.
 */
package com.caldalix.qinliangmall.ui.order.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.Address;
import com.caldalix.qinliangmall.bean.Logistics;
import com.caldalix.qinliangmall.bean.Order;
import com.caldalix.qinliangmall.bean.Product;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.main.MessageEvent;
import com.caldalix.qinliangmall.ui.order.adapter.ProductInnerListAdapter;
import com.caldalix.qinliangmall.ui.order.itemtype.OrderMultipleItem;
import com.caldalix.qinliangmall.ui.user.UserAddressMangeActivity;
import com.caldalix.qinliangmall.utils.EventBusUtil;
import com.caldalix.qinliangmall.utils.OpenHandler;
import com.caldalix.qinliangmall.utils.Utils;
import com.caldalix.qinliangmall.utils.ViewUtils;
import com.caldalix.qinliangmall.view.PointTextView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 订单详情
 */

@ContentView(R.layout.activity_order_detail)
public class OrderDetailActivity extends BaseActivity {

    /**
     * These views are bound by the xUtils ViewInject annotation. onCreate uses them right after
     * super.onCreate, so binding must be done by then or the first setText throws.
     */
    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;

    /**
     * Cached in onCreate and used only for the colour lookups there.
     */
    private Resources resources;

    @ViewInject(R.id.tv_cancle)
    private TextView tv_cancle;

    @ViewInject(R.id.tv_gopay)
    private TextView tv_gopay;

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    @ViewInject(R.id.rel_logistic_info)
    private RelativeLayout rel_logistic_info;

    @ViewInject(R.id.tv_get_userName)
    private TextView tv_get_userName;

    @ViewInject(R.id.tv_get_userPhone)
    private TextView tv_get_userPhone;

    @ViewInject(R.id.tv_get_userAddss)
    private TextView tv_get_userAddss;

    @ViewInject(R.id.tv_confim_get)
    private TextView tv_confim_get;

    @ViewInject(R.id.tv_notice_order)
    private TextView tv_notice_order;

    @ViewInject(R.id.iv_right_arrow)
    private ImageView iv_right_arrow;

    @ViewInject(R.id.tv_orderNumber)
    private TextView tv_orderNumber;

    @ViewInject(R.id.tv_order_time)
    private TextView tv_order_time;

    @ViewInject(R.id.product_listView)
    private RecyclerView product_listView;

    @ViewInject(R.id.tv_logistic_time)
    private TextView tv_logistic_time;

    @ViewInject(R.id.tv_integral)
    private TextView tv_integral;

    @ViewInject(R.id.tv_rebate)
    private TextView tv_rebate;

    @ViewInject(R.id.tv_usereturn)
    private TextView tv_usereturn;

    @ViewInject(R.id.tv_total_num)
    private TextView tv_total_num;

    @ViewInject(R.id.tv_freight)
    private TextView tv_freight;

    @ViewInject(R.id.tv_look_logistics)
    private TextView tv_look_logistics;

    @ViewInject(R.id.tv_delete_order)
    private TextView tv_delete_order;

    @ViewInject(R.id.tv_order_notice)
    private TextView tv_order_notice;

    @ViewInject(R.id.iv_order_state)
    private ImageView iv_order_state;

    @ViewInject(R.id.lin_logostic_info)
    private LinearLayout lin_logostic_info;

    @ViewInject(R.id.lin_delete)
    private LinearLayout lin_delete;

    @ViewInject(R.id.lin_pay_info)
    private LinearLayout lin_pay_info;

    @ViewInject(R.id.tv_express_way)
    private TextView tv_express_way;

    @ViewInject(R.id.tv_total_price)
    private PointTextView tv_total_price;

    @ViewInject(R.id.tv_order_state)
    private TextView tv_order_state;

    @ViewInject(R.id.tv_setting_adds)
    private TextView tv_setting_adds;

    /**
     * Holds the last parsed order. It stays null until a response parses. Gson can also store null
     * here, which the null check below covers.
     */
    private Order order;

    /**
     * Holds the raw state code from the server. Only 1, 2, 4, 8 and 16 change the section
     * visibility; any other code leaves the layout defaults.
     */
    private int state;

    /**
     * Intent extra key that callers must set with a String. If it is absent, orderid is null and
     * that null is passed to each Api call and launch.
     */
    public static final String ORDERID = "orderid";

    private String orderid;

    /**
     * A new adapter is built on every successful parse, so earlier product rows are dropped.
     */
    private ProductInnerListAdapter adapter;

    /**
     * Starts at 0. It is set from the order's address and again from an address picked in the
     * address screen.
     */
    private int aid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        centerTitle.setText("订单详情");
        resources = getResources();
        // Button backgrounds are set before the order loads, so they are already styled whichever
        // sections the state later reveals.
        ViewUtils.setDrawableBgColor(tv_cancle, resources.getColor(R.color.colorNewTime), 3, resources.getColor(R.color.colorWhite),60);
        ViewUtils.setDrawableBgColor(tv_gopay, resources.getColor(R.color.colorOrderRed), 3, resources.getColor(R.color.colorOrderRed),60);
        ViewUtils.setDrawableBgColor(tv_look_logistics, resources.getColor(R.color.colorDivider), 5, resources.getColor(R.color.colorWhite),16);
        ViewUtils.setDrawableBgColor(tv_confim_get, resources.getColor(R.color.colorDarkBlue1), 3, resources.getColor(R.color.colorDarkBlue1),16);
        ViewUtils.setDrawableBgColor(tv_delete_order, resources.getColor(R.color.colorPrimary), 3, resources.getColor(R.color.colorWhite),16);
        orderid = getIntent().getStringExtra(ORDERID);

        // Turns off nested scrolling so the product list moves with its parent instead of taking
        // scroll gestures itself.
        product_listView.setNestedScrollingEnabled(false);
        getOrderItem();
    }

    // 获取订单详情
    private void getOrderItem(){
        // onSuccess fills the views. onFinished hides the overlay and chains the logistics
        // request, so the two requests run one after the other.
        Api.getOrderItem(orderid, new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // The filtered data is turned back into text with toString and parsed as an
                    // Order. Any exception here skips the rest of the view updates and is only
                    // logged below.
                    order = new Gson().fromJson(JsonParser.filterData(result).toString(), Order.class);
                    if (order != null){
                        // 收件人信息
                        Address address = order.getAddress();
                        // With no address, the recipient views keep their layout text and aid
                        // keeps its old value.
                        if(address != null){
                            aid = address.getId();
                            tv_get_userName.setText(address.getName());
                            tv_get_userPhone.setText(address.getPhone());
                            // Address and location are joined with no separator between them.
                            tv_get_userAddss.setText(address.getAddress()+address.getLocation());
                        }
                        tv_freight.setText(Utils.getMoneyFlag()+order.getTotalFreight());
                        tv_orderNumber.setText(order.getOrderno());
                        tv_order_time.setText(order.getAddtime());
                        // The adapter starts from an empty list, so an order with no products
                        // shows an empty list rather than stale rows.
                        adapter = new ProductInnerListAdapter(context,new ArrayList<MultiItemEntity>());
                        product_listView.setLayoutManager(new LinearLayoutManager(OrderDetailActivity.this));
                        product_listView.setAdapter(adapter);
                        if (order.getList() != null && order.getList().size() > 0){
                            List<MultiItemEntity> list = new ArrayList<>();
                            for (Product item : order.getList()) {
                                // Every product is wrapped with the same item type, so the adapter
                                // shows each row with one layout.
                                list.add(new OrderMultipleItem(OrderMultipleItem.TYPE_ORDER_4, item));
                            }
                            adapter.setNewData(list);
                        }
                        tv_integral.setText(order.getIntegral() + "积分");
                        tv_rebate.setText(Utils.getMoneyFlag()+order.getRebate());
                        tv_usereturn.setText(Utils.getMoneyFlag()+order.getUsereturn());
                        // For example, a total count of 3 gives "共3件商品".
                        tv_total_num.setText("共"+order.getTotalCount()+"件商品");
                        tv_total_price.setPrice(order.getTotalPrice());
                        // Freight is written a second time with the same value as above.
                        tv_freight.setText(Utils.getMoneyFlag()+order.getTotalFreight());

                        // 订单状态
                        state = order.getState();

                        tv_order_state.setText(order.getStateExplain());
                        // State 1 shows only the pay bar, hiding the logistics and delete rows.
                        if (state == 1) {
                            iv_order_state.setImageResource(R.mipmap.order_detail_wait_pay_icon);
                            lin_pay_info.setVisibility(View.VISIBLE);
                            lin_logostic_info.setVisibility(View.GONE);
                            lin_delete.setVisibility(View.GONE);
                        } else if (state == 2) {
                            // State 2 shows the bottom row with the notice button in place of the
                            // delete button.
                            lin_pay_info.setVisibility(View.GONE);
                            iv_order_state.setImageResource(R.mipmap.order_detail_wait_send_icon);
                            lin_logostic_info.setVisibility(View.GONE);
                            lin_delete.setVisibility(View.VISIBLE);
                            tv_delete_order.setVisibility(View.GONE);
                            tv_notice_order.setVisibility(View.VISIBLE);
                        } else if (state == 4) {
                            // State 4 shows the logistics bar, which holds the confirm-receipt and
                            // look-logistics buttons.
                            iv_order_state.setImageResource(R.mipmap.order_detail_wait_get_icon);
                            lin_pay_info.setVisibility(View.GONE);
                            lin_logostic_info.setVisibility(View.VISIBLE);
                            lin_delete.setVisibility(View.GONE);
                        } else if (state == 16) {
                            // State 16 shows the bottom row with the delete button and hides the
                            // notice button.
                            iv_order_state.setImageResource(R.mipmap.order_detail_cancle_icon);
                            lin_pay_info.setVisibility(View.GONE);
                            lin_logostic_info.setVisibility(View.GONE);
                            lin_delete.setVisibility(View.VISIBLE);
                            tv_delete_order.setVisibility(View.VISIBLE);
                            tv_notice_order.setVisibility(View.GONE);
                        } else if (state == 8) {
                            // State 8 hides the pay, logistics and delete sections.
                            lin_pay_info.setVisibility(View.GONE);
                            iv_order_state.setImageResource(R.mipmap.order_detail_confirm_icon);
                            lin_logostic_info.setVisibility(View.GONE);
                            lin_delete.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    // A parse failure leaves the views partly filled. The overlay is still hidden
                    // and logistics are still requested in onFinished.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // The overlay hides here, after the order request has ended, and the logistics
                // call starts only now.
                loading_layout.setVisibility(View.GONE);
                getOrderLogistics();
            }
        });
    }

    // 获取物流信息
    private void getOrderLogistics(){
        Api.getOrderLogistics(orderid, new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // The list JSON is extracted first. A TypeToken is needed because a plain List
                    // class would lose its element type at runtime.
                    String gsonJson = JsonParser.getGsonListJson(result);
                    List<Logistics> logisticsList = new Gson().fromJson(gsonJson, new TypeToken<List<Logistics>>(){}.getType());
                    if (logisticsList != null && logisticsList.size() > 0) {
                        // Only the first entry is shown.
                        Logistics logistics = logisticsList.get(0);
                        tv_order_notice.setText(logistics.getContext());
                        tv_logistic_time.setText(logistics.getTime());
                        iv_right_arrow.setVisibility(View.VISIBLE);
                    }else{
                        // With no entries, a fixed notice is shown and the arrow is hidden.
                        // tv_logistic_time stays empty, which turns off the rel_logistic_info tap
                        // below.
                        tv_order_notice.setText("订单将在库存不足时自动关闭");
                        iv_right_arrow.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 修改订单状态 取消 确认收货
    private void getChangeState(int order_st){
        // order_st is 1 from confirm receipt and 0 from the cancel dialog.
        Api.getChangeState(order_st,orderid, new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (JsonParser.getResult(result).isSuccess()){
                    // The screen is closed before the event is posted.
                    finish();
                    EventBusUtil.postEvent(new MessageEvent());
                }else {
                    // On failure the server's message is shown and the screen stays open. The
                    // result is parsed a second time to read it.
                    showToast(JsonParser.getResult(result).getMsg());
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Re-enables confirm receipt, which the click handler disabled, so only one
                // confirm request is pending at a time.
                tv_confim_get.setClickable(true);
            }
        });
    }

    @Event(value = {R.id.tv_cancle,R.id.tv_gopay,R.id.iv_back,R.id.tv_setting_adds,R.id.tv_look_logistics,R.id.tv_confim_get,
    R.id.rel_logistic_info,R.id.tv_notice_order,R.id.tv_delete_order})
    private void btnClick(View v) {
        // All clicks are routed here by the xUtils Event annotation above and told apart by view
        // id.
        if (v.getId() == R.id.tv_cancle){//取消订单
            showOrderCancleDialog("是否取消此订单？");
        }else if (v.getId() == R.id.tv_gopay){//去支付
            // Payment gets the id under the literal key "orderid".
            Intent intent = new Intent(context,PayComfimActivity.class);
            intent.putExtra("orderid", orderid);
            context.startActivity(intent);
        }else if (v.getId() == R.id.iv_back){
            finish();
        }else if (v.getId() == R.id.tv_setting_adds){
            Intent intent = new Intent(context, UserAddressMangeActivity.class);
            intent.putExtra("isChooseAddress", true);
            // Request code 1 is the one onActivityResult checks for.
            startActivityForResult(intent,1);
        }else if (v.getId() == R.id.tv_look_logistics){
            OpenHandler.OpenLogisticsDetail(context, orderid);
        }else if (v.getId() == R.id.tv_confim_get){//确认收货
            tv_confim_get.setClickable(false);
            // The button is disabled before the request starts; onFinished of getChangeState turns
            // it back on.
            getChangeState(1);
        }else if (v.getId() == R.id.rel_logistic_info){
            // Logistics detail opens only when a logistics time was shown, that is, when the first
            // logistics entry loaded.
            if (!TextUtils.isEmpty(tv_logistic_time.getText())){
                OpenHandler.OpenLogisticsDetail(context, orderid);
            }
        }else if (v.getId() == R.id.tv_notice_order){
            OpenHandler.showOrderNoticeDialog(context);
        }else if (v.getId() == R.id.tv_delete_order){//删除订单
            // The word 删除 in this prompt is what the dialog's confirm button checks to pick its
            // action.
            showOrderCancleDialog("是否删除此订单？");
        }
    }

    /**
     * Builds a two-button confirm dialog from a custom layout. The prompt text, not a separate
     * flag, decides what confirming does.
     */
    private void showOrderCancleDialog(final String msg) {
        final AlertDialog customizeDialog = new AlertDialog.Builder(this).create();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_delete_notice, null);
        // Back and outside taps do not close the dialog, so only its two buttons can.
        customizeDialog.setCancelable(false);
        TextView dialog_message = (TextView) dialogView.findViewById(R.id.dialog_message);
        // This local tv_cancle is the dialog's own button and shadows the field of the same name
        // inside this method.
        final TextView tv_cancle = (TextView)dialogView.findViewById(R.id.tv_cancle);
        final TextView tv_delete = (TextView)dialogView.findViewById(R.id.tv_accounts);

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
                // The delete prompt only closes this screen. Any other prompt, such as cancel,
                // sends state 0 to the server.
                if (msg.contains("删除")){
                    finish();
                }else {
                    getChangeState(0);
                }
            }
        });

        customizeDialog.setView(dialogView);
        customizeDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the address picker started with request code 1. If data were null with
        // RESULT_OK, the next line would throw.
        if (resultCode == RESULT_OK && requestCode == 1) {
            Address address = (Address) data.getSerializableExtra("address");
            if (address != null) {
                aid = address.getId();
                // The "收货人：" prefix is added here but not when the order first loads, so the name
                // reads differently after an address is picked.
                tv_get_userName.setText("收货人：" + address.getName());
                tv_get_userPhone.setText(address.getPhone());
                tv_get_userAddss.setText(address.getAddress() + address.getLocation());
            }
        }
    }
}
