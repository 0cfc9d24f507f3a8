/*
 * Home page recommendation row that hosts a nested two-column product grid. The constructor
 * injects the grid's RecyclerView. setData gives it a grid layout and a new ProductListAdapter,
 * then asks Api.getProductList for products, and the success callback parses the JSON list into
 * that adapter.
 */
package com.caldalix.qinliangmall.viewHolder;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.Product;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.product.ProductListAdapter;
import com.caldalix.qinliangmall.view.SpaceItemDecoration;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 首页推荐
 *
 */

public class HomeRecomViewHolder extends RecyclerView.ViewHolder {
    @ViewInject(R.id.rem_recycleView)
    private RecyclerView recycleView;
    private ProductListAdapter adapter;
    private SpaceItemDecoration spacesItemDecoration;
    public HomeRecomViewHolder(View itemView) {
        super(itemView);
        x.view().inject(this, itemView);
        spacesItemDecoration = new SpaceItemDecoration(15);
    }

    /**
     * Replaces the injected RecyclerView. It takes effect only if called before setData, which
     * configures whichever view this field holds at that moment.
     */
    public void setRecycleView(RecyclerView mRecycleView) {
        this.recycleView = mRecycleView;
    }

    public void setData(Context context) {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        recycleView.setLayoutManager(gridLayoutManager);
        // The callback reads the adapter field when the response arrives, so it fills the adapter
        // from the most recent setData call.
        adapter = new ProductListAdapter();
        recycleView.setAdapter(adapter);
        getProductList();
    }

    private void getProductList() {
        Api.getProductList("", 1, "", null, "1", new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // JsonParser.getGsonListJson extracts the list part of the response before
                    // Gson maps it to List<Product>. Any failure here is printed, and the grid
                    // keeps its previous contents.
                    List<Product> productList = new Gson().fromJson(JsonParser.getGsonListJson(result), new TypeToken<List<Product>>(){}.getType());
                    adapter.setProductList(productList);
                    adapter.notifyDataSetChanged();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

}
