/*
 * Shows a paged list of points records, with pull-to-refresh and load-more. refresh resets the
 * shared Page and loadMore advances it, and both go through getUserIntegral. getUserIntegral
 * parses the response into Orders and wraps each one as a type 2 item. On a first page that has
 * records it also puts a type 1 titled header in front, then either replaces or appends the
 * adapter data. A failed load-more steps the page back and marks the footer as failed, and
 * onFinished clears the loading overlay and spinner and sets the empty view.
 */
package com.caldalix.qinliangmall.ui.user.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.Order;
import com.caldalix.qinliangmall.bean.Page;
import com.caldalix.qinliangmall.ui.base.BaseFragment;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.news.itemtype.NewsMultipleItem;
import com.caldalix.qinliangmall.ui.user.adapter.IntegralDetailAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 积分明细
 */
@ContentView(R.layout.fragment_exchange_recycleview)
public class IntegralDetailFragment extends BaseFragment {

    @ViewInject(R.id.recycleView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    /**
     * Receives type 1 header and type 2 record items. Its load-more footer state is driven from
     * getUserIntegral.
     */
    private IntegralDetailAdapter detailAdapter;
    /**
     * Shared paging cursor: set by refresh, advanced by loadMore, and read for its page size when
     * deciding whether more pages exist.
     */
    private Page page;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        detailAdapter = new IntegralDetailAdapter(context, new ArrayList<MultiItemEntity>());
        page = new Page();
        recyclerView.setAdapter(detailAdapter);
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
        // The first load uses the same path as a pull, so the first page replaces the empty list
        // the adapter was created with.
        refresh();
    }

    private void refresh() {
        page.setFirstPage();
        getUserIntegral(true);
    }

    private void loadMore() {
        // The page number is advanced before the request and is rolled back if the request
        // fails.
        page.nextPage();
        getUserIntegral(false);
    }

    private void getUserIntegral(final boolean isRefresh) {
        Api.getUserIntegral(page, new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    List<MultiItemEntity> items = new ArrayList<>();
                    Gson gson = new Gson();
                    // If parsing throws, or Gson yields a null list for an empty body so the loop
                    // below throws, control goes to the catch.
                    List<Order> orderList = gson.fromJson(JsonParser.getGsonListJson(result),
                            new TypeToken<List<Order>>() {
                            }.getType());

                    if (isRefresh && !orderList.isEmpty()) {
                        // The header goes in only on a refresh, because setNewData replaces the
                        // whole list while addData appends to it, and only with records, so that
                        // an empty list shows the empty view.
                        items.add(new NewsMultipleItem(1, "积分明细"));
                    }

                    for (Order order : orderList) {
                        items.add(new NewsMultipleItem(2, order));
                    }

                    if (isRefresh) {
                        detailAdapter.setNewData(items);
                    } else {
                        detailAdapter.addData(items);
                    }

                    // Fewer records than the page size ends paging; for example, 3 records on a
                    // page of 10. A full page leaves load-more enabled. On a refresh the end
                    // footer is also hidden.
                    if (orderList.size() < page.getPageSize()) {
                        detailAdapter.loadMoreEnd(isRefresh);
                    } else {
                        detailAdapter.loadMoreComplete();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A refresh needs no rollback, because refresh already set Page to its first
                    // page.
                    if (!isRefresh) {
                        page.prevPage();
                        detailAdapter.loadMoreFail();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Network or server errors get the same rollback as a parse failure, which keeps
                // the page number and the adapter footer in step.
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
                // Set once the request has ended and bound to recyclerView, so the empty layout
                // only appears after loading is over.
                detailAdapter.setEmptyView(R.layout.include_empty_view, recyclerView);
            }
        });
    }
}
