/*
 * Runs the pay-confirmation step for one order: it reads the order id from the launching intent,
 * loads the amount, order number and payment methods from the server, and shows the methods in a
 * tappable list with the first one preselected. payType and selectPay hold the chosen method's id
 * and name; a tap on a row or a finished load sets both. Confirming sends that id to the server,
 * but a balance method first fetches the user to see whether a pay password is set, then either
 * asks for it in a check dialog or opens the password setup screen. Leaving by the back icon or
 * the back key asks for confirmation and then opens the order list.
 */
package com.caldalix.qinliangmall.ui.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.Pay;
import com.caldalix.qinliangmall.bean.User;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.order.dialog.OrderExpressDialog;
import com.caldalix.qinliangmall.ui.order.dialog.OrderpayCheckDialog;
import com.caldalix.qinliangmall.ui.order.pay.PayHandler;
import com.caldalix.qinliangmall.ui.user.UserUpdatePayPsdActivity;
import com.caldalix.qinliangmall.utils.OpenHandler;
import com.caldalix.qinliangmall.view.MyListView;
import com.caldalix.qinliangmall.view.PointTextView;
import com.caldalix.qinliangmall.wxapi.WXPayEntryActivity;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pay_confirm_activity)
public class PayComfimActivity extends BaseActivity {

    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;

    @ViewInject(R.id.tv_order_center)
    private TextView tv_order_center;
    @ViewInject(R.id.tv_payprice)
    private PointTextView tv_payprice;
    @ViewInject(R.id.listview)
    private MyListView MyListView;

    @ViewInject(R.id.tv_confirm_pay)
    private TextView tv_confirm_pay;
    @ViewInject(R.id.tv_orderno)
    private TextView tv_orderno;

