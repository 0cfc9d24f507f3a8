/*
 * Covers membership cards: the my-cards list and a card's detail with its history and recharge,
 * and the get-card list leading to payment. Cards are bought at the server after raising the
 * balance, so the screens open with real holdings. The payment dialog goes through PayTask, which
 * the test switches to a paid outcome only inside a try whose finally switches it back.
 */
package com.caldalix.qinliangmall.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.alipay.sdk.app.PayTask;
import com.caldalix.qinliangmall.AppTest;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.bean.Card;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CardTest extends AppTest {

    private static RecyclerView cards(Activity activity) {
        return activity.findViewById(R.id.card_view);
    }

    @Test
    public void myCardOpensItsDetailWithRechargeAndUseHistory() throws Exception {
        String phone = loggedIn();
        // The balance is raised before buying so the purchase of card 2, shown as 300.00, goes
        // through.
        server.store.byPhone(phone).balance = 500;
        call("getUserBuyCard", "token", token(), "cid", "2", "paytype", "3");
        UserCardActivity activity = start(UserCardActivity.class);
        waitFor(() -> texts(cards(activity)).contains("金卡"));
        assertTrue(texts(cards(activity)).contains("¥300.00"));
        tap(row(cards(activity), 0));

        UserCardDetailActivity detail = start(UserCardDetailActivity.class, nextStarted(activity));
        assertEquals("金卡", text(detail, R.id.tv_card_level));
        assertEquals("余额: ¥300.00", text(detail, R.id.tv_card_price));
        assertEquals("需支付300元", text(detail, R.id.tv_card_info));
        // The large icon is the level 2 resource, matching card id 2.
        assertEquals(R.mipmap.iv_card_big_level2_icon, shadowOf(((ImageView) detail.findViewById(R.id.iv_card_img)).getDrawable()).getCreatedFromResId());

        click(detail, R.id.tv_use_history);
        Dialog history = ShadowDialog.getLatestDialog();
        // The history dialog fills after a request; the purchase shows as plus 300.00.
        waitFor(() -> texts(history.findViewById(R.id.card_recycleview)).contains("购买金卡"));
        assertTrue(texts(history.findViewById(R.id.card_recycleview)).contains("+300.00"));

        click(detail, R.id.tv_recharge);
        Intent pay = nextStarted(detail);
        assertEquals(UserCardPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("2", ((Card) pay.getSerializableExtra("card")).getId());
        // Recharge hands card 2 to the pay screen and closes the detail.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void getACardAfterTickingTheAgreementGoesToPayment() throws Exception {
        String phone = loggedIn();
        server.store.byPhone(phone).balance = 500;
        call("getUserBuyCard", "token", token(), "cid", "2", "paytype", "3");
        UserCardGetActivity activity = start(UserCardGetActivity.class);
        waitFor(() -> texts(cards(activity)).contains("银卡"));
        // Row 1 offers recharge, while row 0, tapped next, is got and paid for as the silver card.
        assertEquals("充值", text(row(cards(activity), 1).findViewById(R.id.tv_card_get)));
        assertEquals("可领取", text(activity, R.id.tv_notice));
        tap(row(cards(activity), 0).findViewById(R.id.tv_card_get));

        UserCardPayActivity pay = start(UserCardPayActivity.class, nextStarted(activity));
        assertEquals("银卡", text(pay, R.id.tv_card_level));
        assertEquals("需支付100.00元", text(pay, R.id.tv_card_price));
        click(pay, R.id.tv_confim_pay);
        // With the agreement unticked, confirm only toasts and shows no dialog.
        assertEquals("请阅读并同意《星禾会员卡购卡协议》!", latestToast());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        ((CheckBox) pay.findViewById(R.id.cb_get_agree)).setChecked(true);
        click(pay, R.id.tv_confim_pay);
        Dialog style = ShadowDialog.getLatestDialog();
        assertEquals("¥100.00", text(style.findViewById(R.id.tv_need_pay)));
        // Chooses the rel_zfb option; with PayTask unpaid the payment ends in a cancel toast and
        // the server records no silver card.
        tap(style.findViewById(R.id.rel_zfb));
        tap(style.findViewById(R.id.tv_confim_pay));
        waitForToast("取消支付");
        assertFalse(call("getUserCardPay", "token", token(), "type", "1").contains("银卡"));

        server.store.byPhone(phone).balance = 1600;
        // Once cards 1 to 4 are all bought from a 1600 balance, a paid outcome must turn the
        // page's notice from the get label to the recharge label.
        for (String cid : new String[] {"1", "3", "4"}) call("getUserBuyCard", "token", token(), "cid", cid, "paytype", "3");
        PayTask.setPaidForTest(true);
        try {
            tap(style.findViewById(R.id.tv_confim_pay));
            waitFor(() -> "可充值".equals(text(activity, R.id.tv_notice)));
        } finally {
            // Reset in finally so the paid flag never outlives this test, even when the wait
            // fails.
            PayTask.setPaidForTest(false);
        }
    }
}
