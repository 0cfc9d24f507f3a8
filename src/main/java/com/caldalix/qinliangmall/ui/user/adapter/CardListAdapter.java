/*
 * Binds card rows in four layouts chosen by item type. Type 1 lists cards that can be claimed or
 * recharged, and type 3 lists owned cards that open a detail screen on tap. Type 4 lists cards to
 * pick for use, with a use/cancel button. Type 2 lists usage history entries built from an Order.
 * Card rows choose one of four level images from the item position or the card id modulo 4. The
 * two setters supply the claim and use button handlers. The row's Card goes into the button tag so
 * one shared listener can tell which card was tapped.
 */
package com.caldalix.qinliangmall.ui.user.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.bean.Card;
import com.caldalix.qinliangmall.bean.Order;
import com.caldalix.qinliangmall.ui.news.itemtype.NewsMultipleItem;
import com.caldalix.qinliangmall.ui.user.UserCardGetActivity;
import com.caldalix.qinliangmall.ui.user.dialog.UserCardDialog;
import com.caldalix.qinliangmall.utils.OpenHandler;
import com.caldalix.qinliangmall.utils.Utils;

import java.util.List;

public class CardListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * Shared handler for the use/cancel button of type 4 rows. While it is null, no handler is
     * attached here.
     */
    private UserCardDialog.UseBtnClickLisener clickLisener;
    /**
     * Shared handler for the claim/recharge button of type 1 rows.
     */
    private UserCardGetActivity.GetCardClickListener getClickListener;



    public CardListAdapter(Context mContext, List<MultiItemEntity> data) {
        super(data);
        this.mContext = mContext;

        addItemType(1, R.layout.card_get_list_item);
        addItemType(3, R.layout.card_my_list_item);
        addItemType(4, R.layout.card_use_list_item);
        addItemType(2, R.layout.card_user_history_list_item);
    }


    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        NewsMultipleItem multipleItem = (NewsMultipleItem) item;
        Card card = multipleItem.getCard();

        TextView tv_card_level = helper.getView(R.id.tv_card_level);
        ImageView cardImg = helper.getView(R.id.iv_card_img);
        TextView tv_card_price = helper.getView(R.id.tv_card_price);
        // The position comes from the item, not the adapter, so it is whatever index the caller
        // gave it when building the list.
        int position = multipleItem.getPosition();

        if (card != null){
            // Copies that index onto the card, so anything later handed the card, such as a
            // listener reading the button tag, also has its slot.
            card.setPosition(position);
        }
        // This default stays when no modulo branch below matches, for example when the id or
        // position is negative.
        int imgId = R.mipmap.iv_card_get_level1_icon;
        switch (multipleItem.getItemType()) {
            case 2:
                Order order = multipleItem.getOrder();
                TextView tv_use_time = helper.getView(R.id.tv_use_time);
                TextView tv_use_detail = helper.getView(R.id.tv_use_detail);
                TextView v_integral = helper.getView(R.id.v_integral);
                if (order != null){
                    tv_use_time.setText(order.getAddtime());
                    tv_use_detail.setText(order.getRemark());
                    // A minus anywhere keeps the amount as it is, and otherwise a plus is
                    // prefixed: "3" shows "+3".
                    if (order.getPrice().contains("-")) {
                        v_integral.setText(order.getPrice());
                    } else {
                        v_integral.setText("+" + order.getPrice());
                    }
                }
                break;
            case 1:
                // The image cycles with position, and remainder 0 gives level 1. Positions 0, 1,
                // 2, 3 and 4 show levels 1, 2, 3, 4 and 1.
                if (position % 4 == 0) {
                    imgId = R.mipmap.iv_card_get_level1_icon;
                } else if (position % 4 == 1) {
                    imgId = R.mipmap.iv_card_get_level2_icon;
                } else if (position % 4 == 2) {
                    imgId = R.mipmap.iv_card_get_level3_icon;
                } else if (position % 4 == 3) {
                    imgId = R.mipmap.iv_card_get_level4_icon;
                }

                cardImg.setImageResource(imgId);
                TextView tv_card_get = helper.getView(R.id.tv_card_get);
                if (card != null) {
                    // isIsUse chooses the button label. True shows the recharge label and false
                    // shows the claim label.
                    if (card.isIsUse()) {
                        tv_card_get.setText("充值");
                    } else {
                        tv_card_get.setText("领取");
                    }
                    tv_card_level.setText(card.getName());
                    // Type 1 shows the buy price through doubleTrans1. Types 3 and 4 show getMoney
                    // through getTwoPrice.
                    tv_card_price.setText(Utils.getMoneyFlag() + Utils.doubleTrans1(card.getBuy()));
                }
                // The tag is set even when the card is null, so the listener can receive a null
                // tag.
                tv_card_get.setTag(card);
                if (getClickListener != null) {
                    tv_card_get.setOnClickListener(getClickListener);
                }
                break;
            case 3:
                imgId = R.mipmap.iv_card_big_level1_icon;
                int id = 0;
                // The first four rows take their level from the card id, which must parse as an
                // integer, and later rows take it from the position. Position 2 with id "7" gives
                // 7 % 4 = 3, the level 3 image. Position 6 gives 6 % 4 = 2, level 2.
                if (position < 4){
                    id = Integer.valueOf(card.getId());
                }else {
                    id = position;
                }
                // Unlike type 1, remainder 1 maps to level 1 and remainder 0 maps to level 4, so
                // ids 1 to 4 show levels 1 to 4.
                if (id % 4 == 1) {
                    imgId = R.mipmap.iv_card_big_level1_icon;
                } else if (id % 4 == 2) {
                    imgId = R.mipmap.iv_card_big_level2_icon;
                } else if (id % 4 == 3) {
                    imgId = R.mipmap.iv_card_big_level3_icon;
                } else if (id % 4 == 0) {
                    imgId = R.mipmap.iv_card_big_level4_icon;
                }

                cardImg.setImageResource(imgId);

                // A tap anywhere on an owned card opens the detail screen for the card captured
                // when this row was bound.
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       OpenHandler.OpenCardDetail(mContext,card);
                    }
                });

                if (card != null) {
                    tv_card_level.setText(card.getName());
                    tv_card_price.setText(Utils.getMoneyFlag() + Utils.getTwoPrice(card.getMoney()));
                }

                break;
            case 4:
                TextView tv_card_use = helper.getView(R.id.tv_card_use);
                // A checked card shows the grey image and the cancel label. An unchecked card
                // shows its level image, found the same way as in type 3, and the use label.
                if (card.isCheck()) {
                    tv_card_use.setText("取消");
                    cardImg.setImageResource(R.mipmap.iv_card_get_grey_icon);
                } else {
                    int id1 = 0;
                    int imgId1 = R.mipmap.iv_card_big_level1_icon;
                    if (position < 4){
                        id1 = Integer.valueOf(card.getId());
                    }else {
                        id1 = position;
                    }
                    if (id1 % 4 == 1) {
                        imgId1 = R.mipmap.iv_my_card_level1_icon;
                    } else if (id1 % 4 == 2) {
                        imgId1 = R.mipmap.iv_my_card_level2_icon;
                    } else if (id1 % 4 == 3) {
                        imgId1 = R.mipmap.iv_my_card_level3_icon;
                    } else if (id1 % 4 == 0) {
                        imgId1 = R.mipmap.iv_my_card_level4_icon;
                    }

                    cardImg.setImageResource(imgId1);
                    tv_card_use.setText("使用");
                }
                // The tag lets the shared UseBtnClickLisener identify this row's card.
                tv_card_use.setTag(card);
                if (clickLisener != null) {
                    tv_card_use.setOnClickListener(clickLisener);
                }
                if (card != null) {
                    tv_card_level.setText(card.getName());
                    tv_card_price.setText(Utils.getMoneyFlag() + Utils.getTwoPrice(card.getMoney()));

                }
                break;
        }
    }

    /**
     * Rows bound before this call keep whatever handler they had until they are bound again.
     */
    public void setClickLisener(UserCardDialog.UseBtnClickLisener clickLisener){
        this.clickLisener = clickLisener;
    }

    public void setGetClickListener(UserCardGetActivity.GetCardClickListener getClickListener) {
        this.getClickListener = getClickListener;
    }

}
