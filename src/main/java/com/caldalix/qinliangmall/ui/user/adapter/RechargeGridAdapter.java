/*
 * Shows a grid of recharge options from a list of News items and keeps exactly one option
 * highlighted. selectPosition is the state shared between binding and clicks: onBindViewHolder
 * compares it with each row's position to pick the selected or normal background, and a click
 * stores the tapped row's position there and rebinds every row. Neither setter refreshes the view,
 * so a caller sets the list or selection and then notifies the adapter itself.
 */
package com.caldalix.qinliangmall.ui.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.bean.News;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RechargeGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Index of the highlighted row. It is 0 by default, so the first option shows as selected
     * until a click or setSelectPosition changes it; no range check is made on the value.
     */
    private int selectPosition = 0;

    private List<News> contentList;

    private Context context;

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();

        return new RecharageHolder(LayoutInflater.from(context).inflate(R.layout.recharge_girdview_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        News news = contentList.get(position);
        RecharageHolder viewHolder = (RecharageHolder) holder;
        if (selectPosition == position) {
            viewHolder.lin_chager_bg.setBackgroundResource(R.mipmap.iv_charge_bg_select);
        } else {
            viewHolder.lin_chager_bg.setBackgroundResource(R.mipmap.iv_charge_bg_normal);
        }

        // The position is kept as a tag at bind time so the click handler reads the row this view
        // was last bound to. Rebinding a recycled view replaces both the tag and the listener.
        viewHolder.lin_chager_bg.setTag(position);
        viewHolder.lin_chager_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int) v.getTag();
                selectPosition = index;
                // A full refresh is needed because the previously selected row must also be
                // rebound to get the normal background. For example, with row 0 selected, clicking
                // row 3 sets selectPosition to 3 and rows 0 and 3 swap backgrounds.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows nothing until setContentList has been
        // called and the adapter notified.
        return contentList != null ? contentList.size() : 0;
    }

    public void setContentList(List<News> contentList) {
        this.contentList = contentList;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    class RecharageHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.lin_chager_bg)
        private LinearLayout lin_chager_bg;

        public RecharageHolder(View itemView) {
            super(itemView);
            // xUtils fills the @ViewInject field from itemView here; without this call
            // lin_chager_bg stays null when the row is bound.
            x.view().inject(this, itemView);
        }
    }
}
