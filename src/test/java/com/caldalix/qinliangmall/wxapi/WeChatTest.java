/*
 * Checks the WeChat paths on top of OrderTest's order helpers: login without the app, a new user
 * signing in and binding a phone, a returning sign-in, sharing without the app, and WeChat Pay.
 * Replies from WeChat are simulated by starting the app's entry activities with intents built by
 * fromWeChat. The test object is registered on the app's event bus before each test and
 * unregistered after it, so events collects only the MessageEvent types posted during that test.
 */
package com.caldalix.qinliangmall.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ListView;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.bean.User;
import com.caldalix.qinliangmall.ui.main.MainActivity;
import com.caldalix.qinliangmall.ui.main.MessageEvent;
import com.caldalix.qinliangmall.ui.order.activity.OrderPaySucActivity;
import com.caldalix.qinliangmall.ui.order.OrderTest;
import com.caldalix.qinliangmall.ui.order.activity.PayComfimActivity;
import com.caldalix.qinliangmall.ui.user.UserBindActivity;
import com.caldalix.qinliangmall.ui.user.UserLoginActivity;
import com.caldalix.qinliangmall.utils.EventBusUtil;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mallserver.Store;

public class WeChatTest extends OrderTest {
    /**
     * The types of the MessageEvents received, in arrival order; tests look for 4 after sign-in
     * and 0 after payment.
     */
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        events.add(event.getType());
    }

    @Before
    public void listen() {
        EventBusUtil.register(this);
    }

    @After
    public void stopListening() {
        EventBusUtil.unregister(this);
    }

    /** The intent the WeChat app sends back: the answer's bundle plus the extras IWXAPI.handleIntent checks. */
    private static Intent fromWeChat(Class<?> entry, BaseResp resp) {
        Bundle extras = new Bundle();
        // The response writes its own fields into the bundle, which then become the intent's
        // extras.
        resp.toBundle(extras);
        // The content, SDK version and package go both into their own extras and into a.a, whose
        // result fills the checksum extra.
        String content = "weixin://sendresp?appid=YOUR_WEIXIN_APP_ID", pkg = "com.tencent.mm";
        int sdk = 638058496;
        return new Intent(RuntimeEnvironment.getApplication(), entry).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", a.a(content, sdk, pkg));
    }

    /**
     * Simulates WeChat answering a login request with success, the given code and the entry
     * activity's login state, and starts the entry activity with that answer.
     */
    private static WXEntryActivity signIn(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = WXEntryActivity.STATE_WEIXIN_LOGIN;
        return start(WXEntryActivity.class, fromWeChat(WXEntryActivity.class, resp));
    }

    @Test
    public void loginWithoutWeChatAsksToInstallIt() {
        UserLoginActivity activity = start(UserLoginActivity.class);
        click(activity, R.id.tv_wx_login);
        // With no WeChat app installed under Robolectric, the login button only shows a toast and
        // nobody is logged in.
        assertEquals("请安装微信客户端", latestToast());
        assertFalse(User.isAlreadyLogined());
    }

    @Test
    public void newWeChatUserBindsAPhoneThenSignsInDirectly() {
        // A fresh code on each run keeps the openid new to the server.
        String code = "c" + newPhone(), phone = newPhone();
        WXEntryActivity entry = signIn(code);
        Intent[] bind = new Intent[1];
        // Polls until the entry activity has started something; the one-slot array lets the lambda
        // hand the intent out.
        waitFor(() -> (bind[0] = nextStarted(entry)) != null);
        assertEquals(UserBindActivity.class.getName(), bind[0].getComponent().getClassName());
        // The server is expected to derive the openid as openid_ followed by the code.
        assertEquals("openid_" + code, bind[0].getStringExtra("openid"));

        UserBindActivity activity = start(UserBindActivity.class, bind[0]);
        type(activity, R.id.et_phone, phone);
        click(activity, R.id.tv_complete);
        // Completing without a verification code fails the form check.
        assertEquals("信息填写不完整！", latestToast());
        click(activity, R.id.tv_get_code);
        // The server keeps each sent code under the phone plus this suffix, so the test reads the
        // code straight from the store.
        waitFor(() -> server.store.codes.containsKey(phone + ":7"));
        type(activity, R.id.et_code, server.store.codes.get(phone + ":7"));
        click(activity, R.id.tv_complete);
        waitFor(activity::isFinishing);
        assertEquals(phone, User.getInstance().getPhone());
        // Binding logs the user in and posts event type 4.
        assertTrue(events.contains(4));

        User.getInstance().clearUserInfo();
        events.clear();
        // The same code now maps to a bound openid, so sign-in completes with no bind screen and
        // no new activity.
        WXEntryActivity again = signIn(code);
        waitFor(() -> events.contains(4));
        assertEquals(phone, User.getInstance().getPhone());
        assertTrue(User.isAlreadyLogined());
        assertNull(nextStarted(again));
    }

    @Test
    public void shareWithoutWeChatSendsNothing() throws Exception {
        loggedIn();
        MainActivity activity = start(MainActivity.class);
        // Starting the main screen first asks for permissions; taking that intent here leaves the
        // queue empty for the check at the end.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted(activity).getAction());
        tap(userTab(activity).findViewById(R.id.tv_myinvide));
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.tv_weix_icon));
        assertFalse(dialog.isShowing());
        // The test waits for the SDK's log line containing the configured app id string as the
        // sign that sharing was attempted.
        waitFor(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.contains("YOUR_WECHAT_APP_ID")));
        assertNull(nextStarted(activity));
        // Nothing leaves the app: no activity and no broadcast.
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void weChatPayBuildsTheRequestAndTheAnswerOpensTheSuccessPage() throws Exception {
        Store.Account a = buyer("广东省");
        String orderid = order(a, "1", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayComfimActivity.class).putExtra(PayComfimActivity.ORFERID, orderid);
        PayComfimActivity activity = start(PayComfimActivity.class, intent);
        ListView list = activity.findViewById(R.id.listview);
        // Three payment options load, and position 1 is chosen.
        waitFor(() -> list.getCount() == 3);
        list.performItemClick(list.getChildAt(1), 1, 1);
        click(activity, R.id.tv_confirm_pay);
        // The PayReq PayHandler built from the server's statement; with no WeChat app here, the SDK sends it nowhere.
        Field handler = PayComfimActivity.class.getDeclaredField("payHandler"), reqField = handler.getType().getDeclaredField("req");
        // payHandler and its req are private, so they are read by reflection; the request counts
        // as built once it holds a prepay id.
        handler.setAccessible(true);
        reqField.setAccessible(true);
        PayReq req = (PayReq) reqField.get(handler.get(activity));
        waitFor(() -> req.prepayId != null && !req.prepayId.isEmpty());
        assertEquals("wx0000000000000000", req.appId);
        assertEquals("Sign=WXPay", req.packageValue);

        PayResp resp = new PayResp();
        resp.prepayId = req.prepayId;
        // A cancelled answer and a failed one each show a toast and keep the confirm screen open.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        start(WXPayEntryActivity.class, fromWeChat(WXPayEntryActivity.class, resp));
        assertEquals("取消支付", latestToast());
        resp.errCode = BaseResp.ErrCode.ERR_COMM;
        start(WXPayEntryActivity.class, fromWeChat(WXPayEntryActivity.class, resp));
        assertEquals("支付失败", latestToast());
        assertFalse(activity.isFinishing());

        resp.errCode = BaseResp.ErrCode.ERR_OK;
        WXPayEntryActivity entry = start(WXPayEntryActivity.class, fromWeChat(WXPayEntryActivity.class, resp));
        // Only a successful answer finishes the confirm screen, opens the success page and posts
        // event type 0.
        assertTrue(activity.isFinishing());
        assertEquals(OrderPaySucActivity.class.getName(), nextStarted(entry).getComponent().getClassName());
        assertTrue(events.contains(0));
    }
}
