/*
 * Lists the user's cards in a RecyclerView whose items overlap vertically, with a "get new" button
 * that opens UserCardGetActivity. Cards load in onCreate and reload on every MessageEvent received
 * while the activity is registered with EventBus, which is from onCreate until onDestroy. The
 * button is hidden once four or more cards come back.
 */
package com.caldalix.qinliangmall.ui.user;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.Card;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.main.MessageEvent;
import com.caldalix.qinliangmall.ui.news.itemtype.NewsMultipleItem;
import com.caldalix.qinliangmall.ui.user.adapter.CardListAdapter;
import com.caldalix.qinliangmall.utils.EventBusUtil;
import com.caldalix.qinliangmall.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_card)
public class UserCardActivity extends BaseActivity {

    @ViewInject(R.id.card_view)
    private RecyclerView card_view;
    @ViewInject(R.id.tv_get_new)
    private TextView tv_get_new;
    private CardListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flags are set before super.onCreate, because a window
        // feature has to be requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        adapter = new CardListAdapter(context, new ArrayList<>());
        card_view.setLayoutManager(new LinearLayoutManager(this));
        card_view.setAdapter(adapter);
        EventBusUtil.register(this);
        card_view.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // A negative bottom offset of 90 dp pulls each next item up over the one before
                // it, so the cards stack with overlap; where 1 dp is 3 px that is about -270 px.
                int margins = Utils.dip2px(context, 90);
                outRect.bottom = -margins;
            }
        });
        getUserCardPay();
    }


    /**
     * Any MessageEvent, whatever its type, triggers a full reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        getUserCardPay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }

    private void getUserCardPay() {
        Api.getUserCardPay("1", new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    List<MultiItemEntity> list = new ArrayList<>();
                    List<Card> cardList = new Gson().fromJson(
                            JsonParser.getGsonListJson(result), new TypeToken<List<Card>>() {
                            }.getType());
                    // Four is the cutoff: three cards keep the button shown, four or more hide it.
                    // INVISIBLE keeps its layout space.
                    if (cardList != null && cardList.size() >= 4) {
                        tv_get_new.setVisibility(View.INVISIBLE);
                    } else {
                        tv_get_new.setVisibility(View.VISIBLE);
                    }
                    for (Card card : cardList) {
                        // Each card becomes item type 3, with its position taken from indexOf on
                        // the returned list.
                        list.add(new NewsMultipleItem(3, cardList.indexOf(card), card));
                    }
                    // setNewData replaces the list, so a reload does not append duplicates.
                    adapter.setNewData(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinished() {
                super.onFinished();
                // The empty layout is attached in onFinished, after onSuccess has had its chance
                // to fill the list.
                adapter.setEmptyView(R.layout.include_empty_view, card_view);
            }
        });
    }

    @Event({R.id.iv_back, R.id.tv_get_new})
    private void btnClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.tv_get_new) {
            Intent intent = new Intent(context, UserCardGetActivity.class);
            startActivity(intent);
        }
    }
}
