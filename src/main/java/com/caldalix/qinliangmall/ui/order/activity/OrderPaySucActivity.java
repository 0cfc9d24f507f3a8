/*
 * Shows the success screen after an order is paid, reading isIntegral and payTotal from the
 * intent. It hides the amount row when the total is zero and labels the total as points or money.
 * It styles the two buttons and loads recommended products into rem_recycleView through
 * HomeRecomViewHolder. The buttons go back, return to MainActivity, or open the points or order
 * list, closing this screen first.
 */
package com.caldalix.qinliangmall.ui.order.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.main.MainActivity;
import com.caldalix.qinliangmall.ui.main.MessageEvent;
import com.caldalix.qinliangmall.ui.user.UserIntegralActivity;
import com.caldalix.qinliangmall.utils.EventBusUtil;
import com.caldalix.qinliangmall.utils.ViewUtils;
import com.caldalix.qinliangmall.view.PointTextView;
import com.caldalix.qinliangmall.viewHolder.HomeRecomViewHolder;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Description:支付成功
 */
@ContentView(R.layout.activity_order_paysuc_detail)
public class OrderPaySucActivity extends BaseActivity {

    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;
    @ViewInject(R.id.tv_conti_buy)
    private TextView tv_conti_buy;
    @ViewInject(R.id.tv_look_order)
    private TextView tv_look_order;
    @ViewInject(R.id.rem_recycleView)
    private RecyclerView rem_recycleView;

    @ViewInject(R.id.lin_info)
    private LinearLayout lin_info;

    @ViewInject(R.id.tv_info)
    private TextView tv_info;

    @ViewInject(R.id.tv_total)
    private PointTextView tv_total;

    private Resources resource;

    private boolean isIntegral;//在积分专区支付的为积分支付

    private double payTotal;//支付金额

    private HomeRecomViewHolder homeRecomViewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        centerTitle.setText("支付成功");

        isIntegral = getIntent().getBooleanExtra("isIntegral", false);
        payTotal = getIntent().getDoubleExtra("payTotal", 0d);
        // A missing payTotal extra also reads as 0, so the amount row is hidden in that case too.
        if (payTotal == 0d){
            lin_info.setVisibility(View.GONE);
        }else {
            lin_info.setVisibility(View.VISIBLE);
        }
        // OrderIntegralComfimActivity sends isIntegral true, so points exchanges go through
        // setIntegral and others through setPrice.
        if (isIntegral){
            tv_info.setText("支付积分");
            tv_total.setIntegral(payTotal);
        } else {
            tv_info.setText("支付金额");
            tv_total.setPrice(payTotal);
        }
        resource = context.getResources();
        ViewUtils.setDrawableBgColor(tv_conti_buy, resource.getColor(R.color.colorPrimary),3,resource.getColor(R.color.colorPrimary),20);
        ViewUtils.setDrawableBgColor(tv_look_order, resource.getColor(R.color.colorPrimary),3,resource.getColor(R.color.colorWhite),20);

        // The layout is inflated again only to build the holder. The holder is then pointed at
        // this activity's own rem_recycleView, so the recommendations appear on screen.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_order_paysuc_detail, null);
        homeRecomViewHolder = new HomeRecomViewHolder(view);
        homeRecomViewHolder.setRecycleView(rem_recycleView);
        homeRecomViewHolder.setData(context);
    }

    @Event({R.id.iv_back, R.id.tv_look_order, R.id.tv_conti_buy})
    private void btnClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_conti_buy:
                intent = new Intent(context, MainActivity.class);

                break;
            case R.id.tv_look_order:
                // Tells the order lists to refresh (MSG_SHOP_CAR) before the order screen opens.
                // Point orders go to the integral screen.
                EventBusUtil.postEvent(new MessageEvent(MessageEvent.MSG_SHOP_CAR));
                if (isIntegral){
                    intent = new Intent(context, UserIntegralActivity.class);
                }else {
                    intent = new Intent(context, OrderAllListActivity.class);
                }
                break;

        }
        // iv_back leaves intent null and has already finished the screen. The other two buttons
        // close this screen before opening the next one, so back does not return here.
        if (intent != null) {
            finish();
            context.startActivity(intent);
        }
    }


}
