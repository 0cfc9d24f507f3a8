/*
 * Lists the user's cards from Api.getUserCardPay("2", ...) in a RecyclerView and sets a notice
 * label according to whether any card is still unused. The list is loaded in onCreate and again on
 * every MessageEvent from the EventBus, and each response replaces the adapter data as a whole.
 * Tapping a card's button goes through GetCardClickListener, which reads the Card from the view's
 * tag and opens UserCardPayActivity with it. Registration on the EventBus in onCreate is paired
 * with unregistration in onDestroy.
 */
package com.caldalix.qinliangmall.ui.user;

import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_card_get)
public class UserCardGetActivity extends BaseActivity {

    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;
    @ViewInject(R.id.card_view)
    private RecyclerView card_view;
    @ViewInject(R.id.tv_notice)
    private TextView tv_notice;
    private CardListAdapter adapter;
    /**
     * True when every card in the last response is already in use; it chooses the notice text.
     */
    private boolean isNotice = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature and fullscreen flags are set before super.onCreate, because Android
        // only accepts requestWindowFeature before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        if (centerTitle != null) {
            centerTitle.setText("卡包");
        }

        // The adapter starts with an empty list; rows arrive later through setNewData.
        adapter = new CardListAdapter(context, new ArrayList<MultiItemEntity>());
        adapter.setGetClickListener(new GetCardClickListener());
        card_view.setLayoutManager(new LinearLayoutManager(this));
        card_view.setAdapter(adapter);

        getUserCardPay();

        EventBusUtil.register(this);
    }

    /**
     * Any MessageEvent, whatever it carries, triggers a reload; delivery on the main thread lets
     * the adapter be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        getUserCardPay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }

    private void getUserCardPay() {
        Api.getUserCardPay("2", new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                try {
                    List<MultiItemEntity> entities = new ArrayList<>();
                    isNotice = true;
                    // JsonParser extracts the list part of the response, and the TypeToken gives
                    // Gson the full List<Card> type that erasure would otherwise lose.
                    List<Card> cardList = new Gson().fromJson(JsonParser.getGsonListJson(result), new TypeToken<List<Card>>() {
                    }.getType());
                    for (Card card : cardList) {
                        // Each card becomes an item of type 1; indexOf returns the first equal
                        // element's position, so equal cards would share an index.
                        NewsMultipleItem multipleItem = new NewsMultipleItem(1, cardList.indexOf(card), card);
                        entities.add(multipleItem);
                        // isNotice is reset to true for each response and set to false when it
                        // holds an unused card.
                        if (!card.isIsUse()) {
                            isNotice = false;
                        }
                    }
                    // Example: cards [used, unused] set isNotice to false and show "可领取"; all
                    // used, or an empty list, leave it true and show "可充值".
                    if (isNotice) {
                        tv_notice.setText("可充值");
                    } else {
                        tv_notice.setText("可领取");
                    }
                    adapter.setNewData(entities);
                } catch (Exception e) {
                    // A parse failure is only printed, so the list and notice keep their previous
                    // state.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // The empty-state layout is attached once the request finishes, so it shows only
                // if the adapter then has no items.
                adapter.setEmptyView(R.layout.include_empty_view, card_view);
            }
        });
    }

    @Event({R.id.iv_back})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Relies on the adapter putting a Card in each button's tag; a view without a tag sends a null
     * card on, and a tag of another type throws ClassCastException.
     */
    public class GetCardClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Card card = (Card) view.getTag();
            Intent intent = new Intent(context, UserCardPayActivity.class);
            intent.putExtra(UserCardPayActivity.CARD, card);
            context.startActivity(intent);
        }
    }

}
