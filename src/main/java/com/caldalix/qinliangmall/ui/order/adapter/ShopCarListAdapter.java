/*
 * Shows the shopping-cart orders in a RecyclerView, one row per Order in carList, each with a
 * checkbox, price, title, description, quantity stepper and image. The owning ShopCarFragment must
 * be set through setShopCarFragment before rows are tapped, since the row events report to it. A
 * check toggle goes to hanleCheck. A quantity change is sent with Api.getChangeCart and, once the
 * server accepts it, is written to the Order before the fragment recomputes the total. The list is
 * shared by reference through setCarList and getCarList, so the flags and counts changed here are
 * seen by callers.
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
import com.caldalix.qinliangmall.ui.order.fragment.ShopCarFragment;
import com.caldalix.qinliangmall.utils.GlideUtil;
import com.caldalix.qinliangmall.utils.OpenHandler;
import com.caldalix.qinliangmall.view.AdderView;
import com.caldalix.qinliangmall.view.PointTextView;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ShopCarListAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Taken from the parent view in onCreateViewHolder and later used for image loading and for
     * opening product detail.
     */
    private Context context;
    private List<Order> carList;
    private ShopCarFragment shopCarFragment;

    @Override
    public int getItemViewType(int position) {
        // Returns the default type, so every row uses the single shopcar_list_item layout.
        return super.getItemViewType(position);
    }

    public List<Order> getCarList() {
        return carList;
    }
    public ShopCarListAdapter() {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new ShopCarViewHolder(LayoutInflater.from(context).inflate(R.layout.shopcar_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position indexes carList directly, so the list must not change size without the
        // adapter being notified.
        final Order order = carList.get(position);
        final ShopCarViewHolder viewHolder = (ShopCarViewHolder) holder;
        viewHolder.pointTextView.setPrice(order.getPrice());
        viewHolder.product_title.setText(order.getTitle());
        viewHolder.product_intro.setText(order.getDescribe());
        viewHolder.adderView.setValue(order.getCount());
        viewHolder.checkbox.setChecked(order.isCheck());
        // The tags carry the Order bound to the row. Listeners read the tag when an event fires,
        // so a recycled row acts on the order it currently shows.
        viewHolder.checkbox.setTag(order);
        viewHolder.adderView.setTag(order);
        viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the check flag on the model and then lets the fragment react. A CheckBox
                // toggles its own checked state on click, so the view and the model stay in step.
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
                // The Order is read from the tag when the value changes and held in select, so the
                // asynchronous reply updates that same order even if the row is rebound.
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
                            // The total is recomputed only after the model count is updated, so
                            // the order of these calls matters.
                            shopCarFragment.countTotalPrice();
                        }else{
                            // On failure the Order keeps its previous count, and the server's
                            // message is shown through the fragment.
                            shopCarFragment.showToast(JsonParser.getResult(result).getMsg());
                        }
                    }
                });
            }
        });
        // Both the image and the info area open product detail using the product id getpId. The
        // quantity change uses the cart id getcId instead.
        viewHolder.product_img.setTag(order);
        viewHolder.lin_info.setTag(order);
        viewHolder.product_img.setOnClickListener(new ClickListener());
        viewHolder.lin_info.setOnClickListener(new ClickListener());
        GlideUtil.loaderImage1_1(context, order.getUrl(), viewHolder.product_img);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so the adapter can be attached before setCarList is
        // called.
        return carList != null ? carList.size() : 0;
    }


    public void setShopCarFragment(ShopCarFragment shopCarFragment) {
        this.shopCarFragment = shopCarFragment;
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
            // xUtils fills the @ViewInject fields from itemView by their ids. Without this call,
            // every view field stays null.
            x.view().inject(this,itemView);

        }
    }

    public void setCarList(List<Order> carList) {
        // Only the reference is stored. As with any RecyclerView adapter, a notify call is needed
        // before the rows redraw.
        this.carList = carList;
    }

    /**
     * One listener class serves both the image and the info views by reading the Order from the
     * clicked view's tag.
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Order select = (Order) view.getTag();
            OpenHandler.OpenProductDetail(context, select.getpId());
        }
    }
}
