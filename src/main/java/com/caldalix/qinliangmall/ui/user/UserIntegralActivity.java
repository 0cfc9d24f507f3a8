/*
 * Shows the user's points. onCreate makes the window full-screen without a title, builds a
 * two-page pager, then requests the total from Api.getUserMyIntegral. The pager holds a
 * points-detail fragment and an exchange-record fragment. A SegmentTabLayout with two titles is
 * kept in step with the pager both ways: tapping a tab moves the pager, and swiping the pager
 * selects the tab. The total is read from the integral field of the response data and formatted
 * with Utils.getTwoPrice. A parse error is only logged.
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

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.user.fragment.IntegralDetailFragment;
import com.caldalix.qinliangmall.ui.user.fragment.IntegralExchangeFragment;
import com.caldalix.qinliangmall.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//Activity - 个人中心 - 我的积分
@ContentView(R.layout.activity_user_integral)
public class UserIntegralActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature can only be requested before the content view is installed, so both
        // window calls come ahead of super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉系统自带标题栏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        super.onCreate(savedInstanceState);
        // initView needs the injected pager and tab layout, so it runs after super.onCreate. The
        // points request goes out next and fills tv_total_integral when it returns.
        initView();
        getUserMyIntegral();
    }


    @ViewInject(R.id.tv_total_integral)
    private TextView tv_total_integral;

    @Event(R.id.iv_back)
    private  void btnClick(View view){
         switch (view.getId()){
             case R.id.iv_back:
                 finish();
                 break;

         }
    }
    private void getUserMyIntegral(){
        Api.getUserMyIntegral(new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // getDouble throws if integral is missing or not a number. The catch only logs
                    // it, so the total keeps its layout text.
                    tv_total_integral.setText(Utils.getTwoPrice(JsonParser.filterData(result).getDouble("integral")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @ViewInject(R.id.view_pager)
    private ViewPager view_pager;
    @ViewInject(R.id.stl_integral_main)
    private SegmentTabLayout stlDownMain;
    /**
     * Title i labels page i of mFragments2, so the two must keep the same order and length.
     */
    private String[] mTitles_2={"积分明细","兑换记录"};
    private ArrayList<Fragment> mFragments2=new ArrayList<>();
    private void initView() {
        // The add order fixes the page positions: 0 is the detail list and 1 is the exchange
        // records.
        mFragments2.add(new IntegralDetailFragment());
        mFragments2.add(new IntegralExchangeFragment());
        stlDownMain.setTabData(mTitles_2);
        view_pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), mFragments2));
        // Tab taps drive the pager. Reselecting the current tab does nothing.
        stlDownMain.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                view_pager.setCurrentItem(position);
            }
            @Override
            public void onTabReselect(int position) {
            }
        });
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step when the user swipes instead of tapping.
                stlDownMain.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //Fragment适配器
    public class MainPagerAdapter extends FragmentPagerAdapter {
        /**
         * Holds the caller's list itself, so getItem and getCount reflect that list as it is at
         * the time of the call.
         */
        private List<Fragment> mList;
        public MainPagerAdapter(FragmentManager fm,  List<Fragment> mList) {
            super(fm);
            this.mList = mList;
        }
        @Override
        public Fragment getItem(int position) {
            // Hands back the same fragment instance for a position on every call.
            return mList.get(position);
        }
        @Override
        public int getCount() {
            return mList.size();
        }
    }
}
