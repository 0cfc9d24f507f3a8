/*
 * Lets the user pick one of two payment methods and pay the given amount for the item id cid.
 * onCreate shows the formatted price and prepares a PayHandler. Taps on the two method rows toggle
 * pay_type and the check icons, and the confirm button sends the purchase request with the chosen
 * type. A successful response is handed to PayHandler with a label that matches the type, and the
 * button stays unclickable while the request runs.
 */
package com.caldalix.qinliangmall.ui.user.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.order.pay.PayHandler;
import com.caldalix.qinliangmall.utils.Utils;
import com.caldalix.qinliangmall.utils.ViewUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PayStyleDiaolg extends Dialog {

    private Context context;
    private String cid;//金额的id
    private double price;//金额
    @ViewInject(R.id.iv_wx_selected)
    private ImageView wx_pay;
    @ViewInject(R.id.iv_zfb_selected)
    private ImageView zhifub_pay;
    @ViewInject(R.id.tv_need_pay)
    private TextView tv_need_pay;
    @ViewInject(R.id.tv_confim_pay)
    private TextView tv_confim_pay;
    /**
     * Defaults to 1, the rel_wx row; 2 means the rel_zfb row.
     */
    private int pay_type = 1;
    private PayHandler payHandler;


    /**
     * This constructor leaves cid null and price at 0.0, so the label shows a zero amount.
     */
    public PayStyleDiaolg(Context context) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
    }

    public PayStyleDiaolg(Context context, String cid, double price) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        this.cid = cid;
        this.price = price;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_pay_style, null);
        setContentView(view);
        x.view().inject(this, view);
        payHandler = new PayHandler(context);
        payHandler.setType(1);

        ViewUtils.setDrawableBgColor(tv_confim_pay, context.getResources().getColor(R.color.colorDarkBlue2), 3, context.getResources().getColor(R.color.colorDarkBlue2), 16);

        tv_need_pay.setText(Utils.getMoneyFlag() + Utils.getTwoPrice(price));
    }

    @Event({R.id.rel_wx, R.id.rel_zfb, R.id.tv_confim_pay})
    private void onClick(View v) {
        if (v.getId() == R.id.rel_wx) {
            pay_type = 1;
            // The two icons are always set as a pair, so exactly one row shows as checked after
            // any tap.
            wx_pay.setBackgroundResource(R.mipmap.base_icon_blue_checked);
            zhifub_pay.setBackgroundResource(R.mipmap.base_icon_blue_uncheck);
        } else if (v.getId() == R.id.rel_zfb) {
            pay_type = 2;
            wx_pay.setBackgroundResource(R.mipmap.base_icon_blue_uncheck);
            zhifub_pay.setBackgroundResource(R.mipmap.base_icon_blue_checked);
        } else if (v.getId() == R.id.tv_confim_pay) {
            // The button stays disabled until onFinished, which runs after success or failure, so
            // repeated taps cannot send a second request.
            tv_confim_pay.setClickable(false);
            Api.getUserBuyCard(cid, pay_type, new CallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    // When the result is not a success, nothing is shown and only the button
                    // becomes clickable again.
                    boolean isSuc = JsonParser.getResult(result).isSuccess();
                    if (isSuc) {
                        // The label follows pay_type: 1 gives "微信", and any other value gives
                        // "支付宝".
                        payHandler.parserData(result, pay_type == 1 ? "微信" : "支付宝");
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    tv_confim_pay.setClickable(true);
                }
            });
        }


    }

}
