/*
 * Shows a paged news list with pull-to-refresh and loading of further pages as the user scrolls to
 * the end. initView wires the views and starts the first load. refresh and loadMore both move the
 * shared Page cursor and then call requestData, which turns the JSON reply into list rows and
 * tells the adapter whether more pages remain. While the fragment is resumed, the video player
 * library's accelerometer listener is registered; it is removed, and all videos are released, when
 * the fragment pauses or becomes invisible.
 */
package com.caldalix.qinliangmall.ui.news;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.caldalix.qinliangmall.bean.News;
import com.caldalix.qinliangmall.bean.Page;
import com.caldalix.qinliangmall.ui.base.BaseFragment;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.news.adapter.NewsListAdapter;
import com.caldalix.qinliangmall.ui.news.itemtype.NewsMultipleItem;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_news_recycleview)
public class NewsFragment extends BaseFragment {
    @ViewInject(R.id.recycleView)
    private RecyclerView recycleView;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created in initView with an empty list; rows reach it only through setNewData or addData in
     * requestData.
     */
    private NewsListAdapter adapter;
    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;
    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    /**
     * Paging cursor shared by refresh, loadMore and the request callbacks; initView creates it
     * before the first refresh, which reads it.
     */
    private Page page;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    /**
     * Null until initView runs, which is why setUserVisibleHint checks it before use.
     */
    private SensorManager mSensorManager;

    //适用播放器
    private SensorEventListener mSensorEventListener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        centerTitle.setText("资讯页面");
        page = new Page();
        iv_back.setVisibility(View.GONE);
        recycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(
                context, DividerItemDecoration.VERTICAL);
        recycleView.addItemDecoration(itemDecoration);
        // Starts empty; rows appear only after the first request succeeds.
        adapter = new NewsListAdapter(context, new ArrayList<>());
        recycleView.setAdapter(adapter);
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Lets the video player react to device movement; it is active only between onResume and
        // onPause.
        mSensorEventListener = new JCVideoPlayer.JCAutoFullscreenListener();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // Passing recycleView lets the adapter watch scrolling and call loadMore once the end of
        // the list is reached.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, recycleView);
        // Loads the first page at once, so the list fills without a pull gesture.
        refresh();
    }

    private void refresh() {
        // Resetting to the first page makes a refresh replace all rows already loaded instead of
        // appending to them.
        page.setFirstPage();
        requestData(true);
    }

    /**
     * Advances the page before the request; a failed request steps it back, so a retry asks for
     * the same page.
     */
    private void loadMore() {
        page.nextPage();
        requestData(false);
    }

    /**
     * 添加数据
     *
     * @param isRefresh
     */
    private void requestData(final boolean isRefresh) {
        Api.getNewsList(page, new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    List<MultiItemEntity> list = new ArrayList<>();
                    // Gson parses the list text returned by JsonParser.getGsonListJson into News
                    // objects; any parse failure lands in the catch below.
                    List<News> newsList = new Gson().fromJson(JsonParser.getGsonListJson(result), new TypeToken<List<News>>() {
                    }.getType());
                    for (News news :newsList){
                        // Video news becomes item type 2 and all other news type 4.
                        if (news.isVideo()){
                            list.add(new NewsMultipleItem(2, news));
                        }else {
                            list.add(new NewsMultipleItem(4, news));
                        }

                    }
                    // A refresh replaces all rows, even with an empty list; a later page is
                    // appended only when it has items.
                    if (isRefresh) {
                        adapter.setNewData(list);
                    } else if (newsList.size() > 0) {
                        adapter.addData(list);
                    }
                    // A page shorter than the page size counts as the last page. With a page size
                    // of 10, 7 items end loading, while 10 items allow another request. isRefresh
                    // is passed to loadMoreEnd as its flag.
                    if (newsList.size() < page.getPageSize()) {
                        adapter.loadMoreEnd(isRefresh);
                    } else {
                        adapter.loadMoreComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only a failed load-more steps the page back. A failed refresh needs no undo,
                    // because refresh already reset to the first page.
                    if (!isRefresh) {
                        page.prevPage();
                        adapter.loadMoreFail();
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Network or server errors undo the page step the same way as parse errors.
                if (!isRefresh) {
                    page.prevPage();
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Clears the loading overlay and the refresh spinner once the request ends. The
                // empty-view layout is attached only here, so it does not appear while the first
                // page is loading.
                loading_layout.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                adapter.setEmptyView(R.layout.include_empty_view);
            }
        });
    }

    /**
     * 声明点击事件
     */
    public class ItemOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            openNewsSecFragment();
        }
    }



    /**
     * Adds the second-level fragment to the child container and records it on the back stack, so
     * Back removes it. commitAllowingStateLoss avoids an exception if the state has already been
     * saved.
     */
    private void openNewsSecFragment() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        NewsSecFragment newsSecFragment = NewsSecFragment.newInstance(null);
        ft.add(R.id.fragment_container, newsSecFragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume and paired with the unregister in onPause, so the sensor does
        // not keep running in the background.
        Sensor mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(mSensorEventListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(mSensorEventListener);
        // Stops any playing video when the fragment leaves the foreground.
        JCVideoPlayerStandard.releaseAllVideos();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the page, for example in a pager, stops the sensor and the videos just as onPause
        // does.
        if (mSensorManager != null && !isVisibleToUser) {
            mSensorManager.unregisterListener(mSensorEventListener);
            JCVideoPlayerStandard.releaseAllVideos();
        }
    }
}
