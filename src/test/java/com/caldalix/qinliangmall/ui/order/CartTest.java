/*
 * Checks the 购物车 tab against the local server: totals for ticked rows, and quantity changes sent
 * to the server and capped by stock. It also covers deleting ticked rows after a confirm dialog
 * and the checks made before checkout. openCart must run first in each test, because it fills the
 * activity, tab and list fields that tick and the asserts use. The cart is filled through server
 * calls before the screen starts, so the tab loads it on its first request. Rows come out newest
 * first, so the last product added is row 0.
 */
package com.caldalix.qinliangmall.ui.order;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.caldalix.qinliangmall.AppTest;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.ui.main.MainActivity;
import com.caldalix.qinliangmall.ui.order.activity.OrderComfimActivity;
import com.caldalix.qinliangmall.ui.order.fragment.ShopCarNewFragment;
import com.caldalix.qinliangmall.ui.product.ProductDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CartTest extends AppTest {
    /**
     * These three fields are set by openCart and are null until it runs.
     */
    private MainActivity activity;
    private View tab;
    private RecyclerView list;

    /** Logs a new user in with the products (id, count, ...) in the cart, and opens the 购物车 tab. */
    private void openCart(String... idsAndCounts) throws Exception {
        loggedIn();
        for (int i = 0; i < idsAndCounts.length; i += 2) {
            // Arguments are read in pairs, so an odd count would read past the end of the array.
            call("getAddCart", "token", token(), "pid", idsAndCounts[i], "count", idsAndCounts[i + 1]);
        }
        activity = start(MainActivity.class);
        tab = tab(activity, 3, ShopCarNewFragment.class).getView();
        list = tab.findViewById(R.id.recycleView);
        // Waits for one row per pair and for the loading layout to be gone; an empty call waits
        // for zero rows.
        waitFor(() -> list.getChildCount() == idsAndCounts.length / 2 && tab.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
    }

    private void tick(int row) {
        list.getChildAt(row).findViewById(R.id.checkbox).performClick();
    }

    @Test
    public void selectedRowsAreTotalledAndAQuantityChangeAsksTheServer() throws Exception {
        openCart("4", "2", "1", "1");
        // Row 0 is product 1 at one piece, added after product 4, and its price is split across
        // separate text views.
        assertEquals(asList("赣南脐橙 5斤装", "果肉饱满 酸甜多汁", "¥", "39.", "90", "-", "1", "+"), texts(list.getChildAt(0)));
        tick(0);
        assertEquals(asList("¥ 39.90", "结算(1)"), asList(text(activity, R.id.tv_total_price), text(activity, R.id.tv_accounts)));
        click(activity, R.id.cb_select_all);
        // Select all adds product 4's row: 39.90 + 2 × 68.00 = 175.90.
        assertEquals(asList("¥ 175.90", "结算(2)"), asList(text(activity, R.id.tv_total_price), text(activity, R.id.tv_accounts)));

        ViewGroup adder = list.getChildAt(1).findViewById(R.id.lin_addewView);
        // Child 2 of the adder is its + button, and the total only moves once the server accepts
        // the new count: 3 × 68.00 + 39.90 = 243.90.
        adder.getChildAt(2).performClick();
        waitFor(() -> text(activity, R.id.tv_total_price).equals("¥ 243.90"));
        adder.getChildAt(2).performClick();
        // A fourth piece is refused with the stock message, and both the shown count and the total
        // stay as they were.
        waitForToast("库存不足，该商品最多可购买3件");
        assertEquals(asList("-", "3", "+"), texts(adder));
        assertEquals("¥ 243.90", text(activity, R.id.tv_total_price));
    }

    @Test
    public void deletesTheSelectedRowsAfterTheConfirm() throws Exception {
        openCart("1", "1", "5", "1");
        assertEquals(asList("购物车", "删除"), texts((View) activity.findViewById(R.id.iv_delete).getParent()));
        click(activity, R.id.iv_delete);
        // With nothing ticked, delete only shows this toast and opens no dialog.
        assertEquals("请选择您要删除的商品!", latestToast());
        tick(0);
        click(activity, R.id.iv_delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(asList("您确定要删除这些商品吗？", "取消", "确定"), texts(dialog.getWindow().getDecorView()));
        // The dialog's confirm button reuses the tv_accounts id.
        dialog.findViewById(R.id.tv_accounts).performClick();
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("赣南脐橙 5斤装", texts(list.getChildAt(0)).get(0));
        // With no row left selected, the total is zero and the button drops its count.
        assertEquals(asList("¥ 0.00", "结算"), asList(text(activity, R.id.tv_total_price), text(activity, R.id.tv_accounts)));
    }

    @Test
    public void checkOutSendsTheSelectedCartIdsAndARowOpensItsProduct() throws Exception {
        // With an empty cart, checkout is refused before any row exists.
        openCart();
        click(activity, R.id.tv_accounts);
        assertEquals("购物车是空的，快去选择您要购买的商品吧~", latestToast());
        call("getAddCart", "token", token(), "pid", "1", "count", "1");
        call("getAddCart", "token", token(), "pid", "5", "count", "2");
        pullToRefresh((SwipeRefreshLayout) tab.findViewById(R.id.swipeRefreshLayout));
        // The two rows added after start only show up after the pull to refresh.
        waitFor(() -> list.getChildCount() == 2);
        click(activity, R.id.tv_accounts);
        assertEquals("您还没有选择要结算的商品哦~", latestToast());

        click(activity, R.id.cb_select_all);
        click(activity, R.id.tv_accounts);
        Intent intent = nextStarted(activity);
        assertEquals(OrderComfimActivity.class.getName(), intent.getComponent().getClassName());
        // The ids follow row order, newest first, so 5 comes before 1; isimpay is "2" on this cart
        // path.
        assertEquals(asList("2", "5,1"), asList(intent.getStringExtra("isimpay"), intent.getStringExtra("id")));

        list.getChildAt(0).findViewById(R.id.lin_info).performClick();
        intent = nextStarted(activity);
        assertEquals(ProductDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("5", intent.getStringExtra("id"));
    }
}
