/*
 * Shows an order's logistics entries in a vertical RecyclerView list. The entries either arrive
 * prebuilt through newInstance or setLogisticsList, or are fetched by order id once the view
 * exists. onViewCreated builds the adapter, restores the order id from the arguments, and then
 * either shows the held list or calls getOrderLogistics. That method's success callback parses the
 * JSON reply and fills the same adapter; a failed parse is only printed, so the list stays empty.
 */
package com.caldalix.qinliangmall.ui.order.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.Logistics;
import com.caldalix.qinliangmall.ui.base.BaseFragment;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.order.adapter.LogisticListAdapter;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_logistics_list)
public class LogisticsFragment extends BaseFragment {

    @ViewInject(R.id.recycleView)
    private RecyclerView recyclerView;

    // 订单id
    private String orderid;

    private LogisticListAdapter adapter;

    /**
     * Held between newInstance and onViewCreated, then replaced by the parsed reply when fetched.
     * Only the order id goes into the arguments, so a recreated fragment has null here and fetches
     * again.
     */
    private List<Logistics> logisticsList;

    /**
     * Builds the fragment through setters, and keeps the order id in its arguments too, so a
     * fragment the system recreates still requests its list; a prebuilt list here suppresses the
     * network request in onViewCreated.
     */
    public static LogisticsFragment newInstance(String orderid, List<Logistics> list) {
        LogisticsFragment fragment = new LogisticsFragment();
        fragment.setOrderid(orderid);
        fragment.setLogisticsList(list);
        Bundle args = new Bundle();
        args.putString("orderid", orderid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 获取物流信息
     */
    private void getOrderLogistics() {
        // The callback uses the adapter, which onViewCreated creates before it calls this method.
        Api.getOrderLogistics(orderid, new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // 获取列表
                    logisticsList = new Gson().fromJson(
                            JsonParser.getGsonListJson(result),
                            new TypeToken<List<Logistics>>() {}.getType());
                    // A null or empty reply leaves the adapter untouched, so the list stays blank
                    // rather than being cleared.
                    if (logisticsList != null && logisticsList.size() > 0) {
                        adapter.setContentList(logisticsList);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new LogisticListAdapter();
        recyclerView.setAdapter(adapter);

        // The argument value overrides the setter value, so a recreated fragment that lost its
        // fields still requests the right order.
        if (getArguments() != null) {
            orderid = getArguments().getString("orderid");
        }
        if (logisticsList == null || logisticsList.size() == 0 ) {
            // 如果没有传物流列表，则请求接口
            getOrderLogistics();
        } else {
            adapter.setContentList(logisticsList);
            adapter.notifyDataSetChanged();
        }
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setLogisticsList(List<Logistics> logisticsList) {
        this.logisticsList = logisticsList;
    }
}
