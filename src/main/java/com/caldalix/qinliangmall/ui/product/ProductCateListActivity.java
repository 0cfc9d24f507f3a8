/*
 * Shows one product category as a two-column grid that loads more products on scroll, reloads on
 * pull-down and re-sorts when a tab is tapped. The category id and title come from the launching
 * Intent. refresh() resets page and replaces the adapter's data, and loadMore() advances page and
 * appends. Both go through getProductList, whose callback wraps each Product in an
 * OrderMultipleItem for ProductListAdapter and compares the batch size with the page size to end
 * or re-arm load-more. The fields page, sort and message carry state between the tap handler, the
 * request and its callbacks.
 */
package com.caldalix.qinliangmall.ui.product;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.Page;
import com.caldalix.qinliangmall.bean.Product;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.order.itemtype.OrderMultipleItem;
import com.caldalix.qinliangmall.view.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_product_cate_list)
public class ProductCateListActivity extends BaseActivity {

    /**
     * Intent extra keys; the caller puts the category id and the screen title under these.
     */
    public static final String CATEID = "cateid";
    public static final String TITLE = "title";
    //Intent参数
    private String cateid = "0";
    private String title = "分类列表";
    private Page page;
    private List<Product> productList;
    private ProductListAdapter adapter;
    private Resources resources;
    /**
     * Sent as is with each product request; btnClick sets it before calling refresh.
     */
    private int sort = 1;//排序类型（1=最近添加，2=置顶优先，3、4=价格排序）

