/*
 * Shows the user's points exchange orders as a paged list, with pull-to-refresh and load-more.
 * requestData fetches orders through Api.getOrderList with the shared Page. It flattens each Order
 * into several OrderMultipleItem rows and adds a titled header on the first page. The first page
 * replaces the adapter data, and later pages are appended only when they hold orders. A failed
 * load-more steps the Page back, so the same page is requested again.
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
import com.caldalix.qinliangmall.bean.Product;
import com.caldalix.qinliangmall.ui.base.BaseFragment;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.order.itemtype.OrderMultipleItem;
import com.caldalix.qinliangmall.ui.user.adapter.IntegralExchangeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 积分兑换记录
 */
@ContentView(R.layout.fragment_exchange_recycleview)
public class IntegralExchangeFragment extends BaseFragment {

    @ViewInject(R.id.recycleView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    /**
     * Receives the flattened rows. One Order becomes several items, so the adapter's item count is
     * not the number of records.
     */
    private IntegralExchangeAdapter adapter;

    /**
     * Paging cursor shared by refresh, loadMore and the request callbacks.
     */
    private Page page;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new IntegralExchangeAdapter(context, new ArrayList<MultiItemEntity>());
        recyclerView.setAdapter(adapter);
        page = new Page();
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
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
        refresh();
    }

    private void refresh() {
        page.setFirstPage();
        requestData(true);
    }

    private void loadMore() {
        page.nextPage();
        requestData(false);
    }

    private void requestData(final boolean isRefresh) {
        Api.getOrderList(-1, "1", page, new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    List<MultiItemEntity> items = new ArrayList<>();
                    Gson gson = new Gson();
                    List<Order> orderList = gson.fromJson(JsonParser.getGsonListJson(result),
                            new TypeToken<List<Order>>() {
                            }.getType());

                    if (isRefresh) {
                        items.add(new OrderMultipleItem(OrderMultipleItem.TYPE_ORDER_0, "兑换记录"));
                    }

                    // Each Order expands to a TYPE_ORDER_1 row, one TYPE_ORDER_4 row per Product,
                    // then a TYPE_ORDER_2 and a TYPE_ORDER_5 row. An order with 2 products
                    // therefore yields 5 items.
                    for (Order order : orderList) {
                        items.add(new OrderMultipleItem(OrderMultipleItem.TYPE_ORDER_1, order));

                        for (Product product : order.getProductList()) {
                            // Each Product is flagged with setIntegral(true) before it is wrapped,
                            // so the row holds the already-flagged parsed object.
                            product.setIntegral(true);
                            items.add(new OrderMultipleItem(OrderMultipleItem.TYPE_ORDER_4, product, order));
                        }

                        items.add(new OrderMultipleItem(OrderMultipleItem.TYPE_ORDER_2, order));
                        items.add(new OrderMultipleItem(OrderMultipleItem.TYPE_ORDER_5, order));
                    }

                    if (isRefresh) {
                        adapter.setNewData(items);
                    } else if (orderList.size() > 0) {
                        adapter.addData(items);
                    }

                    // The page-end test counts orders, not rows. With a page size of 10, 10 orders
                    // that expand to 40 rows still count as a full page and keep load-more on.
                    if (orderList.size() < page.getPageSize()) {
                        adapter.loadMoreEnd(isRefresh);
                    } else {
                        adapter.loadMoreComplete();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    // Parse failures end up here, including a null list from Gson that makes the
                    // loop throw. Only a load-more is rolled back.
                    e.printStackTrace();
                    if (!isRefresh) {
                        page.prevPage();
                        adapter.loadMoreFail();
                    }
                }
                super.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                if (!isRefresh) {
                    // Network or server errors roll back a load-more in the same way, so the next
                    // scroll retries the page that failed.
                    page.prevPage();
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs when the request ends. It clears the overlay and spinner and sets the empty
                // view bound to recyclerView.
                loading_layout.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                adapter.setEmptyView(R.layout.include_empty_view, recyclerView);
            }
        });
    }
}
