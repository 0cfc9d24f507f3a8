/*
 * Shows a team member's transaction records as two swipeable pages, recharge records and order
 * records. The uid from the launching intent goes to both TeamTradingRecordFragment instances,
 * along with a type of 1 or 2. Two listeners keep the segmented tab bar and the pager in step: a
 * tab tap moves the pager, and a page change moves the highlighted tab.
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
import com.caldalix.qinliangmall.ui.user.fragment.TeamTradingRecordFragment;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_team_new)
public class TeamTradingRecordsActivity extends BaseActivity {

    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;
    @ViewInject(R.id.stl_integral_main)
    private SegmentTabLayout stlDownMain;
    @ViewInject(R.id.view_pager)
    private ViewPager view_pager;

    /**
     * These titles are in the same order as the fragments added in initView, so title i labels
     * page i.
     */
    private String[] mTitles_2 = {"充值记录", "订单记录"};
    private ArrayList<Fragment> mFragments2 = new ArrayList<>();
    /**
     * The caller must use this intent extra key for the user id; if the extra is missing, uid
     * stays 0.
     */
    public final static String UID = "uid";
    private int uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (centerTitle != null) {
            centerTitle.setText("交易记录");
        }
        uid=getIntent().getIntExtra(UID,0);
        initView();
    }

    @Event(R.id.iv_back)
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void initView() {
        // Type 1 goes with the first title (recharge records) and type 2 with the second (order
        // records); reordering one list without the other mislabels the pages.
        mFragments2.add(TeamTradingRecordFragment.getNewInstance(1,uid));
        mFragments2.add(TeamTradingRecordFragment.getNewInstance(2,uid));
        stlDownMain.setTabData(mTitles_2);
        view_pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), mFragments2));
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
                stlDownMain.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Serves fragments from the list passed in, with one page per list entry, which makes two
     * pages here.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> mList;
        public MainPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            mList=list;
        }

        @Override
        public Fragment getItem(int position) {
            return mList.get(position);
        }

        @Override
        public int getCount() {
            return mList.size();
        }
    }
}
