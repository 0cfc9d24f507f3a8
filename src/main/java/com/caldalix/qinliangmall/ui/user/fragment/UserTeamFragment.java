/*
 * Shows the user's team as a grouped list with a side index bar. getUserTeam reads a JSON object
 * whose keys are group labels and whose values are arrays of members. Each key becomes a header
 * item (TYPE_TEAM_3) followed by one TYPE_TEAM_4 item per member. At the same time a parallel
 * teamDatas list of name and uid pairs is built, which is handed to the IndexBar together with the
 * same LinearLayoutManager the RecyclerView uses, so the bar can position the list.
 */
package com.caldalix.qinliangmall.ui.user.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.Team;
import com.caldalix.qinliangmall.ui.base.BaseFragment;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.user.adapter.TeamListAdapter;
import com.caldalix.qinliangmall.ui.user.indexbar.IndexBar;
import com.caldalix.qinliangmall.ui.user.itemtype.TeamMultipleItem;
import com.caldalix.qinliangmall.utils.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_user_team)
public class UserTeamFragment extends BaseFragment {

    @ViewInject(R.id.recycleView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.indexBar)
    private IndexBar mIndexBar;          //索引条
    @ViewInject(R.id.tvSideBarHint)
    private TextView tvSideBarHint;      //按下索引条时显示的提示

    private TeamListAdapter adapter;

    /**
     * This one instance is shared by the RecyclerView and the IndexBar; the bar positions the list
     * through it, so both must hold the same object.
     */
    private LinearLayoutManager mManager;   //给IndexBar设置LayoutManager用来定位
    private List<Team> teamDatas;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mManager);
        adapter = new TeamListAdapter(getActivity(), new ArrayList<>());
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        // The listener is never removed, so stopScroll runs after every layout pass of the view
        // tree, halting any scroll a relayout has started.
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.stopScroll();
            }
        };
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        getUserTeam();
    }

    private void getUserTeam() {
        Api.getUserTeam(new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    List<MultiItemEntity> multiItemEntityList = new ArrayList<>();
                    JSONObject jsonObject = JsonParser.filterData(result);
                    // Groups appear in whatever order the JSONObject yields its keys; nothing here
                    // sorts them.
                    Iterator it = jsonObject.keys();
                    teamDatas = new ArrayList<>();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        // An empty key skips its whole group, so its members appear neither in the
                        // list nor in teamDatas.
                        if (!TextUtils.isEmpty(key)) {
                            List<Team> teamList = new Gson().fromJson(jsonObject.getJSONArray(key).toString(), new TypeToken<List<Team>>() {
                            }.getType());
                            TeamMultipleItem multipleItem1 = new TeamMultipleItem(TeamMultipleItem.TYPE_TEAM_3, key);
                            multiItemEntityList.add(multipleItem1);
                            for (Team c : teamList) {
                                // teamDatas holds fresh Team objects with only real name and uid,
                                // in the same order as the member rows, for the index bar.
                                teamDatas.add(new Team(c.getRealName(), c.getUid()));
                                TeamMultipleItem multipleItem2 = new TeamMultipleItem(TeamMultipleItem.TYPE_TEAM_4, c);
                                multiItemEntityList.add(multipleItem2);
                            }
                            // setNewData receives the same list that keeps growing, so after the
                            // last group the adapter holds every header and member.
                            adapter.setNewData(multiItemEntityList);
                        }
                    }
                    // The index bar is configured and shown only after the whole response has been
                    // processed; if parsing throws, it keeps its layout visibility.
                    mIndexBar.setmPressedShowTextView(tvSideBarHint)//设置HintTextView
                            .setNeedRealIndex(true)//设置需要真实的索引
                            .setmLayoutManager(mManager)//设置RecyclerView的LayoutManager
                            .setmSourceDatas(teamDatas);//设置数据

                    mIndexBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // The empty view is attached once the request ends, whether it succeeded or
                // failed, and it only shows when the adapter has no items.
                adapter.setEmptyView(R.layout.include_empty_view, recyclerView);
            }
        });
    }
}
