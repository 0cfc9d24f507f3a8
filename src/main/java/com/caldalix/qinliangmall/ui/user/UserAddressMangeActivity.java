/*
 * Shows the user's saved addresses and lets them edit, delete or mark one as default. When opened
 * with isChooseAddress, it instead returns a tapped address to the caller. getAddressList fetches
 * the addresses and rebuilds the adapter data as two fixed header items followed by one list item
 * per address. It runs on create, on pull-to-refresh, on any MessageEvent, and after a successful
 * delete or default change. Icon clicks inside each row go to IvOnClickListener, which reads the
 * row's Address from the view tag.
 */
package com.caldalix.qinliangmall.ui.user;

import android.app.Activity;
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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.Address;
import com.caldalix.qinliangmall.bean.Result;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.main.MessageEvent;
import com.caldalix.qinliangmall.ui.user.adapter.UserAddsManAdapter;
import com.caldalix.qinliangmall.ui.user.itemtype.AddsManMultipleItem;
import com.caldalix.qinliangmall.utils.EventBusUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @ Describe 地址管理
 **/
@ContentView(R.layout.fragment_news_recycleview)
public class UserAddressMangeActivity extends BaseActivity {

    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;

    @ViewInject(R.id.recycleView)
    private RecyclerView recycleView;

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;

    /**
     * Built with an empty list and filled later by getAddressList through setNewData.
     */
    private UserAddsManAdapter addsManAdapter;

    // 选择地址模式时为true，点击条目返回所选地址
    private boolean isChooseAddress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        centerTitle.setText("地址管理");

        // Callers that want an address back pass true under this key; the default false leaves row
        // taps inert.
        isChooseAddress = getIntent().getBooleanExtra("isChooseAddress", false);
        addsManAdapter = new UserAddsManAdapter(context, new ArrayList<>());
        addsManAdapter.setOnClickListener(new IvOnClickListener());
        recycleView.setLayoutManager(new LinearLayoutManager(context));
        recycleView.setAdapter(addsManAdapter);

        //下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAddressList();
            }
        });

        addsManAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Outside choose mode a row tap does nothing; the edit, delete and default actions
                // come from the icon listener instead.
                if (isChooseAddress) {
                    // Only type-2 items carry an Address. Positions 0 and 1 hold the type-1 and
                    // type-3 items, so a tap on them gives no address and is ignored.
                    AddsManMultipleItem addsManMultipleItem = (AddsManMultipleItem) addsManAdapter.getItem(position);
                    Address address = addsManMultipleItem.getAddress();
                    if (address == null) return;

                    // The chosen Address goes back under the key address with RESULT_OK, for the
                    // caller's onActivityResult.
                    Intent intent = new Intent();
                    intent.putExtra("address", address);
                    setResult(Activity.RESULT_OK, intent);

                    finish();
                }
            }
        });

        // Initial load. EventBus registration follows, so later MessageEvents refetch the list.
        getAddressList();
        EventBusUtil.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching a destroyed activity and its views.
        EventBusUtil.unregister(this);
    }

    /**
     * EventBus
     -收到事件后刷新地址列表
     * @param event
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // Any MessageEvent refetches, including the one the Alipay form posts after a successful
        // save.
        getAddressList();
    }

    private void getAddressList() {
        Api.getAddressList(new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // The header items are added before parsing, so a null or empty address list
                    // still produces the two headers. For example, three addresses give five
                    // adapter entries.
                    List<MultiItemEntity> res = new ArrayList<>();
                    res.add(new AddsManMultipleItem(AddsManMultipleItem.TYPE_TOP));
                    res.add(new AddsManMultipleItem(AddsManMultipleItem.TYPE_MIDDLE));
                    List<Address> addresses = new Gson().fromJson(JsonParser.getGsonListJson(result), new TypeToken<List<Address>>() {
                    }.getType());
                    if (addresses != null && addresses.size() > 0) {
                        for (Address address : addresses) {
                            res.add(new AddsManMultipleItem(AddsManMultipleItem.TYPE_LIST, address));
                        }
                    }
                    // setNewData replaces the whole list, so the headers are rebuilt on every
                    // reload rather than kept.
                    addsManAdapter.setNewData(res);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Clears the first-load overlay and the pull-to-refresh spinner, then attaches the
                // empty-state layout to the list.
                loading_layout.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                addsManAdapter.setEmptyView(R.layout.include_empty_view, recycleView);
            }
        });
    }

    @Event(R.id.iv_back)
    private void btnClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        }
    }

    /**
     * 编辑地址，设置为默认地址，删除地址点击事件
     */
    public class IvOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each icon must carry its row's Address as the view tag, because every branch below
            // reads its id.
            Address address = (Address) v.getTag();
            switch (v.getId()) {
                case R.id.iv_edit_icon:
                    Intent intent = new Intent(context, UserAddAddressActivity.class);
                    // Only the address id is passed, under aid. This screen waits for no result
                    // and refreshes through a later MessageEvent or pull-to-refresh.
                    intent.putExtra("aid", address.getId());
                    context.startActivity(intent);
                    break;

                case R.id.iv_delete_icon:
                    final android.support.v7.app.AlertDialog customizeDialog = new android.support.v7.app.AlertDialog.Builder(UserAddressMangeActivity.this).create();
                    LayoutInflater inflater = LayoutInflater.from(UserAddressMangeActivity.this);
                    View dialogView = inflater.inflate(R.layout.dialog_delete_notice, null);
                    // Not cancelable, so only the two buttons in the custom layout can close the
                    // dialog.
                    customizeDialog.setCancelable(false);
                    TextView tv_cancle = (TextView) dialogView.findViewById(R.id.tv_cancle);
                    // The view with id tv_accounts acts as the delete button.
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
                            // The dialog closes before the request is sent. The list reloads only
                            // when the server reports success, and the message is toasted in both
                            // cases.
                            customizeDialog.dismiss();
                            Api.getUserDeladdress(address.getId(), new CallBack<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    super.onSuccess(result);
                                    Result res = JsonParser.getResult(result);
                                    showToast(res.getMsg());
                                    if (res.isSuccess()) {
                                        getAddressList();
                                    }
                                }
                            });
                        }
                    });
                    customizeDialog.setView(dialogView);
                    customizeDialog.show();
                    break;

                case R.id.iv_default_set_icon:
                    // Unlike delete, this shows no toast, so a failed default change leaves the
                    // list unchanged without feedback.
                    Api.getUserDefaultAddress(address.getId(), new CallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            Result res = JsonParser.getResult(result);
                            if (res.isSuccess()) {
                                getAddressList();
                            }
                        }
                    });
                    break;
            }
        }
    }

}
