/*
 * Lists the tracking entries of one shipment in a RecyclerView, each row showing an entry's text
 * and time next to a status icon. The first row is drawn as the current step, with its own icon
 * and the title color, and every later row uses the other icon and the time color. Data arrives
 * from outside through setContentList, and the context captured when a holder is created supplies
 * the resources used while binding.
 */
package com.caldalix.qinliangmall.ui.order.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.bean.Logistics;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LogisticListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private Resources resources;
    public LogisticListAdapter() {
    }
    private List<Logistics> contentList;

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is taken from the parent here and reused in onBindViewHolder; RecyclerView
        // creates a holder before it binds it, so the context is set by then.
        context = parent.getContext();
        return new LogisticViewHolder(LayoutInflater.from(context).inflate(R.layout.logistics_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        resources = context.getResources();
        LogisticViewHolder viewHolder = (LogisticViewHolder)holder;

        Logistics logistics = contentList.get(position);
        // Position 0 gets the current-step icon and color, and the else branch sets both again for
        // later rows, because holders are reused across positions.
        if(position == 0){
            viewHolder.iv_logistic_state.setImageResource(R.mipmap.iv_logistic_current_icon);
            viewHolder.tv_logistic_title.setTextColor(resources.getColor(R.color.colorNewTitle));
            viewHolder.tv_logistic_time.setTextColor(resources.getColor(R.color.colorNewTitle));
        }else{
            viewHolder.iv_logistic_state.setImageResource(R.mipmap.iv_logistic_no_icon);
            viewHolder.tv_logistic_title.setTextColor(resources.getColor(R.color.colorNewTime));
            viewHolder.tv_logistic_time.setTextColor(resources.getColor(R.color.colorNewTime));
        }
        viewHolder.tv_logistic_title.setText(logistics.getContext());
        viewHolder.tv_logistic_time.setText(logistics.getTime());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data is set.
        return contentList == null? 0: contentList.size();
    }

    /**
     * Replaces the list without notifying the adapter, so the caller must call a notify method
     * afterwards for the change to show.
     */
    public void setContentList(List<Logistics> contentList) {
        this.contentList = contentList;
    }

    class LogisticViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.iv_logistic_state)
        private ImageView iv_logistic_state;

        @ViewInject(R.id.tv_logistic_title)
        private TextView tv_logistic_title;

        @ViewInject(R.id.tv_logistic_time)
        private TextView tv_logistic_time;

        public LogisticViewHolder(View itemView) {
            super(itemView);
            // xUtils fills the three annotated fields from the row view, so they are ready once
            // the constructor returns.
            x.view().inject(this, itemView);
        }
    }
}
