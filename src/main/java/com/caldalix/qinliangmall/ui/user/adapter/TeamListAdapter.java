/*
 * Renders a team screen as one list of four row kinds held in TeamMultipleItem: a search box, a
 * new-friend row, letter headers and member rows. The constructor maps each kind to its layout,
 * and convert fills rows by kind. The new-friend kind has no case, so its layout is shown exactly
 * as inflated. Tapping a member row starts TeamTradingRecordsActivity with that member's uid as
 * the "uid" extra.
 */
package com.caldalix.qinliangmall.ui.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.bean.Team;
import com.caldalix.qinliangmall.ui.user.TeamTradingRecordsActivity;
import com.caldalix.qinliangmall.ui.user.UserAddAddressActivity;
import com.caldalix.qinliangmall.ui.user.itemtype.TeamMultipleItem;
import com.caldalix.qinliangmall.utils.GlideUtil;

import java.util.List;

public class TeamListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public TeamListAdapter(Context mContext, List<MultiItemEntity> data) {
        super(data);
        this.mContext = mContext;
        addItemType(TeamMultipleItem.TYPE_TEAM_1, R.layout.team_search_item);
        addItemType(TeamMultipleItem.TYPE_TEAM_2, R.layout.team_new_friend_item);
        addItemType(TeamMultipleItem.TYPE_TEAM_3, R.layout.team_list_char_item);
        addItemType(TeamMultipleItem.TYPE_TEAM_4, R.layout.team_list_friend_item);

    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Every item is cast to TeamMultipleItem, so the list must hold only that class.
        TeamMultipleItem multipleItem = (TeamMultipleItem) item;
        switch (multipleItem.getItemType()) {
            case TeamMultipleItem.TYPE_TEAM_1:
                EditText edit_search = helper.getView(R.id.edit_search);
                // Making the field focusable in touch mode first lets requestFocus take effect on
                // a touch device. This runs on every bind of the search row, so focus moves back
                // to it each time the row is rebound.
                edit_search.setFocusableInTouchMode(true);
                edit_search.requestFocus();
                break;
            case TeamMultipleItem.TYPE_TEAM_3:
                TextView tv_char = helper.getView(R.id.tv_char);
                // Header text comes from the item's title.
                tv_char.setText(multipleItem.getTitle());

                break;
            case TeamMultipleItem.TYPE_TEAM_4:
                final Team team = multipleItem.getTeam();
                ImageView iv_friend_photo = helper.getView(R.id.iv_friend_photo);
                TextView tv_friend_name = helper.getView(R.id.tv_friend_name);
                TextView tv_level = helper.getView(R.id.tv_level);


                // A null team leaves the recycled row's old text and image, and its row opens
                // nothing.
                if (team != null) {
                    tv_friend_name.setText(team.getRealName());
                    // Concatenating with an empty string passes a String, so a numeric level is
                    // shown as text rather than being taken by the setText(int) overload as a
                    // resource id.
                    tv_level.setText("" + team.getLevel());
                    // The head image is loaded into the photo view through GlideUtil, using the
                    // adapter's context.
                    GlideUtil.loaderImage1_1(mContext, team.getHeadImg(), iv_friend_photo);
                }
                // team is final so the anonymous listener can capture it. The uid is read when the
                // row is tapped, not when it is bound.
                helper.itemView.setOnClickListener(team == null ? null : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, TeamTradingRecordsActivity.class);
                        intent.putExtra("uid",team.getUid());
                        mContext.startActivity(intent);
                    }
                });
                break;

        }
    }


    /**
     * Click handler keyed on the view id. Only tv_addnew is handled, opening
     * UserAddAddressActivity; taps on any other view do nothing.
     */
    class ItemOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_addnew:
                    Intent intent = new Intent(mContext, UserAddAddressActivity.class);
                    mContext.startActivity(intent);
                    break;
            }

        }
    }
}
