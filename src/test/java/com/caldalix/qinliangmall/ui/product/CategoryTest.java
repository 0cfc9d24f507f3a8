/*
 * Checks the product browsing screens. These are the category tab of MainActivity, with its left
 * category rows and two-column product grid, and ProductCateListActivity, which lists one category
 * with sort controls. Product titles are read from the adapter rather than from views, so items
 * not yet laid out are counted too. Row and cell texts come from the views. Paging is driven by
 * scrolling to the last position, and a pull to refresh is expected to bring the list back to its
 * first page.
 */
package com.caldalix.qinliangmall.ui.product;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caldalix.qinliangmall.AppTest;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.ui.main.MainActivity;
import com.caldalix.qinliangmall.ui.order.itemtype.OrderMultipleItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class CategoryTest extends AppTest {
    /**
     * The first page of the snack category in its default order. It is reused wherever that
     * category is expected unsorted.
     */
    private static final List<String> SNACKS = asList("海苔脆片 12袋", "手撕牛肉干 500g", "每日坚果 30包", "薯片 6袋", "猪肉脯 250g",
            "山楂条 300g", "夏威夷果 500g", "蛋黄酥 6枚", "鸭脖 400g", "原味瓜子 1kg");

    /** The products the list holds, in order. */
    private static List<String> titles(RecyclerView list) {
        ProductListAdapter adapter = (ProductListAdapter) list.getAdapter();
        List<String> out = new ArrayList<>();
        // Stops at the first position where getItem gives null. Every item before it is cast to
        // OrderMultipleItem to read the product title.
        for (int i = 0; adapter.getItem(i) != null; i++) out.add(((OrderMultipleItem) adapter.getItem(i)).getProduct().getTitle());
        return out;
    }

    /** The index of the lit category row; fails unless exactly one is lit. */
    private static int lit(ViewGroup rows) {
        int lit = -1;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).findViewById(R.id.left_flag).getVisibility() == View.VISIBLE) {
                // A second lit row fails here because lit must still be -1. The result is -1 when
                // no row is lit.
                assertEquals(-1, lit);
                lit = i;
            }
        }
        return lit;
    }

    private static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> true);
    }

    @Test
    public void aTappedCategoryLightsItsRowAndListsItsProductsInTwoColumns() {
        MainActivity activity = start(MainActivity.class);
        View tab = tab(activity, 1, CategoryFragment.class).getView();
        ViewGroup rows = tab.findViewById(R.id.first_category);
        RecyclerView list = tab.findViewById(R.id.recycleView);
        waitFor(() -> rows.getChildCount() > 0 && titles(list).size() == 10);
        // Eight category rows. The first is lit on opening and its list holds the first page of
        // ten.
        assertEquals(asList("所有商品", "生鲜水果", "休闲零食", "粮油调味", "酒水饮料", "个护清洁", "积分商城", "母婴用品"), texts(rows));
        assertEquals(0, lit(rows));
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        // Row index 5 has four products, which fit on one page. Its row becomes the only lit one.
        rows.getChildAt(5).performClick();
        waitFor(() -> titles(list).equals(asList("电动牙刷 声波款", "氨基酸洗面奶 120g", "竹浆抽纸 24包", "洗衣凝珠 52颗")));
        assertEquals(5, lit(rows));
        // The first cell shows title, subtitle and the price split into symbol, whole part with
        // point, and cents.
        assertEquals(asList("电动牙刷 声波款", "五种模式 续航60天", "¥", "159.", "00"), texts(list.getChildAt(0)));

        rows.getChildAt(7).performClick();
        // Row 7 has no products, so the list holds only the empty-category text.
        waitFor(() -> texts(list).equals(singletonList("该分类暂无商品")));
        assertEquals(7, lit(rows));
    }

    @Test
    public void allGoodsLoadMoreAtTheEndAndAPullStartsOver() {
        MainActivity activity = start(MainActivity.class);
        View tab = tab(activity, 1, CategoryFragment.class).getView();
        RecyclerView list = tab.findViewById(R.id.recycleView);
        waitFor(() -> titles(list).size() == 10);
        scrollToEnd(list);
        // Pages of ten give 10, then 20, then 28 after the last eight. One more scroll shows the
        // no-more footer as the final text.
        waitFor(() -> titles(list).size() == 20);
        scrollToEnd(list);
        waitFor(() -> titles(list).size() == 28);
        scrollToEnd(list);
        assertEquals("没有更多数据", texts(list).get(texts(list).size() - 1));

        list.scrollToPosition(0);
        waitFor(() -> true);
        SwipeRefreshLayout swipe = tab.findViewById(R.id.swipeRefreshLayout);
        pullToRefresh(swipe);
        // The pull brings back the first page of ten, and the spinner must have stopped.
        waitFor(() -> titles(list).size() == 10 && !swipe.isRefreshing());
    }

    @Test
    public void searchFiltersByKeywordAndCancelGoesBackToTheCategory() {
        MainActivity activity = start(MainActivity.class);
        View tab = tab(activity, 1, CategoryFragment.class).getView();
        ViewGroup rows = tab.findViewById(R.id.first_category);
        RecyclerView list = tab.findViewById(R.id.recycleView);
        waitFor(() -> rows.getChildCount() > 0 && titles(list).size() == 10);
        rows.getChildAt(2).performClick();
        waitFor(() -> titles(list).equals(SNACKS));
        click(activity, R.id.tv_search);
        assertEquals("输入内容不能为空！", latestToast());

        // Typing an empty string gives the same empty-input toast as never typing.
        type(activity, R.id.edit_search, "");
        click(activity, R.id.tv_search);
        assertEquals("输入内容不能为空！", latestToast());

        type(activity, R.id.edit_search, "牛");
        click(activity, R.id.tv_search);
        // The search matches across categories, not only the selected snacks: one of the two hits
        // is a milk product.
        waitFor(() -> titles(list).equals(asList("纯牛奶 250ml×24盒", "手撕牛肉干 500g")));
        click(activity, R.id.tv_cancle);
        waitFor(() -> titles(list).equals(SNACKS));
        // Cancel restores the category list and empties the search box.
        assertEquals("", text(activity, R.id.edit_search));
    }

    @Test
    public void aCategorySortsByNewestTopAndPriceBothWaysAndPages() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductCateListActivity.class).putExtra("cateid", "2").putExtra("title", "休闲零食");
        ProductCateListActivity activity = start(ProductCateListActivity.class, intent);
        RecyclerView list = activity.findViewById(R.id.recycleView);
        assertEquals("休闲零食", text(activity, R.id.centerTitle));
        assertEquals("价格", text(activity, R.id.tv_price));
        waitFor(() -> titles(list).equals(SNACKS));
        scrollToEnd(list);
        // The snack category holds 12 products, so the second page adds two.
        waitFor(() -> titles(list).size() == 12);
        list.scrollToPosition(0);
        waitFor(() -> true);
        pullToRefresh(activity.findViewById(R.id.swipeRefreshLayout));
        waitFor(() -> titles(list).equals(SNACKS));
        click(activity, R.id.tv_top);
        // Only the first three titles are checked after each sort.
        waitFor(() -> titles(list).subList(0, 3).equals(asList("每日坚果 30包", "鸭脖 400g", "海苔脆片 12袋")));
        click(activity, R.id.lin_price);
        waitFor(() -> titles(list).subList(0, 3).equals(asList("每日坚果 30包", "手撕牛肉干 500g", "夏威夷果 500g")));
        // The first price tap sorts one way with the down arrow. The second reverses it with the
        // up arrow. Newest then restores the default order and the neutral arrow.
        assertEquals(R.mipmap.iv_product_price_down, arrow(activity));
        click(activity, R.id.lin_price);
        waitFor(() -> titles(list).subList(0, 3).equals(asList("山楂条 300g", "原味瓜子 1kg", "海苔脆片 12袋")));
        assertEquals(R.mipmap.iv_product_price_up, arrow(activity));
        click(activity, R.id.tv_new);
        waitFor(() -> titles(list).equals(SNACKS));
        assertEquals(R.mipmap.iv_product_price_none, arrow(activity));
    }

    @Test
    public void aPointsCategoryShowsPoints() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductCateListActivity.class).putExtra("cateid", "6").putExtra("title", "积分商城");
        ProductCateListActivity activity = start(ProductCateListActivity.class, intent);
        RecyclerView list = activity.findViewById(R.id.recycleView);
        // A points category labels the sort bar 积分 instead of 价格, and its cells show points
        // instead of a price.
        assertEquals("积分", text(activity, R.id.tv_price));
        waitFor(() -> list.getChildCount() > 0 && titles(list).size() == 4);
        assertEquals(asList("无门槛优惠礼包", "积分兑换 实物礼包", "300", "积分"), texts(list.getChildAt(0)));
    }

    private static int arrow(ProductCateListActivity activity) {
        // Identifies the arrow by the resource id the drawable was created from, as recorded by
        // Robolectric's shadow.
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_price)).getDrawable()).getCreatedFromResId();
    }
}
