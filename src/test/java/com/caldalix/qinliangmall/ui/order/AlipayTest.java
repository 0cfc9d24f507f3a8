package com.caldalix.qinliangmall.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.Card;
import com.caldalix.qinliangmall.ui.main.MessageEvent;
import com.caldalix.qinliangmall.ui.order.activity.OrderPaySucActivity;
import com.caldalix.qinliangmall.ui.order.activity.PayComfimActivity;
import com.caldalix.qinliangmall.ui.order.pay.PayHandler;
import com.caldalix.qinliangmall.ui.user.UserCardPayActivity;
import com.caldalix.qinliangmall.utils.EventBusUtil;
import com.google.gson.Gson;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import mallserver.Store;

public class AlipayTest extends OrderTest {
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        events.add(event.getType());
    }

    @After
    public void unpaidAgain() {
        PayTask.setPaidForTest(false);
    }

    @Test
    public void unpaidAlipayGivesItsMessageAndBuysNoCard() throws Exception {
        loggedIn();
        Card card = new Gson().fromJson(JsonParser.getGsonListJson(call("getUserCardPay", "token", token())), Card[].class)[0];
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCardPayActivity.class).putExtra(UserCardPayActivity.CARD, card);
        UserCardPayActivity activity = start(UserCardPayActivity.class, intent);
        click(activity, R.id.tv_confim_pay);
        assertEquals("请阅读并同意《星禾会员卡购卡协议》!", latestToast());
        ((CheckBox) activity.findViewById(R.id.cb_get_agree)).setChecked(true);
        click(activity, R.id.tv_confim_pay);
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.rel_zfb));
        tap(dialog.findViewById(R.id.tv_confim_pay));
        waitForToast("取消支付");
        assertTrue(PayHandler.alipay_url.contains("method=alipay.trade.app.pay"));
        assertFalse(activity.isFinishing());
        assertEquals("[]", JsonParser.getGsonListJson(call("getUserCardPay", "token", token(), "type", "1")));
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
        list.performItemClick(list.getChildAt(2), 2, 2);
        click(activity, R.id.tv_confirm_pay);
        waitFor(activity::isFinishing);
        EventBusUtil.unregister(this);
        assertEquals(OrderPaySucActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(events.contains(0));

        String biz = Uri.parse("alipay://pay?" + PayHandler.alipay_url).getQueryParameter("biz_content");
        String trade = new org.json.JSONObject(biz).getString("out_trade_no");
        assertTrue(call("/pay/notify", "trade_no", trade).contains("\"code\":1"));
        assertEquals(2, state(a, orderid));
    }
}
