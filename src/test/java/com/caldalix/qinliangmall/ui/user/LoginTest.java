/*
 * Covers signing in with a password or a texted code, registering with the issued code, and the
 * code button's sixty-second countdown. The first test subscribes this class to the app's event
 * bus to see the login event. Codes are read from server.store under the key phone, colon, type:
 * type 1 for code login and 2 for registering. The countdown is stepped by idling the main looper
 * for set durations.
 */
package com.caldalix.qinliangmall.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.caldalix.qinliangmall.AppTest;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.bean.User;
import com.caldalix.qinliangmall.ui.main.MessageEvent;
import com.caldalix.qinliangmall.utils.EventBusUtil;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class LoginTest extends AppTest {
    /**
     * Collects the type of each event posted while this test object is registered.
     */
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        events.add(event.getType());
    }

    @Test
    public void rightPasswordSavesTheUserAndCloses() throws Exception {
        String phone = registered("");
        // Registered before the login so its event is caught, and unregistered at the end.
        EventBusUtil.register(this);
        UserLoginActivity activity = start(UserLoginActivity.class);
        type(activity, R.id.et_count, phone);
        type(activity, R.id.et_pasword, "123456");
        click(activity, R.id.tv_login);
        waitFor(activity::isFinishing);
        assertTrue(User.isAlreadyLogined());
        assertEquals(phone, User.getInstance().getPhone());
        // MSG_LOGIN must be among the events posted during the login.
        assertTrue(events.contains(MessageEvent.MSG_LOGIN));
        EventBusUtil.unregister(this);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        String phone = registered("");
        UserLoginActivity activity = start(UserLoginActivity.class);
        type(activity, R.id.et_count, phone);
        type(activity, R.id.et_pasword, "wrong1");
        click(activity, R.id.tv_login);
        waitForToast("账号或密码错误");
        assertFalse(activity.isFinishing());
        assertFalse(User.isAlreadyLogined());
        // Focus is cleared and login clicked again; after the second failing request the button
        // must become clickable again.
        shadowOf(activity).setCurrentFocus(null);
        click(activity, R.id.tv_login);
        waitFor(() -> activity.findViewById(R.id.tv_login).isClickable());
    }

    @Test
    public void emptyFieldAsksBeforeAnyRequest() {
        UserLoginActivity activity = start(UserLoginActivity.class);
        // Only the account is typed; the empty password is refused with no request and the button
        // stays clickable.
        type(activity, R.id.et_count, "13900000000");
        click(activity, R.id.tv_login);
        assertEquals("账号/密码不能为空！", latestToast());
        assertTrue(activity.findViewById(R.id.tv_login).isClickable());
    }

    @Test
    public void registerWithTheIssuedCode() {
        String phone = newPhone();
        UserRegisterActivity activity = start(UserRegisterActivity.class);
        type(activity, R.id.et_phone, phone);
        click(activity, R.id.tv_get_code);
        // The code is read straight from the store once its type 2 key appears.
        waitFor(() -> server.store.codes.containsKey(phone + ":2"));
        type(activity, R.id.et_code, server.store.codes.get(phone + ":2"));
        type(activity, R.id.et_pasword, "abc123");
        type(activity, R.id.et_confirm_pasword, "abc123");
        ((android.widget.CheckBox) activity.findViewById(R.id.cb_register_agree)).setChecked(true);
        click(activity, R.id.tv_register);
        waitFor(activity::isFinishing);
        assertEquals(phone, User.getInstance().getPhone());
        assertTrue(User.isAlreadyLogined());
    }

    @Test
    public void phoneAndCodeLogIn() throws Exception {
        String phone = registered("");
        UserLoginActivity activity = start(UserLoginActivity.class);
        click(activity, R.id.tv_phone_login);
        type(activity, R.id.et_phone, phone);
        click(activity, R.id.tv_login);
        // Code login with no code is refused locally.
        assertEquals("手机号/验证码不能为空！", latestToast());
        click(activity, R.id.tv_get_code);
        waitForToast("验证码已发送");
        type(activity, R.id.et_code, server.store.codes.get(phone + ":1"));
        click(activity, R.id.tv_login);
        waitFor(activity::isFinishing);
        assertEquals("登录成功", latestToast());
        assertEquals(phone, User.getInstance().getPhone());
        assertTrue(User.isAlreadyLogined());
    }

    @Test
    public void codeButtonCountsDownSixtySeconds() throws Exception {
        String phone = registered("");
        UserLoginActivity activity = start(UserLoginActivity.class);
        TextView button = activity.findViewById(R.id.tv_get_code);
        click(activity, R.id.tv_phone_login);
        type(activity, R.id.et_phone, "1391234");
        // A seven-digit phone is refused before any countdown starts, so the label stays idle.
        click(activity, R.id.tv_get_code);
        assertEquals("手机号格式不正确！", latestToast());
        assertEquals("获取验证码", button.getText().toString());
        type(activity, R.id.et_phone, phone);
        click(activity, R.id.tv_get_code);
        // A valid phone starts the countdown at once, 60 seconds with the button disabled, before
        // the send has finished.
        assertEquals("60秒", button.getText().toString());
        assertFalse(button.isEnabled());
        waitForToast("验证码已发送");
        assertTrue(server.store.codes.containsKey(phone + ":1"));
        // 45 seconds on the main looper leave 60 − 45 = 15; 15 more end the countdown and restore
        // the label and button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertEquals("15秒", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isEnabled());
    }
}
