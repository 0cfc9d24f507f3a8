/*
 * Checks the rebate screen. Twelve rebates of 1 to 12 are earned, so the total reads 1 + 2 + ... +
 * 12 = 78.00, and the log pages ten at a time, newest first, ending in a footer row.
 */
package com.caldalix.qinliangmall.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.caldalix.qinliangmall.AppTest;
import com.caldalix.qinliangmall.R;

import org.junit.Test;

import mallserver.Store;
import mallserver.WalletRoutes;

public class RebateTest extends AppTest {

    @Test
    public void totalAndThePagedLog() throws Exception {
        Store.Account account = server.store.byPhone(loggedIn());
        for (int i = 1; i <= 12; i++) WalletRoutes.earn(account, 0, i, "订单返现 " + i);
        UserReturnMoneyActivity activity = start(UserReturnMoneyActivity.class);
        waitFor(() -> text(activity, R.id.tv_total_money).equals("78.00"));
        RecyclerView log = activity.findViewById(R.id.recycleView);
        waitFor(() -> texts(log).contains("订单返现 12"));
        assertTrue(texts(row(log, 0)).contains("+12.00"));
        // Ten entries plus the footer row make 11.
        assertEquals(11, log.getAdapter().getItemCount());
        // Called only to bring row 10, the footer, into view; the count then reaching 13 (12
        // entries and the end footer) shows that this loads the second page.
        row(log, 10);
        waitFor(() -> log.getAdapter().getItemCount() == 13);
        assertTrue(texts(row(log, 11)).contains("订单返现 1"));
        assertEquals("没有更多数据", texts(row(log, 12)).get(0));
    }
}
