/*
 * Checks the bean (沁豆) wallet: its ledger, the withdrawal log and its paging, adding, editing and
 * deleting withdrawal methods, bank-card checks, and a withdrawal through a newly added Alipay
 * account. Each test first logs in a new user and credits beans through withBeans. withBeans keeps
 * the account so that the last test can read the remaining balance from the server. Methods and
 * withdrawals are mostly set up with direct server calls before the screens are opened.
 */
package com.caldalix.qinliangmall.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.caldalix.qinliangmall.AppTest;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.bean.WithDraw;
import com.caldalix.qinliangmall.ui.user.fragment.BountyDetailFragment;
import com.caldalix.qinliangmall.ui.user.fragment.WithDrawListFragment;
import com.caldalix.qinliangmall.ui.user.fragment.WithDrawLogFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import mallserver.Store;
import mallserver.WalletRoutes;

public class WithdrawTest extends AppTest {

    /**
     * Set by withBeans at the start of every test; read only after the final withdrawal.
     */
    private Store.Account account;

    /**
     * Logs in a new user and credits the amount as one 团队成员消费奖励 entry; the third argument, which
     * RebateTest uses for the rebate screen, is left at 0.
     */
    private void withBeans(double amount) throws Exception {
        account = server.store.byPhone(loggedIn());
        WalletRoutes.earn(account, amount, 0, "团队成员消费奖励");
    }

    /**
     * The list inside the fragment of the given type.
     */
    private static RecyclerView page(UserWithDrawActivity activity, Class<? extends Fragment> type) {
        return fragment(activity, type).getView().findViewById(R.id.recycleView);
    }

    /**
     * Taps the tab at the given position in the strip: 1 shows the methods and 2 the log, while
     * the ledger is shown without a tap.
     */
    private static void tab(UserWithDrawActivity activity, int position) {
        tap(((ViewGroup) activity.findViewById(R.id.stl_integral_main)).getChildAt(position));
    }

    @Test
    public void theBeanLedgerAndTheWithdrawalLog() throws Exception {
        withBeans(80);
        call("getUserAddWithDraw", "token", token(), "type", "1", "name", "", "account", "wx_zhang", "bankname", "");
        // The greedy .* keeps the digits of the last "id" in the reply; with a single method
        // saved, that is its id.
        String method = call("getUserWithDrawlist", "token", token()).replaceAll(".*\"id\":(\\d+).*", "$1");
        // Withdrawing 30 of the 80 beans leaves 50.00, the balance shown in the ledger header.
        call("getUserWithDraw", "token", token(), "wid", method, "money", "30");
        UserWithDrawActivity activity = start(UserWithDrawActivity.class);
        assertEquals("我的沁豆", text(activity, R.id.centerTitle));
        RecyclerView ledger = page(activity, BountyDetailFragment.class);
        waitFor(() -> texts(ledger).contains("团队成员消费奖励"));
        // Row 0 is the header with the remaining balance; the withdrawal is newer, so -30.00 comes
        // before the +80.00 credit.
        assertEquals(Arrays.asList("沁豆明细", "50.00沁豆"), texts(row(ledger, 0)));
        assertTrue(texts(row(ledger, 1)).containsAll(Arrays.asList("提现到微信（wx_zhang）", "-30.00")));
        assertTrue(texts(row(ledger, 2)).contains("+80.00"));

        tab(activity, 2);
        RecyclerView log = page(activity, WithDrawLogFragment.class);
        waitFor(() -> texts(log).contains("提现到微信（wx_zhang）"));
        assertTrue(texts(row(log, 0)).contains("30.00"));
    }

    @Test
    public void aLogPageLostToTheNetworkLoadsOnATapOfTheFooter() throws Exception {
        withBeans(100);
        call("getUserAddWithDraw", "token", token(), "type", "1", "name", "", "account", "wx_wang", "bankname", "");
        String method = call("getUserWithDrawlist", "token", token()).replaceAll(".*\"id\":(\\d+).*", "$1");
        // Eleven withdrawals of 1 to 11, 66 in all, which the 100 credited covers; that is one
        // more than a page.
        for (int i = 1; i <= 11; i++) call("getUserWithDraw", "token", token(), "wid", method, "money", String.valueOf(i));
        UserWithDrawActivity activity = start(UserWithDrawActivity.class);
        tab(activity, 2);
        RecyclerView log = page(activity, WithDrawLogFragment.class);
        // Ten withdrawals plus the footer make 11 rows, newest first, so withdrawal 1 is left for
        // page two.
        waitFor(() -> log.getAdapter().getItemCount() == 11);
        // The network goes down: every request goes to a proxy that is not there.
        System.setProperty("http.nonProxyHosts", "");
        // An empty nonProxyHosts drops the JVM's default exemption for local hosts, so even
        // requests to the local test server go to port 1 on the loopback address and fail.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        try {
            // Once the footer is reached, the failed load is expected to turn it into a retry
            // prompt.
            waitFor(() -> texts(row(log, 10)).contains("加载失败，请点我重试"));
        } finally {
            // Cleared even if the wait fails, so the following steps and later tests reach the
            // server again.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
        // Tapping the footer retries; row 10 then holds the oldest withdrawal, 1.00.
        tap(row(log, 10));
        waitFor(() -> texts(row(log, 10)).contains("1.00"));
    }

