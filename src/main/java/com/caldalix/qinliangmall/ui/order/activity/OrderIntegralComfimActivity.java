/*
 * Loads a points-exchange order preview from Api.getOrderConfirm, using the isimpay, count, id and
 * title extras, and shows the address, the points total and the products. The address and aid come
 * from the preview or from the address picker, and integralTotal feeds the exchange dialog and the
 * success screen. Tapping confirm only opens OpenHandler's exchange dialog. The order is submitted
 * only when a MessageEvent of type MSG_EXXHANGE arrives on the EventBus, which is why the activity
 * registers in onCreate and unregisters in onDestroy. The submit result either opens
 * PayComfimActivity or OrderPaySucActivity.
 */
package com.caldalix.qinliangmall.ui.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.Address;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Description:积分确认订单
 */
@ContentView(R.layout.activity_comfirm_integreal_order_detail)
public class OrderIntegralComfimActivity extends BaseActivity {


    /**
     * Intent extra keys read in onCreate. Callers must fill COUNT as an int, and ID, ISIMPAY and
     * TITLE as strings.
     */
    public static final String COUNT = "count";
    public static final String ID = "id";
    public static final String ISIMPAY = "isimpay";
    public static final String TITLE = "title";

    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;
    @ViewInject(R.id.tv_get_userName)
    private TextView tv_get_userName;
    @ViewInject(R.id.tv_get_userPhone)
    private TextView tv_get_userPhone;
    @ViewInject(R.id.tv_get_userAddss)
    private TextView tv_get_userAddss;
    @ViewInject(R.id.product_listView)
    private RecyclerView product_listView;
    @ViewInject(R.id.tv_pay_price)
    private TextView tv_pay_price;

