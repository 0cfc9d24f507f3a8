/*
 * Drives OrderDetailActivity for orders in several states. It checks which action panel shows,
 * what the labels read, which screen each button starts and how the server-side order state
 * changes. Each test builds its order through the inherited helpers (buyer, order, pay, ship, or a
 * direct getChangeState call) before opening the screen, so the activity loads real server data.
 * The open helper keeps the started activity in a field that later clicks and assertions share,
 * and waits for the notice text because the detail reply arrives asynchronously.
 */
package com.caldalix.qinliangmall.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.ui.order.activity.OrderDetailActivity;
import com.caldalix.qinliangmall.ui.order.activity.OrderLogisticsActivity;
import com.caldalix.qinliangmall.ui.order.activity.PayComfimActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import mallserver.Store;

public class OrderDetailTest extends OrderTest {
    /**
     * Set by open. Reopening replaces it, as the received-order test does after the first screen
     * has finished.
     */
    private OrderDetailActivity activity;

    /** The detail as a row of the order list opens it. */
    private void open(String orderid) {
        activity = start(OrderDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderid", orderid));
        // An empty notice means the detail reply has not been bound yet, so assertions made before
        // this wait would see blank views.
        waitFor(() -> text(activity, R.id.tv_order_notice).length() > 0);
    }

    /** Which of the pay, logistics and delete panels show. */
    private List<Boolean> panels() {
        // The order is pay, logistics, delete, so [true, false, false] means only the pay panel
        // shows. isShown also needs every ancestor to be visible, not just the view itself.
        return Arrays.asList(activity.findViewById(R.id.lin_pay_info).isShown(), activity.findViewById(R.id.lin_logostic_info).isShown(),
                activity.findViewById(R.id.lin_delete).isShown());
    }

    @Test
    public void anUnpaidOrderOffersPaymentAndIsCancelledAfterTheConfirm() throws Exception {
        Store.Account a = buyer("浙江省");
        String orderid = order(a, "1", 1);
        open(orderid);
        assertEquals(Arrays.asList(true, false, false), panels());
        assertEquals("待付款", text(activity, R.id.tv_order_state));
        assertEquals("张三", text(activity, R.id.tv_get_userName));
        assertEquals(orderno(a, orderid), text(activity, R.id.tv_orderNumber));
        assertEquals("¥12.00", text(activity, R.id.tv_freight));
        assertEquals("39积分", text(activity, R.id.tv_integral));
        assertEquals("订单将在库存不足时自动关闭", text(activity, R.id.tv_order_notice));
        assertTrue(texts(activity.findViewById(R.id.product_listView)).contains("赣南脐橙 5斤装"));
        click(activity, R.id.tv_gopay);
        // Tapping pay only starts the pay screen with this order id. Nothing is paid, so the order
        // can still be cancelled below.
        assertEquals(PayComfimActivity.class.getName() + ":" + orderid, next(activity));
        click(activity, R.id.tv_cancle);
        assertTrue(dialogTexts().contains("是否取消此订单？"));
        // tv_accounts is the dialog's confirming button. The activity finishes only after the
        // cancel reply, hence the wait before reading the state.
        dialogClick(R.id.tv_accounts);
        waitFor(activity::isFinishing);
        // 16 is the state the server reports for this order once the confirmed cancel has gone
        // through.
        assertEquals(16, state(a, orderid));
    }

    @Test
    public void aPaidOrderRemindsTheSeller() throws Exception {
        Store.Account a = buyer("浙江省");
        String orderid = order(a, "1", 1);
        pay(a, orderid);
        open(orderid);
        assertEquals(Arrays.asList(false, false, true), panels());
        // The delete panel is visible, but its delete button is gone for a paid order, leaving the
        // remind-seller action.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_delete_order).getVisibility());
        click(activity, R.id.tv_notice_order);
        assertTrue(dialogTexts().contains("已提醒卖家尽快发货!"));
    }

    @Test
    public void aShippedOrderShowsItsLatestStepAndIsReceived() throws Exception {
        Store.Account a = buyer("浙江省");
        String orderid = order(a, "1", 1);
        pay(a, orderid);
        ship(orderid);
        open(orderid);
        assertEquals(Arrays.asList(false, true, false), panels());
        // After shipping, the notice shows the newest logistics step instead of the unpaid text.
        assertEquals("快件正在派送中，请保持电话畅通", text(activity, R.id.tv_order_notice));
        click(activity, R.id.rel_logistic_info);
        assertEquals(OrderLogisticsActivity.class.getName() + ":" + orderid, next(activity));
        // The logistics row and the look-logistics button both start the same logistics screen for
        // this order.
        click(activity, R.id.tv_look_logistics);
        assertEquals(OrderLogisticsActivity.class.getName() + ":" + orderid, next(activity));
        click(activity, R.id.tv_confim_get);
        waitFor(activity::isFinishing);
        assertEquals(8, state(a, orderid));
        // Reopening after receipt checks that a finished order shows none of the three panels.
        open(orderid);
        assertEquals(Arrays.asList(false, false, false), panels());
        assertEquals("已完成", text(activity, R.id.tv_order_state));
    }

    @Test
    public void aCancelledOrderIsDeletedAsTheCodeDoesIt() throws Exception {
        Store.Account a = buyer("浙江省");
        String orderid = order(a, "1", 1);
        // Sets state 0 straight through the API, without any dialog, so the detail opens on that
        // state.
        call("getChangeState", "token", a.token, "orderid", orderid, "state", "0");
        open(orderid);
        assertEquals(Arrays.asList(false, false, true), panels());
        click(activity, R.id.tv_delete_order);
        assertTrue(dialogTexts().contains("是否删除此订单？"));
        dialogClick(R.id.tv_accounts);
        // Checked without a wait, so confirming the delete must finish the activity at once.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logisticsShowTheCompanyTheNumberAndTheStepsNewestFirst() throws Exception {
        Store.Account a = buyer("浙江省");
        String orderid = order(a, "1", 1);
        pay(a, orderid);
        ship(orderid);
        // Started directly with the order id, the same extra the detail screen's logistics buttons
        // pass.
        OrderLogisticsActivity logistics = start(OrderLogisticsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderLogisticsActivity.class).putExtra("orderid", orderid));
        waitFor(() -> text(logistics, R.id.tv_logistic_company).length() > 0);
        assertEquals("物流公司：邮政EMS", text(logistics, R.id.tv_logistic_company));
        // The test fixes only the leading 75 and requires at least one further digit.
        assertTrue(text(logistics, R.id.tv_logistic_number).matches("单号：75\\d+"));
        // Six texts once loaded. Even indexes hold step texts and odd ones the values compared
        // below.
        waitFor(() -> texts(logistics.findViewById(R.id.main_viewpager)).size() == 6);
        List<String> steps = texts(logistics.findViewById(R.id.main_viewpager));
        assertEquals("快件正在派送中，请保持电话畅通", steps.get(0));
        assertEquals("快件已到达【浙江省分拨中心】", steps.get(2));
        assertTrue(steps.get(4).startsWith("商家已发货"));
        // Entry 1 must sort after entry 3 as strings, which is how the newest-first order is
        // checked.
        assertTrue(steps.get(1).compareTo(steps.get(3)) > 0);
    }
}
