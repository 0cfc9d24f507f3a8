/*
 * Shopping cart screen that fetches the logged-in user's cart, lets the user tick items, and then
 * either totals and checks out the ticked ones or deletes them. Two selections are kept apart:
 * selectList for checkout in normal mode and deleteSelectList in edit mode. Switching modes
 * rewrites every item's check flag from the matching list. Each fetch replaces carList and clears
 * both selections; a fetch follows view creation, pull-to-refresh, any MessageEvent on the bus,
 * and a successful delete. The bus registration made in initView is dropped in onDestroy.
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
import com.caldalix.qinliangmall.ui.order.adapter.ShopCarListAdapter;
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

@ContentView(R.layout.fragment_shopcar_recycleview)
public class ShopCarFragment extends BaseFragment {

    @ViewInject(R.id.recycleView)
    private RecyclerView recycleView;
    @ViewInject(R.id.swipeRefreshLayout) private SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;
    @ViewInject(R.id.tv_edit) private TextView tv_edit;
    @ViewInject(R.id.lin_bottom_func)
    private LinearLayout lin_bottom_func;
    /**
     * The bottom-right button, whose label switches between checkout ("结算") and delete ("删除") with
     * the mode.
     */
    @ViewInject(R.id.tv_accounts) private TextView tv_delete;
    @ViewInject(R.id.cb_select_all)
    private CheckBox cb_select_all;
    @ViewInject(R.id.tv_total_price) private TextView tv_total_price;
    @ViewInject(R.id.tv_select_all) private TextView tv_select_all;

    /**
     * Starts empty so the adapter has a list before the first reply. Each fetch assigns a new list
     * instead of filling this one, so the adapter must be handed the new reference every time.
     */
    private List<Order> carList = new ArrayList<>();
    // 选中的商品
    private List<Order> selectList;
    /**
     * Orders ticked for deletion in edit mode. Because this list is separate from selectList,
     * leaving edit mode restores the checkout ticks.
     */
    private List<Order> deleteSelectList;


    private ShopCarListAdapter adapter;

    /**
     * False means checkout mode, where ticks feed the total price.
     */
    private boolean isEdit = false;

    @ViewInject(R.id.tv_empty) private TextView tv_empty;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        iv_back.setVisibility(View.GONE);

        centerTitle.setText("购物车");
        tv_edit.setVisibility(View.VISIBLE);
        lin_bottom_func.setVisibility(View.VISIBLE);
        adapter = new ShopCarListAdapter();
        adapter.setShopCarFragment(this);
        adapter.setCarList(carList);

        recycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycleView.setAdapter(adapter);

        // Both lists must exist before requestData runs below, because it clears them.
        selectList = new ArrayList<>();
        deleteSelectList = new ArrayList<>();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData();
            }
        });

        requestData();
        EventBusUtil.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // Any MessageEvent triggers a refetch, whatever it carries.
        requestData();
    }

    private void requestData() {
        // Without a login no request is made: the old list and its selections are dropped, and
        // the loading and refresh indicators are still hidden.
        if (!User.isAlreadyLogined()) {
            loading_layout.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            carList = new ArrayList<>();
            selectList.clear();
            deleteSelectList.clear();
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
                    carList = new Gson().fromJson(
                            JsonParser.getGsonListJson(result),
                            new TypeToken<List<Order>>() {}.getType());
                    if (carList == null || carList.size() == 0) {
                        // A null or empty parse shows the empty-cart label.
                        tv_empty.setVisibility(View.VISIBLE);
                    } else {
                        tv_empty.setVisibility(View.GONE);
                    }

                    // Gson builds new Order instances, so entries held from the old list would no
                    // longer match the displayed items; both selections are therefore reset.
                    selectList.clear();
                    deleteSelectList.clear();
                    cb_select_all.setChecked(false);
                    // Equivalent to countTotalPrice here, since selectList has just been emptied.
                    tv_total_price.setText(Utils.getMoneyFlag() + " 0.00");

                    adapter.setCarList(carList);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFinished() {
                super.onFinished();
                loading_layout.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 处理商品选中状态
     * 编辑时只记录删除选中项
     */
    public void hanleCheck(Order order) {
        // Reads order.isCheck(), so the item's flag must already be changed before this call. In
        // edit mode the total is not recomputed, because it counts only selectList.
        if (isEdit) {
            if (order.isCheck()) {
                deleteSelectList.add(order);
            } else {
                deleteSelectList.remove(order);
            }
        } else {
            if (order.isCheck()) {
                selectList.add(order);
            } else {
                selectList.remove(order);
            }
            countTotalPrice();
        }
        // The header checkbox mirrors whether every cart item is now ticked.
        cb_select_all.setChecked(isSelectedAll());
    }

    /**
     * 计算总价
     */
    public void countTotalPrice() {
        // Sums in BigDecimal strings to avoid double error. For example, count 2 at 3.5 gives
        // multiply → "7.00" and add("0.00","7.00") → "7.00"; count 1 at 0.1 gives "0.10", so the
        // total is "7.10".
        String totalPrice = "0.00";
        for (Order order : selectList) {
            totalPrice = add(totalPrice,
                    multiply(order.getCount(), String.valueOf(order.getPrice())));
        }
        tv_total_price.setText(Utils.getMoneyFlag() + " " + totalPrice);
    }

    // 提供精确的加法运算。
    public static String add(String v1, String v2) {
        // Both operands are rounded half-up to two decimals, so the sum keeps scale 2 and prints
        // as, say, "7.10". A non-numeric string throws NumberFormatException.
        BigDecimal b1 = new BigDecimal(v1).setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal b2 = new BigDecimal(v2).setScale(2, BigDecimal.ROUND_HALF_UP);
        return b1.add(b2).toString();
    }

    // 提供精确的乘法运算
    public static String multiply(int v1, String v2) {
        // The int count has scale 0, so the product keeps the price's two decimals. A price of
        // 1.005 is rounded to 1.01 before multiplying.
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2).setScale(2, BigDecimal.ROUND_HALF_UP);;
        return b1.multiply(b2).toString();
    }

    /**
     * 判断是否全选中
     */
    private boolean isSelectedAll() {
        // An empty cart counts as all selected, so the header box is checked when there are no
        // items.
        boolean isSelectedAll = true;
        for (Order order : adapter.getCarList()) {
            if (!order.isCheck()) {
                isSelectedAll = false;
                break;
            }
        }
        return isSelectedAll;
    }

    @Event({R.id.tv_edit, R.id.tv_accounts, R.id.cb_select_all})
    private void btnClick(View v) {
        if (v.getId() == R.id.tv_edit) {
            // 编辑事件
            isEdit = !isEdit;
            if (isEdit) {
                tv_edit.setText("完成");
                tv_delete.setText("删除");
                tv_total_price.setVisibility(View.GONE);
                tv_select_all.setText("全选");
                // 重新刷新状态
                reFreshCarCheck(deleteSelectList);
            } else {
                tv_edit.setText("编辑");
                tv_delete.setText("结算");
                tv_total_price.setVisibility(View.VISIBLE);
                tv_select_all.setText("合计：");
                reFreshCarCheck(selectList);
            }
        } else if (v.getId() == R.id.cb_select_all) {
            // 全选框点击事件
            if (!cb_select_all.isChecked()) {
                for (Order order : carList) {
                    order.setCheck(false);
                    if (isEdit) {
                        deleteSelectList.remove(order);
                    } else {
                        selectList.remove(order);
                    }
                }
            } else {
                for (Order order : carList) {
                    order.setCheck(true);
                    if (isEdit) {
                        // The contains checks stop an order from being listed twice, which would
                        // count its price twice in the total.
                        if (!deleteSelectList.contains(order)) {
                            deleteSelectList.add(order);
                        }
                    } else {
                        if (!selectList.contains(order)) {
                            selectList.add(order);
                        }
                    }
                }
            }
            // Recomputed in either mode; in edit mode the total is hidden and reflects only the
            // checkout selection.
            countTotalPrice();
            adapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.tv_accounts) {
            // 右下角结算 || 删除
            if (isEdit) {
                if (deleteSelectList.size() == 0) {
                    showToast("没有选中项");
                } else {
                    showDeleteNoticeDialog();
                }
            } else {
                // 结算的时候
                if (selectList.size() == 0) {
                    showToast("没有选中项");
                } else {
                    Intent intent = new Intent(context, OrderComfimActivity.class);
                    intent.putExtra("isimpay", "2");
                    // Passes the checkout selection as comma-joined cart ids built by getIds.
                    intent.putExtra("id", getIds(selectList));
                    context.startActivity(intent);
                }
            }

        }
    }

    /**
     * 显示删除提示框
     */
    private void showDeleteNoticeDialog() {
        final AlertDialog customizeDialog;
        customizeDialog = new AlertDialog.Builder(getActivity()).create();
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_delete_notice, null);
        // Not cancelable, so only the two buttons close the dialog. Confirming dismisses it first
        // and then sends the delete.
        customizeDialog.setCancelable(false);

        TextView dialog_message = dialogView.findViewById(R.id.dialog_message);
        TextView tv_cancle = dialogView.findViewById(R.id.tv_cancle);
        // This local shadows the tv_delete field, so relabeling it here does not change the
        // fragment's own button.
        TextView tv_delete = dialogView.findViewById(R.id.tv_accounts);

        dialog_message.setText("确定要删除选中商品吗？");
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
     * 重新刷新看选中情况
     */
    private void reFreshCarCheck(List<Order> orderList) {
        // All flags are cleared first so that items ticked in the other mode do not stay ticked.
        for (Order order : carList) {
            order.setCheck(false);
        }
        for (Order order : orderList) {
            order.setCheck(true);
        }
        cb_select_all.setChecked(isSelectedAll());
        adapter.notifyDataSetChanged();
    }

    /**
     * Joins cId values with commas: ids 5 and 8 give "5,8", a single id gives "5," trimmed to "5",
     * and a null or empty list gives "".
     */
    private String getIds(List<Order> orderList) {
        String ids = "";
        StringBuilder itemIds = new StringBuilder();
        if (orderList != null && orderList.size() > 0) {
            for (Order order : orderList) {
                String itemId = String.valueOf(order.getcId());
                itemIds.append(itemId).append(",");
            }
            if (itemIds.length() > 1) {
                itemIds.deleteCharAt(itemIds.length() - 1);
            }
            ids = itemIds.toString();
        }
        return ids;
    }

    /**
     * 删除购物车
     */
    private void getOrderDelcart() {
        // Only a successful result refetches, which also clears both selections. Otherwise the
        // cart and the ticks stay as they were.
        Api.getOrderDelcart(getIds(deleteSelectList), new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (JsonParser.getResult(result).isSuccess()) {
                    requestData();
                }
            }
        });
    }

    /**
     * Each time the page becomes visible it returns to checkout mode and reapplies the checkout
     * ticks. Edit-mode ticks stay in deleteSelectList but are not shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // tv_edit is null until the views are injected; the null check skips calls that arrive
            // before then.
            if (tv_edit != null) {
                isEdit = false;
                tv_edit.setText("编辑");
                tv_delete.setText("结算");
                tv_total_price.setVisibility(View.VISIBLE);
                tv_select_all.setText("合计：");

                reFreshCarCheck(selectList);
            }
        }
    }
}
