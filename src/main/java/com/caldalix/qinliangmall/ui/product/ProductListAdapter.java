/*
 * Binds products to the grid cells of base_product_item. Each item is an OrderMultipleItem
 * carrying a Product, shown with its image, title, description and either a money price or a
 * points value. Tapping a cell opens ProductDetailActivity with that product's id. Items come from
 * the list given to the constructor or from setProductList, which wraps each Product in the same
 * way.
 */
package com.caldalix.qinliangmall.ui.product;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.bean.Product;
import com.caldalix.qinliangmall.ui.order.itemtype.OrderMultipleItem;
import com.caldalix.qinliangmall.utils.GlideUtil;
import com.caldalix.qinliangmall.view.PointTextView;

import java.util.List;

/**
 * 产品列表适配器
 */
public class ProductListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    private Context mContetx;

    /**
     * Only view type TYPE_ORDER_1 is registered, which matches the OrderMultipleItem items built by
     * ProductCateListActivity.
     */
    public ProductListAdapter(Context context, List<MultiItemEntity> data) {
        super(data);
        this.mContetx = context;
        addItemType(OrderMultipleItem.TYPE_ORDER_1, R.layout.base_product_item);
    }

    public ProductListAdapter() {
        this(null, null);
    }

    /**
     * Clears mData and refills it in place; no notify call is made here.
     */
    public void setProductList(List<Product> productList) {
        mData.clear();
        for (Product product : productList) {
            mData.add(new OrderMultipleItem(OrderMultipleItem.TYPE_ORDER_1, product));
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // The cast relies on every item being an OrderMultipleItem, which holds for both places
        // that build items in this code.
        OrderMultipleItem multipleItem = (OrderMultipleItem) item;
        final Product product = multipleItem.getProduct();
        if (product != null) {
            ImageView product_img = helper.getView(R.id.product_img);
            // mContext here is the base adapter's context field, not mContetx.
            GlideUtil.loaderImage1_1(mContext, product.getUrl(), product_img);
            TextView product_title = helper.getView(R.id.product_title);
            product_title.setText(product.getTitle());
            TextView product_intro = helper.getView(R.id.product_intro);
            product_intro.setText(product.getDescribe());
            PointTextView product_price = helper.getView(R.id.product_price);
            product_price.setTextSize(13, 10);
            // A points product passes its float value to setIntegral; any other product passes the
            // raw price string to setPrice.
            if (product.isIntegral()) {
                product_price.setIntegral(product.getPriceFloat());
            } else {
                product_price.setPrice(product.getPrice());
            }

            // The listener is set again on each bind, so a recycled cell opens the product it now
            // shows.
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {//点击跳转到商品详情
                    Intent intent = new Intent(mContext, ProductDetailActivity.class);
                    intent.putExtra(ProductDetailActivity.ID, product.getId());
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