    @Test
    public void methodsEditAndDeleteAfterTheConfirm() throws Exception {
        withBeans(10);
        call("getUserAddWithDraw", "token", token(), "type", "1", "name", "", "account", "wx_li", "bankname", "");
        // type 2 adds an Alipay account; the test expects WeChat at row 0 and Alipay at row 1.
        call("getUserAddWithDraw", "token", token(), "type", "2", "name", "", "account", "li@example.com", "bankname", "");
        UserWithDrawActivity activity = start(UserWithDrawActivity.class);
        tab(activity, 1);
        RecyclerView methods = page(activity, WithDrawListFragment.class);
        waitFor(() -> texts(methods).contains("支付宝（li@example.com)"));

        tap(row(methods, 0).findViewById(R.id.iv_edit_icon));
        Intent edit = nextStarted(activity);
        // The edit screen receives the whole method as a serializable extra.
        assertEquals("wx_li", ((WithDraw) edit.getSerializableExtra("withDraw")).getCardno());
        UserAddWeiXinActivity weixin = start(UserAddWeiXinActivity.class, edit);
        assertEquals("修改到账信息", text(weixin, R.id.centerTitle));
        type(weixin, R.id.et_weixin, "wx_li2");
        click(weixin, R.id.tv_complete);
        waitFor(weixin::isFinishing);
        // The wallet's method list is expected to show the new account once the edit screen has
        // closed.
        waitFor(() -> texts(methods).contains("微信（wx_li2)"));

        tap(row(methods, 1).findViewById(R.id.iv_delete_icon));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定取消此提现方式吗？"));
        // The method is removed only after the dialog's confirming button is tapped.
        tap(confirm.findViewById(R.id.tv_accounts));
        waitFor(() -> !texts(methods).contains("支付宝（li@example.com)"));
        assertEquals("删除成功", latestToast());
    }

    @Test
    public void addABankCardCheckedAndLookedUp() throws Exception {
        withBeans(10);
        UserAddWithDrawActivity choose = start(UserAddWithDrawActivity.class);
        // Next stays unclickable until a method type is chosen.
        assertFalse(choose.findViewById(R.id.tv_next).isClickable());
        tap(choose.findViewById(R.id.rb_bankcard));
        click(choose, R.id.tv_next);
        // Next closes the chooser and starts the bank-card page.
        assertTrue(choose.isFinishing());
        UserAddBankCardActivity activity = start(UserAddBankCardActivity.class, nextStarted(choose));
        assertEquals("添加新银行卡", text(activity, R.id.centerTitle));
        type(activity, R.id.et_name, "张三");
        // The two numbers differ only in the last digit; the one ending in 3 is expected to be
        // rejected.
        type(activity, R.id.et_bankcard, "6222020000123453");
        // Advances the main looper's clock by 800 ms so that work posted with a delay runs, here
        // the check of the typed number.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals("请输入正确的银行卡号", latestToast());
        assertFalse(activity.findViewById(R.id.tv_complete).isClickable());

        type(activity, R.id.et_bankcard, "6222020000123452");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // A number that passes is looked up, and its bank name is shown.
        waitFor(() -> text(activity, R.id.tv_bankname).equals("中国工商银行"));
        type(activity, R.id.et_bankcard, "6222020000123453");
        // Going back to a bad number disables completion at once, without waiting for the delay.
        assertFalse(activity.findViewById(R.id.tv_complete).isClickable());
        type(activity, R.id.et_bankcard, "6222020000123452");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        waitFor(() -> activity.findViewById(R.id.tv_complete).isClickable());
        click(activity, R.id.tv_complete);
        waitFor(activity::isFinishing);
        assertEquals("添加成功", latestToast());
        // The server's method list must now hold the card number.
        assertTrue(call("getUserWithDrawlist", "token", token()).contains("\"cardno\":\"6222020000123452\""));
    }

    @Test
    public void withdrawThroughANewAlipayAccount() throws Exception {
        withBeans(50);
        UserCashWithdrawalActivity activity = start(UserCashWithdrawalActivity.class);
        // The 50 beans credited show as the available balance.
        waitFor(() -> text(activity, R.id.tv_Rebate).equals("可用余额50.00"));
        click(activity, R.id.tv_cash);
        // The checks run in order: method first, then amount, then the agreement box.
        assertEquals("请先选择或添加体现方式！", latestToast());

        click(activity, R.id.tv_card_name);
        RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.card_recycleview);
        // With no method saved, row 0 of the picker dialog is the entry for adding a new one.
        waitFor(() -> texts(choices).contains("+ 使用新的提现方式"));
        tap(row(choices, 0));
        Activity choose = start(UserAddWithDrawActivity.class, nextStarted(activity));
        tap(choose.findViewById(R.id.rb_zhifub));
        click(choose, R.id.tv_next);
        UserAddZhiFBActivity alipay = start(UserAddZhiFBActivity.class, nextStarted(choose));
        type(alipay, R.id.et_zhifb, "zhang@example.com");
        click(alipay, R.id.tv_complete);
        waitFor(alipay::isFinishing);

        click(activity, R.id.tv_card_name);
        RecyclerView again = ShadowDialog.getLatestDialog().findViewById(R.id.card_recycleview);
        waitFor(() -> texts(again).contains("支付宝（zhang@example.com)"));
        // Row 0 is now the saved Alipay account; choosing it puts its account on the screen.
        tap(row(again, 0));
        assertEquals("zhang@example.com", text(activity, R.id.tv_card_name));
        click(activity, R.id.tv_cash);
        assertEquals("提现金额不能为空！", latestToast());
        type(activity, R.id.et_money, "20");
        click(activity, R.id.tv_cash);
        assertEquals("请仔细阅读并同意《提现协议》！", latestToast());
        ((CheckBox) activity.findViewById(R.id.cb_get_agree)).setChecked(true);
        click(activity, R.id.tv_cash);
        waitFor(activity::isFinishing);
        assertEquals("提现申请已提交", latestToast());
        // 50 credited minus 20 withdrawn leaves 30 on the server.
        assertEquals(30.0, WalletRoutes.rebate(account), 0.001);
    }
}
