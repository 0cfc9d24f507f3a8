/*
 * Shows the team screen: a fixed, grouped list of team rows in the RecyclerView and a side index
 * bar driven by a separate list of UserBean names. onCreate creates the adapter before request()
 * fills it. It builds mDatas with initDatas() before handing it to the IndexBar, so both steps
 * must stay in that order. The IndexBar shares the list's LinearLayoutManager and shows the
 * pressed letter in tvSideBarHint, and the back button closes the screen.
 */
package com.caldalix.qinliangmall.ui.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.user.adapter.TeamListAdapter;
import com.caldalix.qinliangmall.ui.user.indexbar.IndexBar;
import com.caldalix.qinliangmall.ui.user.indexbar.UserBean;
import com.caldalix.qinliangmall.ui.user.itemtype.TeamMultipleItem;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_team)
public class UserTeamActivity extends BaseActivity {

    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;
    private TeamListAdapter adapter;
    /**
     * Shared by the RecyclerView and the IndexBar, so both act on the same scroll position.
     */
    private LinearLayoutManager mManager;
    @ViewInject(R.id.recycleView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.tv_add_friend)
    private ImageView tv_add_friend;
    @ViewInject(R.id.tvSideBarHint)
    private TextView tvSideBarHint;//HintTextView
    @ViewInject(R.id.indexBar)
    private IndexBar mIndexBar;//IndexBar

    /**
     * Source data for the IndexBar only; the rows actually shown come from the list built in
     * request(), not from these beans.
     */
    private List<UserBean> mDatas;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        centerTitle.setText("我的团队");
        tv_add_friend.setVisibility(View.GONE);

        mManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mManager);
        // Must exist before request() runs, because request() hands its list to this adapter
        // through setNewData.
        adapter = new TeamListAdapter(this, new ArrayList<>());
        recyclerView.setAdapter(adapter);
        // Turns off nested scrolling so the list does not pass its scroll deltas to a nesting
        // parent.
        recyclerView.setNestedScrollingEnabled(false);
        request();
        // Has to run before the IndexBar chain below; otherwise setmSourceDatas would receive a
        // null list.
        initDatas();//加载数据源


        mIndexBar.setmPressedShowTextView(tvSideBarHint)//设置HintTextView
                .setNeedRealIndex(true)//设置需要真实的索引
                .setmLayoutManager(mManager)//设置RecyclerView的LayoutManager
                .setmSourceDatas(mDatas);

        // The listener is never removed, so stopScroll() runs after every global layout pass and
        // halts any fling or smooth scroll in progress at that moment.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.stopScroll();
            }
        });
    }

    /**
     * 初始化数据源
     */
    private void initDatas() {
        // Builds 13 beans in five groups of 2, 4, 3, 2 and 2, in the same group order as
        // request().
        mDatas = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            UserBean cityBean = new UserBean("爱险" + i);
            mDatas.add(cityBean);
        }
        for (int i = 0; i < 4; i++) {
            UserBean cityBean = new UserBean("保险" + i);
            mDatas.add(cityBean);
        }
        for (int i = 0; i < 3; i++) {
            UserBean cityBean = new UserBean("存货险" + i);
            mDatas.add(cityBean);
        }

        for (int i = 0; i < 2; i++) {
            UserBean cityBean = new UserBean("发货" + i);
            mDatas.add(cityBean);
        }
        for (int i = 0; i < 2; i++) {
            UserBean cityBean = new UserBean("拉货" + i);
            mDatas.add(cityBean);
        }

    }

    private void request() {
        // Layout of the list: a TYPE_TEAM_1 row and a TYPE_TEAM_2 row at the top, then for each
        // letter a TYPE_TEAM_3 header carrying the letter followed by its TYPE_TEAM_4 name rows.
        // With groups of 2, 4, 3, 2 and 2 names this gives 2 + 5 + 13 = 20 items.
        List<MultiItemEntity> list = new ArrayList<>();
        list.add(new TeamMultipleItem(TeamMultipleItem.TYPE_TEAM_1));
        list.add(new TeamMultipleItem(TeamMultipleItem.TYPE_TEAM_2));
        list.add(new TeamMultipleItem(TeamMultipleItem.TYPE_TEAM_3, "A"));
        for (int i = 0; i < 2; i++) {
            list.add(new TeamMultipleItem(TeamMultipleItem.TYPE_TEAM_4, "艾森"));
        }
        list.add(new TeamMultipleItem(TeamMultipleItem.TYPE_TEAM_3, "B"));
        for (int i = 0; i < 4; i++) {
            list.add(new TeamMultipleItem(TeamMultipleItem.TYPE_TEAM_4, "保险" + i));
        }
        list.add(new TeamMultipleItem(TeamMultipleItem.TYPE_TEAM_3, "C"));
        for (int i = 0; i < 3; i++) {
            list.add(new TeamMultipleItem(TeamMultipleItem.TYPE_TEAM_4, "存货险" + i));
        }
        list.add(new TeamMultipleItem(TeamMultipleItem.TYPE_TEAM_3, "F"));
        for (int i = 0; i < 2; i++) {
            list.add(new TeamMultipleItem(TeamMultipleItem.TYPE_TEAM_4, "发货" + i));
        }
        list.add(new TeamMultipleItem(TeamMultipleItem.TYPE_TEAM_3, "L"));
        for (int i = 0; i < 2; i++) {
            list.add(new TeamMultipleItem(TeamMultipleItem.TYPE_TEAM_4, "拉货险" + i));
        }

        adapter.setNewData(list);
    }

    @Event({R.id.iv_back, R.id.tv_add_friend})
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // tv_add_friend is set to GONE in onCreate, so this branch only fires if that view is
            // made visible again.
            case R.id.tv_add_friend:
                showToast("添加新朋友");
                break;

        }
    }
}
