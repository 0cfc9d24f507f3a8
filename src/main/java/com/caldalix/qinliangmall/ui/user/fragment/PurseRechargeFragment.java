/*
 * Shows the user's recharge records as a paged list, with pull-to-refresh and load-more, next to a
 * styled button that opens UserReChargeActivity. refresh and loadMore move one shared Page, and
 * both call getUserPayLog. getUserPayLog parses the response into Orders, wraps each as a type 2
 * NewsMultipleItem with no header row, and replaces or appends the adapter data. When a load-more
 * fails, the Page is stepped back and the footer shows the failure. When any request ends, the
 * loading overlay and spinner are cleared.
 */
package com.caldalix.qinliangmall.ui.user.fragment;

import android.content.Intent;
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
import com.caldalix.qinliangmall.bean.Order;
import com.caldalix.qinliangmall.bean.Page;
import com.caldalix.qinliangmall.ui.base.BaseFragment;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.news.itemtype.NewsMultipleItem;
import com.caldalix.qinliangmall.ui.user.UserReChargeActivity;
import com.caldalix.qinliangmall.ui.user.adapter.PurseRechargeListAdapter;
import com.caldalix.qinliangmall.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 充值记录
 */
@ContentView(R.layout.fragment_exchange_recycleview)
public class PurseRechargeFragment extends BaseFragment {

    @ViewInject(R.id.recycleView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;
    @ViewInject(R.id.tv_recharge)
    private TextView tv_recharge;

    /**
     * Gets only type 2 record items, since no header is built for this list.
     */
    private PurseRechargeListAdapter detailAdapter;
    /**
     * Paging cursor: reset by refresh, advanced by loadMore, stepped back by the failure paths,
     * and read for its page size.
     */
    private Page page;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        page = new Page();
        recyclerView.setBackgroundColor(getResources().getColor(R.color.colorShareGrey));
        // Colors the recharge button background and border.
        ViewUtils.setDrawableBgColor(tv_recharge,
                getResources().getColor(R.color.colorOrderRed), 3,
                getResources().getColor(R.color.colorOrderRed), 70);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts empty; the first refresh fills it through setNewData.
        detailAdapter = new PurseRechargeListAdapter(context, new ArrayList<>());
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
        // The initial load uses the refresh path, which asks for the first page.
        refresh();
    }

    private void refresh() {
        page.setFirstPage();
        getUserPayLog(true);
    }

    private void loadMore() {
        // Advancing before the request means the callbacks see the page that was asked for.
        // Failures undo it with prevPage.
        page.nextPage();
        getUserPayLog(false);
    }

    /**
     * 获取充值记录
     *
     * @param isRefresh 是否为刷新（第一页）
     */
    private void getUserPayLog(final boolean isRefresh) {
        Api.getUserPayLog(page, new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    List<MultiItemEntity> items = new ArrayList<>();
                    Gson gson = new Gson();
                    // If parsing throws, or Gson returns null for an empty body so the loop
                    // throws, the catch below handles it.
                    List<Order> orderList = gson.fromJson(JsonParser.getGsonListJson(result),
                            new TypeToken<List<Order>>() {
                            }.getType());

                    for (Order order : orderList) {
                        items.add(new NewsMultipleItem(2, order));
                    }

                    // A refresh replaces everything, so pulling after several load-mores drops the
                    // later pages until they are loaded again.
                    if (isRefresh) {
                        detailAdapter.setNewData(items);
                    } else {
                        detailAdapter.addData(items);
                    }

                    // With a page size of 10, 4 records end paging, while 10 records keep it open.
                    // On a refresh the end footer is also hidden.
                    if (orderList.size() < page.getPageSize()) {
                        detailAdapter.loadMoreEnd(isRefresh);
                    } else {
                        detailAdapter.loadMoreComplete();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed refresh keeps the old rows and leaves Page on the first page. A
                    // failed load-more asks for the same page next time.
                    if (!isRefresh) {
                        page.prevPage();
                        detailAdapter.loadMoreFail();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Request errors follow the same rollback rule as parse failures.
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
            }
        });
    }

    /**
     * 充值按钮
     */
    @Event(R.id.tv_recharge)
    private void reChargeClick(View view) {
        // Starts the recharge screen with the fragment's context field. The click is wired to
        // tv_recharge through the @Event annotation, not through a listener.
        Intent intent = new Intent(context, UserReChargeActivity.class);
        context.startActivity(intent);
    }
}
