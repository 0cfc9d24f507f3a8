/*
 * Starts the main screen and checks the five bottom tabs, with the home tab shown first. The home
 * tab must fill its list of six rows and show the 沁梁商城 title. With no user logged in, the 购物车 and
 * 我的 tabs must open login and leave the home tab selected.
 */
package com.caldalix.qinliangmall.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.caldalix.qinliangmall.AppTest;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.ui.home.HomeFragment;
import com.caldalix.qinliangmall.ui.user.UserLoginActivity;

import org.junit.Test;

public class MainTest extends AppTest {
    @Test
    public void startsOnHomeWithFiveTabsAndAsksForLoginOnCartAndUser() {
        MainActivity activity = start(MainActivity.class);
        TabLayout tabs = activity.findViewById(R.id.bottom_tablayout);
        String[] titles = {"首页", "分类", "资讯", "购物车", "我的"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.main_tab_title)).getText().toString());
        }
        assertEquals(0, tabs.getSelectedTabPosition());
        // Index 0 is cast to HomeFragment, so the home fragment must be the first one the manager
        // holds.
        HomeFragment fragment = (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        RecyclerView home = fragment.getView().findViewById(R.id.recycleView);
        waitFor(() -> home.getAdapter() != null && home.getAdapter().getItemCount() == 6);
        assertTrue(texts(fragment.getView()).contains("沁梁商城"));

        for (int position : new int[]{3, 4}) {
            tabs.getTabAt(position).getCustomView().performClick();
            waitFor(() -> true);
            assertEquals(UserLoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
            // Selection stays on tab 0 because the tap goes to login instead of switching tabs.
            assertEquals(0, tabs.getSelectedTabPosition());
        }
    }
}
