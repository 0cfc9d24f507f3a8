/*
 * Shows a fixed third-level list: one type-3 item whose News carries a preset url and video
 * address, followed by two type-5 items with empty News objects. The rows are built locally into
 * the field list that backs the adapter. Like the second level, it pops the back stack when paused
 * or hidden.
 */
package com.caldalix.qinliangmall.ui.news;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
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
public class NewsThiFragment extends BaseFragment {
    @ViewInject(R.id.recycleView)
    private RecyclerView recycleView;
    private NewsListAdapter adapter;
    /**
     * The adapter wraps this same list: rows are added to it, then setNewData shows each once.
     */
    private List<MultiItemEntity> list = new ArrayList<>();
    public static NewsThiFragment newInstance(List<News> folkProList) {
        NewsThiFragment dashBoardThiFragment = new NewsThiFragment();
        return dashBoardThiFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        // Vertical layout with a divider between rows, as on the first level.
        recycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(
                context, DividerItemDecoration.VERTICAL);
        recycleView.addItemDecoration(itemDecoration);
        // Passes the field list itself, so the adapter and requestData share one list.
        adapter = new NewsListAdapter(context,list);
        recycleView.setAdapter(adapter);
        requestData();
    }

    private void requestData() {
        News news0 = new News();
        // Fixed addresses; only this first row carries media data, and the other two rows use
        // empty News objects.
        news0.setUrl("http://cdn.hudongbo.cn/71525f4b-fd1a-45a8-838c-fa7474f6d252");
        news0.setVideo("https://gslb.miaopai.com/stream/P4DnrjGZ7PzC2LfQK9k2cAKEIw39GiixIBpIHA__.mp4");
        // Type 3 is used for the media row and type 5 for the rows below it.
        list.add(new NewsMultipleItem(3, news0));
        list.add(new NewsMultipleItem(5, new News()));
        list.add(new NewsMultipleItem(5, new News()));
        adapter.setNewData(list);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing pops the parent's back stack, so this level does not stay open after the user
        // leaves.
        getFragmentManager().popBackStack();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Being hidden closes the level just as pausing does.
        if (isVisibleToUser == false) {
            getFragmentManager().popBackStack();

        }
    }
}
