/*
 * Lists the user's saved withdrawal accounts in a dialog and appends one extra row for adding a
 * new method. onCreate builds the adapter, gives it this dialog, sets the empty view before any
 * data arrives, and then fetches the list once; there is no paging or refresh. A successful
 * response becomes WithDraw rows followed by the add-new row, while a failed request shows a
 * single text row instead.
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

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.WithDraw;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.news.itemtype.NewsMultipleItem;
import com.caldalix.qinliangmall.ui.user.adapter.CashWithdrawListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CashWithdrawDialog extends Dialog {

    private Context context;
    @ViewInject(R.id.card_recycleview)
    private RecyclerView card_recycleview;
    private CashWithdrawListAdapter cashListAdapter;

    public CashWithdrawDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_cash_withdraw, null);
        setContentView(view);
        x.view().inject(this, view);

        card_recycleview.setLayoutManager(new LinearLayoutManager(context));
        cashListAdapter = new CashWithdrawListAdapter(context, new ArrayList<MultiItemEntity>());
        // The adapter keeps a reference to this dialog.
        cashListAdapter.setDialog(this);
        // Unlike the history dialog, the empty view is set up front here, so an empty list shows
        // the placeholder even before the response arrives.
        cashListAdapter.setEmptyView(R.layout.include_empty_view,card_recycleview);
        card_recycleview.setAdapter(cashListAdapter);
        getUserWithDrawlist();
    }

    /**
     * 获取用户提现账户列表
     */
    private void getUserWithDrawlist() {
        Api.getUserWithDrawlist(new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    List<WithDraw> drawList = new Gson().fromJson(JsonParser.getGsonListJson(result), new TypeToken<List<WithDraw>>() {
                    }.getType());
                    // When parsing yields null, the adapter keeps its current data and the
                    // placeholder stays.
                    if(drawList!=null){
                        List<MultiItemEntity> list = new ArrayList<>();
                        for (WithDraw draw:drawList){
                            list.add(new NewsMultipleItem(2, draw));
                        }
                        // A WithDraw carrying only a name is added last as the add-new-method
                        // entry. The list therefore has one more row than the server returned,
                        // even when the server returned none.
                        WithDraw w= new WithDraw();
                        w.setName("+ 使用新的提现方式");
                        list.add(new NewsMultipleItem(2, w));
                        cashListAdapter.setNewData(list);
                    }
                } catch (Exception e) {
                    // Parse errors are only logged, and the list stays as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On a request error, the list is replaced with one item that wraps a plain string
                // rather than a WithDraw.
                List<MultiItemEntity> list = new ArrayList<>();
                list.add(new NewsMultipleItem(2, "+ 使用"));
                cashListAdapter.setNewData(list);
            }
        });
    }

    @Event({R.id.iv_close})
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
        }
    }
}
