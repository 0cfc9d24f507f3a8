/*
 * Drives PayComfimActivity, the screen that pays one order. It checks the price and method list it
 * loads, balance payment behind a six-digit password dialog, the redirect when no pay password is
 * set, and the confirmation asked for on leaving. Balance and payPassword are set directly on the
 * server's account object before the screen opens. Results are read back through the order state
 * and the balance.
 */
package com.caldalix.qinliangmall.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.ui.order.activity.OrderAllListActivity;
import com.caldalix.qinliangmall.ui.order.activity.OrderPaySucActivity;
import com.caldalix.qinliangmall.ui.order.activity.PayComfimActivity;
import com.caldalix.qinliangmall.ui.user.UserUpdatePayPsdActivity;
import com.jungly.gridpasswordview.GridPasswordView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import mallserver.Store;

public class PayTest extends OrderTest {
    /**
     * A method entry in the list marks that the order reply has been bound. A paid order has none,
     * so that case waits on the price instead.
     */
    private static PayComfimActivity payScreen(String orderid) {
        PayComfimActivity activity = start(PayComfimActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PayComfimActivity.class).putExtra("orderid", orderid));
        waitFor(() -> ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount() > 0);
        return activity;
    }

    @Test
    public void theBalancePaysAfterThePayPasswordIsChecked() throws Exception {
        Store.Account a = buyer("浙江省");
        String orderid = order(a, "1", 1);
        a.payPassword = "123456";
        a.balance = 100;
        PayComfimActivity activity = payScreen(orderid);
        // The price shows as three text spans. 51.90 is product 1's 39.90 plus the 12.00 freight.
        assertEquals("[¥, 51., 90]", texts(activity.findViewById(R.id.tv_payprice)).toString());
        assertTrue(text(activity, R.id.tv_orderno).matches("订单编号：\\d{18}"));
        assertEquals("[余额支付, 微信支付, 支付宝支付]", texts(activity.findViewById(R.id.listview)).toString());
        click(activity, R.id.tv_confirm_pay);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        GridPasswordView grid = ShadowDialog.getLatestDialog().findViewById(R.id.pswView);
        // Entering all six digits starts the check. A wrong password toasts an error and clears
        // the grid, and the order stays at state 1.
        grid.setText("111111");
        waitForToast("支付密码错误");
        assertEquals("", grid.getText().toString());
        assertEquals(1, state(a, orderid));
        grid.setText("123456");
        waitFor(activity::isFinishing);
        assertEquals(OrderPaySucActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // 100 - 51.90 = 48.10, compared with a tolerance because balance is a double.
        assertEquals(48.10, a.balance, 0.001);
        assertEquals(2, state(a, orderid));
    }

    @Test
    public void withoutAPayPasswordTheBalanceAsksToSetOne() throws Exception {
        Store.Account a = buyer("浙江省");
        PayComfimActivity activity = payScreen(order(a, "1", 1));
        click(activity, R.id.tv_confirm_pay);
        // buyer sets no pay password, so confirming starts the password setup screen instead of
        // the grid. nextStartedClass answers null until something starts, which lets it be polled.
        waitFor(() -> UserUpdatePayPsdActivity.class.getName().equals(nextStartedClass(activity)));
    }

    @Test
    public void aPaidOrderOffersNoMethod() throws Exception {
        Store.Account a = buyer("浙江省");
        String orderid = order(a, "1", 1);
        pay(a, orderid);
        PayComfimActivity activity = start(PayComfimActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PayComfimActivity.class).putExtra("orderid", orderid));
        // Waits on the price because a paid order leaves the method list empty, so payScreen's
        // wait would never end.
        waitFor(() -> texts(activity.findViewById(R.id.tv_payprice)).equals(Arrays.asList("¥", "51.", "90")));
        assertEquals(0, ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount());
        click(activity, R.id.tv_confirm_pay);
        // With no method to pick, confirming only shows a toast.
        assertEquals("请选择支付方式", latestToast());
    }

    @Test
    public void leavingAsksFirstThenOpensTheUnpaidOrders() throws Exception {
        Store.Account a = buyer("浙江省");
        PayComfimActivity activity = payScreen(order(a, "1", 1));
        click(activity, R.id.iv_back);
        // Declining the dialog keeps the screen open.
        dialogClick(R.id.tv_cancle);
        assertFalse(activity.isFinishing());
        click(activity, R.id.iv_back);
        assertTrue(dialogTexts().contains("您还没有完成支付，确定要退出吗？"));
        dialogClick(R.id.tv_accounts);
        assertTrue(activity.isFinishing());
        Intent list = nextStarted(activity);
        assertEquals(OrderAllListActivity.class.getName(), list.getComponent().getClassName());
        // The exit opens the list with state 1, the extra OrderListTest uses for the unpaid tab.
        // The default of -1 makes a missing extra fail.
        assertEquals(1, list.getIntExtra("state", -1));
    }

    private static String nextStartedClass(PayComfimActivity activity) {
        Intent next = nextStarted(activity);
        return next == null ? null : next.getComponent().getClassName();
    }
}
