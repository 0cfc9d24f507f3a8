/*
 * Checks the home screen's category grid and product row against the local server's data. Each
 * category cell opens the category list with its id and title, and the card cell needs a login
 * first. A product image opens that product's detail. Taps are observed through the next started
 * intent rather than by running the target screens.
 */
package com.caldalix.qinliangmall.ui.home;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.caldalix.qinliangmall.AppTest;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.ui.main.MainActivity;
import com.caldalix.qinliangmall.ui.product.ProductCateListActivity;
import com.caldalix.qinliangmall.ui.product.ProductDetailActivity;
import com.caldalix.qinliangmall.ui.user.UserCardGetActivity;
import com.caldalix.qinliangmall.ui.user.UserLoginActivity;

import org.junit.Test;

public class HomeTest extends AppTest {
    @Test
    public void cellsOpenTheirCategoryOrTheCardsAfterLoginAndAProductItsDetail() throws Exception {
        MainActivity activity = start(MainActivity.class);
        RecyclerView home = activity.findViewById(R.id.recycleView);
        // The grid lives in the first page of the view pager, which only has children once the
        // home data has loaded.
        waitFor(() -> home.findViewById(R.id.viewpager) != null && ((ViewPager) home.findViewById(R.id.viewpager)).getChildCount() > 0);
        GridView cells = ((ViewPager) home.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.grid_price);
        assertEquals(asList("生鲜水果", "休闲零食", "粮油调味", "酒水饮料", "会员卡"), texts(cells));

        cells.performItemClick(cells.getChildAt(1), 1, 1);
        Intent intent = nextStarted(activity);
        assertEquals(ProductCateListActivity.class.getName(), intent.getComponent().getClassName());
        // Grid position 1 sends id "2", not the raw position, so a change that passed the index
        // would fail here.
        assertEquals("2", intent.getStringExtra("cateid"));
        assertEquals("休闲零食", intent.getStringExtra("title"));

        cells.performItemClick(cells.getChildAt(4), 4, 4);
        // Without a logged-in user the 会员卡 cell goes to login; the same tap after loggedIn opens
        // the card page.
        assertEquals(UserLoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        loggedIn();
        cells.performItemClick(cells.getChildAt(4), 4, 4);
        assertEquals(UserCardGetActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        // Position 3 is the row of three products, and scrolling makes the RecyclerView create it
        // before its views are looked up by id.
        home.scrollToPosition(3);
        waitFor(() -> activity.findViewById(R.id.product_s_img) != null);
        assertEquals(asList("纯牛奶 250ml×24盒", "¥65.00", "手撕牛肉干 500g", "¥79.90", "氨基酸洗面奶 120g", "¥59.00"),
                asList(text(activity, R.id.product_f_title), text(activity, R.id.product_f_price), text(activity, R.id.product_s_title),
                        text(activity, R.id.product_s_price), text(activity, R.id.product_t_title), text(activity, R.id.product_t_price)));
        activity.findViewById(R.id.product_s_img).performClick();
        intent = nextStarted(activity);
        assertEquals(ProductDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The middle product, 手撕牛肉干, has id "6".
        assertEquals("6", intent.getStringExtra("id"));
    }
}
