/*
 * Three-page screen: a ViewPager holding a detail list, withdrawal methods and a withdrawal log. A
 * segment tab bar and the pager mirror each other: a tapped tab moves the pager, and a swipe moves
 * the tab. The three fragments are created once in onCreate and handed to the pager adapter, which
 * only returns them by position.
 */
package com.caldalix.qinliangmall.ui.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.user.fragment.BountyDetailFragment;
import com.caldalix.qinliangmall.ui.user.fragment.WithDrawListFragment;
import com.caldalix.qinliangmall.ui.user.fragment.WithDrawLogFragment;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//Activity - 个人中心 - 提现
@ContentView(R.layout.activity_user_withdraw)
public class UserWithDrawActivity extends BaseActivity {

    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;
    @ViewInject(R.id.view_pager)
    private ViewPager view_pager;
    @ViewInject(R.id.stl_integral_main)
    private SegmentTabLayout stlDownMain;

    /**
     * In tab order; must line up with mFragments, so index 0, 1 and 2 mean the same page in both.
     */
    private String[] mTitles = {"沁豆明细", "提现方式", "提现记录"};
    /**
     * Filled in onCreate in the same order as mTitles. The adapter keeps this same list object.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        centerTitle.setText("我的沁豆");
        mFragments.add(new BountyDetailFragment());
        mFragments.add(new WithDrawListFragment());
        mFragments.add(new WithDrawLogFragment());
        stlDownMain.setTabData(mTitles);
        view_pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), mFragments));
        stlDownMain.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Moves the pager when a tab is tapped; the page listener below handles the other
                // direction.
                view_pager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        view_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab bar in step with swipes.
                stlDownMain.setCurrentTab(position);
            }
        });
    }

    @Event(R.id.iv_back)
    private void btnClick(View view) {
        finish();
    }

    //Fragment适配器
    public class MainPagerAdapter extends FragmentPagerAdapter {
        /**
         * The activity's fragment list. Page i is mList.get(i).
         */
        private List<Fragment> mList;

        public MainPagerAdapter(FragmentManager fm, List<Fragment> mList) {
            super(fm);
            this.mList = mList;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it holds no fragment for the position yet,
            // so each entry is normally handed over once.
            return mList.get(position);
        }

        @Override
        public int getCount() {
            // Three pages here, from the list filled in onCreate.
            return mList.size();
        }
    }
}
