/*
 * Shows the delivery tracking for the order whose id arrives as the "orderid" extra. One request
 * fills the carrier and tracking-number labels and parses the list of tracking entries into
 * logisticsList. Only after that request finishes is the pager built. Its single tab holds a
 * LogisticsFragment created from orderid and that list, and the tab icon switches between checked
 * and unchecked images as selection changes.
 */
package com.caldalix.qinliangmall.ui.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.Logistics;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.order.fragment.LogisticsFragment;
import com.caldalix.qinliangmall.utils.JSONObject;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Description:物流详情
 */
@ContentView(R.layout.activity_order_logistics_activity)
public class OrderLogisticsActivity extends BaseActivity {

    private TabPagerAdapter adapter;

    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;

    @ViewInject(R.id.bottom_tablayout)
    private TabLayout bottom_tablayout;

    @ViewInject(R.id.main_viewpager)
    private ViewPager main_viewpager;

    @ViewInject(R.id.tv_logistic_company)
    private TextView tv_logistic_company;

    @ViewInject(R.id.tv_logistic_number)
    private TextView tv_logistic_number;

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    private String orderid;

    /**
     * One empty title, so the adapter reports one page, and the tab bar shows one tab with blank
     * text.
     */
    private String[] tabTitles = {""};

    /**
     * Filled in onSuccess and read by getItem. It stays null if parsing threw.
     */
    private List<Logistics> logisticsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        centerTitle.setText("物流信息");

        orderid = getIntent().getStringExtra("orderid");
        getOrderLogistics();
    }

    private void getOrderLogistics() {
        Api.getOrderLogistics(orderid, new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    JSONObject object = new JSONObject(result);
                    tv_logistic_company.setText("物流公司：" + object.getString("company"));
                    tv_logistic_number.setText("单号：" + object.getString("number"));
                    // The TypeToken carries the List<Logistics> element type, which Gson cannot
                    // get from a plain class literal.
                    logisticsList = new Gson().fromJson(JsonParser.getGsonListJson(result), new TypeToken<List<Logistics>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                loading_layout.setVisibility(View.GONE);
                // Building the pager in onFinished instead of onCreate means getItem runs after
                // the request has ended, so the fragment receives the parsed list instead of a
                // null one.
                adapter = new TabPagerAdapter(getSupportFragmentManager());
                main_viewpager.setAdapter(adapter);
                //为tabLayout添加tab名称
                bottom_tablayout.setOnTabSelectedListener(new SelectListener());
                // setupWithViewPager creates the tabs from the adapter's page titles and keeps tab
                // selection in step with paging.
                bottom_tablayout.setupWithViewPager(main_viewpager);
                bottom_tablayout.setTabsFromPagerAdapter(adapter);

            }
        });
    }

    @Event({R.id.iv_back})
    private void btnClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
        if (intent != null)
            context.startActivity(intent);
    }


    /**
     * FragmentPagerAdapter为tab绑定Fragment
     */
    class TabPagerAdapter extends FragmentPagerAdapter {


        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length; //tab数量
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position]; //tab标题
        }

        @Override
        public Fragment getItem(int position) {
            //绑定fragment
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new LogisticsFragment();
                    // Receives the list as it stands when the pager asks for page 0.
                    fragment = LogisticsFragment.newInstance(orderid, logisticsList);
                    break;

            }
            return fragment;
        }

    }

    /**
     * Swaps each tab's icon between the checked image on selection and the unchecked image when it
     * loses selection.
     */
    class SelectListener implements TabLayout.OnTabSelectedListener {


        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            //选中tab逻辑修改标题图片---选中
            tab.setIcon(R.mipmap.base_icon_checked);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            tab.setIcon(R.mipmap.base_icon_uncheck);

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

}
