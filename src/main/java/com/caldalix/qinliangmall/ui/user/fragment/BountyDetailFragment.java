/*
 * Shows the user's rebate balance above a paged list of rebate records, with pull-to-refresh and
 * load-more. Every load starts from getUserBalance, and its completion calls refresh, so the
 * Rebate value is read before the first page is turned into a header row. refresh and loadMore
 * share one Page object: refresh resets it and loadMore advances it. getUserPayLog turns the
 * response into adapter items, replacing the list on a refresh and appending on a load-more, and
 * steps the page back when a load-more fails.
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
import com.caldalix.qinliangmall.ui.user.UserCashWithdrawalActivity;
import com.caldalix.qinliangmall.ui.user.adapter.BountyDetailAdapter;
import com.caldalix.qinliangmall.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 沁豆明细
 */
@ContentView(R.layout.fragment_exchange_recycleview)
public class BountyDetailFragment extends BaseFragment {

    @ViewInject(R.id.recycleView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;
    @ViewInject(R.id.tv_recharge)
    private TextView tv_recharge;

    /**
     * Receives mixed items: one type 1 header built from the title and Rebate, and type 2 rows,
     * one per Order.
     */
    private BountyDetailAdapter detailAdapter;
    /**
     * Last balance read by getUserBalance. It keeps its previous value (0.0 before any read) when
     * the response can't be parsed, and it is copied into the header on each refresh.
     */
    private double Rebate;
    /**
     * Paging cursor shared by refresh, loadMore and the callbacks in getUserPayLog, which read its
     * page size and step it back on failure.
     */
    private Page page;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        page = new Page();
        // The withdrawal button is hidden here, so reChargeClick is not triggered while it stays
        // hidden.
        tv_recharge.setVisibility(View.GONE);
        ViewUtils.setDrawableBgColor(tv_recharge,
                getResources().getColor(R.color.colorDarkBlue2), 3,
                getResources().getColor(R.color.colorDarkBlue2), 16);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        detailAdapter = new BountyDetailAdapter(context, new ArrayList<MultiItemEntity>());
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
                // A pull re-reads the balance instead of calling refresh directly, so the header
                // shows the current Rebate. The list reload then follows from getUserBalance.
                getUserBalance();
            }
        });
        getUserBalance();
    }

    private void refresh() {
        page.setFirstPage();
        getUserPayLog(true);
    }

    private void loadMore() {
        // The page is advanced before the request. The failure paths in getUserPayLog call
        // prevPage, so a retried load-more asks for the same page again.
        page.nextPage();
        getUserPayLog(false);
    }

    /**
     * 获取返利余额，完成后刷新列表
     */
    private void getUserBalance() {
        Api.getUserBalance(new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                try {
                    // A missing key or malformed JSON throws into the catch and leaves Rebate
                    // unchanged. The list still loads, because refresh runs from onFinished.
                    Rebate = JsonParser.filterData(result).getDouble("Rebate");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Chaining refresh here orders the two requests: the header built in getUserPayLog
                // reads Rebate, so the balance has to be read first.
                refresh();
            }
        });
    }

    /**
     * 获取返利记录
     *
     * @param isRefresh 是否为刷新（第一页）
     */
    private void getUserPayLog(final boolean isRefresh) {
        Api.getUserRebateList(page, new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    List<MultiItemEntity> items = new ArrayList<>();
                    Gson gson = new Gson();
                    List<Order> orderList = gson.fromJson(JsonParser.getGsonListJson(result),
                            new TypeToken<List<Order>>() {
                            }.getType());

                    // Only the first page gets the header. On a refresh it is added even when
                    // orderList is empty, so the list then holds just that one row.
                    if (isRefresh) {
                        items.add(new NewsMultipleItem(1, "沁豆明细", Rebate));
                    }

                    for (Order order : orderList) {
                        items.add(new NewsMultipleItem(2, order));
                    }

                    if (isRefresh) {
                        detailAdapter.setNewData(items);
                    } else {
                        detailAdapter.addData(items);
                    }

                    // A short page ends paging. For example, with a page size of 10, a response of
                    // 7 records calls loadMoreEnd, and further load-more requests stop. Passing
                    // isRefresh hides the end footer when even the first page was short.
                    if (orderList.size() < page.getPageSize()) {
                        detailAdapter.loadMoreEnd(isRefresh);
                    } else {
                        detailAdapter.loadMoreComplete();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Only a load-more is rolled back, because a refresh already left Page on its
                    // first page. If Gson returns null for an empty body, the loop throws and
                    // control also lands here.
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
                // Runs after either outcome, so the loading overlay and the refresh spinner are
                // cleared even when the request fails.
                loading_layout.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                detailAdapter.setEmptyView(R.layout.include_empty_view);
            }
        });
    }

    /**
     * 提现按钮
     */
    @Event(R.id.tv_recharge)
    private void reChargeClick(View view) {
        Intent intent = new Intent(context, UserCashWithdrawalActivity.class);
        context.startActivity(intent);
    }
}
