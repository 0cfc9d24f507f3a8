/*
 * Builds the home feed. When the view is created, and on every pull-to-refresh, it fetches the
 * index data and parses the banner, product, video and advert values. It then replaces the
 * adapter's rows with a list ordered by row type. The ITEM1 and ITEM5 rows are added on every
 * load; the others depend on their data. The refresh spinner stops in onFinished. Video playback
 * is released when the fragment pauses or is hidden.
 */
package com.caldalix.qinliangmall.ui.home;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.Product;
import com.caldalix.qinliangmall.ui.base.BaseFragment;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.home.itemtype.HomeMultipleItem;
import com.caldalix.qinliangmall.utils.JSONObject;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 首页
 */
@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment {
    @ViewInject(R.id.recycleView)
    private RecyclerView recycleView;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Created once in onViewCreated. Each load replaces its data wholesale.
     */
    private HomeMuAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts empty; getIndexData fills it through setNewData once a response arrives.
        adapter = new HomeMuAdapter(context, new ArrayList<MultiItemEntity>());
        recycleView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getIndexData();
            }
        });
        // Initial load. The refresh listener above calls the same method.
        getIndexData();
    }

    private void getIndexData() {
        Api.getIndexData(new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // All four start as null, so a value that is never parsed means its row is left
                // out.
                List<Product> banner = null, products = null;
                String video = null, ad = null;
                // Each read below can throw. The catch only logs, so rows are still built from
                // whatever values were set before the failure; for example, banner stays filled if
                // reading products throws.
                try {
                    JSONObject data = JsonParser.filterData(result);
                    Gson gson = new Gson();
                    // The array goes through its string form so Gson can map it to Product
                    // objects. The TypeToken subclass keeps the List<Product> element type at
                    // runtime.
                    banner = gson.fromJson(data.getJSONArray("banner").toString(), new TypeToken<List<Product>>() {
                    }.getType());
                    products = gson.fromJson(data.getJSONArray("products").toString(), new TypeToken<List<Product>>() {
                    }.getType());
                    video = data.getString("video");
                    ad = data.getString("advert");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Rows without data are left out; the category and recommend rows load themselves.
                List<MultiItemEntity> items = new ArrayList<>();
                // Needs a non-null, non-empty list: an empty banner array gives no ITEM0 row.
                if (banner != null && banner.size() > 0) {
                    items.add(new HomeMultipleItem(HomeMultipleItem.TYPE_HOME_ITEM0, banner));
                }
                items.add(new HomeMultipleItem(HomeMultipleItem.TYPE_HOME_ITEM1));
                // TextUtils.isEmpty treats null and an empty string alike, so either one drops the
                // ITEM2 row.
                if (!TextUtils.isEmpty(video)) {
                    items.add(new HomeMultipleItem(HomeMultipleItem.TYPE_HOME_ITEM2, video));
                }
                if (products != null && products.size() > 0) {
                    items.add(new HomeMultipleItem(HomeMultipleItem.TYPE_HOME_ITEM3, products));
                }
                if (!TextUtils.isEmpty(ad)) {
                    items.add(new HomeMultipleItem(HomeMultipleItem.TYPE_HOME_ITEM4, ad));
                }
                items.add(new HomeMultipleItem(HomeMultipleItem.TYPE_HOME_ITEM5));
                // Replaces the whole list, so repeated refreshes never duplicate rows.
                adapter.setNewData(items);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs after success and after failure, so the spinner always stops.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any video a row has started, so playback does not outlive the visible screen.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the hidden case acts. Becoming visible again does not restart anything.
        if (!isVisibleToUser) {
            JCVideoPlayer.releaseAllVideos();
        }
    }
}