    /**
     * Intent extra key for the order id; the order list adapter puts the id under this key before
     * it starts this screen.
     */
    public static final String ORFERID = "orderid";
    private String orderid;
    private PayHandler payHandler;
    private OrderExpressDialog.ExpressListAdapter adapter;
    /**
     * Id of the chosen payment method, sent with the pay request. It is null until the method list
     * loads or a row is tapped, and getOrderPay treats null as no method chosen.
     */
    private String payType;
    /**
     * Pay info from the last load, kept so the balance success path can pass its price on.
     */
    private Pay pay;
    /**
     * Display name of the chosen method, always set together with payType. A name that contains 余额
     * routes the payment through the pay-password check and then to the success page.
     */
    private String selectPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup runs only when view injection has filled the title view, so every later use of the
        // views, the adapter and orderid depends on this branch having run.
        if (centerTitle != null) {
            centerTitle.setText("确认支付");
            tv_order_center.setVisibility(View.VISIBLE);
            WXPayEntryActivity.setActivity(this);
            orderid = getIntent().getStringExtra(ORFERID);
            payHandler = new PayHandler(context);
            adapter = new OrderExpressDialog.ExpressListAdapter();
            MyListView.setAdapter(adapter);
            MyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Id and name come from the same list entry, so payType and selectPay always
                    // describe one method, and the adapter marks that row as selected.
                    payType = adapter.getExpressList().get(position).getId();
                    selectPay = adapter.getExpressList().get(position).getName();
                    adapter.setSelectPosition(position);
                    adapter.notifyDataSetChanged();
                }
            });
            getOrderPayItem();
        }
    }

    private void getOrderPayItem() {
        Api.getOrderPayItem(orderid, new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // The filtered response is read twice: as a whole, as a Pay for the price and
                    // order number, and then its payList array as a list of Pay entries, one per
                    // method.
                    pay = new Gson().fromJson(JsonParser.filterData(result).toString(), Pay.class);
                    if (pay != null) {
                        tv_payprice.setPrice(pay.getPayPrice());
                        tv_orderno.setText("订单编号：" + pay.getOrderno());
                        List<Pay> payList = new Gson().fromJson(JsonParser.filterData(result).getJSONArray("payList").toString(),
                                new TypeToken<List<Pay>>() {
                                }.getType());

                        // The first method is the default, so confirm works without a tap. An
                        // empty payList throws here; the catch prints it, the list stays empty and
                        // payType keeps its earlier value.
                        payType = payList.get(0).getId();
                        selectPay = payList.get(0).getName();
                        adapter.setExpressList(payList);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getOrderPay() {
        // A null or empty payType stops here with a prompt, so no request is sent before a method
        // has been chosen.
        if (TextUtils.isEmpty(payType)) {
            showToast("请选择支付方式");
        } else {
            // A balance payment reaches pay() only through the pay-password check dialog; every
            // other method pays at once.
            if (selectPay.contains("余额")) {
                getUserInfo();
            } else {
                pay();
            }
        }
    }

    private void pay() {
        // The button stays unclickable for the whole request and onFinished restores it, so a
        // second tap cannot send a second pay request while one is in flight.
        tv_confirm_pay.setClickable(false);
        Api.getOrderPay(orderid, payType, new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // A non-success result does nothing further here; the user stays on this screen
                // and the button is enabled again.
                if (JsonParser.getResult(result).isSuccess()) {
                    // A balance payment is complete once the server reports success, so the screen
                    // jumps straight to the success page with the amount paid. Any other method
                    // hands the response to PayHandler to start the external payment.
                    if (selectPay.contains("余额")) {
                        finish();
                        // payTotal is the price string parsed to a double, for example "12.50"
                        // becomes 12.5. Because this screen finishes first, back from the success
                        // page does not return here.
                        context.startActivity(new Intent(context, OrderPaySucActivity.class).putExtra("payTotal", Double.parseDouble(pay.getPayPrice())));
                    } else {
                        payHandler.parserData(result, selectPay);
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                tv_confirm_pay.setClickable(true);
            }
        });
    }

    /**
     * 余额支付前校验支付密码，未设置时跳转设置
     * */
    private void getUserInfo() {
        Api.getUserInfo(new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    User user = new Gson().fromJson(JsonParser.filterData(result).toString(),
                            User.class);
                    if (user != null) {
                        // With a password set, pay() runs only from the check dialog's listener,
                        // so the payment waits for that dialog.
                        if (user.isIspaypwd()) {
                            OpenHandler.openPsdCheck(context, new OrderpayCheckDialog.MyDialogListener() {
                                @Override
                                public void onClick() {
                                    pay();
                                }
                            });
                        } else {
                            Intent intent = new Intent(context, UserUpdatePayPsdActivity.class);
                            // Passes false, the same value just read, to the setup screen; this
                            // path makes no payment.
                            intent.putExtra("ispaypwd", false);
                            context.startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**事件处理*/
    @Event({R.id.iv_back, R.id.tv_confirm_pay, R.id.tv_order_center})
    private void btnClick(View view) {
        switch (view.getId()) {
            // The on-screen back icon gets the same leave confirmation as the hardware back key.
            case R.id.iv_back:
                showOrderCancleDialog();
                break;
            case R.id.tv_confirm_pay://确认支付
                getOrderPay();
                break;
            case R.id.tv_order_center://全部订单
                // Opens the order list with state -1 and closes this screen without asking, unlike
                // the two back paths.
                Intent intent = new Intent(context, OrderAllListActivity.class);
                intent.putExtra("state", -1);
                context.startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**物理返回键*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isClose = false;
        switch (keyCode) {
            // Back is consumed by returning true, so the system does not close the activity; the
            // screen closes only through the dialog's leave button.
            case KeyEvent.KEYCODE_BACK://返回键
                showOrderCancleDialog();
                isClose = true;
                break;
            default:
                isClose = super.onKeyDown(keyCode, event);
        }

        return isClose;
    }

    /**
     * 是否确定放弃支付并离开
     */
    private void showOrderCancleDialog() {
        final AlertDialog customizeDialog = new AlertDialog.Builder(context)
                .create();
        View dialogView = LayoutInflater.from(context).inflate(
                R.layout.dialog_delete_notice, null);
        // The dialog is not cancelable, so tapping outside it or pressing back cannot dismiss it;
        // the user has to choose one of its two buttons.
        customizeDialog.setCancelable(false);

        final TextView dialog_message = (TextView) dialogView.findViewById(R.id.dialog_message);
        final TextView tv_cancle = (TextView) dialogView.findViewById(R.id.tv_cancle);
        final TextView tv_delete = (TextView) dialogView.findViewById(R.id.tv_accounts);

        dialog_message.setText("您还没有完成支付，确定要退出吗？");
        tv_cancle.setText("继续支付");
        tv_delete.setText("确定离开");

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
                // The leave button opens the order list with state 1 and then finishes this
                // screen.
                Intent intent = new Intent(context, OrderAllListActivity.class);
                intent.putExtra("state", 1);
                context.startActivity(intent);
                finish();
            }
        });

        customizeDialog.setView(dialogView);
        customizeDialog.show();
    }
}
