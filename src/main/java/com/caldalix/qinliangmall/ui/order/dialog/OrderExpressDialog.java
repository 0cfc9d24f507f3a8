/*
 * Lists delivery options fetched from the server and hands the chosen one to a listener. onCreate
 * inflates and injects the views, attaches ExpressListAdapter and starts the request. The reply is
 * parsed with Gson into Pay objects, and the same list is given to both the dialog and the
 * adapter. Tapping a row moves the selection, which is kept both in the dialog and in the adapter,
 * and redraws the check icons. Pressing tv_complete puts the selected Pay in the clicked view's
 * tag, calls the listener with that view and closes the dialog.
 */
package com.caldalix.qinliangmall.ui.order.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.Pay;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OrderExpressDialog extends Dialog {

    private Context context;
    @ViewInject(R.id.express_list)
    private ListView express_list;
    @ViewInject(R.id.tv_complete)
    private TextView tv_complete;
    public MyDialogListener listener;
    private ExpressListAdapter adapter;
    private List<Pay> expressList;
    /**
     * Index of the chosen row. It starts at 0, matching the adapter's default, so the first option
     * counts as chosen without a tap.
     */
    private int selectPosition;

    public OrderExpressDialog(Context context, MyDialogListener listener) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features have to be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_order_express_set, null);
        setContentView(view);
        // Runs after setContentView on the inflated view. It binds the @ViewInject fields and
        // routes the @Event click on tv_complete to btnClick.
        x.view().inject(this, view);
        ViewUtils.setDrawableBgColor(tv_complete, context.getResources().getColor(R.color.colorOrderRed), 3, context.getResources().getColor(R.color.colorOrderRed), 16);
        // Starts empty so a confirm before the request returns finds an empty list instead of
        // null.
        expressList = new ArrayList<>();
        adapter = new ExpressListAdapter();
        express_list.setAdapter(adapter);
        express_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The dialog and the adapter each keep their own index, so both are updated before
                // the list redraws.
                selectPosition = i;
                adapter.setSelectPosition(selectPosition);
                adapter.notifyDataSetChanged();
            }
        });
        getExpressList();
    }

    private void getExpressList() {
        Api.getExpressList(new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // A parse exception is caught and printed, leaving the previous list, empty at
                    // first, in place. A null result is caught by the check in btnClick.
                    expressList = new Gson().fromJson(JsonParser.getGsonListJson(result), new TypeToken<List<Pay>>() {
                    }.getType());
                    // The adapter receives the same list object, so the dialog's selection and the
                    // drawn rows refer to the same entries.
                    adapter.setExpressList(expressList);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }

    @Event(R.id.tv_complete)
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.tv_complete:
                // While the list is empty or missing, such as when loading failed or has not
                // finished, nothing is chosen and the dialog stays open.
                if (expressList == null || expressList.isEmpty()) {
                    break;
                }
                // MyDialogListener only passes a View, so the chosen Pay travels in that view's
                // tag.
                view.setTag(expressList.get(selectPosition));
                listener.onClick(view);
                // The listener runs before dismiss, so it sees the tag while the dialog is still
                // showing.
                dismiss();
                break;
        }
    }

    public static class ExpressListAdapter extends BaseAdapter {
        private List<Pay> expressList;
        /**
         * Defaults to 0, so the first row is drawn checked before any tap.
         */
        private int selectPosition = 0;

        public void setSelectPosition(int selectPosition) {
            this.selectPosition = selectPosition;
        }

        public List<Pay> getExpressList() {
            return expressList;
        }

        @Override
        public int getCount() {
            // Before the first reply the list is null, and no rows are shown.
            return expressList == null ? 0 : expressList.size();
        }

        @Override
        public Object getItem(int position) {
            return expressList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each row is inflated once. Its ViewHolder is stored in the tag, so reused rows skip
            // the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.express_way_list_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.tv_express_name);
                holder.iv_express_icon = (ImageView) convertView.findViewById(R.id.iv_express_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Pay pay = (Pay) getItem(position);
            holder.title.setText(pay.getName());
            // The row at selectPosition gets the checked icon, and every other row gets the
            // unchecked one.
            if (selectPosition == position) {
                holder.iv_express_icon.setImageResource(R.mipmap.base_icon_checked);
            } else {
                holder.iv_express_icon.setImageResource(R.mipmap.base_icon_uncheck);
            }
            return convertView;
        }

        public void setExpressList(List<Pay> expressList) {
            this.expressList = expressList;
        }

        class ViewHolder {
            private TextView title;
            private ImageView iv_express_icon;
            private View divider_line;
        }

    }

    /**
     * Receives the confirm view, whose tag holds the selected Pay.
     */
    public interface MyDialogListener {
        void onClick(View v);
    }
}
