/*
 * Lets the user pick one of three withdrawal methods, then opens the matching add screen. The
 * radio group listener stores the choice in type and enables the next button. The click handler
 * reads type to decide which activity to start, then closes this chooser either way.
 */
package com.caldalix.qinliangmall.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.utils.ViewUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @ Describe 添加提现方式
 **/
@ContentView(R.layout.activity_add_withdraw)
public class UserAddWithDrawActivity extends BaseActivity {

    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;

    @ViewInject(R.id.radiogroup)
    private RadioGroup radiogroup;

    @ViewInject(R.id.tv_next)
    private TextView tv_next;

    //选择类型
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup runs only when centerTitle was injected. The other injected views are used inside
        // this block without their own checks.
        if (centerTitle != null) {
            centerTitle.setText("添加新提现方式");

            tv_next.setClickable(false);
            // The next button starts unclickable in the colorNewTime shade, and keeps that look
            // until a method is picked.
            ViewUtils.setDrawableBgColor(tv_next, getResources().getColor(R.color.colorNewTime), 3, getResources().getColor(R.color.colorNewTime), 16);

            radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Any check change enables the button in colorDarkBlue2, and nothing on this
                    // screen disables it again.
                    tv_next.setClickable(true);
                    ViewUtils.setDrawableBgColor(tv_next, getResources().getColor(R.color.colorDarkBlue2), 3, getResources().getColor(R.color.colorDarkBlue2), 16);
                    if (checkedId == R.id.rb_weixin) {
                        type = 1;
                    } else if (checkedId == R.id.rb_zhifub) {
                        type = 2;
                    } else {
                        // Any id other than the two named buttons maps to 3, the bank card choice.
                        type = 3;
                    }
                }
            });
        }
    }

    @Event({R.id.iv_back, R.id.tv_next})
    private void btnClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.tv_next) {
            // With type still 0, no screen is started, but the chooser still finishes.
            if (type == 1) {//1.微信  2.支付宝 3银行卡
                context.startActivity(new Intent(context, UserAddWeiXinActivity.class));//微信提现方式添加
            } else if (type == 2) {
                context.startActivity(new Intent(context, UserAddZhiFBActivity.class));//支付宝提现方式添加
            } else if (type == 3) {
                context.startActivity(new Intent(context, UserAddBankCardActivity.class));//银行卡提现方式添加
            }
            finish();
        }
    }
}