    @ViewInject(R.id.tv_total_num)
    private TextView tv_total_num;
    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    /**
     * Null until a preview or a picked address sets it. Confirm uses this null check to decide
     * whether to prompt for an address.
     */
    private Address address;
    private Order order;
    /**
     * The order's total in points, read from getTotalPriceFloat. It is shown in tv_pay_price,
     * passed to the exchange dialog, and sent as payTotal to OrderPaySucActivity.
     */
    private double integralTotal;
    private ProductInnerListAdapter adapter;
    private String productTitle;
    private int count;
    private String isimpay;
    private String id;
    /**
     * Address id sent to getOrderSubmit. It stays 0 until a preview with an address or a picked
     * address sets it.
     */
    private int aid;
    private String eid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        centerTitle.setText("确认订单");
        isimpay = getIntent().getStringExtra(ISIMPAY);
        // Falls back to 0 if the caller gave no COUNT extra. The value is sent unchanged to both
        // the confirm and the submit requests.
        count = getIntent().getIntExtra(COUNT, 0);
        id = getIntent().getStringExtra(ID);
        productTitle = getIntent().getStringExtra(TITLE);
        product_listView.setNestedScrollingEnabled(false);
        getOrderConfirm();
        // Registering here and unregistering in onDestroy limits MSG_EXXHANGE handling to this
        // activity's lifetime.
        EventBusUtil.register(this);
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {

        // Other event types are ignored. Each MSG_EXXHANGE event starts one more submit request.
        if (event.getType() == MessageEvent.MSG_EXXHANGE) {
            getOrderSubmit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }

    private void getOrderConfirm() {
        Api.getOrderConfirm(isimpay, count, id, new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {

                    Gson gson = new Gson();
                    // Any exception while parsing or filling views is caught below and only
                    // printed. The screen then keeps whatever it had shown so far.
                    order = gson.fromJson(JsonParser.filterData(result).toString(), Order.class);
                    if (order != null) {
                        address = order.getAddress();
                        if (address != null) {
                            aid = address.getId();
                            tv_get_userName.setText("收货人：" + address.getName());
                            tv_get_userPhone.setText(address.getPhone());
                            tv_get_userAddss.setText(address.getAddress() + address.getLocation());
                        } else {
                            tv_get_userName.setText("");
                            tv_get_userPhone.setText("");
                            tv_get_userAddss.setText("");
                            showAddressNoticeDialog();
                        }
                        //商品总积分
                        integralTotal = order.getTotalPriceFloat();
                        tv_pay_price.setText("实付:" + Utils.doubleTrans1(integralTotal) + "积分");
                        tv_total_num.setText("x" + order.getTotalCount());
                        // A new adapter is built on each successful load, so rows from an earlier
                        // load are not kept. An empty or null product list leaves it empty.
                        adapter = new ProductInnerListAdapter(context, new ArrayList<>());
                        product_listView.setLayoutManager(new LinearLayoutManager(OrderIntegralComfimActivity.this));
                        product_listView.setAdapter(adapter);
                        if (order.getList() != null && order.getList().size() > 0) {
                            List<MultiItemEntity> list = new ArrayList<>();
                            for (Product product : order.getList()) {
                                // Each product is flagged as a points item before being wrapped as
                                // a TYPE_ORDER_4 row.
                                product.setIntegral(true);
                                list.add(new OrderMultipleItem(OrderMultipleItem.TYPE_ORDER_4, product));
                            }
                            adapter.setNewData(list);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // The loading overlay is hidden here rather than in onSuccess, so it also goes
                // away when parsing throws.
                loading_layout.setVisibility(View.GONE);
            }
        });
    }

    private void showAddressNoticeDialog() {
        final AlertDialog customizeDialog =
                new AlertDialog.Builder(OrderIntegralComfimActivity.this).create();
        View dialogView =
                LayoutInflater.from(this)
                        .inflate(R.layout.dialog_delete_notice, null);
        // Back and outside touches cannot close the dialog, so only the two buttons dismiss it.
        customizeDialog.setCancelable(false);
        TextView dialog_message = (TextView) dialogView.findViewById(R.id.dialog_message);
        TextView tv_cancle = (TextView) dialogView.findViewById(R.id.tv_cancle);
        TextView tv_delete = (TextView) dialogView.findViewById(R.id.tv_accounts);
        dialog_message.setText("您还没有收货地址哦，赶快去设置一个吧！");
        tv_cancle.setText("取消");
        tv_delete.setText("去设置");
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
                Intent intent = new Intent(context, UserAddressMangeActivity.class);
                intent.putExtra("isChooseAddress", true);
                // Request code 1 is matched by onActivityResult, which takes the chosen address
                // from the result.
                startActivityForResult(intent, 1);
            }
        });
        customizeDialog.setView(dialogView);
        customizeDialog.show();
    }

    /**
     * Formats with two decimals, for example 3.456 gives "3.46".
     */
    public String getPrice(double freight) {
        return android.text.TextUtils.isEmpty(String.valueOf(freight)) ? "0.00" : String.format("%.2f", freight);
    }

    @Event({R.id.iv_back, R.id.rel_adds_info, R.id.tv_confirm_pay})
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_confirm_pay:
                // Without an address the dialog is shown again instead of the exchange dialog.
                if (address == null) {
                    showAddressNoticeDialog();
                } else {
                    //提交支付
                    OpenHandler.openProductExchangeSureDialog(context, productTitle, integralTotal);
                }
                break;
            case R.id.rel_adds_info:
                Intent intent = new Intent(context, UserAddressMangeActivity.class);
                intent.putExtra("isChooseAddress", true);
                startActivityForResult(intent, 1);
                break;
        }
    }

    /**
     * Rounds each operand half-up to two decimals before adding, the double as it prints. For
     * example "1.005" plus 2.005 gives 1.01 plus 2.01, which is "3.02". v1 must be a numeric
     * string, or the BigDecimal constructor throws.
     */
    public static String add(final String v1, final double v2) {
        BigDecimal b1 = new BigDecimal(v1).setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal b2 = BigDecimal.valueOf(v2).setScale(2, BigDecimal.ROUND_HALF_UP);
        return b1.add(b2).toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    //收货地址
                    Address chosen = (Address) data.getSerializableExtra("address");
                    if (chosen != null) {
                        address = chosen;
                        aid = address.getId();
                        tv_get_userName.setText("收货人：" + address.getName());
                        tv_get_userPhone.setText(address.getPhone());
                        tv_get_userAddss.setText(address.getAddress() + address.getLocation());
                    }
                    break;
            }

        }
    }

    private void getOrderSubmit() {
        // The submit reuses isimpay, count and id from the intent, together with the current aid.
        Api.getOrderSubmit(isimpay, count, id, aid, eid, false, false, "", new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    if (JsonParser.getResult(result).isSuccess()) {
                        boolean isJump = JsonParser.filterData(result).getBoolean("isJump");
                        // isJump true means payment is still due: the order list is told to
                        // refresh (MSG_SHOP_CAR) and the pay screen opens with the order id. The
                        // screen stays open if that id is empty.
                        if (isJump) {
                            EventBusUtil.postEvent(new MessageEvent(MessageEvent.MSG_SHOP_CAR));
                            //跳转支付页面
                            String orderid = JsonParser.filterData(result).getString("orderid");
                            if (!TextUtils.isEmpty(orderid)) {
                                Intent intent = new Intent(context, PayComfimActivity.class);
                                intent.putExtra("orderid", orderid);
                                context.startActivity(intent);
                                finish();
                            }
                        } else {
                            //支付成功
                            Intent intent = new Intent(context, OrderPaySucActivity.class);
                            intent.putExtra("isIntegral", true);
                            intent.putExtra("payTotal", integralTotal);
                            context.startActivity(intent);
                            finish();
                        }
                    } else {
                        // On a failed result the server message is shown as a toast and the screen
                        // stays open for another attempt.
                        showToast(JsonParser.getResult(result).getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        });
    }
}
