/*
 * Displays shopping-cart orders in a RecyclerView in the same way as the older cart adapter, but
 * reports to a ShopCarNewFragment. Each Order in carList gets a row with a checkbox, price, title,
 * description, quantity stepper and product image. The fragment must be given through
 * setShopCarFragment before any row event, because check toggles call its hanleCheck. Quantity
 * changes go through Api.getChangeCart and, when accepted, update the Order and then call
 * countTotalPrice. carList is held by reference, so the changes made here are visible to whoever
 * passed it in.
 */
package com.caldalix.qinliangmall.ui.order.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.Order;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.order.fragment.ShopCarNewFragment;
import com.caldalix.qinliangmall.utils.GlideUtil;
import com.caldalix.qinliangmall.utils.OpenHandler;
import com.caldalix.qinliangmall.view.AdderView;
import com.caldalix.qinliangmall.view.PointTextView;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ShopCarListNewAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Captured from the parent in onCreateViewHolder; image loading and the detail-opening
     * listener use it.
     */
    private Context context;
    private List<Order> carList;
    private ShopCarNewFragment shopCarFragment;

    @Override
    public int getItemViewType(int position) {
        // Only the default view type is ever returned, so all rows share one layout.
        return super.getItemViewType(position);
    }

    public List<Order> getCarList() {
        return carList;
    }
    public ShopCarListNewAdapter() {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new ShopCarViewHolder(LayoutInflater.from(context).inflate(R.layout.shopcar_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reads carList by adapter position, so the list and the item count must stay in sync
        // through notify calls.
        final Order order = carList.get(position);
        final ShopCarViewHolder viewHolder = (ShopCarViewHolder) holder;
        viewHolder.pointTextView.setPrice(order.getPrice());
        viewHolder.product_title.setText(order.getTitle());
        viewHolder.product_intro.setText(order.getDescribe());
        viewHolder.adderView.setValue(order.getCount());
        viewHolder.checkbox.setChecked(order.isCheck());
        // Tagging the views with the bound Order lets the listeners find the row's current order
        // when they fire, which still holds after the row is recycled for another position.
        viewHolder.checkbox.setTag(order);
        viewHolder.adderView.setTag(order);
        viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model flag is inverted to match the CheckBox, which toggles itself on click,
                // and the fragment is then told which order changed.
                Order orderSe = (Order) v.getTag();
                if (orderSe.isCheck()) {
                    orderSe.setCheck(false);
                }else {
                    orderSe.setCheck(true);
                }
                shopCarFragment.hanleCheck(orderSe);
            }
        });
        viewHolder.adderView.setOnValueChangeListene(new AdderView.OnValueChangeListener() {
            @Override
            public void onValueChange(final int value) {
                // Reading the tag at change time and keeping it in select ties the asynchronous
                // reply to the order that was actually changed.
                final Order select = (Order) viewHolder.adderView.getTag();
                Api.getChangeCart(select.getcId(), value, new CallBack<String>(){
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        if (JsonParser.getResult(result).isSuccess()){
                            select.setCount(value);
                            // A row rebound to another order meanwhile keeps that order's count.
                            if (viewHolder.adderView.getTag() == select) {
                                viewHolder.adderView.setValue(value);
                            }
                            // Runs after setCount, so the recomputed total includes the new
                            // quantity.
                            shopCarFragment.countTotalPrice();
                        }else{
                            // When the server rejects the change, the Order's count is left as it
                            // was and the returned message is shown.
                            shopCarFragment.showToast(JsonParser.getResult(result).getMsg());
                        }
                    }
                });
            }
        });
        // A tap on the image or the info area opens product detail by getpId, while the cart
        // request above uses getcId.
        viewHolder.product_img.setTag(order);
        viewHolder.lin_info.setTag(order);
        viewHolder.product_img.setOnClickListener(new ClickListener());
        viewHolder.lin_info.setOnClickListener(new ClickListener());
        GlideUtil.loaderImage1_1(context, order.getUrl(), viewHolder.product_img);
    }

    public void setShopCarFragment(ShopCarNewFragment shopCarFragment) {
        this.shopCarFragment = shopCarFragment;
    }

    @Override
    public int getItemCount() {
        // Zero rows are reported while carList is null.
        return carList != null ? carList.size() : 0;
    }


    class ShopCarViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.checkbox)
        private CheckBox checkbox;
        @ViewInject(R.id.product_img)
        private ImageView product_img;
        @ViewInject(R.id.product_title)
        private TextView product_title;
        @ViewInject(R.id.product_intro)
        private TextView product_intro;
        @ViewInject(R.id.product_price)
        private PointTextView pointTextView;
        @ViewInject(R.id.lin_addewView)
        private AdderView adderView;
        @ViewInject(R.id.lin_info)
        private LinearLayout lin_info;

        public ShopCarViewHolder(View itemView) {
            super(itemView);
            // Binds the annotated view fields from itemView. The fields are null until this call
            // runs.
            x.view().inject(this,itemView);

        }
    }

    public void setCarList(List<Order> carList) {
        // Replaces the reference only; callers must notify the adapter to redraw.
        this.carList = carList;
    }

    /**
     * Shared by the image and the info area, this listener gets the Order from the clicked view's
     * tag.
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Order select = (Order) view.getTag();
            OpenHandler.OpenProductDetail(context, select.getpId());
        }
    }
}
