/*
 * Newer wallet screen that shows three values from one balance request. The Recharge, Rebate and
 * balance fields of the response data go into the recharge, bounty and total-money text views.
 * Click cases that navigate only set an Intent, which is started once after the switch if it is
 * not null. Back closes the screen. A static helper adds two decimal strings with BigDecimal.
 */
package com.caldalix.qinliangmall.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.utils.ViewUtils;

import java.math.BigDecimal;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//Activity - 个人中心 - 新钱包
@ContentView(R.layout.activity_user_new_purse)
public class UserPurseNewActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉系统自带标题栏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        super.onCreate(savedInstanceState);
        ViewUtils.setDrawableBgColor(tv_recharge,getResources().getColor(R.color.colorOrderRed),3,getResources().getColor(R.color.colorOrderRed), 70);
        // The request is sent after the injected views are bound, so the callback can write to
        // them.
        getUserBalance();
    }

    @ViewInject(R.id.tv_recharge)
    private TextView tv_recharge;
    @ViewInject(R.id.tv_total_bounty)
    private TextView tv_total_bounty;
    @ViewInject(R.id.tv_total_recharge)
    private TextView tv_total_recharge;
    @ViewInject(R.id.tv_total_money)
    private TextView tv_total_money;

    /**
     * 充值 返利
     */
    private void getUserBalance(){
        Api.getUserBalance(new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // All three reads happen before any text is set, so a missing key leaves every
                    // view unchanged. The error is only logged.
                    String balance=JsonParser.filterData(result).getString("balance");
                    String Recharge=JsonParser.filterData(result).getString("Recharge");
                    String bounty=JsonParser.filterData(result).getString("Rebate");
                    tv_total_recharge.setText(Recharge);
                    tv_total_bounty.setText(bounty);

                    tv_total_money.setText(balance);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * BigDecimal keeps decimal strings exact. For example, add("0.1", "0.2") returns "0.3", where
     * adding the doubles would give 0.30000000000000004. A non-numeric string throws
     * NumberFormatException.
     */
    public static String add(String v1, String v2) {
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.add(b2).toString();
    }

    @Event({R.id.iv_back,R.id.tv_recharge,R.id.lin_balance,R.id.lin_recharge})
    private  void btnClick(View view){
         // A null intent after the switch means no navigation happens.
         Intent intent=null;
         switch (view.getId()){
             case R.id.iv_back:
                 finish();
                 break;
             case R.id.tv_recharge:
                 // Uses the context field rather than this activity reference to build and start
                 // the intent.
                 intent = new Intent(context, UserReChargeActivity.class);
                 break;
             case R.id.lin_balance:
                 intent = new Intent(context, PurserBalanceListActivity.class);
                 break;
             case R.id.lin_recharge:

                 break;
         }
        if (intent!=null) context.startActivity(intent);
    }
}
