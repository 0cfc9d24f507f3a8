/*
 * Shows the user's return-money total and a paged log of return records, with pull-to-refresh and
 * load-more. init wires up the adapter and listeners, then starts two independent requests: one
 * for the balance and one for the first log page. A shared Page object holds the current page.
 * refresh resets it and replaces the list, while loadMore advances it and appends. The response
 * handler steps the page back when a load-more fails, so the next attempt asks for the same page
 * again.
 */
package com.caldalix.qinliangmall.ui.user;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.news.itemtype.NewsMultipleItem;
import com.caldalix.qinliangmall.ui.user.adapter.ReturnMoneyListAdapter;
import com.caldalix.qinliangmall.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_returnmoney)
public class UserReturnMoneyActivity extends BaseActivity {

    @ViewInject(R.id.recycleView)
    private RecyclerView recyclerView;

    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;

    @ViewInject(R.id.tv_total_money)
    private TextView tv_total_money;

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    private ReturnMoneyListAdapter moneyListAdapter;

    private Page page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the window flags apply before any content view is attached.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        init();
    }


    private void init() {
        page = new Page();
        recyclerView.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty and gets its rows from getUserReturnLog. Binding the load-more
        // listener to recyclerView makes scrolling to the end call loadMore.
        moneyListAdapter = new ReturnMoneyListAdapter(context, new ArrayList<MultiItemEntity>());
        recyclerView.setAdapter(moneyListAdapter);
        moneyListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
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

        // The balance and the first page load in parallel, and neither waits on the other.
        getUserBalance();
        refresh();
    }

    private void refresh() {
        // The page is reset before the request, so a refresh always asks for the first page, even
        // after several load-mores.
        page.setFirstPage();
        getUserReturnLog(true);
    }

    private void loadMore() {
        // The page is advanced before the request; if the request fails, getUserReturnLog steps it
        // back.
        page.nextPage();
        getUserReturnLog(false);
    }

    @Event({R.id.iv_back})
    private void btnClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    private void getUserBalance(){
        Api.getUserBalance(new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // The returnmoney field is formatted through Utils.getTwoPrice. Any error is
                    // only logged, and the total text stays as it was.
                    tv_total_money.setText(Utils.getTwoPrice(JsonParser.filterData(result).getDouble("returnmoney")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    };

    private void getUserReturnLog(final boolean isRefresh){
        Api.getUserReturnLog(page,new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    List<MultiItemEntity> list = new ArrayList<>();
                    // Each record is wrapped as a NewsMultipleItem of type 1 so the multi-type
                    // adapter can render it.
                    List<Order> logList = new Gson().fromJson(JsonParser.getGsonListJson(result), new TypeToken<List<Order>>() {
                    }.getType());
                    for (Order order : logList) {
                        list.add(new NewsMultipleItem(1,order));
                    }
                    // A refresh replaces all rows, and a load-more appends to them.
                    if (isRefresh) {
                        moneyListAdapter.setNewData(list);
                    } else {
                        moneyListAdapter.addData(list);
                    }
                    // A short page means there is no more data. For example, with a page size of
                    // 10, a reply of 7 rows ends loading, and passing isRefresh hides the end
                    // footer when that short page came from a refresh.
                    if (logList.size() < page.getPageSize()) {
                        moneyListAdapter.loadMoreEnd(isRefresh);
                    } else {
                        moneyListAdapter.loadMoreComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed refresh keeps page one. A failed load-more steps the page back and
                    // shows the adapter's fail footer, so a retry asks for the same page.
                    if (!isRefresh) {
                        page.prevPage();
                        moneyListAdapter.loadMoreFail();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Network errors follow the same rollback rule as parse errors.
                if (!isRefresh) {
                    page.prevPage();
                    moneyListAdapter.loadMoreFail();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs after success or error. It hides the first-load overlay, stops the refresh
                // spinner and sets the empty view, so an empty list shows that view only after a
                // reply has arrived.
                loading_layout.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                moneyListAdapter.setEmptyView(R.layout.include_empty_view);
            }
        });
    }
}
