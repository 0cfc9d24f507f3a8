/*
 * Exchanges points products for points through the detail screen's exchange dialog and the points
 * confirm screen. exchange records what the dialog asks for at each quantity and opens the confirm
 * screen with the detail's intent. It keeps that screen in a field so the @After hook can take it
 * off the event bus. One test pays and checks the points taken and the success page. The other has
 * too few points and checks that the server's message shows and nothing is taken.
 */
package com.caldalix.qinliangmall.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.ui.order.activity.OrderIntegralComfimActivity;
import com.caldalix.qinliangmall.ui.order.activity.OrderPaySucActivity;
import com.caldalix.qinliangmall.ui.product.ProductDetailActivity;
import com.caldalix.qinliangmall.utils.EventBusUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import mallserver.Store;

public class ExchangeTest extends OrderTest {
    /** What the exchange dialog asked for, at each quantity. */
    private final List<String> asked = new ArrayList<>();

    /**
     * The last confirm screen opened, kept for closeScreen.
     */
    private OrderIntegralComfimActivity screen;

    /** Robolectric keeps a test's screens alive: the confirm screen leaves the bus as its onDestroy does, or it would submit on the next test's event 7. */
    @After
    public void closeScreen() {
        if (screen != null) EventBusUtil.unregister(screen);
    }

    /** Opens the points product's detail, sets the quantity in the exchange dialog, and opens the confirm screen. */
    private OrderIntegralComfimActivity exchange(String pid, int count) {
        ProductDetailActivity detail = start(ProductDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("id", pid));
        // The points bottom bar only shows once the detail has loaded as a points product.
        waitFor(() -> detail.findViewById(R.id.lin_bottom_integral).isShown());
        click(detail, R.id.tv_integral_change);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView need = dialog.findViewById(R.id.tv_need_integral);
        asked.add(need.getText().toString());
        // The dialog starts at 1, so count − 1 taps of + reach count; for product 21 at count 2
        // this records 需积分：500 and then 需积分：1000.
        for (int i = 1; i < count; i++) {
            tap(find(dialog.findViewById(R.id.lin_addewView), "+"));
            asked.add(need.getText().toString());
        }
        tap(dialog.findViewById(R.id.tv_integral_change));
        // Started from the intent the detail launched, since Robolectric only records that intent.
        OrderIntegralComfimActivity activity = start(OrderIntegralComfimActivity.class, nextStarted(detail));
        waitFor(() -> text(activity, R.id.tv_pay_price).length() > 0);
        return screen = activity;
    }

    @Test
    public void pointsPayForTheProductAfterTheSecondConfirm() throws Exception {
        Store.Account a = buyer("浙江省");
        a.integral = 1500;
        OrderIntegralComfimActivity activity = exchange("21", 2);
        // At 500 points each, two cost 1000.
        assertEquals("[需积分：500, 需积分：1000]", asked.toString());
        assertEquals("实付:1000积分", text(activity, R.id.tv_pay_price));
        assertEquals("x2", text(activity, R.id.tv_total_num));
        assertEquals("收货人：张三", text(activity, R.id.tv_get_userName));

        click(activity, R.id.tv_confirm_pay);
        Dialog sure = ShadowDialog.getLatestDialog();
        assertEquals("保温杯 500ml", ((TextView) sure.findViewById(R.id.tv_oderinfo)).getText().toString());
        assertEquals("1000积分", ((TextView) sure.findViewById(R.id.tv_paytotal)).getText().toString());
        // The order is placed only after this second confirm in the dialog.
        dialogClick(R.id.tv_sure);
        waitFor(activity::isFinishing);
        // 1500 − 1000 leaves 500 points on the account.
        assertEquals(500, a.integral);
        OrderPaySucActivity done = start(OrderPaySucActivity.class, nextStarted(activity));
        assertEquals("支付积分", text(done, R.id.tv_info));
        assertEquals("[1000, 积分]", texts(done.findViewById(R.id.tv_total)).toString());
    }

    @Test
    public void tooFewPointsShowTheServersMessage() throws Exception {
        Store.Account a = buyer("浙江省");
        a.integral = 100;
        OrderIntegralComfimActivity activity = exchange("22", 2);
        // Product 22 costs 100 points each, so two need 200, more than the account's 100.
        assertEquals("实付:200积分", text(activity, R.id.tv_pay_price));
        click(activity, R.id.tv_confirm_pay);
        dialogClick(R.id.tv_sure);
        waitForToast("积分不足，本次兑换需要200积分");
        // The refused exchange keeps the screen open and leaves the points untouched.
        assertFalse(activity.isFinishing());
        assertEquals(100, a.integral);
    }
}
