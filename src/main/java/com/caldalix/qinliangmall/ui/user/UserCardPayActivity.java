/*
 * Confirms the purchase of one card: shows its image, name and price from the Card extra, links
 * the purchase agreement, and on confirmation opens the payment dialog with the card id and price.
 * The dialog opens only when the agreement box is ticked; otherwise a toast asks the user to
 * agree. The activity hands itself to WXPayEntryActivity through setCardPayActivity during
 * onCreate. card and cid are set only when the extra is present, and the confirm button uses both.
 */
package com.caldalix.qinliangmall.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.bean.Card;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.utils.OpenHandler;
import com.caldalix.qinliangmall.utils.Utils;
import com.caldalix.qinliangmall.utils.ViewUtils;
import com.caldalix.qinliangmall.wxapi.WXPayEntryActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_card_pay)
public class UserCardPayActivity extends BaseActivity {

    /**
     * Intent extra key for the serializable Card; senders use this constant when starting the
     * screen.
     */
    public static final String CARD = "card";

    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;
    @ViewInject(R.id.tv_card_level)
    private TextView tv_card_level;
    @ViewInject(R.id.iv_card_img)
    private ImageView iv_card_img;
    @ViewInject(R.id.tv_card_price)
    private TextView tv_card_price;
    @ViewInject(R.id.tv_card_info)
    private TextView tv_card_info;
    @ViewInject(R.id.tv_get_agree)
    private TextView tv_get_agree;
    @ViewInject(R.id.cb_get_agree)
    private CheckBox cb_get_agree;
    @ViewInject(R.id.tv_confim_pay)
    private TextView tv_confim_pay;


    private String cid;
    private Card card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);


        // The confirm button is styled only when the title view was injected.
        if (centerTitle != null) {
            centerTitle.setText("卡包");
            ViewUtils.setDrawableBgColor(tv_confim_pay,
                    getResources().getColor(R.color.colorDarkBlue2), 3,
                    getResources().getColor(R.color.colorDarkBlue2), 16);
        }

        WXPayEntryActivity.setCardPayActivity(this);

        card = (Card) getIntent().getSerializableExtra(CARD);
        if (card != null) {
            cid = card.getId();

            // Same modulo rule as the detail screen: id 5 gives 5 % 4 = 1 and the level-1 image; a
            // non-numeric id throws.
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
            tv_card_price.setText("需支付" + Utils.getTwoPrice(card.getBuy()) + "元");
            // Html.fromHtml underlines the agreement label so it reads as a link; tapping it opens
            // the agreement text.
            tv_get_agree.setText(Html.fromHtml("<u>《星禾会员卡购卡协议》</u>"));
        }
    }

    @Event({R.id.iv_back, R.id.tv_get_agree, R.id.tv_confim_pay})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_get_agree:
                Intent agreemnet = new Intent(this, UserAgreeMentActivity.class);
                agreemnet.putExtra("title", "星禾会员卡购卡协议");
                // The agreement screen receives its title and type 4 as extras; the withdrawal
                // screen uses type 5 for its own agreement.
                agreemnet.putExtra("type", 4);
                startActivity(agreemnet);
                break;
            case R.id.tv_confim_pay:
                // Payment needs the agreement box ticked; the dialog gets the card id and its buy
                // price.
                if (cb_get_agree.isChecked()) {
                    OpenHandler.openPayDialog(context, cid, card.getBuy());
                } else {
                    showToast("请阅读并同意《星禾会员卡购卡协议》!");
                }
                break;
        }
    }

}
