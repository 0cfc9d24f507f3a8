/*
 * Binds a mixed home-screen list in which each entry's type picks one of six layouts and a view
 * holder that fills it. The category entry fetches the category list over the network each time it
 * is bound, parses it with Gson, and splits it into pages of five. Each page becomes a grid with
 * its own adapter, and the pages are collected into a view pager. The grid adapters, the pager
 * adapter and the click listeners all read the category list and the page-view list held by the
 * outer adapter. A tap maps the page and the cell back to an index in that list and opens an
 * activity.
 */
package com.caldalix.qinliangmall.ui.home;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.News;
import com.caldalix.qinliangmall.bean.Product;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.home.itemtype.HomeMultipleItem;
import com.caldalix.qinliangmall.ui.product.ProductCateListActivity;
import com.caldalix.qinliangmall.ui.user.UserCardGetActivity;
import com.caldalix.qinliangmall.utils.GlideUtil;
import com.caldalix.qinliangmall.utils.OpenHandler;
import com.caldalix.qinliangmall.view.MyGridView;
import com.caldalix.qinliangmall.viewHolder.AdViewHolder;
import com.caldalix.qinliangmall.viewHolder.HomeRecomViewHolder;
import com.caldalix.qinliangmall.viewHolder.ProductThirdViewHolder;
import com.caldalix.qinliangmall.viewHolder.TopViewHolder;
import com.caldalix.qinliangmall.viewHolder.VideoViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HomeMuAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    private Context context;
    /**
     * Category list shared by every grid adapter and click listener. It is replaced only when a
     * fetch yields a non-empty list.
     */
    private List<Product> productClassfies;
    /**
     * Cells per grid page. With 12 categories this gives three pages holding 5, 5 and 2 cells.
     */
    private static final int GRIDVIEW_COUNT = 5;
    /**
     * One inflated grid page per pager position, in page order. The pager adapter reads its count
     * and views from this list.
     */
    private List<View> mAllViews = new ArrayList<>();
    private List<ProductClassifyAdapter> mGridViewAdapters = new ArrayList<>();

    /**
     * Each entry type is mapped to its layout here, so the base adapter can inflate the right view
     * before convert runs.
     */
    public HomeMuAdapter(Context mcontext,List<MultiItemEntity> data) {
        super(data);
        context=mcontext;
        addItemType(HomeMultipleItem.TYPE_HOME_ITEM0, R.layout.home_top_recommend_layout);
        addItemType(HomeMultipleItem.TYPE_HOME_ITEM1, R.layout.home_classsfy_viewpager);
        addItemType(HomeMultipleItem.TYPE_HOME_ITEM2, R.layout.home_video_item);
        addItemType(HomeMultipleItem.TYPE_HOME_ITEM3, R.layout.home_product_third_item);
        addItemType(HomeMultipleItem.TYPE_HOME_ITEM4, R.layout.home_ad_wide_item);
        addItemType(HomeMultipleItem.TYPE_HOME_ITEM5, R.layout.home_product_recommend_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // The cast assumes every entity in the data list is a HomeMultipleItem.
        HomeMultipleItem multipleItem = (HomeMultipleItem) item;
        switch (multipleItem.getItemType()) {
            case HomeMultipleItem.TYPE_HOME_ITEM0:
                TopViewHolder holder = new TopViewHolder(helper.itemView);
                // Width-to-height ratio of the top holder, 16:12.
                holder.setWidthH(16, 12);
                holder.setup(multipleItem.getProductList());
                break;
            case HomeMultipleItem.TYPE_HOME_ITEM1:
                // Declared final so the anonymous callback can capture it. The pager is filled
                // only when the response arrives, not during this bind.
                final ViewPager viewPager = helper.getView(R.id.viewpager);
                Api.getProductClassify(new CallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        try {
                            List<Product> productClassfies = new Gson().fromJson(JsonParser.getGsonListJson(result), new TypeToken<List<Product>>() {
                            }.getType());
                            // A null or empty result leaves whatever adapter the pager already
                            // had.
                            if (productClassfies != null && productClassfies.size() > 0) {
                                loadProctClassfies(productClassfies, viewPager);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case HomeMultipleItem.TYPE_HOME_ITEM2:
                VideoViewHolder viHolder = new VideoViewHolder(helper.itemView);
                // The video holder takes a News object, so the entry's video string is wrapped in
                // one.
                News content = new News();
                content.setVideo(multipleItem.getVideo());
                viHolder.setData(context,content);
                break;
            case HomeMultipleItem.TYPE_HOME_ITEM3:
                ProductThirdViewHolder viewHolder = new ProductThirdViewHolder(helper.itemView);
                viewHolder.setData(mContext, multipleItem.getProductList());
                break;
            case HomeMultipleItem.TYPE_HOME_ITEM4:
                AdViewHolder adViewHolder = new AdViewHolder(helper.itemView);
                adViewHolder.setData(mContext,multipleItem.getVideo());
                break;
            case HomeMultipleItem.TYPE_HOME_ITEM5:
                HomeRecomViewHolder reHolder = new HomeRecomViewHolder(helper.itemView);
                reHolder.setData(mContext);
                break;
        }
    }

    //设置商品分类
    private void loadProctClassfies(List<Product> productClassfies, ViewPager viewPager) {
        // Both lists are cleared before the empty check. Empty input would therefore drop the
        // earlier pages while leaving the old category list in place.
        mGridViewAdapters.clear();
        mAllViews.clear();
        if (productClassfies == null || productClassfies.size() <= 0) {
            return;
        }
        this.productClassfies = productClassfies;
        // Dividing by 5.0 makes this a floating-point division, so a partial last page is counted.
        // For 12 items, 12 / 5.0 = 2.4 rounds up to 3, where integer division would give 2 and
        // lose the last two categories.
        int pageCount = (int) Math.ceil(productClassfies.size() / (GRIDVIEW_COUNT * 1.0));
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < pageCount; i++) {
            // Inflated without a parent. The pager attaches the page later, in instantiateItem.
            View mView = inflater.inflate(R.layout.langsi_popup_gridview, null);
            GridView mGridView = (MyGridView) mView.findViewById(R.id.grid_price);
            ProductClassifyAdapter adapter = new ProductClassifyAdapter(i);
            mGridView.setAdapter(adapter);
            // The tag stores the page index, which is read back below to build this grid's click
            // listener.
            mGridView.setTag(i);
            adapter.notifyDataSetChanged();
            mGridViewAdapters.add(adapter);
            mAllViews.add(mView);
            mGridView.setOnItemClickListener(new GridItemClickListener((Integer) mGridView.getTag()));
        }
        // A new pager adapter is made on every load, and the field keeps only the latest one.
        myViewPagerAdapter = new MyViewPagerAdapter(viewPager);
        viewPager.setAdapter(myViewPagerAdapter);
        myViewPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the slice of the shared category list that belongs to one page: items pagePosition*5
     * through pagePosition*5+4.
     */
    class ProductClassifyAdapter extends BaseAdapter {
        private int pagePosition;

        private ProductClassifyAdapter(int pagePosition) {
            this.pagePosition = pagePosition;
        }

        @Override
        public int getCount() {
            // For 12 items, page 2 gives 12 - 10 = 2 cells, while page 0 gives 12, which is capped
            // to 5. A page past the end would go negative and is clamped to 0.
            int count = productClassfies == null ? 0 : productClassfies.size() - pagePosition * GRIDVIEW_COUNT;
            if (count > GRIDVIEW_COUNT) {
                count = GRIDVIEW_COUNT;
            } else if (count <= 0) {
                count = 0;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Maps a cell to its list index, for example page 1 cell 3 becomes 8.
            return productClassfies == null ? null : productClassfies.get(pagePosition * GRIDVIEW_COUNT + position);
        }

        @Override
        public long getItemId(int position) {
            return pagePosition * GRIDVIEW_COUNT + position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view already carries its holder in its tag, so the inflate and lookups
            // are skipped.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_channnel_single_item, null);
                holder.tv_channel_name = (TextView) convertView.findViewById(R.id.tv_channel_name);
                holder.iv_channel_icon = (ImageView) convertView.findViewById(R.id.iv_channel_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Product product = (Product) getItem(position);
            holder.tv_channel_name.setText(product.getTitle());
            // An id of "-1" marks an entry that shows a bundled icon instead of a loaded one.
            // getId must not be null here.
            if (product.getId().equals("-1")) {
                holder.iv_channel_icon.setImageResource(R.mipmap.home_channe5_icon);
            } else {
                GlideUtil.loaderImage1_1(mContext, product.getIcon(), holder.iv_channel_icon);
            }

            return convertView;
        }

        class ViewHolder {
            private TextView tv_channel_name;
            private ImageView iv_channel_icon;
        }
    }

    /**
     * Pages through the grid views in mAllViews. It keeps the pager it was built for so it can
     * remove pages from it.
     */
    private class MyViewPagerAdapter extends PagerAdapter {
        private ViewPager viewPager;

        public MyViewPagerAdapter(ViewPager viewPager) {
            this.viewPager = viewPager;
        }

        @Override
        public int getCount() {
            return mAllViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, so identity comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Only detaches the view from the pager. It stays in mAllViews, so it can be added
            // again when the user swipes back.
            viewPager.removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mAllViews.get(position), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The same view that was just added is returned as the page key that isViewFromObject
            // matches against.
            return mAllViews.get(position);
        }
    }

    /**
     * Each grid gets its own listener, which knows its page index so that a cell position can be
     * turned back into a list index.
     */
    class GridItemClickListener implements AdapterView.OnItemClickListener {
        private int pagePosition;

        public GridItemClickListener(int mpagePosition) {
            pagePosition = mpagePosition;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The grid reports positions within its page. For example, page 1 cell 2 becomes index
            // 7 of the shared list.
            position += pagePosition * GRIDVIEW_COUNT;
            Product product = productClassfies.get(position);
            Intent intent = null;
            // The "-1" entry opens the card screen only when the login check passes. Otherwise no
            // intent is built, and nothing is started.
            if (product.getId().equals("-1")) {
                if (OpenHandler.UserLoginOrNot(context)) {
                    intent = new Intent(context, UserCardGetActivity.class);
                }
            } else {
                intent = new Intent(context, ProductCateListActivity.class);
                // The category id and title travel as extras to the product-list screen.
                intent.putExtra("cateid", product.getId());
                intent.putExtra("title", product.getTitle());
            }
            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }

    private MyViewPagerAdapter myViewPagerAdapter;
}
