/*
 * Shows one user's trading records as a paged, pull-to-refresh list. A refresh, on view creation
 * or on swipe, resets the shared Page to its first page and replaces the adapter data. A load-more
 * request advances Page and appends to the list instead. Both paths go through
 * getUserTradingrecords, whose callback turns each WithDrawLog into a NewsMultipleItem of type 2,
 * and on a failed load-more steps Page back so the same page is asked for next time. onFinished
 * hides the loading layout and the refresh spinner and sets the empty view.
 */
package com.caldalix.qinliangmall.ui.user.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.Page;
import com.caldalix.qinliangmall.bean.WithDrawLog;
import com.caldalix.qinliangmall.ui.base.BaseFragment;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.news.itemtype.NewsMultipleItem;
import com.caldalix.qinliangmall.ui.user.adapter.TeamTradRecordAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_team_recycleview)
public class TeamTradingRecordFragment extends BaseFragment {

    @ViewInject(R.id.recycleView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;

    private TeamTradRecordAdapter detailAdapter;
    private Page page;
    private int type;
    private int uid;

    /**
     * type and uid are kept in the arguments, so a fragment the system recreates reads them again,
     * and passed unchanged to Api.getUserTradingrecords. type 1 gives the title 充值明细; any other
     * value gives 订单明细.
     */
    public static TeamTradingRecordFragment getNewInstance(int type, int uid) {
        TeamTradingRecordFragment fragment = new TeamTradingRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("uid", uid);
        fragment.setArguments(bundle);
        // The fields are also set here, but onViewCreated reads type and uid again from the
        // arguments, so the argument values are the ones actually used.
        fragment.setType(type);
        fragment.setUid(uid);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new Page is created each time the view is created, so paging restarts from the first
        // page after the view is rebuilt.
        page = new Page();
        type = getArguments().getInt("type");
        uid = getArguments().getInt("uid");

        tv_name.setTextSize(14);
        if (type == 1) {
            tv_name.setText("充值明细");
        } else {
            tv_name.setText("订单明细");
        }

        recyclerView.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        detailAdapter = new TeamTradRecordAdapter(context, new ArrayList<>());
        recyclerView.setAdapter(detailAdapter);

        // The listener is bound to recyclerView, so BaseQuickAdapter calls it when the list
        // scrolls to its end; each call moves Page forward by one before requesting.
        detailAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, recyclerView);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // The first load goes through refresh, so its result replaces the empty list the adapter
        // was built with.
        refresh();
    }

    private void refresh() {
        page.setFirstPage();
        getUserTradingrecords(true);
    }

    private void loadMore() {
        page.nextPage();
        getUserTradingrecords(false);
    }

    private void getUserTradingrecords(final boolean isRefresh) {
        Api.getUserTradingrecords(uid, type, page, new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    List<MultiItemEntity> multiItemEntityList = new ArrayList<>();
                    // Any parse failure here jumps to the catch block before the adapter is
                    // touched, so the list keeps its previous contents.
                    List<WithDrawLog> withDrawLogList = new Gson().fromJson(JsonParser.getGsonListJson(result), new TypeToken<List<WithDrawLog>>() {
                    }.getType());
                    for (WithDrawLog c : withDrawLogList) {
                        NewsMultipleItem multipleItem = new NewsMultipleItem(2, c);
                        multiItemEntityList.add(multipleItem);
                    }
                    //刷新或加载更多
                    if (isRefresh) {
                        detailAdapter.setNewData(multiItemEntityList);
                    } else {
                        detailAdapter.addData(multiItemEntityList);
                    }

                    //返回数量不足一页时表示已加载完
                    if (withDrawLogList.size() < page.getPageSize()) {
                        // The boolean is BaseQuickAdapter's gone flag: on a refresh whose first
                        // page is already short, the end-of-list footer is hidden rather than
                        // shown.
                        detailAdapter.loadMoreEnd(isRefresh);
                    } else {
                        detailAdapter.loadMoreComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only a failed load-more rolls Page back; a refresh has already reset it to
                    // the first page, so there is nothing to undo.
                    if (!isRefresh) {
                        page.prevPage();
                        detailAdapter.loadMoreFail();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                if (!isRefresh) {
                    page.prevPage();
                    detailAdapter.loadMoreFail();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                loading_layout.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // The empty view is installed only after the first response, so it is not shown
                // over the list while the initial request is still loading.
                detailAdapter.setEmptyView(R.layout.include_empty_view);
            }
        });
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
