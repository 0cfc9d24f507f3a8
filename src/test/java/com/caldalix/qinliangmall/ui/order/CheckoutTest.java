/*
 * Drives the order confirm screen against the local mall server. It covers the buy-now path from a
 * product's detail, the missing-address path through the address list, and a delivery way the
 * province can't get. It also covers a cart checkout with a card, balance and deduction, and an
 * order with nothing left to pay. In these tests buyer with a province gives a default address for
 * 张三, and buyer(null) gives none. Freight follows the address's province and the delivery way, and
 * the screen is read only once its freight text starts with ¥.
 */
package com.caldalix.qinliangmall.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.ui.main.MainActivity;
import com.caldalix.qinliangmall.ui.order.activity.OrderAllListActivity;
import com.caldalix.qinliangmall.ui.order.activity.OrderComfimActivity;
import com.caldalix.qinliangmall.ui.order.activity.OrderPaySucActivity;
import com.caldalix.qinliangmall.ui.order.activity.PayComfimActivity;
import com.caldalix.qinliangmall.ui.product.ProductDetailActivity;
import com.caldalix.qinliangmall.ui.user.UserAddressMangeActivity;
import com.caldalix.qinliangmall.ui.user.UserCardGetActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import mallserver.Store;
import mallserver.WalletRoutes;

public class CheckoutTest extends OrderTest {
    /**
     * Starts the confirm screen and waits until freight is shown, which is when its order data has
     * loaded.
     */
    private static OrderComfimActivity confirm(Intent intent) {
        OrderComfimActivity activity = start(OrderComfimActivity.class, intent);
        waitFor(() -> text(activity, R.id.tv_freight).startsWith("¥"));
        return activity;
    }

    /**
     * Returns the intent the detail screen starts on tv_gobuy, without running it, so each test
     * starts the confirm screen itself.
     */
    private static Intent buyNow(String pid) {
        ProductDetailActivity detail = start(ProductDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("id", pid));
        click(detail, R.id.tv_gobuy);
        return nextStarted(detail);
    }

    @Test
    public void buyNowShowsTheOrderAndSubmitOpensPayment() throws Exception {
        Store.Account a = buyer("浙江省");
        OrderComfimActivity activity = confirm(buyNow("1"));
        assertEquals("收货人：张三", text(activity, R.id.tv_get_userName));
        assertEquals("中通快递", text(activity, R.id.tv_express_way));
        // 浙江省 with 中通快递 costs 8.00 freight, so 39.90 + 8.00 = 47.90 to pay.
        assertEquals("¥8.00", text(activity, R.id.tv_freight));
        // A 39.90 product earns 39 points.
        assertEquals("本单可获取39积分", text(activity, R.id.tv_integral));
        assertEquals("共1件商品", text(activity, R.id.tv_total_num));
        assertEquals("¥47.90", text(activity, R.id.tv_pay_price));
        assertTrue(texts(activity.findViewById(R.id.product_listView)).contains("赣南脐橙 5斤装"));
        click(activity, R.id.tv_confirm_pay);
        waitFor(activity::isFinishing);
        Intent pay = nextStarted(activity);
        assertEquals(PayComfimActivity.class.getName(), pay.getComponent().getClassName());
        // The submitted order exists on the server with state 1.
        assertEquals(1, state(a, pay.getStringExtra("orderid")));
    }

