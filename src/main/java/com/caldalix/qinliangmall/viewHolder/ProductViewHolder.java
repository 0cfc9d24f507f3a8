/*
 * Binds one product row: title, description, image and a PointTextView for the amount. Ordinary
 * products show a currency price and an "x" count. Products flagged by isIspoint or isIntegral
 * show a points amount instead, with the count hidden.
 */
package com.caldalix.qinliangmall.viewHolder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.bean.Product;
import com.caldalix.qinliangmall.utils.GlideUtil;
import com.caldalix.qinliangmall.view.PointTextView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ProductViewHolder extends RecyclerView.ViewHolder {
    @ViewInject(R.id.product_img)
    private ImageView product_img;
    @ViewInject(R.id.product_title)
    private TextView product_title;
    @ViewInject(R.id.product_intro)
    private TextView product_intro;
    @ViewInject(R.id.product_price)
    private PointTextView product_price;
    @ViewInject(R.id.product_num)
    private TextView product_num;
    
    public ProductViewHolder(View itemView) {
        super(itemView);
        x.view().inject(this, itemView);
    }

    public void setData(Context mContext, Product product) {
        if (product!=null){
            product_title.setText(product.getTitle());
            product_intro.setText(product.getDescribe());
            // Only when both flags are false is the item priced in money; either flag being true
            // selects the points display.
            if (!product.isIspoint() && !product.isIntegral()){
                product_price.setPrice(product.getPrice());
                // A count of 3 reads "x3".
                product_num.setText("x" + product.getCount());
                product_num.setVisibility(View.VISIBLE);
            }else {
                product_num.setVisibility(View.GONE);
                // In points mode the integer part uses size 17 and the fractional part or label
                // uses size 10.
                product_price.setTextSize(17, 10);
                product_price.setIntegral(product.getPriceFloat());
            }
            GlideUtil.loaderImage1_1(mContext, product.getUrl(), product_img);
        }
    }

}
