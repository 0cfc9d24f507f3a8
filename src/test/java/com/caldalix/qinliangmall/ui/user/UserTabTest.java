/*
 * Checks the user tab of the main screen. The first test puts a nickname, head image, address and
 * one unpaid order on the server. It then checks the tab's name, level, phone, badges and head
 * image, and that each order link and menu entry starts the expected screen. The second test walks
 * the settings screen to its about, help and account pages and then logs out. It checks that both
 * memory and saved preferences forget the user and that the main screen returns to its first tab.
 */
package com.caldalix.qinliangmall.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.caldalix.qinliangmall.AppTest;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.app.SharedUser;
import com.caldalix.qinliangmall.bean.User;
import com.caldalix.qinliangmall.ui.main.MainActivity;
import com.caldalix.qinliangmall.ui.order.activity.OrderAllListActivity;
import com.caldalix.qinliangmall.ui.user.dialog.ShareDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Base64;

public class UserTabTest extends AppTest {
    @Test
    public void loggedInTabShowsTheUserAndTheOrderBadgesAndOpensEachEntry() throws Exception {
        String phone = loggedIn();
        String token = token();
        call("getUserEditNickName", "token", token, "nickname", "青青");
        // The head image is uploaded as a Base64 PNG, and the tab is later expected to show it as
        // a Glide drawable.
        call("getUserHeadImg", "token", token, "headimg", Base64.getEncoder().encodeToString(png()));
        address(token, "张三", "广东省", true);
        // The order is submitted but never paid, so it counts once under awaiting payment and once
        // under all orders.
        call("getOrderSubmit", "token", token, "isimpay", "1", "count", "1", "id", "1", "aid", "0", "eid", "1",
                "userebate", "0", "usereturnmoney", "0", "cardpay", "");
        MainActivity activity = start(MainActivity.class);
        View tab = userTab(activity);
        waitFor(() -> "青青".equals(text(tab.findViewById(R.id.tv_userName))));
        assertEquals("普通会员", text(tab.findViewById(R.id.tv_vip)));
        assertEquals("用户等级：1", text(tab.findViewById(R.id.tv_vip_level)));
        assertEquals(phone, text(tab.findViewById(R.id.tv_user_phone)));
        assertEquals("加入我们", text(tab.findViewById(R.id.tv_join_state)));
        waitFor(() -> ((ImageView) tab.findViewById(R.id.iv_headimg)).getDrawable() instanceof GlideDrawable);
        // The badge turns visible only once the order counts have loaded, so the test waits for it
        // before reading any count.
        waitFor(() -> tab.findViewById(R.id.tv_wattingpay_num).getVisibility() == View.VISIBLE);
        assertEquals("1", text(tab.findViewById(R.id.tv_wattingpay_num)));
        assertEquals("1", text(tab.findViewById(R.id.tv_allorder_num)));
        // No order awaits shipment, so that badge stays invisible.
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.tv_wattingsend_num).getVisibility());

        // Each pair is a link id and the state extra it should pass; all orders uses -1, which
        // differs from the 0 that getIntExtra returns when the extra is missing.
        int[][] orders = {{R.id.tv_allorder, -1}, {R.id.tv_wattingpay, 1}, {R.id.tv_wattingsend, 2}, {R.id.tv_wattingget, 3}};
        for (int[] entry : orders) {
            tap(tab.findViewById(entry[0]));
            // Each tap's intent is taken right away, so it is checked against its own entry.
            Intent intent = nextStarted(activity);
            assertEquals(OrderAllListActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(entry[1], intent.getIntExtra("state", 0));
        }
        // Both the head image and the account entry lead to account settings.
        Object[][] entries = {{R.id.tv_withdraw, UserWithDrawActivity.class}, {R.id.tv_returnmoney, UserReturnMoneyActivity.class},
                {R.id.tv_myteam, UserTeamNewActivity.class}, {R.id.tv_mypurse, UserCardActivity.class},
                {R.id.tv_myintegral, UserIntegralActivity.class}, {R.id.tv_about, UserAboutActivity.class},
                {R.id.tv_adsman, UserAddressMangeActivity.class}, {R.id.tv_mycount, UserAccountSettingActivity.class},
                {R.id.iv_headimg, UserAccountSettingActivity.class}, {R.id.icon_setting, UserSettingActivity.class},
                {R.id.tv_join_state, UserAuthenticationActivity.class}};
        for (Object[] entry : entries) {
            tap(tab.findViewById((Integer) entry[0]));
            assertEquals(((Class<?>) entry[1]).getName(), nextStarted(activity).getComponent().getClassName());
        }
        tap(tab.findViewById(R.id.tv_myinvide));
        // The invite entry opens a share dialog instead of starting a screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }

    @Test
    public void settingsOpenItsScreensAndLogOutGoesBackToHome() throws Exception {
        loggedIn();
        MainActivity main = start(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.bottom_tablayout);
        View tab = userTab(main);
        // A logged-in start selects the user tab, position 4.
        assertEquals(4, tabs.getSelectedTabPosition());
        tap(tab.findViewById(R.id.icon_setting));
        UserSettingActivity settings = start(UserSettingActivity.class, nextStarted(main));

        click(settings, R.id.tv_about);
        UserAboutActivity about = start(UserAboutActivity.class, nextStarted(settings));
        assertEquals("版本号：1.0", text(about, R.id.tv_version));
        click(settings, R.id.tv_help);
        Intent help = nextStarted(settings);
        // Help reuses the agreement screen with type 3, the same type asked of the server below.
        assertEquals(3, help.getIntExtra("type", 0));
        UserAgreeMentActivity terms = start(UserAgreeMentActivity.class, help);
        assertEquals("服务条款", text(terms, R.id.centerTitle));
        String content = JsonParser.filterData(call("getAgreement", "type", "3")).getString("content");
        // The text shown must be exactly what the server returns for agreement type 3.
        waitFor(() -> content.equals(text(terms, R.id.tv_agreement)));
        click(settings, R.id.tv_accountsafe);
        assertEquals(UserAccountSettingActivity.class.getName(), nextStarted(settings).getComponent().getClassName());

        click(settings, R.id.tv_exit);
        assertEquals("退出成功", latestToast());
        assertTrue(settings.isFinishing());
        assertFalse(User.isAlreadyLogined());
        // Reloading the saved user from preferences must not log them back in, which shows that
        // logout cleared the stored copy too.
        new SharedUser(RuntimeEnvironment.getApplication()).readUserInfo();
        assertFalse(User.isAlreadyLogined());
        // After logout the main screen is back on its first tab and the user tab shows the login
        // prompt.
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_go_login).getVisibility());
    }
}
