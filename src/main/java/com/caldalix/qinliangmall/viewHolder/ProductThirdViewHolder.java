/*
 * Shows up to three products in one row: the first with a square image, the other two at 16:9,
 * each with a title and a price prefixed by Utils.getMoneyFlag. setData fills the slots in order
 * and hides the second and third slots when the list is too short. Each image carries its Product
 * as the view tag. One listener class reads that tag and opens the product detail through
 * OpenHandler, using the context stored by the latest setData.
 */
package com.caldalix.qinliangmall.viewHolder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.bean.Product;
import com.caldalix.qinliangmall.utils.GlideUtil;
import com.caldalix.qinliangmall.utils.OpenHandler;
import com.caldalix.qinliangmall.utils.Utils;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ProductThirdViewHolder extends RecyclerView.ViewHolder {
    @ViewInject(R.id.rel_second)
    private RelativeLayout rel_second;
    @ViewInject(R.id.rel_third)
    private RelativeLayout rel_third;
    @ViewInject(R.id.product_f_img)
    private ImageView product_f_img;
    @ViewInject(R.id.product_f_title)
    private TextView product_f_title;
    @ViewInject(R.id.product_f_price)
    private TextView product_f_price;
    @ViewInject(R.id.product_s_img)
    private ImageView product_s_img;
    @ViewInject(R.id.product_s_title)
    private TextView product_s_title;
    @ViewInject(R.id.product_s_price)
    private TextView product_s_price;
    @ViewInject(R.id.product_t_img)
    private ImageView product_t_img;
    @ViewInject(R.id.product_t_title)
    private TextView product_t_title;
    @ViewInject(R.id.product_t_price)
    private TextView product_t_price;
    /**
     * Set on every setData and read by OnImgClickListener, so a click opens the detail with the
     * context of the latest binding.
     */
    private Context mContext;
    public ProductThirdViewHolder(View itemView) {
        super(itemView);
        x.view().inject(this, itemView);
    }

    public void setData(Context context, List<Product> products) {
        mContext = context;
        // A null or empty list changes nothing, so the views keep whatever an earlier binding
        // showed.
        if (products!=null && products.size()!=0){
            Product one = products.get(0);
            // A null first product ends the method here, which leaves the visibility of the second
            // and third slots as it was.
            if (one!=null){
                GlideUtil.loaderImage1_1(context, one.getUrl(), product_f_img);
                product_f_title.setText(one.getTitle());
                
                product_f_price.setText(Utils.getMoneyFlag()+one.getPrice());
                product_f_img.setTag(one);
                product_f_img.setOnClickListener(new OnImgClickListener());
                
                // INVISIBLE, unlike GONE, keeps the space of the empty slots, so a one-product row
                // lays out like a full one. With exactly two products, the other branch runs and
                // only rel_third is hidden.
                if (products.size() < 2){
                    rel_second.setVisibility(View.INVISIBLE);
                    rel_third.setVisibility(View.INVISIBLE);
                }else {
                    rel_second.setVisibility(View.VISIBLE);
                    Product two = products.get(1);
                    if (two!=null){
                        GlideUtil.loaderImage16_9(context, two.getUrl(), product_s_img);
                        product_s_title.setText(two.getTitle());
                        
                        product_s_price.setText(Utils.getMoneyFlag()+two.getPrice());
                        product_s_img.setTag(two);
                        product_s_img.setOnClickListener(new OnImgClickListener());
                        // Three or more products fill all three slots; products after the third
                        // are not shown.
                        if (products.size() < 3){
                            rel_third.setVisibility(View.INVISIBLE);
                        }else {
                            rel_third.setVisibility(View.VISIBLE);
                            Product thr = products.get(2);
                            if (thr!=null){
                                product_t_title.setText(thr.getTitle());
                                
                                product_t_price.setText(Utils.getMoneyFlag()+thr.getPrice());
                                GlideUtil.loaderImage16_9(context, thr.getUrl(), product_t_img);
                                product_t_img.setTag(thr);
                                product_t_img.setOnClickListener(new OnImgClickListener());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Depends on the clicked view's tag being the Product stored in setData. Only the three image
     * views get this listener, and each gets it after its tag is set.
     */
    class OnImgClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            Product product = (Product) view.getTag();
            OpenHandler.OpenProductDetail(mContext, product.getId());
        }
    }

    
}
