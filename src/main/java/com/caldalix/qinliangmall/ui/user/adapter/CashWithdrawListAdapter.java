/*
 * Binds withdrawal accounts and withdrawal history in three layouts. Type 1 is an account row with
 * edit and delete icons. Type 2 is an account row in a picker that reacts to a tap on the whole
 * row. Type 3 is a history entry from a WithDrawLog. Types 1 and 2 share the icon and an account
 * label built from the account's kind. In the picker, a tap closes the dialog given by setDialog,
 * then either opens the add-account screen or posts the chosen account on the event bus.
 */
package com.caldalix.qinliangmall.ui.user.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.bean.WithDraw;
import com.caldalix.qinliangmall.bean.WithDrawLog;
import com.caldalix.qinliangmall.ui.main.MessageEvent;
import com.caldalix.qinliangmall.ui.news.itemtype.NewsMultipleItem;
import com.caldalix.qinliangmall.ui.user.UserAddWithDrawActivity;
import com.caldalix.qinliangmall.ui.user.fragment.WithDrawListFragment;
import com.caldalix.qinliangmall.utils.EventBusUtil;
import com.caldalix.qinliangmall.utils.GlideUtil;
import com.caldalix.qinliangmall.utils.Utils;

import java.util.List;

public class CashWithdrawListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {


    /**
     * Shared handler for the edit and delete icons of type 1 rows. It gets the WithDraw from the
     * icon's tag.
     */
    private WithDrawListFragment.IvOnClickListener onClickListener;
    /**
     * Optional dialog that holds the picker list. It is dismissed before a type 2 row's action
     * runs.
     */
    private Dialog dialog;

    public CashWithdrawListAdapter(Context mContext, List<MultiItemEntity> data) {
        super(data);
        this.mContext = mContext;

        addItemType(1,R.layout.cash_withdraw_list_item );
        addItemType(2, R.layout.cash_withdraw_textview_item);
        addItemType(3, R.layout.bounty_detail_list_item);

    }


    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        NewsMultipleItem multipleItem = (NewsMultipleItem) item;
        WithDraw withDraw = multipleItem.getWithDraw();
        switch (multipleItem.getItemType()) {
            case 1:
            case 2:
                // A row without a WithDraw keeps its views as inflated.
                if (withDraw != null){
                    ImageView iv_icon = helper.getView(R.id.iv_icon);
                    GlideUtil.loaderImage1_1(mContext, withDraw.getIcon(), iv_icon);
                    TextView tv_name = helper.getView(R.id.tv_name);
                    // The kind flags are checked in order, so an account that reports more than
                    // one kind gets the first matching label.
                    if (withDraw.isWx()){
                        tv_name.setText("微信（"+withDraw.getCardno()+")");
                    }else if (withDraw.isZfb()){
                        tv_name.setText("支付宝（"+withDraw.getCardno()+ ")");
                    }else if (withDraw.isBankCard()){
                        // Bank cards show only the last four characters, so "6222001234" gives
                        // "1234". The card number must have at least four characters.
                        String cardno = withDraw.getCardno();
                        String subCard = cardno.substring(cardno.length() - 4, cardno.length());
                        tv_name.setText(withDraw.getBankname() + "(" + subCard + ")");
                    }else {
                        // This is the fallback label for any other entry, including one whose name
                        // holds the add-account marker checked on tap.
                        tv_name.setText(withDraw.getName());
                    }

                    if (multipleItem.getItemType() == 1){
                        ImageView iv_edit_icon = helper.getView(R.id.iv_edit_icon);
                        ImageView iv_delete_icon = helper.getView(R.id.iv_delete_icon);
                        iv_edit_icon.setTag(withDraw);
                        iv_delete_icon.setTag(withDraw);
                        if (onClickListener != null){
                            iv_edit_icon.setOnClickListener(onClickListener);
                            iv_delete_icon.setOnClickListener(onClickListener);
                        }
                    }else {
                        helper.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog != null)dialog.dismiss();

                                // An entry whose name contains the marker text opens
                                // UserAddWithDrawActivity. Any other entry is posted as a
                                // MessageEvent carrying that account, for a subscriber to apply.
                                if (!TextUtils.isEmpty(withDraw.getName()) && withDraw.getName().contains("+ 使用")){
                                    mContext.startActivity(new Intent(mContext, UserAddWithDrawActivity.class));
                                }else {
                                    EventBusUtil.postEvent(new MessageEvent(withDraw));
                                }
                            }
                        });
                    }
                }
                break;
            case 3:
                WithDrawLog withDrawLog = multipleItem.getWithDrawLog();
                TextView tv_draw_title = helper.getView(R.id.tv_bounty_title);
                TextView tv_draw_time = helper.getView(R.id.tv_bounty_time);
                TextView tv_draw_price = helper.getView(R.id.tv_bounty);
                tv_draw_title.setText(withDrawLog.getRemark());
                tv_draw_time.setText(withDrawLog.getAddtime());
                // History amounts are formatted by getTwoPrice without the plus prefix that the
                // other history rows add.
                tv_draw_price.setText(Utils.getTwoPrice(withDrawLog.getPrice()));
                break;
        }
    }

    public void setOnClickListener(WithDrawListFragment.IvOnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }
    public void setDialog(Dialog dialog){
        this.dialog = dialog;
    }
}
