/*
 * Shows the logged-in user's shopping cart in a pull-to-refresh list, keeps a set of ticked items,
 * and shows their count and total price. requestData reloads the cart from the server on creation,
 * on swipe, on every MessageEvent and after a successful delete, and each reload clears the
 * selection. hanleCheck updates selectList from one item's checked flag, then refreshes the total
 * and the select-all box. btnClick handles select-all, checkout and delete, and delete asks for
 * confirmation first. selectList holds references into carList, so it must be cleared whenever
 * carList is replaced.
 */
package com.caldalix.qinliangmall.ui.order.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.Order;
import com.caldalix.qinliangmall.bean.User;
import com.caldalix.qinliangmall.ui.base.BaseFragment;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.main.MessageEvent;
import com.caldalix.qinliangmall.ui.order.activity.OrderComfimActivity;
import com.caldalix.qinliangmall.ui.order.adapter.ShopCarListNewAdapter;
import com.caldalix.qinliangmall.utils.EventBusUtil;
import com.caldalix.qinliangmall.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 购物车
 * 新的购物车界面
 */
@ContentView(R.layout.fragment_shopcar_recycleview)
public class ShopCarNewFragment extends BaseFragment {

    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.iv_delete)
    private ImageView iv_delete;
    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;
    @ViewInject(R.id.lin_bottom_func)
    private LinearLayout lin_bottom_func;
    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;
    @ViewInject(R.id.tv_empty)
    private TextView tv_empty;
    @ViewInject(R.id.recycleView)
    private RecyclerView recycleView;
    @ViewInject(R.id.tv_accounts)
    private TextView tv_accounts; //结算按钮
    @ViewInject(R.id.cb_select_all)
    private CheckBox cb_select_all; //全选
    @ViewInject(R.id.tv_total_price)
    private TextView tv_total_price; //购物车商品总价

    private ShopCarListNewAdapter adapter; //购物车的adapter
    /**
     * Latest parsed cart. It is null before the first response, after logging out, or when the
     * parsed JSON yields null.
     */
    private List<Order> carList;
    /**
     * The currently checked entries of carList. It is created in initView and never reassigned, so
     * countTotalPrice and the click handlers can use it without a null check.
     */
    private List<Order> selectList; //选中的购物车商品集合

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView();
    }

    private void initView() {
        iv_back.setVisibility(View.GONE);
        centerTitle.setText("购物车");
        iv_delete.setVisibility(View.VISIBLE);
        lin_bottom_func.setVisibility(View.VISIBLE);
        adapter = new ShopCarListNewAdapter();
        adapter.setShopCarFragment(this);
        recycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycleView.setAdapter(adapter);

        // Must exist before requestData runs, because both the logged-out path and the success
        // callback call selectList.clear().
        selectList = new ArrayList<>();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData();
            }
        });

        requestData();
        // From here on, any posted MessageEvent reloads the cart through onMessageEvent on the
        // main thread, until onDestroy unregisters it.
        EventBusUtil.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // The event's content is ignored. Every event causes a full reload, which also drops the
        // current selection.
        requestData();
    }

    private void requestData() {
        // When logged out, no request is made: the old cart and its selection are dropped, and
        // the indicators are cleared here because onFinished will never run.
        if(!User.isAlreadyLogined()){
            loading_layout.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            carList = null;
            selectList.clear();
            cb_select_all.setChecked(false);
            countTotalPrice();
            adapter.setCarList(carList);
            adapter.notifyDataSetChanged();
            return;
        }
        Api.getOrderCart(new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    Gson gson = new Gson();
                    // Gson builds new Order objects. If parsing throws, the assignment never
                    // happens, so carList and the list on screen keep their old values.
                    carList = gson.fromJson(JsonParser.getGsonListJson(result), new TypeToken<List<Order>>() {}.getType());
                    if (carList == null || carList.size() == 0) {
                        tv_empty.setVisibility(View.VISIBLE);
                    } else {
                        tv_empty.setVisibility(View.GONE);
                    }

                    // The selection is reset because the old Order references are not in the new
                    // list. Kept, they would still be priced and sent to checkout. The labels are
                    // set directly to the same text countTotalPrice gives for an empty selection.
                    selectList.clear();
                    cb_select_all.setChecked(false);
                    tv_total_price.setText(Utils.getMoneyFlag() + " 0.00");
                    tv_accounts.setText("结算");
                    adapter.setCarList(carList);
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Clears the loading overlay and the pull-to-refresh spinner a swipe may have
                // started.
                loading_layout.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * 处理CheckBox状态（选中、非选中）
     */
    public void hanleCheck(Order carEntity) {
        // Reads the flag already set on the item. A checked item is appended to selectList, and an
        // unchecked one has its first equal entry removed.
        if (carEntity.isCheck()) {
            selectList.add(carEntity);
        } else {
            selectList.remove(carEntity);
        }

        // Recomputed from the whole selection rather than adjusted by one item, so the total
        // always matches selectList.
        countTotalPrice();

        //全部选中
        cb_select_all.setChecked(isSelectedAll());
    }

    /**
     * 计算购物车中的总价钱
     */
    public void countTotalPrice() {
        if (selectList != null && selectList.size() > 0) {
            // The checkout label shows the count, e.g. three selected items give "结算(3)".
            tv_accounts.setText("结算(" + selectList.size() + ")");
        } else {
            tv_accounts.setText("结算");
        }

        // The running sum is kept as a decimal string. Example: count 2 at price 19.9 gives
        // "39.80", and adding "0.00" gives "39.80". One more item at 5.5 adds "5.50", giving
        // "45.30".
        String totalPrice = "0.00";
        for (Order entity : selectList) {
            totalPrice = add(totalPrice, multiply(entity.getCount(), String.valueOf(entity.getPrice())));
        }

        tv_total_price.setText(Utils.getMoneyFlag() + " " + totalPrice);
    }

    /*
     * 处理浮点型数据运算（加法和乘法）
     * 避免出现浮点型的BUG
     * */
    public static String add(String v1, String v2) {
        // Both operands are rounded half-up to two decimals before adding, so the result always
        // has two decimals, e.g. "1.005" becomes 1.01. Text that is not a number throws
        // NumberFormatException.
        BigDecimal b1 = new BigDecimal(v1).setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal b2 = new BigDecimal(v2).setScale(2, BigDecimal.ROUND_HALF_UP);

        return b1.add(b2).toString();
    }

    public static String multiply(int v1, String v2) {
        // The count is exact and the price is rounded to two decimals, so the product has two
        // decimals, e.g. 3 × "2.345" → 3 × 2.35 = "7.05".
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2).setScale(2, BigDecimal.ROUND_HALF_UP);

        return b1.multiply(b2).toString();
    }

    /**
     * 判断是否全选
     */
    private boolean isSelectedAll() {
        // An empty list gives true, because no unchecked item is found.
        boolean isSelected = true;
        for (Order entity : adapter.getCarList()) {
            if (!entity.isCheck()) {
                isSelected = false;
                break;
            }
        }

        return isSelected;
    }

    @Event(value = {R.id.cb_select_all, R.id.tv_accounts, R.id.iv_delete, R.id.iv_back},
            type = View.OnClickListener.class)
    private void btnClick(View v) {
        //全选
        if (v.getId() == R.id.cb_select_all) {
            if (carList != null) {
                // The click listener runs after the CheckBox has toggled, so isChecked() already
                // gives the state the user asked for.
                if (!cb_select_all.isChecked()) {
                    for (Order entity : carList) {
                        entity.setCheck(false);
                        selectList.remove(entity);
                    }
                } else {
                    for (Order entity : carList) {
                        entity.setCheck(true);
                        // 已选中的商品不重复加入
                        if (!selectList.contains(entity)) {
                            selectList.add(entity);
                        }
                    }
                }
            }

            countTotalPrice();
            // The whole list is redrawn so every row shows its new flag.
            adapter.notifyDataSetChanged();

        } else if (v.getId() == R.id.tv_accounts) { //结算
            // Checkout needs a non-empty cart and at least one selected item. The confirm screen
            // gets "2" under "isimpay" and the comma-joined cart ids under "id".
            if (carList != null && carList.size() > 0) {
                if (selectList.size() == 0) {
                    showToast("您还没有选择要结算的商品哦~");
                } else {
                    Intent intent = new Intent(context, OrderComfimActivity.class);
                    intent.putExtra("isimpay", "2"); //由购物车来
                    intent.putExtra("id", getIds(selectList));
                    context.startActivity(intent);
                }
            } else {
                showToast("购物车是空的，快去选择您要购买的商品吧~");
            }

        } else if (v.getId() == R.id.iv_delete) { //删除键
            // The confirmation dialog opens only when something is selected, so getOrderDelcart
            // never sends an empty id string from here.
            if (selectList.size() == 0) {
                showToast("请选择您要删除的商品!");
            } else {
                showDeleteNoticeDialog();
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so it closes only through its two buttons. Its confirm
     * button uses the id tv_accounts inside the dialog layout, which is separate from the
     * fragment's checkout button.
     */
    private void showDeleteNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final AlertDialog customizeDialog = builder.create();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_delete_notice, null);
        customizeDialog.setCancelable(false);

        TextView dialog_message = dialogView.findViewById(R.id.dialog_message);
        TextView tv_cancle = dialogView.findViewById(R.id.tv_cancle);
        TextView tv_delete = dialogView.findViewById(R.id.tv_accounts);

        dialog_message.setText("您确定要删除这些商品吗？");
        tv_cancle.setText("取消");
        tv_delete.setText("确定");

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customizeDialog.dismiss();
            }
        });

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customizeDialog.dismiss();
                getOrderDelcart();
            }
        });

        customizeDialog.setView(dialogView);
        customizeDialog.show();
    }

    /**
     * Joins each item's getcId with commas, e.g. ids 12 and 7 give "12,7", and a single id 5 gives
     * "5". A null or empty list gives "".
     */
    private String getIds(List<Order> list) {
        String ids = "";
        if (list != null && list.size() > 0) {
            StringBuilder allId = new StringBuilder();
            for (Order entity : list) {
                String carId = String.valueOf(entity.getcId());
                allId.append(carId).append(",");
            }

            if (allId.length() > 1) {
                allId.deleteCharAt(allId.length() - 1);
            }

            ids = allId.toString();
        }
        return ids;
    }

    /**
     * 删除购物车中选中的商品
     */
    private void getOrderDelcart() {
        // On a success result the cart is reloaded, which clears the selection and redraws the
        // list. Otherwise nothing changes, and the selection stays as it was.
        Api.getOrderDelcart(getIds(selectList), new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (JsonParser.getResult(result).isSuccess()) { //删除成功
                    requestData();
                }
            }
        });
    }


}
