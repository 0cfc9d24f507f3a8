/*
 * Shows the user's saved withdrawal methods in a pull-to-refresh list and lets each one be edited
 * or deleted. onViewCreated sets up the adapter and the click listener, starts the first fetch and
 * registers for event-bus messages. A pull gesture, any MessageEvent or a successful delete all
 * reload through getUserWithDrawlist. That call parses the response into WithDraw rows, wraps each
 * as item type 1 and replaces the adapter data. Edit opens one of three screens chosen by the
 * method's type, and delete asks for confirmation before calling the server.
 */
package com.caldalix.qinliangmall.ui.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.Result;
import com.caldalix.qinliangmall.bean.WithDraw;
import com.caldalix.qinliangmall.ui.base.BaseFragment;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.main.MessageEvent;
import com.caldalix.qinliangmall.ui.news.itemtype.NewsMultipleItem;
import com.caldalix.qinliangmall.ui.user.UserAddBankCardActivity;
import com.caldalix.qinliangmall.ui.user.UserAddWeiXinActivity;
import com.caldalix.qinliangmall.ui.user.UserAddZhiFBActivity;
import com.caldalix.qinliangmall.ui.user.adapter.CashWithdrawListAdapter;
import com.caldalix.qinliangmall.utils.EventBusUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_exchange_recycleview)
public class WithDrawListFragment extends BaseFragment {

    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    @ViewInject(R.id.recycleView)
    private RecyclerView recyclerView;

    /*adapter*/
    private CashWithdrawListAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts empty; rows appear only once a fetch replaces its data.
        adapter = new CashWithdrawListAdapter(context, new ArrayList<>());
        // One listener instance serves both icons on every row and finds the record through the
        // clicked view's tag, so the adapter must tag those icons with the row's WithDraw.
        adapter.setOnClickListener(new IvOnClickListener());
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUserWithDrawlist();
            }
        });

        //获取数据
        getUserWithDrawlist();

        //注册事件
        EventBusUtil.register(this);
    }


    /**
     * Unregistering here pairs with the registration at the end of onViewCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        //取消事件
        EventBusUtil.unregister(this);
    }


    /**
     * Delivered on the main thread because the reload ends up touching the adapter and the refresh
     * view; the message content is ignored, and every event simply reloads the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent message) {
        getUserWithDrawlist();
    }


    /** 提现卡列表 */
    private void getUserWithDrawlist() {
        Api.getUserWithDrawlist(new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // A parse failure is only logged, so the rows already on screen stay as they
                    // were.
                    List<WithDraw> drawList = new Gson().fromJson(JsonParser.getGsonListJson(result), new TypeToken<List<WithDraw>>() {}.getType());
                    // A null parse result also keeps the previous rows, while an empty list clears
                    // them and lets the empty view show.
                    if (drawList != null) {
                        List<MultiItemEntity> list = new ArrayList<>();
                        for (WithDraw withDraw : drawList) {
                            // Type 1 is the view type these rows carry into the shared adapter;
                            // the log screen feeds the same adapter type 3.
                            list.add(new NewsMultipleItem(1, withDraw));
                        }
                        adapter.setNewData(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Stops the pull spinner and hides the first-load overlay.
                swipeRefreshLayout.setRefreshing(false);
                loading_layout.setVisibility(View.GONE);
                // The empty view is set on every finish; BaseQuickAdapter shows it only while the
                // list holds no rows.
                adapter.setEmptyView(R.layout.include_empty_view, recyclerView);
            }
        });
    }

    /**
     * Dispatches on the clicked view's id; any id other than the edit and delete icons does
     * nothing.
     */
    public  class IvOnClickListener implements View.OnClickListener{

        /**
         * 编辑或删除提现方式
         * 编辑：按提现类型打开对应页面
         * 删除：弹框确认后删除
         */
            @Override
            public void onClick(View v) {

                WithDraw withDraw = (WithDraw) v.getTag();
                // A view without a WithDraw tag is ignored.
                if(withDraw==null){
                    return;
                }
                switch (v.getId()){
                    case R.id.iv_edit_icon:
                        //编辑
                        Intent intent;
                        // WeChat is checked before Alipay, so a record flagged as both opens the
                        // WeChat screen; a record flagged as neither goes to the bank card screen.
                        if (withDraw.isWx()) {//微信
                            intent = new Intent(context, UserAddWeiXinActivity.class);
                        } else if (withDraw.isZfb()) {//支付宝
                            intent = new Intent(context, UserAddZhiFBActivity.class);
                        } else {//其他
                            intent = new Intent(context, UserAddBankCardActivity.class);
                        }
                        // The edit screen gets the existing record under the key "withDraw";
                        // passing it as an extra requires WithDraw to be Serializable or
                        // Parcelable.
                        intent.putExtra("withDraw",withDraw);
                        context.startActivity(intent);

                        break;
                    case R.id.iv_delete_icon:
                        //弹窗
                        final AlertDialog customizeDialog = new AlertDialog.Builder(getActivity()).create();

                        View dialogView = LayoutInflater.from(getActivity())
                                .inflate(R.layout.dialog_delete_notice, null);
                        // Not cancelable, so the dialog closes only through its two buttons and
                        // not through back or an outside tap.
                        customizeDialog.setCancelable(false);
                        TextView dialog_message =
                                (TextView) dialogView.findViewById(R.id.dialog_message);
                        dialog_message.setText("确定取消此提现方式吗？");
                        TextView tv_cancle = (TextView) dialogView.findViewById(R.id.tv_cancle);
                        // The confirm button is found by the tv_accounts id from the shared dialog
                        // layout.
                        TextView tv_delete = (TextView) dialogView.findViewById(R.id.tv_accounts);
                        tv_cancle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                customizeDialog.dismiss();
                            }
                        });
                        tv_delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog closes before the request starts; the outcome reaches
                                // the user later as a toast.
                                customizeDialog.dismiss();
                                /** 删除提现方式*/
                                Api.getUserWithDrawDel(withDraw.getId(), new CallBack<String>() {
                                    @Override
                                    public void onSuccess(String result) {
                                        super.onSuccess(result);
                                        // The server message is toasted whatever the outcome, but
                                        // the list reloads only on success, so after a failed
                                        // delete the row stays.
                                        Result result1 = JsonParser.getResult(result);
                                        showToast(result1.getMsg());
                                        if (result1.isSuccess()) {
                                            getUserWithDrawlist();
                                        }

                                    }
                                });

                            }
                        });
                        customizeDialog.setView(dialogView);
                        customizeDialog.show();



                        break;
                }
            }
        }

}
