/*
 * Pays an order through the confirm-payment screen with PayTask set to report success. It checks
 * that the screen closes, opens the success page and posts a MessageEvent of type 0. The test
 * subscribes itself to the event bus to collect event types, and the paid flag is cleared after
 * each test.
 */
package com.caldalix.qinliangmall.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.ui.main.MessageEvent;
import com.caldalix.qinliangmall.ui.order.activity.OrderPaySucActivity;
import com.caldalix.qinliangmall.ui.order.activity.PayComfimActivity;
import com.caldalix.qinliangmall.utils.EventBusUtil;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import mallserver.Store;

public class AlipayTest extends OrderTest {
    /**
     * Filled by onMessageEvent while the test is registered on the bus.
     */
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        events.add(event.getType());
    }

    @After
    public void unpaidAgain() {
        // Puts PayTask back to unpaid so a later test doesn't inherit a paid result.
        PayTask.setPaidForTest(false);
    }

    @Test
    public void paidAlipayOpensTheSuccessPage() throws Exception {
        Store.Account a = buyer("广东省");
        String orderid = order(a, "1", 1);
        PayTask.setPaidForTest(true);
        EventBusUtil.register(this);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayComfimActivity.class).putExtra(PayComfimActivity.ORFERID, orderid);
        PayComfimActivity activity = start(PayComfimActivity.class, intent);
        ListView list = activity.findViewById(R.id.listview);
        waitFor(() -> list.getCount() == 3);
        // Picks the third of the three payment rows before confirming.
        list.performItemClick(list.getChildAt(2), 2, 2);
        click(activity, R.id.tv_confirm_pay);
        waitFor(activity::isFinishing);
        // Unregistered before the asserts, so the test object is off the bus even when an assert
        // fails.
        EventBusUtil.unregister(this);
        assertEquals(OrderPaySucActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(events.contains(0));
    }
}
