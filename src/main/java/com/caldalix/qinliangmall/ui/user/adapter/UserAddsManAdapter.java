/*
 * Builds the address management list from AddsManMultipleItem rows of three kinds: a top row whose
 * add button opens UserAddAddressActivity, one row per Address, and a divider that only inflates
 * its layout. Each address row is styled by whether it is the default address, and its
 * set-default, edit and delete icons are tagged with its Address. One listener supplied through
 * setOnClickListener handles all three icons and can read the Address from the tapped view's tag.
 * It must be set before rows are bound, because binding attaches it only when it is present.
 */
package com.caldalix.qinliangmall.ui.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.bean.Address;
import com.caldalix.qinliangmall.ui.user.UserAddAddressActivity;
import com.caldalix.qinliangmall.ui.user.UserAddressMangeActivity;
import com.caldalix.qinliangmall.ui.user.itemtype.AddsManMultipleItem;

import java.util.List;

public class UserAddsManAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * Shared by the three icons of every address row; it stays null until setOnClickListener is
     * called.
     */
    private UserAddressMangeActivity.IvOnClickListener onClickListener;
    public UserAddsManAdapter(Context mContext, List<MultiItemEntity> data) {
        super(data);
        this.mContext = mContext;
        addItemType(AddsManMultipleItem.TYPE_TOP, R.layout.user_address_top_item);
        addItemType(AddsManMultipleItem.TYPE_LIST, R.layout.user_address_list_item);
        addItemType(AddsManMultipleItem.TYPE_MIDDLE, R.layout.include_red_wide_divider_line);

    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Every item is cast to AddsManMultipleItem, so the list must hold only that class.
        AddsManMultipleItem multipleItem = (AddsManMultipleItem) item;
        switch (multipleItem.getItemType()) {
            case AddsManMultipleItem.TYPE_TOP:
                TextView tv_addnew = helper.getView(R.id.tv_addnew);
                // A new listener is attached on each bind of the top row; it starts the
                // add-address screen from the adapter's context.
                tv_addnew.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, UserAddAddressActivity.class);
                        mContext.startActivity(intent);
                    }
                });
                break;
            case AddsManMultipleItem.TYPE_LIST:
                Address address = multipleItem.getAddress();

                ImageView iv_default_icon = helper.getView(R.id.iv_default_icon);
                ImageView iv_default_set_icon = helper.getView(R.id.iv_default_set_icon);

                int color = 0;
                // The default address gets the title colour, a visible badge and the checked icon;
                // any other address gets the time colour, a hidden badge and the unchecked icon.
                // Both branches set every one of these views, so a recycled row never keeps the
                // other row's state.
                if (address.isDefault()) {
                     color = mContext.getResources().getColor(R.color.colorNewTitle);
                    iv_default_icon.setVisibility(View.VISIBLE);
                    iv_default_set_icon.setImageResource(R.mipmap.base_icon_blue_checked);
                } else {
                    color = mContext.getResources().getColor(R.color.colorNewTime);

                    iv_default_icon.setVisibility(View.GONE);
                    iv_default_set_icon.setImageResource(R.mipmap.base_icon_blue_uncheck);
                }

                TextView tv_name = helper.getView(R.id.tv_name);
                TextView tv_phone = helper.getView(R.id.tv_phone);
                TextView tv_address = helper.getView(R.id.tv_address);
                if (address != null) {

                    tv_name.setTextColor(color);
                    tv_phone.setTextColor(color);
                    tv_address.setTextColor(color);

                    tv_name.setText(address.getName());
                    tv_phone.setText(address.getPhone());
                    // Address and location are joined directly, with no separator between them.
                    tv_address.setText(address.getAddress()+address.getLocation());
                }

                // The Address itself is stored on each icon's tag, which is how the shared
                // listener tells which entry was tapped. Rebinding a recycled row replaces the
                // tag.
                iv_default_set_icon.setTag(address);
                ImageView iv_edit_icon = helper.getView(R.id.iv_edit_icon);
                iv_edit_icon.setTag(address);

                ImageView iv_delete_icon = helper.getView(R.id.iv_delete_icon);
                iv_delete_icon.setTag(address);

                // With no listener set, the icons get no new handler here, so a row bound earlier
                // needs to be rebound to pick up a listener set later.
                if(onClickListener != null){
                    iv_default_set_icon.setOnClickListener(onClickListener);
                    iv_edit_icon.setOnClickListener(onClickListener);
                    iv_delete_icon.setOnClickListener(onClickListener);
                }

                break;

        }
    }


    /**
     * Does not rebind any rows: set the listener before data is shown, or refresh afterwards so
     * existing rows use it.
     */
    public void setOnClickListener(UserAddressMangeActivity.IvOnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }
}
