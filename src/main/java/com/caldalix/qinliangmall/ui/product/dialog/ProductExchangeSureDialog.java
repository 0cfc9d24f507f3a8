/*
 * Shows a final confirmation for a points exchange, listing the product name and the points total
 * passed in by the caller. The close icon and the confirm button both dismiss it. Only confirm
 * also posts a MessageEvent carrying MSG_EXXHANGE on the event bus, which leaves the follow-up to
 * whichever subscriber handles that event.
 */
package com.caldalix.qinliangmall.ui.product.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.ui.main.MessageEvent;
import com.caldalix.qinliangmall.utils.EventBusUtil;
import com.caldalix.qinliangmall.utils.Utils;
import com.caldalix.qinliangmall.utils.ViewUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ProductExchangeSureDialog extends Dialog {
    private Context context;
    @ViewInject(R.id.tv_oderinfo)
    private TextView tv_oderinfo;
    @ViewInject(R.id.tv_paytotal)
    private TextView tv_paytotal;
    @ViewInject(R.id.tv_sure)
    private TextView tv_sure;
    /**
     * The points total is fixed at construction and used only for display.
     */
    private double integral;
    private String productName;

    public ProductExchangeSureDialog(Context context, String productName,double integral) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        this.productName = productName;
        this.integral = integral;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_product_exchange_sure, null);
        setContentView(view);
        x.view().inject(this, view);
        // Paints the confirm button's background in code, using the same dark blue for both colour
        // arguments.
        ViewUtils.setDrawableBgColor(tv_sure, context.getResources().getColor(R.color.colorDarkBlue2), 3, context.getResources().getColor(R.color.colorDarkBlue2), 16);
        tv_oderinfo.setText(productName);
        tv_paytotal.setText(Utils.doubleTrans1(integral)+"积分");
    }

    @Event({R.id.iv_cancel, R.id.tv_sure})
    private void btnClick(View view) {
        // Dismissal comes before the switch, so the dialog closes for either button and does so
        // before the event is posted.
        dismiss();
        switch (view.getId()) {
            case R.id.tv_sure:
                EventBusUtil.postEvent(new MessageEvent(MessageEvent.MSG_EXXHANGE));
                break;
        }
    }
}
