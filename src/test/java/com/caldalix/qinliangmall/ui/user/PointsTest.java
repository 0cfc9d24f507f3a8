/*
 * Checks the points screen against the in-process mall server. The test seeds a 600-point gift in
 * the account's log, buys an item with points and ships that order. It then reads the total, the
 * detail list and the exchange list, and follows the exchange's logistics button to the
 * order-tracking screen, which must receive the same order id.
 */
package com.caldalix.qinliangmall.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.caldalix.qinliangmall.AppTest;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.ui.order.activity.OrderLogisticsActivity;
import com.caldalix.qinliangmall.ui.user.fragment.IntegralDetailFragment;
import com.caldalix.qinliangmall.ui.user.fragment.IntegralExchangeFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import mallserver.Store;

public class PointsTest extends AppTest {

    @Test
    public void totalDetailsAndExchangesWithTheirLogistics() throws Exception {
        Store.Account account = server.store.byPhone(loggedIn());
        Map<String, Object> gift = new LinkedHashMap<>();
        gift.put("title", "购物赠送积分 20240501");
        gift.put("integral", 600);
        gift.put("time", "2024-05-01 10:00:00");
        account.integralLog.add(gift);
        // The log entry and the balance are both written straight into the store, so the gift
        // shows in the details and its 600 points are there to spend.
        account.integral = 600;
        address(token(), "张三", "北京市", true);
        // isimpay 1 pays for item 22 with points; the checks below expect it to cost 100, leaving
        // 600 - 100 = 500 and a -100 detail row.
        String orderid = JsonParser.filterData(call("getOrderSubmit", "token", token(), "isimpay", "1", "count", "1", "id", "22")).getString("orderid");
        // Shipping the order is expected to turn the exchange's footer button into the 查看物流 link
        // checked below.
        call("/admin/ship", "orderid", orderid);

        UserIntegralActivity activity = start(UserIntegralActivity.class);
        waitFor(() -> text(activity, R.id.tv_total_integral).equals("500.00"));
        RecyclerView details = fragment(activity, IntegralDetailFragment.class).getView().findViewById(R.id.recycleView);
        waitFor(() -> texts(details).contains("-100"));
        // Row 0 is a header and entries follow newest first, so the exchange sits above the older
        // gift.
        assertEquals("积分明细", texts(row(details, 0)).get(0));
        assertTrue(texts(row(details, 1)).containsAll(Arrays.asList("积分兑换 环保购物袋", "-100")));
        assertTrue(texts(row(details, 2)).containsAll(Arrays.asList("购物赠送积分 20240501", "2024-05-01 10:00:00", "+600")));
        // Tapping the second tab of the strip must switch the pager to page 1, the exchange list.
        tap(((ViewGroup) activity.findViewById(R.id.stl_integral_main)).getChildAt(1));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        RecyclerView exchanges = fragment(activity, IntegralExchangeFragment.class).getView().findViewById(R.id.recycleView);
        waitFor(() -> texts(exchanges).contains("环保购物袋"));
        // Row 3 of the exchange list is expected to hold this order's footer, whose button uses
        // the buy-again id.
        View footer = row(exchanges, 3).findViewById(R.id.iv_buy_again);
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals("查看物流", text(footer));
        tap(footer);
        Intent logistics = nextStarted(activity);
        assertEquals(OrderLogisticsActivity.class.getName(), logistics.getComponent().getClassName());
        assertEquals(orderid, logistics.getStringExtra("orderid"));
    }
}
