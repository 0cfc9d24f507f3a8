/*
 * Shows a dialog where the user picks how many units of a product to exchange for points and keeps
 * the points-needed label in step with that quantity. On confirmation it closes itself and opens
 * the points-order confirmation screen with the product id, title and chosen count. The count
 * field is the state both sides share: the adder's listener writes it and the click handler reads
 * it.
 */
package com.caldalix.qinliangmall.ui.product.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.bean.Product;
import com.caldalix.qinliangmall.ui.order.activity.OrderIntegralComfimActivity;
import com.caldalix.qinliangmall.utils.Utils;
import com.caldalix.qinliangmall.view.AdderView;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ProductExchangeDialog extends Dialog {
    private Context context;
    private Product product;
    @ViewInject(R.id.lin_addewView)
    private AdderView adderView;
    @ViewInject(R.id.tv_need_integral)
    private TextView tv_need_integral;
    /**
     * Starts at 1, so the first label and an untouched confirmation both use a single unit.
     */
    private int count = 1;

    public ProductExchangeDialog(Context context, Product product) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        this.product = product;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_product_exchange, null);
        setContentView(view);
        // Injection has to follow setContentView on the inflated view, because the label and adder
        // are looked up inside that view and stay null before this.
        x.view().inject(this, view);
        // The label shows count times unit price, formatted by doubleTrans1; for example, count 3
        // at a price of 12.5 gives 37.5 before formatting.
        tv_need_integral.setText("需积分：" + Utils.doubleTrans1(count * product.getPriceFloat()));

        adderView.setOnValueChangeListene(new AdderView.OnValueChangeListener() {

            @Override
            public void onValueChange(int value) {
                count = value;
                adderView.setValue(count);
                tv_need_integral.setText("需积分：" + Utils.doubleTrans1(count * product.getPriceFloat()));
            }
        });
    }

    @Event({R.id.tv_integral_change})
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.tv_integral_change:
                dismiss();
                Intent intent = new Intent(context, OrderIntegralComfimActivity.class);
                // "isimpay" is sent as the string "1", while count is sent as an int, so the
                // receiving screen must read each with the matching type.
                intent.putExtra("isimpay", "1");
                intent.putExtra("id", product.getId());
                intent.putExtra("count", count);
                intent.putExtra("title", product.getTitle());
                context.startActivity(intent);
                break;
        }
    }
}
