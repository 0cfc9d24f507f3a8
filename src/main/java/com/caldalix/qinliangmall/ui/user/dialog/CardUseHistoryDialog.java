/*
 * Shows a paged, scrolling list of card-use records for the card id given at construction.
 * onCreate inflates and injects the layout, hooks the adapter's load-more event to loadMore, and
 * then calls refresh. Both paths share the Page object and go through getUserPayLog, whose
 * callback either replaces or appends the rows. A refresh resets the page to the first one, while
 * a load-more advances it first and steps it back if the request or parsing fails, so page follows
 * the last page that loaded.
 */
package com.caldalix.qinliangmall.ui.user.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.Order;
import com.caldalix.qinliangmall.bean.Page;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.news.itemtype.NewsMultipleItem;
import com.caldalix.qinliangmall.ui.user.adapter.CardListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CardUseHistoryDialog extends Dialog {

    private Context context;
    @ViewInject(R.id.card_recycleview)
    private RecyclerView card_recycleview;
    private CardListAdapter cardListAdapter;
    /**
     * Page cursor shared by refresh, loadMore and the response handler, which compares the row
     * count with its page size.
     */
    private Page page;
    /**
     * Card identifier passed unchanged to every pay-log request.
     */
    private String cardpay;

    public CardUseHistoryDialog(Context context,String cardpay) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        this.cardpay=cardpay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_card_user_history, null);
        setContentView(view);
        // Injection has to come after setContentView so the annotated RecyclerView and the close
        // handler bind to this view; until then card_recycleview is null.
        x.view().inject(this, view);
        page = new Page();

        card_recycleview.setLayoutManager(new LinearLayoutManager(context));
        cardListAdapter = new CardListAdapter(context, new ArrayList<MultiItemEntity>());
        card_recycleview.setAdapter(cardListAdapter);

        // The adapter fires this when the watched RecyclerView scrolls to its end.
        cardListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, card_recycleview);
        refresh();
    }

    /**
     * 刷新
     */
    private void refresh() {
        page.setFirstPage();
        getUserPayLog(true);
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // Advances the page before the request; a failed request moves it back.
        page.nextPage();
        getUserPayLog(false);
    }

    /**
     * isRefresh decides whether the rows replace the adapter's data or are appended, and whether a
     * failure rewinds the page.
     */
    private void getUserPayLog(final boolean isRefresh) {
        Api.getUserPayLog(page,cardpay, new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    List<MultiItemEntity> list = new ArrayList<>();
                    // A parse failure lands in the catch below, which leaves the list untouched
                    // and, on a load-more, moves the page back and marks the load failed.
                    List<Order> logList = new Gson().fromJson(JsonParser.getGsonListJson(result), new TypeToken<List<Order>>() {
                    }.getType());
                    for (Order order:logList){
                        // Each Order is wrapped as a NewsMultipleItem of type 2 for the multi-type
                        // adapter.
                        list.add(new NewsMultipleItem(2, order));
                    }
                    if(isRefresh){
                        cardListAdapter.setNewData(list);
                    }else {
                        cardListAdapter.addData(list);
                    }
                    // A short page means the server has no more rows. With a page size of 10, 7
                    // rows end loading, while 10 rows allow another load-more request. On a
                    // refresh, the flag passed to loadMoreEnd also hides the end footer.
                    if (logList.size() < page.getPageSize()) {
                        cardListAdapter.loadMoreEnd(isRefresh);
                    } else {
                        cardListAdapter.loadMoreComplete();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed refresh leaves the page at the first page and the old rows in
                    // place, so only a load-more needs rolling back.
                    if (!isRefresh) {
                        page.prevPage();
                        cardListAdapter.loadMoreFail();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                if (!isRefresh) {
                    page.prevPage();
                    cardListAdapter.loadMoreFail();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // This is set after every request, whether it succeeded or failed, so the empty
                // placeholder appears only once a response has arrived.
                cardListAdapter.setEmptyView(R.layout.include_empty_view);
            }
        });
    }

    /**
     * xUtils binds this handler to the close icon during inject.
     */
    @Event({R.id.iv_close})
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
        }
    }
}
