/*
 * Recharge screen that lays out recharge options in a two-column grid and opens the pay dialog
 * when the user confirms. onCreate fills the grid once with four default-constructed News items,
 * so it shows four cells. Clicks are routed through one xUtils event handler.
 */
package com.caldalix.qinliangmall.ui.user;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.bean.News;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.user.adapter.RechargeGridAdapter;
import com.caldalix.qinliangmall.utils.OpenHandler;
import com.caldalix.qinliangmall.view.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_recharge)
public class UserReChargeActivity extends BaseActivity{

    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;

    @ViewInject(R.id.recycleView)
    private RecyclerView recyclerView;

    private List<News> contentList;
    private RechargeGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        centerTitle.setText("充值");

        // Two columns, with SpaceItemDecoration(15) putting space between the cells.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(15));
        adapter = new RechargeGridAdapter();
        recyclerView.setAdapter(adapter);

        contentList = new ArrayList<>();

        // Four default items give the adapter four cells to draw; notifyDataSetChanged redraws
        // after setContentList hands the list over.
        for (int i = 0; i <4; i++) {
            News news = new News();
            contentList.add(news);
        }

        adapter.setContentList(contentList);
        adapter.notifyDataSetChanged();
    }

    @Event({R.id.iv_back,R.id.tv_confim_pay})
    private void btnClick(View v) {
        // Back closes the screen, and the confirm button hands off to OpenHandler.openPayDialog
        // with this screen's context.
        if (v.getId() == R.id.iv_back) {
            finish();
        }else if(v.getId() == R.id.tv_confim_pay){
            OpenHandler.openPayDialog(context);
        }
    }
}
