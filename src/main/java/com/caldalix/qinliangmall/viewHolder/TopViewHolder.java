/*
 * Top banner row of the home list: a ConvenientBanner paging over Products. Each page is a
 * RatioImageView made through the creator field and filled by TopItemHolder. setup sizes the
 * container to the width:height ratio, chooses looping and auto-turning from the product count,
 * then sets the pages and the indicator alignment. The ratio and the indicator side are held in
 * fields, so setWidthH and setPointMiddle must be called before setup for it to use them.
 */
package com.caldalix.qinliangmall.viewHolder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.bean.Product;
import com.caldalix.qinliangmall.utils.GlideUtil;
import com.caldalix.qinliangmall.utils.ViewUtils;
import com.caldalix.qinliangmall.view.RatioImageView;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 顶部
 *
 */

public class TopViewHolder extends RecyclerView.ViewHolder {
    @ViewInject(R.id.convenientBanner)
    public ConvenientBanner convenientBanner;
    @ViewInject(R.id.rel_item)
    private RelativeLayout rel_item;
    private boolean pointMiddle = true;
    /**
     * The default aspect ratio is 16:12. It is used both for the container and for each page
     * image.
     */
    private int width = 16, height = 12;
    
    public TopViewHolder(View itemView) {
        super(itemView);
        x.view().inject(this, itemView);
    }

    public void setup(List<Product> products) {
        ViewUtils.setViewRate(rel_item, width, height);
        // A null or empty list leaves the banner as it was.
        if (products != null && products.size() > 0){
            // More than one product loops and turns every 5000 milliseconds; a single product
            // neither loops nor starts turning. The isTurning check keeps a repeated setup from
            // calling startTurning again while the banner is already turning.
            if (products.size() > 1){
                // Both indicator entries are the transparent colour, so the page dots take up
                // space but cannot be seen.
                convenientBanner.setPageIndicator(new int[]{R.color.transparent, R.color.transparent});
                convenientBanner.setCanLoop(true);
                if (!convenientBanner.isTurning()){
                    convenientBanner.startTurning(5000);
                }
            }else {
                convenientBanner.setPageIndicator(new int[]{R.color.transparent, R.color.transparent});
                convenientBanner.setCanLoop(false);
            }
            convenientBanner.setPages(cbViewHolderCreator, products);
            if (pointMiddle) {
                convenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
            }else {
                convenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
            }
            convenientBanner.setVerticalGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }
    }
    
    /**
     * One holder per banner page. createView builds the image once, and UpdateUI stores the page's
     * Product under R.id.indexTag before loading its image at 16:9.
     */
    class TopItemHolder implements Holder<Product>{
        private RatioImageView image;
        @Override
        public View createView(Context context) {
            image = new RatioImageView(context);
            // The width and height are read when the page is created, so a ratio change after that
            // does not reach existing pages.
            image.setHorizontalWeight(width);
            image.setVerticalWeight(height);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Product tag = (Product) v.getTag(R.id.indexTag);
                }
            });
            return image;
        }

        @Override
        public void UpdateUI(Context context, int position, Product data) {
            image.setTag(R.id.indexTag, data);
            GlideUtil.loaderImage16_9(context, data.getUrl(), image);
        }
    }
    private CBViewHolderCreator<TopItemHolder> cbViewHolderCreator = new CBViewHolderCreator<TopItemHolder>() {
        @Override
        public TopItemHolder createHolder() {
            return new TopItemHolder();
        }
    };

    public void setWidthH(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setPointMiddle(boolean pointMiddle){
        this.pointMiddle = pointMiddle;
    }
}
