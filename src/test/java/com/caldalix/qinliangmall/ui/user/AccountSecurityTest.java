/*
 * Exercises the account and security screens: resetting the login and pay passwords with a texted
 * code, the settings list and the rows it opens, and changing the nickname, login password, pay
 * password and bound phone. Each test signs in or registers through the inherited helpers, drives
 * activities by typing and clicking, then checks toasts, finished activities and the server's own
 * answer through ok or server.store. The helpers ok, opened and code wrap three repeated steps:
 * asking an endpoint whether it succeeded, capturing the intent a click starts, and reading the
 * code the server issued for a phone.
 */
package com.caldalix.qinliangmall.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.caldalix.qinliangmall.AppTest;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.User;
import com.caldalix.qinliangmall.ui.user.dialog.PayPsdSetDiaolg;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class AccountSecurityTest extends AppTest {
    /**
     * Sends the alternating key and value strings and keeps only the success flag JsonParser reads
     * from the reply, so a test can ask the server directly whether a password or login is now
     * accepted.
     */
    private static boolean ok(String endpoint, String... keysAndValues) throws Exception {
        return JsonParser.getResult(call(endpoint, keysAndValues)).isSuccess();
    }

    /** Clicks the view and answers the next activity it started. */
    private static Intent opened(Activity activity, int id) {
        click(activity, id);
        // Answers null when the click started nothing, which the settings test relies on.
        return nextStarted(activity);
    }

    private static String code(String phone, int type) {
        // Waits for the send toast before reading the store so the lookup does not run ahead of
        // the request; codes are keyed phone, colon, type, so phone 13800000000 with type 3 reads
        // key 13800000000:3.
        waitForToast("验证码已发送");
        return server.store.codes.get(phone + ":" + type);
    }

    @Test
    public void forgottenPasswordIsResetWithACodeThenLogsIn() throws Exception {
        String phone = registered("");
        UserLoginActivity login = start(UserLoginActivity.class);
        // The reset screen is started from the intent the login screen's forgot link fires, which
        // also proves that link targets it; the login screen stays open for the final step.
        UserForgetPsdActivity activity = start(UserForgetPsdActivity.class, opened(login, R.id.tv_forget_psd));
        type(activity, R.id.et_phone, phone);
        click(activity, R.id.tv_get_code);
        type(activity, R.id.et_code, code(phone, 3));
        type(activity, R.id.et_password, "newpw88");
        // The confirmation differs by one character to hit the mismatch check, read at once with
        // no wait, so it is refused before any request.
        type(activity, R.id.et_confirm_psd, "newpw89");
        click(activity, R.id.tv_complete);
        assertEquals("两次密码输入不一致！", latestToast());
        type(activity, R.id.et_confirm_psd, "newpw88");
        click(activity, R.id.tv_complete);
        waitFor(activity::isFinishing);
        assertEquals("密码重置成功", latestToast());
        // The new password goes into the still-open login screen, proving the server now accepts
        // it.
        type(login, R.id.et_count, phone);
        type(login, R.id.et_pasword, "newpw88");
        click(login, R.id.tv_login);
        waitFor(login::isFinishing);
        assertTrue(User.isAlreadyLogined());
    }

    @Test
    public void forgottenPayPasswordIsResetFromThePayPasswordDialog() throws Exception {
        String phone = loggedIn();
        // Sets a pay password at the server first, with an empty old one, so the settings row
        // opens the pay password dialog; the third test shows it opens the set-up screen when none
        // is set.
        call("getUserSetPayPwd", "token", token(), "oldpwd", "", "newpwd", "112233");
        UserAccountSettingActivity settings = start(UserAccountSettingActivity.class);
        waitFor(() -> phone.equals(text(settings, R.id.tv_phone)));
        click(settings, R.id.re_pay_psd);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PayPsdSetDiaolg);
        // The dialog's forgot link must dismiss it and start the forgotten pay password screen,
        // which arrives with the phone filled in.
        tap(dialog.findViewById(R.id.tv_forget_psd));
        assertFalse(dialog.isShowing());
        UserForgetPayPsdActivity activity = start(UserForgetPayPsdActivity.class, nextStarted(settings));
        assertEquals(phone, text(activity, R.id.et_phone));
        click(activity, R.id.tv_get_code);
        type(activity, R.id.et_code, code(phone, 3));
        // Both entries match, so the refusal comes from the letter in 65432a; the digits-only
        // 654321 then passes.
        type(activity, R.id.et_password, "65432a");
        type(activity, R.id.et_confirm_psd, "65432a");
        click(activity, R.id.tv_complete);
        assertEquals("密码格式不正确！", latestToast());
        type(activity, R.id.et_password, "654321");
        type(activity, R.id.et_confirm_psd, "654321");
        click(activity, R.id.tv_complete);
        waitFor(activity::isFinishing);
        assertEquals("支付密码重置成功", latestToast());
        assertTrue(ok("getUserCheckPayPwd", "token", token(), "paypwd", "654321"));
    }

    @Test
    public void accountAndSecurityShowsTheUserAndOpensItsRows() throws Exception {
        String phone = loggedIn();
        // Created, started and resumed directly and clicked straight away, so the pay row starts
        // nothing yet.
        UserAccountSettingActivity early = Robolectric.buildActivity(UserAccountSettingActivity.class).create().start().resume().get();
        assertNull(opened(early, R.id.re_pay_psd)); // before its profile has loaded
        UserAccountSettingActivity activity = start(UserAccountSettingActivity.class);
        waitFor(() -> phone.equals(text(activity, R.id.tv_phone)));
        // A fresh account shows as not joined, and once loaded the loading layout is hidden.
        assertEquals("未加入", text(activity, R.id.tv_authentication));
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(UserEditNameActivity.class.getName(), opened(activity, R.id.rel_nick).getComponent().getClassName());
        assertEquals(UserUpdatePhoneActivity.class.getName(), opened(activity, R.id.lin_bind_phone).getComponent().getClassName());
        assertEquals(UserUpdatePsdActivity.class.getName(), opened(activity, R.id.re_login_psd).getComponent().getClassName());
        Intent join = opened(activity, R.id.tv_authentication);
        assertEquals(UserAuthenticationActivity.class.getName(), join.getComponent().getClassName());
        assertEquals(phone, join.getStringExtra("phone"));
        Intent pay = opened(activity, R.id.re_pay_psd);
        assertEquals(UserUpdatePayPsdActivity.class.getName(), pay.getComponent().getClassName());
        // With no pay password set the row opens the set-up screen with ispaypwd false; the
        // default true makes the check fail if the extra is absent.
        assertFalse(pay.getBooleanExtra("ispaypwd", true));
    }

    @Test
    public void nicknameChangeIsWhatTheServerGivesBack() throws Exception {
        loggedIn();
        UserEditNameActivity activity = start(UserEditNameActivity.class);
        click(activity, R.id.tv_complete);
        // An empty nickname is refused locally, before any request.
        assertEquals("昵称不能为空！", latestToast());
        type(activity, R.id.et_nickname, "梁小沁");
        click(activity, R.id.tv_complete);
        waitFor(activity::isFinishing);
        assertEquals("修改成功", latestToast());
        UserAccountSettingActivity settings = start(UserAccountSettingActivity.class);
        waitFor(() -> "梁小沁".equals(text(settings, R.id.tv_nickname)));
        // A freshly started settings screen and the local user must both hold the new name.
        assertEquals("梁小沁", User.getInstance().getNickname());
    }

    @Test
    public void loginPasswordChangeNeedsTheOldOne() throws Exception {
        String phone = loggedIn();
        UserUpdatePsdActivity activity = start(UserUpdatePsdActivity.class);
        type(activity, R.id.et_orgin_psd, "654321");
        type(activity, R.id.et_new_psd, "abc999");
        type(activity, R.id.et_confirm_psd, "abc999");
        click(activity, R.id.tv_complete);
        // A wrong old password is refused with the server's message and the screen stays open for
        // another try.
        waitForToast("原密码错误");
        assertFalse(activity.isFinishing());
        type(activity, R.id.et_orgin_psd, "123456");
        click(activity, R.id.tv_complete);
        waitFor(activity::isFinishing);
        assertEquals("密码修改成功", latestToast());
        // Checks both sides at the server: the new password logs in and the old one no longer
        // does.
        assertTrue(ok("getUserLogin", "phone", phone, "password", "abc999"));
        assertFalse(ok("getUserLogin", "phone", phone, "password", "123456"));
    }

    @Test
    public void payPasswordIsSetThenChangedAfterTheOldOneIsChecked() throws Exception {
        loggedIn();
        // ispaypwd false opens the screen in set-up mode, titled for setting a pay password.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserUpdatePayPsdActivity.class).putExtra("ispaypwd", false);
        UserUpdatePayPsdActivity set = start(UserUpdatePayPsdActivity.class, intent);
        assertEquals("设置支付密码", text(set, R.id.centerTitle));
        // Six digits typed into the password view move it to the confirm step; a differing second
        // entry toasts the mismatch at once.
        type(set, R.id.pswView, "246810");
        assertEquals("请再次输入支付密码，以确认。", text(set, R.id.tv_notice));
        type(set, R.id.pswView, "246811");
        assertEquals("两次密码输入不一致！", latestToast());
        type(set, R.id.pswView, "246810");
        click(set, R.id.tv_complete);
        waitFor(set::isFinishing);
        assertEquals("支付密码设置成功", latestToast());
        // The local user is now marked as having a pay password.
        assertTrue(User.getInstance().isIspaypwd());

        // Started without the extra after the set-up, the screen asks for the old pay password
        // first.
        UserUpdatePayPsdActivity change = start(UserUpdatePayPsdActivity.class);
        assertEquals("请输入原支付密码，以验证身份。", text(change, R.id.tv_notice));
        type(change, R.id.pswView, "111111");
        // A wrong old one leaves the step unchanged; the right one moves on only after the server
        // answers, hence the wait.
        waitForToast("支付密码错误");
        assertEquals("请输入原支付密码，以验证身份。", text(change, R.id.tv_notice));
        type(change, R.id.pswView, "246810");
        waitFor(() -> "请设置新支付密码，用于支付验证。".equals(text(change, R.id.tv_notice)));
        type(change, R.id.pswView, "135790");
        type(change, R.id.pswView, "135790");
        click(change, R.id.tv_complete);
        waitFor(change::isFinishing);
        assertTrue(ok("getUserCheckPayPwd", "token", token(), "paypwd", "135790"));
    }

    @Test
    public void boundPhoneChangesInTwoSteps() throws Exception {
        String phone = loggedIn();
        String fresh = newPhone();
        UserUpdatePhoneActivity activity = start(UserUpdatePhoneActivity.class);
        assertEquals(phone, text(activity, R.id.tv_phone));
        click(activity, R.id.tv_get_code);
        // The old phone is verified with a type 6 code, the new one below with type 4.
        type(activity, R.id.et_code, code(phone, 6));
        click(activity, R.id.tv_next);
        waitFor(() -> activity.findViewById(R.id.lin_new).getVisibility() == View.VISIBLE);
        assertEquals("验证成功", latestToast());
        // Verification reveals the new-phone section and resets the code button to its idle label,
        // so a second code can be asked for at once.
        assertEquals("获取验证码", text(activity, R.id.tv_get_code));
        click(activity, R.id.tv_complete);
        // Completing with the new phone still empty is refused locally.
        assertEquals("信息填写不完整！", latestToast());
        type(activity, R.id.et_phone, fresh);
        click(activity, R.id.tv_get_code);
        type(activity, R.id.et_code, code(fresh, 4));
        click(activity, R.id.tv_complete);
        waitFor(activity::isFinishing);
        assertEquals("手机号修改成功", latestToast());
        // The account logs in with the new phone and the unchanged password.
        assertTrue(ok("getUserLogin", "phone", fresh, "password", "123456"));
    }
}
