/*
 * Lists the user's orders under a four-tab state filter, with paging. The starting state comes
 * from an intent extra and selects the matching tab. A tab change, a pull-to-refresh or any
 * EventBus MessageEvent reloads from the first page. Reaching the end of the list appends the next
 * page to the same adapter. Each order expands into a header row, one row per product, an action
 * row that depends on the order state, and a closing row. state and page are shared fields that
 * each request reads when it is sent.
 */
package com.caldalix.qinliangmall.ui.order.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.Order;
import com.caldalix.qinliangmall.bean.Page;
import com.caldalix.qinliangmall.bean.Product;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.main.MessageEvent;
import com.caldalix.qinliangmall.ui.order.adapter.AllOrderListAdapter;
import com.caldalix.qinliangmall.ui.order.itemtype.OrderMultipleItem;
import com.caldalix.qinliangmall.utils.EventBusUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的订单：state -1 全部，1 待付款，2 待发货，3 待收货
 */
@ContentView(R.layout.activity_order_all_list)
public class OrderAllListActivity extends BaseActivity {

    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;
    @ViewInject(R.id.stl_order_state)
    private SegmentTabLayout stl_order_state;
    @ViewInject(R.id.recycleView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    private String[] mTitles = {"全部", "待付款", "待发货", "待收货"};
    /**
     * Parallel to mTitles: tab i filters by states[i]. For example, tab 2 sends state 2.
     */
    private int[] states = {-1, 1, 2, 3};
    /**
     * The filter sent to the server. It is -1 when the intent carries no state extra.
     */
    private int state;
    private AllOrderListAdapter adapter;
    /**
     * Mutable cursor shared by refresh and loadMore. requestData reads it when it builds the call.
     */
    private Page page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        centerTitle.setText("我的订单");
        state = getIntent().getIntExtra("state", -1);
        page = new Page();
        stl_order_state.setTabData(mTitles);
        // Selects the tab whose state matches the extra. For an unlisted value no tab is set here,
        // but the request still uses that value.
        for (int i = 0; i < states.length; i++) {
            if (states[i] == state) {
                stl_order_state.setCurrentTab(i);
            }
        }
        stl_order_state.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Sets the new filter before refreshing, so the request uses the tapped tab's
                // state.
                state = states[position];
                refresh();
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AllOrderListAdapter(context, new ArrayList<MultiItemEntity>());
        recyclerView.setAdapter(adapter);
        // Fires when the list reaches its end. loadMoreEnd, called in requestData, stops further
        // calls once a short page arrives.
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
        // Unregistered only in onDestroy, so events that arrive while this screen sits behind
        // another one still trigger a refresh.
        EventBusUtil.register(this);
        refresh();
    }

    private void refresh() {
        // Resets paging first, so the request fetches the first page and setNewData replaces the
        // list.
        page.setFirstPage();
        requestData(true);
    }

    private void loadMore() {
        // Advances first, so the request below asks for the following page.
        page.nextPage();
        requestData(false);
    }

    private void requestData(final boolean isRefresh) {
        Api.getOrderList(state, "", page, new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    List<MultiItemEntity> items = new ArrayList<>();
                    List<Order> orderList = new Gson().fromJson(JsonParser.getGsonListJson(result),
                            new TypeToken<List<Order>>() {
                            }.getType());
                    // Each order becomes 3 + n rows in sequence. For example, an order with two
                    // products yields header, product, product, action, closing: five rows.
                    for (Order order : orderList) {
                        items.add(new OrderMultipleItem(OrderMultipleItem.TYPE_ORDER_1, order));
                        // Product rows also keep a reference to their parent order.
                        for (Product product : order.getProductList()) {
                            items.add(new OrderMultipleItem(OrderMultipleItem.TYPE_ORDER_4, product, order));
                        }
                        items.add(new OrderMultipleItem(getFooterType(order.getState()), order));
                        items.add(new OrderMultipleItem(OrderMultipleItem.TYPE_ORDER_5, order));
                    }
                    // A refresh replaces everything, even with an empty result. A later page is
                    // appended only when it has orders.
                    if (isRefresh) {
                        adapter.setNewData(items);
                    } else if (orderList.size() > 0) {
                        adapter.addData(items);
                    }
                    // A short page means no more data. If the page size were 10, a page of 7
                    // orders calls loadMoreEnd and loading stops, while a full page of 10 keeps
                    // load-more active. Passing true on refresh hides the end footer when the
                    // first page is already short.
                    if (orderList.size() < page.getPageSize()) {
                        adapter.loadMoreEnd(isRefresh);
                    } else {
                        adapter.loadMoreComplete();
                    }
                } catch (Exception e) {
                    // A parse failure is only logged, and the list keeps its previous rows.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs after both success and failure, so the first-load overlay and the refresh
                // spinner always close.
                loading_layout.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // Set after every request. The adapter shows it only while its data list is empty.
                adapter.setEmptyView(R.layout.include_empty_view, recyclerView);
            }
        });
    }

    /**
     * 订单状态：1 待付款（付款、取消），2 待发货（联系销售），4 待收货（物流、确认收货），其余为再次购买
     */
    private int getFooterType(int orderState) {
        // Maps the order state to the type of action row. Every value other than 1, 2 and 4
        // returns TYPE_ORDER_2.
        switch (orderState) {
            case 1:
                return OrderMultipleItem.TYPE_ORDER_6;
            case 2:
                return OrderMultipleItem.TYPE_ORDER_7;
            case 4:
                return OrderMultipleItem.TYPE_ORDER_3;
            default:
                return OrderMultipleItem.TYPE_ORDER_2;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // Any MessageEvent, whatever it carries, reloads the first page of the current tab on the
        // main thread.
        refresh();
    }

    @Event(R.id.iv_back)
    private void btnClick(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBusUtil.unregister(this);
    }
}
