/*
 * Shows a fixed second-level list of three rows built from empty News objects, without any network
 * call, and can open NewsThiFragment in its child container. It removes itself by popping the back
 * stack whenever it pauses or is hidden from the user.
 */
package com.caldalix.qinliangmall.ui.news;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.bean.News;
import com.caldalix.qinliangmall.ui.base.BaseFragment;
import com.caldalix.qinliangmall.ui.news.adapter.NewsListAdapter;
import com.caldalix.qinliangmall.ui.news.itemtype.NewsMultipleItem;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_exchange_recycleview)
public class NewsSecFragment extends BaseFragment {

    /**
     * 声明数据变量
     */
    @ViewInject(R.id.recycleView)
    private RecyclerView recycleView;
    /**
     * Created in initView with an empty list, then filled once by requestData.
     */
    private NewsListAdapter adapter;

    /**
     * 实例化
     */
    public static NewsSecFragment newInstance(List<News> folkProList) {
        NewsSecFragment dashBoardSecFragment = new NewsSecFragment();
        return dashBoardSecFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run after super.onViewCreated, because the injected recycleView is used at
        // once.
        initView();
    }

    private void initView() {
        recycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new NewsListAdapter(context, new ArrayList<>());
        recycleView.setAdapter(adapter);
        // Called after setAdapter, because requestData writes straight into the adapter.
        requestData();
    }
    private void requestData() {
        // Builds one item of type 2 followed by two of type 6, each wrapping a new empty News.
        List<MultiItemEntity> list = new ArrayList<>();
        list.add(new NewsMultipleItem(2, new News()));
        list.add(new NewsMultipleItem(6, new News()));
        list.add(new NewsMultipleItem(6, new News()));
        // Appends to the adapter's empty starting list, so exactly these three rows are shown.
        adapter.addData(list);
    }
    /**
     * 声明点击事件
     */
    public class SecItemOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            openNewsSecFragment();
        }
    }


    /**
     * 打开下一级页面
     */
    private void openNewsSecFragment() {
        // Opens the third level in the child container and puts it on the back stack, so Back
        // returns here.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        NewsThiFragment newsThiFragment = NewsThiFragment.newInstance(null);
        ft.add(R.id.fragment_container, newsThiFragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }


    /**
     * Pausing pops the top entry of the parent manager's back stack, which closes this level when
     * it was the last one added.
     */
    @Override
    public void onPause() {
        super.onPause();
        //关闭fragment
        getFragmentManager().popBackStack();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Being hidden closes the level the same way as pausing does.
        if (isVisibleToUser == false) {
            getFragmentManager().popBackStack();

        }
    }
}
