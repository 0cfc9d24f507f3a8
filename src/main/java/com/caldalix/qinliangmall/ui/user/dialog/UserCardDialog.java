/*
 * Lists the user's cards in a dialog, checks the one whose id equals cardpay, and reports a tapped
 * card to the caller. onCreate wires the adapter to a UseBtnClickLisener and then fetches the
 * cards once. The response is parsed into Card rows for the adapter. A tap on a row view tagged
 * with a Card flips that card's check flag, passes the card to MyDialogListener, and closes the
 * dialog.
 */
package com.caldalix.qinliangmall.ui.user.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.Card;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.news.itemtype.NewsMultipleItem;
import com.caldalix.qinliangmall.ui.user.adapter.CardListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class UserCardDialog extends Dialog {

    private Context context;
    /**
     * Public and set through the constructor; when it is null, taps do nothing and the dialog
     * stays open.
     */
    public MyDialogListener listener;
    @ViewInject(R.id.card_recycleview)
    private RecyclerView card_recycleview;
    private CardListAdapter cardListAdapter;
    /**
     * Id of the card to mark as checked when the list loads.
     */
    private String cardpay;

    public UserCardDialog(Context context, MyDialogListener listener,String cardpay) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        this.listener = listener;
        this.cardpay = cardpay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_card_list, null);
        setContentView(view);
        x.view().inject(this, view);

        card_recycleview.setLayoutManager(new LinearLayoutManager(context));
        cardListAdapter = new CardListAdapter(context, new ArrayList<MultiItemEntity>());
        cardListAdapter.setClickLisener(new UseBtnClickLisener());
        card_recycleview.setAdapter(cardListAdapter);
        getUserCardPay();
    }

    /**
     * 卡项
     */
    private void getUserCardPay() {
        Api.getUserCardPay("1", new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    List<MultiItemEntity> list = new ArrayList<>();
                    List<Card> cardList = new Gson().fromJson(JsonParser.getGsonListJson(result), new TypeToken<List<Card>>() {
                    }.getType());

                    for (Card c:cardList){
                        // Every other card is explicitly set to false, so the check flags reflect
                        // only cardpay.
                        if (c.getId().equals(cardpay)){
                            c.setCheck(true);
                        }else {
                            c.setCheck(false);
                        }
                        // indexOf returns the first equal card, so the stored position is the
                        // card's index in the parsed list, for example 0 for the first card, as
                        // long as no two cards are equal.
                        list.add(new NewsMultipleItem(4, cardList.indexOf(c), c));
                    }

                    cardListAdapter.setNewData(list);
                } catch (Exception e) {
                    // Parse errors are only logged, and the adapter keeps its previous data.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // This is set after the request finishes either way, so the placeholder appears
                // only once loading is over and the list is empty.
                cardListAdapter.setEmptyView(R.layout.include_empty_view,card_recycleview);
            }
        });
    }

    @Event({R.id.iv_close})
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    /**
     * Reads the Card from the tapped view's tag, which the adapter is expected to set.
     */
    public class UseBtnClickLisener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Card card = (Card) v.getTag();
            if (card == null) return;
            if (listener != null) {
                // The flag is toggled rather than set to true, so tapping the already-checked card
                // hands it back with check false.
                card.setCheck(!card.isCheck());
                listener.onClick(card);
                dismiss();
            }
        }
    }


    /**
     * Callback that receives the tapped card after its check flag has been toggled.
     */
    public interface MyDialogListener {
        void onClick(Card card);
    }

}