    @Test
    public void withoutAddressTheDialogLeadsToTheListAndTheChosenOneIsUsed() throws Exception {
        Store.Account a = buyer(null);
        OrderComfimActivity activity = start(OrderComfimActivity.class, buyNow("2"));
        // Without an address the screen opens this dialog, and submit is refused until an address
        // is set.
        waitForDialog("您还没有收货地址哦，赶快去设置一个吧！");
        click(activity, R.id.tv_confirm_pay);
        assertEquals("收货人地址或配送方式不能为空", latestToast());
        dialogClick(R.id.tv_accounts);
        Intent toList = nextStarted(activity);
        // The dialog's confirm opens the address list in choose mode.
        assertTrue(toList.getBooleanExtra("isChooseAddress", false));

        // The address is added on the server before the list starts, so the list shows it on its
        // first load.
        address(a.token, "李四", "新疆", true);
        UserAddressMangeActivity list = start(UserAddressMangeActivity.class, toList);
        waitFor(() -> find(list.findViewById(R.id.recycleView), "李四") != null);
        tap(row((RecyclerView) list.findViewById(R.id.recycleView), 1));
        // A tap on row 1 leaves the list open; only the click on the row holding 李四 finishes it
        // with a result.
        assertFalse(list.isFinishing());
        clickRow(list.findViewById(R.id.recycleView), "李四");
        assertTrue(list.isFinishing());
        // Robolectric doesn't run the started list for the confirm screen, so the list's result is
        // delivered by hand, and the screen then reloads freight for the new address.
        shadowOf(activity).receiveResult(toList, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        waitFor(() -> text(activity, R.id.tv_freight).startsWith("¥"));
        assertEquals("收货人：李四", text(activity, R.id.tv_get_userName));
        // 新疆 costs 20.00 freight with the default way.
        assertEquals("¥20.00", text(activity, R.id.tv_freight));
    }

    @Test
    public void theDeliveryIsAskedAgainAndWithoutCardsTheDialogLeadsToTheCardPage() throws Exception {
        buyer("四川省");
        OrderComfimActivity activity = start(OrderComfimActivity.class, buyNow("1"));
        // 中通快递 doesn't deliver to 四川省, so the screen warns on load and asks for another way.
        waitForToast("中通快递暂不配送到四川省，请选择其他配送方式");
        Thread.sleep(310); // xUtils drops a tap within 300 ms of the one before
        activity.findViewById(R.id.tv_express_way).performClick();
        Thread.sleep(310);
        dialogClick(R.id.tv_complete); // tapped before the list has loaded: nothing is chosen
        ListView ways = ShadowDialog.getLatestDialog().findViewById(R.id.express_list);
        // The dialog's list fills with three ways only after the server replies.
        waitFor(() -> ways.getAdapter().getCount() == 3);
        // Position 2 is 邮政EMS at 15.00 freight: 39.90 + 15.00 = 54.90.
        ways.performItemClick(null, 2, 2);
        dialogClick(R.id.tv_complete);
        waitFor(() -> text(activity, R.id.tv_freight).equals("¥15.00"));
        assertEquals("邮政EMS", text(activity, R.id.tv_express_way));
        assertEquals("¥54.90", text(activity, R.id.tv_pay_price));

        click(activity, R.id.tv_discount_coupon);
        // This buyer has no card, so the coupon tap offers the card page instead.
        waitForDialog("您当前没有可使用的卡券，是否前往我的卡包购买领取？");
        dialogClick(R.id.tv_accounts);
        assertEquals(UserCardGetActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void fromTheCartTheCardAndDeductionsCountAndSubmitEmptiesThoseRows() throws Exception {
        Store.Account a = buyer("浙江省");
        a.balance = 100;
        call("getUserBuyCard", "token", a.token, "cid", "1", "paytype", "3");
        WalletRoutes.earn(a, 5, 3, "奖励");
        call("getAddCart", "token", a.token, "pid", "7", "count", "1");
        call("getAddCart", "token", a.token, "pid", "1", "count", "2");
        call("getAddCart", "token", a.token, "pid", "5", "count", "1");
        OrderComfimActivity activity = confirm(new Intent(RuntimeEnvironment.getApplication(), OrderComfimActivity.class)
                .putExtra("isimpay", "2").putExtra("id", "1,5"));
        assertEquals("共3件商品", text(activity, R.id.tv_total_num));
        assertEquals("银卡", text(activity, R.id.tv_discount_coupon));
        assertEquals("¥0.00", text(activity, R.id.tv_freight));
        assertEquals("已优惠: ¥100.00", text(activity, R.id.tv_discount_price));
        // 165.80 of goods, less 100.00 for the 银卡 and a 5.00 deduction, leaves 60.80; the toggle
        // turns the 5.00 deduction off, giving 65.80.
        assertEquals("¥60.80", text(activity, R.id.tv_pay_price));
        tap(activity.findViewById(R.id.toggle_button));
        assertEquals("¥65.80", text(activity, R.id.tv_pay_price));

        click(activity, R.id.tv_discount_coupon);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        RecyclerView cards = ShadowDialog.getLatestDialog().findViewById(R.id.card_recycleview);
        waitFor(() -> cards.getChildCount() == 1);
        // Tapping the only card's use button drops the card, so the discount goes to 0.00 and the
        // pay price back to the full 165.80.
        tap(cards.getChildAt(0).findViewById(R.id.tv_card_use));
        waitFor(() -> text(activity, R.id.tv_discount_price).equals("已优惠: ¥0.00"));
        assertEquals("¥165.80", text(activity, R.id.tv_pay_price));

        click(activity, R.id.tv_confirm_pay);
        waitFor(activity::isFinishing);
        String orderid = nextStarted(activity).getStringExtra("orderid");
        // The server's order keeps the amount shown at submit, and one cart row remains.
        assertEquals("165.80", JsonParser.filterData(call("getOrderItem", "token", a.token, "orderid", orderid)).getString("totalPrice"));
        assertEquals(1, JsonParser.filterData(call("getCartCount", "token", a.token)).getInt("number"));
    }

    @Test
    public void aFullyCoveredOrderGoesStraightToTheSuccessPage() throws Exception {
        Store.Account a = buyer("浙江省");
        a.balance = 100;
        call("getUserBuyCard", "token", a.token, "cid", "1", "paytype", "3");
        WalletRoutes.earn(a, 10, 0, "奖励");
        // The balance, the card and the earned amount leave nothing to pay on product 7 plus its
        // 8.00 freight.
        OrderComfimActivity activity = confirm(buyNow("7"));
        assertEquals("¥8.00", text(activity, R.id.tv_freight));
        assertEquals("¥0.00", text(activity, R.id.tv_pay_price));
        click(activity, R.id.tv_confirm_pay);
        waitFor(activity::isFinishing);
        Intent done = nextStarted(activity);
        // With nothing to pay, submit skips the payment screen and opens the success page.
        assertEquals(OrderPaySucActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(2.0, WalletRoutes.rebate(a), 0.001);

        OrderPaySucActivity page = start(OrderPaySucActivity.class, done);
        assertEquals("支付金额", text(page, R.id.tv_info));
        // The page shows 8.00 here, split into ¥, 8. and 00, even though the confirm screen's pay
        // price was ¥0.00.
        assertEquals("[¥, 8., 00]", texts(page.findViewById(R.id.tv_total)).toString());
        RecyclerView recommended = page.findViewById(R.id.rem_recycleView);
        waitFor(() -> recommended.getChildCount() > 0);
        click(page, R.id.tv_look_order);
        assertEquals(OrderAllListActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        // A fresh page is started for the second button, since the first tap already sent the
        // earlier page on to the order list.
        page = start(OrderPaySucActivity.class, done);
        click(page, R.id.tv_conti_buy);
        assertEquals(MainActivity.class.getName(), nextStarted(page).getComponent().getClassName());
    }
}
