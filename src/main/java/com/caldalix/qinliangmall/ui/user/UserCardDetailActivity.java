/*
 * Shows one membership card passed in through the intent: its image chosen from the card id, its
 * name, its balance and the amount to pay. The recharge button forwards the same Card object to
 * UserCardPayActivity and closes this screen, while the usage-history button hands the card id to
 * OpenHandler. card and cid are filled only in onCreate, so the click handler sees null for both
 * when the intent carried no card.
 */
package com.caldalix.qinliangmall.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.bean.Card;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.utils.OpenHandler;
import com.caldalix.qinliangmall.utils.Utils;
import com.caldalix.qinliangmall.utils.ViewUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 卡包详情
 */

@ContentView(R.layout.activity_user_card_detail)
public class UserCardDetailActivity extends BaseActivity {

    /**
     * Intent extra key under which the caller puts a serializable Card; onCreate reads it back.
     */
    public static final String CARD = "card";

    @ViewInject(R.id.tv_card_level)
    private TextView tv_card_level;
    @ViewInject(R.id.iv_card_img)
    private ImageView iv_card_img;
    @ViewInject(R.id.tv_card_price)
    private TextView tv_card_price;
    @ViewInject(R.id.tv_card_info)
    private TextView tv_card_info;
    @ViewInject(R.id.tv_recharge)
    private TextView tv_recharge;

    private String cid;
    private Card card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gives the recharge button a rounded background whose fill and border use the same dark
        // blue; skipped when the view was not injected.
        if (tv_recharge != null) {
            ViewUtils.setDrawableBgColor(tv_recharge, getResources().getColor(R.color.colorDarkBlue2), 3,
                    getResources().getColor(R.color.colorDarkBlue2), 16);
        }

        card = (Card) getIntent().getSerializableExtra(CARD);
        if (card != null) {
            cid = card.getId();
            // Integer.valueOf throws NumberFormatException if the id is not a plain decimal
            // number. The id modulo 4 picks one of four card images: id 6 gives 6 % 4 = 2, the
            // level-2 image, and id 8 gives 0, the level-4 image; a negative id gives a negative
            // remainder and leaves the image unset.
            int id = Integer.valueOf(card.getId());
            if (id % 4 == 1) {
                iv_card_img.setImageResource(R.mipmap.iv_card_big_level1_icon);
            } else if (id % 4 == 2) {
                iv_card_img.setImageResource(R.mipmap.iv_card_big_level2_icon);
            } else if (id % 4 == 3) {
                iv_card_img.setImageResource(R.mipmap.iv_card_big_level3_icon);
            } else if (id % 4 == 0) {
                iv_card_img.setImageResource(R.mipmap.iv_card_big_level4_icon);
            }
            tv_card_level.setText(card.getName());
            // The balance gets the currency sign and two decimals through getTwoPrice, while the
            // amount to pay goes through doubleTrans1 instead.
            tv_card_price.setText("余额: " + Utils.getMoneyFlag() + Utils.getTwoPrice(card.getMoney()));
            tv_card_info.setText("需支付" + Utils.doubleTrans1(card.getBuy()) + "元");
        }
    }

    /**
     * tv_card_info is registered here but has no case in the switch, so tapping it does nothing.
     */
    @Event({R.id.iv_back, R.id.tv_use_history, R.id.tv_recharge, R.id.tv_card_info})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_recharge:
                Intent toPay = new Intent(this, UserCardPayActivity.class);
                toPay.putExtra(UserCardPayActivity.CARD, card);
                startActivity(toPay);
                // Closing this screen after starting the payment screen means going back from
                // payment skips the detail page.
                finish();
                break;
            case R.id.tv_use_history:
                OpenHandler.openCardUseHistory(context, cid);
                break;
        }
    }
}
