/*
 * Starts a payment through either the WeChat or the Alipay SDK from a JSON reply and reacts to the
 * Alipay outcome. parserData is the entry point: it reads the statement string and, by the text of
 * flag, either turns it into a WeChat PayReq and sends it, or stores it as the Alipay order string
 * and runs the blocking Alipay call on a new thread. That thread hands its raw result to mHandler.
 * On code 9000 mHandler closes the calling activity, may open the success screen and posts a
 * MessageEvent; on any other code it shows a toast.
 */
package com.caldalix.qinliangmall.ui.order.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.main.MessageEvent;
import com.caldalix.qinliangmall.ui.order.activity.OrderPaySucActivity;
import com.caldalix.qinliangmall.utils.EventBusUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 微信、支付宝支付处理
 */

public class PayHandler {
    public static String APP_ID = "YOUR_WX_APP_ID";
    /**
     * Static, so every PayHandler shares it; parserData writes it just before zhifuB_Pay reads it
     * on the worker thread.
     */
    public static String alipay_url;
    private static final int SDK_PAY_FLAG = 1;
    private PayReq req = new PayReq();
    private Context mContext;
    private IWXAPI msgApi;
    private BaseActivity activity;
    /**
     * Set through setType; only the value 1 changes behaviour, skipping the success screen after
     * an Alipay payment.
     */
    private int type;
    /**
     * 支付宝返回的信息
     */
    private String resultStatus;
    /**
     * Created with no Looper argument, so it binds to the thread that constructed this PayHandler,
     * and results posted from the Alipay thread are handled there rather than on the worker.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((String) msg.obj);

                    resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为"9000"则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // On success the calling activity is finished first; the success screen is
                        // then started from the same context unless type is 1, and a MessageEvent
                        // goes to EventBusUtil.postEvent.
                        if (activity != null) {
                            activity.finish();
                        }
                        if (type != 1) {
                            mContext.startActivity(new Intent(mContext, OrderPaySucActivity.class));
                        }
                        EventBusUtil.postEvent(new MessageEvent());
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            showToast("支付结果确认中");
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            showToast("取消支付");
                            // "6002"代表网络连接出错
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            showToast(" 网络连接出错");
                        } else {
                            showToast(" 订单支付失败");
                            // 其他值判断为支付失败
                        }
                    }
                    break;
            }
        }

        ;
    };

    public PayHandler(Context context) {
        mContext = context;
        // The context must be a BaseActivity, since it is cast here and later handed to PayTask
        // and finished on success.
        activity = (BaseActivity) context;
        msgApi = WXAPIFactory.createWXAPI(mContext, null);
    }

    /**
     * 注册App并发送微信支付请求
     */
    private void sendPayReq() {
        // Registers the static APP_ID, not the appid that getData parsed into req; if sendReq
        // returns false, only a line is printed and the user sees no toast.
        msgApi.registerApp(APP_ID);
        boolean result = msgApi.sendReq(req);
        if (!result) {
            System.out.println("微信支付请求发送失败！");
            return;
        }
        System.out.println("微信支付请求发送成功！");
    }

    public void zhifuB_Pay() {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(alipay_url, true);

                // The raw result string travels in msg.obj under SDK_PAY_FLAG, the only case
                // handleMessage acts on.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 解析微信支付，支付宝支付时传递的数据
     */
    public void parserData(String data, String flag) {
        try {
            // Any exception from parsing, from getData or from starting either payment is caught
            // below and shown as a payment failure toast.
            JSONObject object = JsonParser.filterData(data);
            // A missing "statement" key throws here; the catch below tells the user the payment
            // failed, and nothing is paid.
            String statement = object.getString("statement");
            /**
             * 判断是什么支付
             */
            if (flag.contains("微信")) {
                if (object.length() > 0) {
                    // getData must run first because it fills the shared req that sendPayReq
                    // sends.
                    getData(statement);
                    sendPayReq();
                }
            } else if (flag.contains("支付宝")) {
                /**
                 * 支付宝网址
                 */
                alipay_url = statement;
                // Only flags containing the Alipay name reach here; a flag with neither name does
                // nothing and shows no message.
                zhifuB_Pay();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(" 订单支付失败");
        }
    }

    /**
     * 从服务端返回的参数中组装微信支付请求
     */
    private void getData(String data) {

        // The prefix only supplies a "?" for getValueByName to split at; this address is never
        // opened.
        String url = "http://203.0.113.1:881/api/action?" + data;

        // This local APP_ID shadows the static field, so req.appId takes the server's value.
        String APP_ID = getValueByName(url,"appid");
        String partnerId = getValueByName(url,"partnerid");
        String prepay_id = getValueByName(url,"prepayid");
        String noncestr = getValueByName(url,"noncestr");
        String timestamp = getValueByName(url,"timestamp");
        String sign = getValueByName(url,"sign");

        req.appId = APP_ID;
        req.nonceStr = noncestr;
        req.packageValue = "Sign=WXPay";
        req.partnerId = partnerId;
        req.prepayId = prepay_id;
        req.timeStamp = timestamp;
        req.sign = sign;
    }

    private void showToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }
    /**
     *
     * @param url 要匹配的url
     * @param name 参数名
     * @return 获取的参数值
     */
    public static String getValueByName(String url, String name) {
        // Takes everything after the first "?" (the whole string when there is none), splits it on
        // "&" and returns the first pair whose text contains name anywhere, with "name=" removed;
        // for "a?appid=wx1&sign=ab" and "sign" it returns "ab", and "" when nothing matches.
        String result = "";
        int index = url.indexOf("?");
        String temp = url.substring(index + 1);
        String[] keyValueArray = temp.split("&");
        for (String keyValue : keyValueArray) {
            if (keyValue.contains(name)) {
                result = keyValue.replace(name + "=", "");
                break;
            }
        }
        return result;
    }
    public void setType(int type) {
        this.type = type;
    }
}
