/*
 * Binds the product rows of an order list through a multi-type quick adapter whose only registered
 * type is TYPE_ORDER_4, which inflates order_inner_list_item. Each entity is cast to
 * OrderMultipleItem, its Product is shown in the row through ProductViewHolder, and a tap on the
 * row opens that product's detail screen by its id.
 */
package com.caldalix.qinliangmall.ui.order.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.bean.Product;
import com.caldalix.qinliangmall.ui.order.itemtype.OrderMultipleItem;
import com.caldalix.qinliangmall.utils.OpenHandler;
import com.caldalix.qinliangmall.viewHolder.ProductViewHolder;

import java.util.List;

public class ProductInnerListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public ProductInnerListAdapter(Context mContext, List<MultiItemEntity> data) {
        super(data);
        // mContext is inherited from the base adapter and is not passed to super. It is set here
        // so that convert can hand it to ProductViewHolder and to the click handler.
        this.mContext = mContext;
        addItemType(OrderMultipleItem.TYPE_ORDER_4, R.layout.order_inner_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Every item must be an OrderMultipleItem, because any other MultiItemEntity throws
        // ClassCastException here.
        OrderMultipleItem multipleItem = (OrderMultipleItem) item;
        final Product product = multipleItem.getProduct();
        switch (multipleItem.getItemType()) {
            case OrderMultipleItem.TYPE_ORDER_4:
                // Rows of any type other than TYPE_ORDER_4 fall through the switch and are left
                // unbound.
                ProductViewHolder productViewHolder = new ProductViewHolder(helper.itemView);
                productViewHolder.setData(mContext, product);
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OpenHandler.OpenProductDetail(mContext, product.getId());
                    }
                });
                break;
        }
    }
}