    @ViewInject(R.id.iv_price)
    private ImageView iv_price;
    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.recycleView)
    private RecyclerView recycleView;
    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;
    @ViewInject(R.id.tv_top)
    private TextView tv_top;//置顶
    @ViewInject(R.id.tv_new)
    private TextView tv_new;//最新
    @ViewInject(R.id.tv_price)
    private TextView tv_price;//价格
    /**
     * Not injected: it lives in the adapter's empty view and is looked up again whenever that view
     * is replaced.
     */
    private TextView tv_notice;//设置提示文字

    /**
     * Server failure text for the current request; onSuccess sets it and onFinished shows it in
     * the empty view.
     */
    private String message;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }


    private void initView() {
        // page must exist before the refresh at the end of initView calls setFirstPage on it.
        page = new Page();

        //获取Intent是否要获取设置信息
        cateid = getIntent().getStringExtra(CATEID);
        title = getIntent().getStringExtra(TITLE);
        if (TextUtils.isEmpty(title)) {
            centerTitle.setText("分类列表");
        } else {
            centerTitle.setText(title);
            // A title containing 积分 marks a points category, so the price tab is relabelled to
            // match.
            if (title.contains("积分")) {
                tv_price.setText("积分");
            } else {
                tv_price.setText("价格");
            }
        }

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recycleView.setLayoutManager(gridLayoutManager);
        recycleView.addItemDecoration(new SpaceItemDecoration(15));
        adapter = new ProductListAdapter(context, new ArrayList<MultiItemEntity>());
        adapter.setEmptyView(R.layout.include_empty_view, recycleView);
        // Cached so onFinished can write a server message into the empty view.
        tv_notice = adapter.getEmptyView().findViewById(R.id.tv_notice);
        recycleView.setAdapter(adapter);

        resources = getResources();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // Passing recycleView lets the adapter watch scrolling and call loadMore when the list end
        // is reached.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, recycleView);

        // The first load uses the default sort of 1.
        refresh();
    }


    private void refresh() {
        // Back to the first page; getProductList(true) then replaces the list instead of appending
        // to it.
        page.setFirstPage();
        getProductList(true);
    }


    private void loadMore() {
        // The page is advanced before the request; the failure paths call prevPage so a retry asks
        // for the same page again.
        page.nextPage();
        getProductList(false);
    }


    /**
     * 获取商品列表（如积分商品）
     */
    private void getProductList(final boolean isRefresh) {
        message = null;
        Api.getProductList(cateid, sort, "", page, "", new CallBack<String>(){

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // A failure flag does not stop parsing: the list is still read from the same
                    // body, and a body that cannot be parsed falls into the catch.
                    if (!JsonParser.getResult(result).isSuccess()) {
                        message = JsonParser.getResult(result).getMsg();
                    } //获取是否是有消息提示
                    List<MultiItemEntity> list = new ArrayList<>();
                    // Gson reads the product array that JsonParser.getGsonListJson extracts, and
                    // every product becomes a TYPE_ORDER_1 item.
                    productList = new Gson().fromJson(JsonParser.getGsonListJson(result), new TypeToken<List<Product>>() {
                    }.getType());
                    for (Product product : productList) {
                        list.add(new OrderMultipleItem(OrderMultipleItem.TYPE_ORDER_1, product));
                    }

                    // A refresh replaces the data even with an empty list, so the empty view
                    // appears; a load-more that returns nothing leaves the data as it is.
                    if (isRefresh) {
                        adapter.setNewData(list);
                    } else if (productList.size() > 0) {
                        adapter.addData(list);
                    }
                    // A short batch means there are no more pages. With a page size of 10, 4
                    // products end loading, while exactly 10 keep load-more armed for the next
                    // page.
                    if (productList.size() < page.getPageSize()) {
                        adapter.loadMoreEnd(isRefresh);//true为gone，false为visible
                    } else {
                        adapter.loadMoreComplete();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Only a failed load-more steps the page back and shows the retry footer; a
                    // failed refresh keeps the old list on screen.
                    if (!isRefresh) {
                        page.prevPage();
                        adapter.loadMoreFail();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                if (!isRefresh) {
                    page.prevPage();
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs after success and error alike, so the pull-down spinner and the overlay
                // shown by the tab taps are cleared here.
                swipeRefreshLayout.setRefreshing(false);
                loading_layout.setVisibility(View.GONE);
                // Inflates a fresh empty layout, so its notice starts with the layout's default
                // text and only this request's message is written into it.
                adapter.setEmptyView(R.layout.include_empty_view, recycleView);
                tv_notice = adapter.getEmptyView().findViewById(R.id.tv_notice);
                // message is cleared before each request, so only this request's failure message
                // goes into the empty view.
                if (!TextUtils.isEmpty(message)) {
                    tv_notice.setText(message);
                }//如果有消息提示则显示
            }
        });
    }


    @Event({R.id.iv_back, R.id.tv_new, R.id.tv_top, R.id.lin_price})
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.lin_price:
                // Repeated taps on the price tab alternate between 3 and 4. From any other sort
                // the first tap gives 3 with the down arrow, the next gives 4 with the up arrow,
                // then 3 again.
                if (sort == 3) {
                    sort = 4;
                    iv_price.setImageResource(R.mipmap.iv_product_price_up);
                } else {
                    sort = 3;
                    iv_price.setImageResource(R.mipmap.iv_product_price_down);
                }
                // The overlay is shown before the request, and onFinished hides it.
                loading_layout.setVisibility(View.VISIBLE);
                refresh();
                // The selected tab turns red and the other two take the title color.
                tv_new.setTextColor(resources.getColor(R.color.colorNewTitle));
                tv_top.setTextColor(resources.getColor(R.color.colorNewTitle));
                tv_price.setTextColor(resources.getColor(R.color.colorRed));
                break;
            case R.id.tv_new:
                // The latest tab sets sort 1 and puts the price arrow back to its neutral icon.
                sort = 1;
                loading_layout.setVisibility(View.VISIBLE);
                iv_price.setImageResource(R.mipmap.iv_product_price_none);
                refresh();
                tv_new.setTextColor(resources.getColor(R.color.colorRed));
                tv_top.setTextColor(resources.getColor(R.color.colorNewTitle));
                tv_price.setTextColor(resources.getColor(R.color.colorNewTitle));
                break;
            case R.id.tv_top:
                // The top tab sets sort 2 and also resets the price arrow.
                sort = 2;
                iv_price.setImageResource(R.mipmap.iv_product_price_none);
                loading_layout.setVisibility(View.VISIBLE);
                refresh();
                tv_new.setTextColor(resources.getColor(R.color.colorNewTitle));
                tv_top.setTextColor(resources.getColor(R.color.colorRed));
                tv_price.setTextColor(resources.getColor(R.color.colorNewTitle));
                break;
        }
    }
}
