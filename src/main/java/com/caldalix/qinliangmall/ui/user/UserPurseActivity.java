/*
 * Wallet screen. After switching to a full-screen window without a title, it sets up a pager and
 * requests the balance. The balance and Rebate strings from the response data are shown in two
 * text views. Back closes the screen, and the two action buttons move the pager to page 0 or page
 * 1. The adapter builds a new fragment for each position: PurseRechargeFragment for 0 and a plain
 * BaseFragment otherwise. Its page count is the length of mTitles_2.
 */
package com.caldalix.qinliangmall.ui.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.base.BaseFragment;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.user.fragment.PurseRechargeFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//Activity - 个人中心 - 我的钱包
@ContentView(R.layout.activity_user_purse)
public class UserPurseActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so these calls precede
        // super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉系统自带标题栏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        super.onCreate(savedInstanceState);
        // initView uses the injected pager, so it follows super.onCreate. The balance request then
        // fills the two totals when it returns.
        initView();
        getUserBalance();
    }

    /**
     * 余额赏金
     */
    private void getUserBalance(){
        Api.getUserBalance(new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // filterData is called once per field. An exception on balance also skips the
                    // Rebate line, and the error is only logged.
                    tv_total_yue.setText(JsonParser.filterData(result).getString("balance"));
                    tv_total_bounty.setText(JsonParser.filterData(result).getString("Rebate"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @ViewInject(R.id.tv_total_yue)
    private TextView tv_total_yue;
    @ViewInject(R.id.tv_total_bounty)
    private TextView tv_total_bounty;
    @Event({R.id.iv_back,R.id.tv_purse_take,R.id.tv_purse_card})
    private  void btnClick(View view){
         switch (view.getId()){
             case R.id.iv_back:
                 finish();
                 break;
             case R.id.tv_purse_take://余额提现
                 // Page 0 is the PurseRechargeFragment.
                 view_pager.setCurrentItem(0);
                 break;
             case R.id.tv_purse_card://绑定银行卡
                 view_pager.setCurrentItem(1);
                 break;
         }
    }


    @ViewInject(R.id.view_pager)
    private ViewPager view_pager;
    /**
     * Only the length of this array is used: it sets the adapter's page count.
     */
    private String[] mTitles_2={""};
    private void initView() {
        view_pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                view_pager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //Fragment适配器
    public class MainPagerAdapter extends FragmentPagerAdapter {
        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it holds no fragment for that position
            // yet, so building a new instance here is expected.
            BaseFragment baseFragment;
            if (position==0){
                baseFragment=new PurseRechargeFragment();
            }else {
                baseFragment=new BaseFragment();
            }
            return baseFragment;
        }
        @Override
        public int getCount() {
            return mTitles_2.length;
        }
    }
}
