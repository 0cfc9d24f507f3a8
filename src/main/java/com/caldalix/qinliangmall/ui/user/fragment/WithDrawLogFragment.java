/*
 * Shows the user's withdrawal history as a paged list with pull-to-refresh and load-more on
 * scroll. refresh resets the shared Page to the first page and replaces the rows, and loadMore
 * advances the page and appends. Page is both the request parameter and the cursor, so a failed
 * load-more steps it back with prevPage and a retry asks for the same page again. A page shorter
 * than the page size ends loading.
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
import com.caldalix.qinliangmall.bean.Page;
import com.caldalix.qinliangmall.bean.WithDrawLog;
import com.caldalix.qinliangmall.ui.base.BaseFragment;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.news.itemtype.NewsMultipleItem;
import com.caldalix.qinliangmall.ui.user.adapter.CashWithdrawListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_exchange_recycleview)
public class WithDrawLogFragment extends BaseFragment {

    @ViewInject(R.id.recycleView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;


    /*adapter*/
    private CashWithdrawListAdapter adapter;


    /**
     * A cursor shared by refresh and loadMore; it is moved before each request and rolled back
     * when a load-more fails.
     */
    private Page page;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        page = new Page();
        adapter = new CashWithdrawListAdapter(context, new ArrayList<>());

        recyclerView.setAdapter(adapter);


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });


        // BaseQuickAdapter calls this when the list scrolls to its load-more footer; recyclerView
        // is passed so the adapter can bind to it.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, recyclerView);


        //获取数据
        refresh();

    }


    private void refresh() {
        // Resetting to the first page throws away any cursor position left by earlier load-mores.
        page.setFirstPage();
        getUserWithDrawLog(true);
    }

    private void loadMore() {
        // The page is advanced before the call because the request reads its paging from page.
        page.nextPage();
        getUserWithDrawLog(false);
    }




    /** 提现日志列表 */
    private void getUserWithDrawLog(final boolean isRefresh) {
        Api.getUserWithDrawLog(page, new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // A null parse result throws in the loop and is caught; a load-more page then
                    // goes back and the footer offers to try it again.
                    List<WithDrawLog> logList = new Gson().fromJson(JsonParser.getGsonListJson(result), new TypeToken<List<WithDrawLog>>() {}.getType());
                    List<MultiItemEntity> list = new ArrayList<>();
                    for (WithDrawLog log : logList) {
                        // Type 3 marks log rows in the shared adapter, as opposed to type 1 for
                        // withdrawal methods.
                        list.add(new NewsMultipleItem(3, log));
                    }

                    // A refresh replaces all rows; a load-more appends to them.
                    if (isRefresh) {
                        adapter.setNewData(list);
                    } else {
                        adapter.addData(list);
                    }

                    // With a page size of 10, 7 rows call loadMoreEnd, while exactly 10 call
                    // loadMoreComplete and allow one more request, which may come back empty and
                    // then end loading; passing isRefresh hides the end footer after a refresh.
                    if (logList.size() < page.getPageSize()) {
                        adapter.loadMoreEnd(isRefresh);
                    } else {
                        adapter.loadMoreComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed refresh leaves page alone, since refresh has already reset it to
                    // the first page.
                    if (!isRefresh) {
                        page.prevPage();
                        adapter.loadMoreFail();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A network error on load-more rolls back the same way as a parse failure.
                if (!isRefresh) {
                    page.prevPage();
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                swipeRefreshLayout.setRefreshing(false);
                loading_layout.setVisibility(View.GONE);
                // No RecyclerView is passed here because the adapter is already attached to one.
                adapter.setEmptyView(R.layout.include_empty_view);
            }
        });
    }

}
