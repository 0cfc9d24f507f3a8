/*
 * Drives OrderAllListActivity, the tabbed order list, against orders built on the server through
 * the inherited helpers. It checks which rows each state tab lists and what each row's buttons do.
 * The open helper starts the list from a state extra and waits for a given text, so a test goes on
 * only once its expected rows are bound. Row buttons are found with shown because every row
 * carries the same view ids and only the first visible one is wanted.
 */
package com.caldalix.qinliangmall.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.ui.order.activity.OrderAllListActivity;
import com.caldalix.qinliangmall.ui.order.activity.OrderComfimActivity;
import com.caldalix.qinliangmall.ui.order.activity.OrderDetailActivity;
import com.caldalix.qinliangmall.ui.order.activity.OrderLogisticsActivity;
import com.caldalix.qinliangmall.ui.order.activity.PayComfimActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import mallserver.Store;

/**
 * A very tall screen lets the RecyclerView lay out every row at once, so texts, shown and clickRow
 * see all orders without scrolling.
 */
@Config(qualifiers = "w360dp-h2000dp")
public class OrderListTest extends OrderTest {
    private OrderAllListActivity activity;
    /**
     * Its children are the rows laid out so far, which find, shown and clickRow walk.
     */
    private RecyclerView rows;

    /** The list as UserFragment opens it for the state; waits until the text shows. */
    private void open(int state, String shows) {
        activity = start(OrderAllListActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderAllListActivity.class).putExtra("state", state));
        rows = activity.findViewById(R.id.recycleView);
        waitFor(() -> find(rows, shows) != null);
    }

    @Test
    public void eachTabListsTheOrdersInItsState() throws Exception {
        Store.Account a = buyer("浙江省");
        String unpaid = order(a, "1", 1);
        String paid = order(a, "2", 2);
        pay(a, paid);
        String shipped = order(a, "3", 1);
        pay(a, shipped);
        ship(shipped);
        // Extra 3 opens the tab the shipped order falls in. The asserts below check that the
        // unpaid and paid orders are absent.
        open(3, "待收货");
        List<String> shown = texts(rows);
        assertTrue(shown.contains("订单编号：" + orderno(a, shipped)));
        assertTrue(shown.contains("海南金煌芒 3斤"));
        assertTrue(shown.contains("共1件商品"));
        assertFalse(shown.contains("待付款"));
        assertFalse(shown.contains("待发货"));

        ViewGroup tabs = activity.findViewById(R.id.stl_order_state);
        // Tab 0 lists every order, so all three state labels appear. The paid order of two items
        // shows a count of 2.
        tap(tabs.getChildAt(0));
        waitFor(() -> find(rows, "待付款") != null && find(rows, "待发货") != null && find(rows, "待收货") != null);
        assertTrue(texts(rows).contains("共2件商品"));
        tap(tabs.getChildAt(1));
        // Waiting for the shipped label to vanish shows the tab-1 reload has replaced the rows
        // before order numbers are counted, leaving only the unpaid order.
        waitFor(() -> find(rows, "待收货") == null);
        assertEquals(1, texts(rows).stream().filter(t -> t.startsWith("订单编号：")).count());
        assertTrue(texts(rows).contains("订单编号：" + orderno(a, unpaid)));
    }

    @Test
    public void anUnpaidOrderIsPaidOrCancelledAfterTheConfirm() throws Exception {
        Store.Account a = buyer("浙江省");
        String orderid = order(a, "1", 1);
        open(1, "待付款");
        tap(shown(rows, R.id.iv_buy_pay));
        assertEquals(PayComfimActivity.class.getName() + ":" + orderid, next(activity));
        tap(shown(rows, R.id.iv_cancle_pay));
        assertTrue(dialogTexts().contains("是否取消此订单？"));
        // tv_cancle declines the dialog, so the order's state stays at 1.
        dialogClick(R.id.tv_cancle);
        assertEquals(1, state(a, orderid));
        tap(shown(rows, R.id.iv_cancle_pay));
        // Confirming this time cancels the order. Its row leaves the unpaid list and the server
        // reports 16.
        dialogClick(R.id.tv_accounts);
        waitFor(() -> find(rows, "待付款") == null);
        assertEquals(16, state(a, orderid));
    }

    @Test
    public void aShippedOrderShowsItsLogisticsAndIsReceived() throws Exception {
        Store.Account a = buyer("浙江省");
        String orderid = order(a, "1", 1);
        pay(a, orderid);
        ship(orderid);
        open(3, "待收货");
        // The row total notes the ¥12.00 freight that the detail screen also shows.
        assertTrue(texts(rows).contains("(含运费¥12.00元)"));
        tap(shown(rows, R.id.tv_look_logistics));
        assertEquals(OrderLogisticsActivity.class.getName() + ":" + orderid, next(activity));
        tap(shown(rows, R.id.tv_confim_get));
        waitFor(() -> find(rows, "待收货") == null);
        assertEquals(8, state(a, orderid));
    }

    @Test
    public void theSellerIsRemindedADoneOrderIsBoughtAgainAndARowOpensTheDetail() throws Exception {
        Store.Account a = buyer("浙江省");
        String paid = order(a, "2", 1);
        pay(a, paid);
        String done = order(a, "3", 1);
        pay(a, done);
        ship(done);
        // Sets the shipped order's state straight through the API so that the list opened with -1
        // shows a row labelled 已完成 next to the paid one.
        call("getChangeState", "token", a.token, "orderid", done, "state", "1");
        open(-1, "已完成");
        tap(shown(rows, R.id.tv_notice_order));
        assertTrue(dialogTexts().contains("已提醒卖家尽快发货!"));
        dialogClick(R.id.tv_accounts);
        tap(shown(rows, R.id.iv_buy_again));
        // Buy-again starts the confirm screen for product 3, the product the done order was made
        // for. It passes isimpay 2, unlike the 1 the order helper sends.
        Intent again = nextStarted(activity);
        assertEquals(OrderComfimActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("2", again.getStringExtra("isimpay"));
        assertEquals("3", again.getStringExtra("id"));
        // A row is clicked by its order number, which opens the detail for that order, and then by
        // its product title, which starts a screen carrying the product id.
        clickRow(rows, "订单编号：" + orderno(a, paid));
        assertEquals(OrderDetailActivity.class.getName() + ":" + paid, next(activity));
        clickRow(rows, "海南金煌芒 3斤");
        assertEquals("3", nextStarted(activity).getStringExtra("id"));
    }
}
