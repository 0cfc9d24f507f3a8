/*
 * Settings screen with links to the about page, the service terms and account settings, plus a
 * logout button. Each navigation case builds an Intent that is started once after the switch.
 * Logout and back leave that Intent null and only finish the screen.
 */
package com.caldalix.qinliangmall.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.app.SharedUser;
import com.caldalix.qinliangmall.bean.User;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.main.MessageEvent;
import com.caldalix.qinliangmall.utils.EventBusUtil;
import com.caldalix.qinliangmall.utils.ViewUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_setting)
public class UserSettingActivity extends BaseActivity {

    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;

    private User user;


    private SharedUser sharedUser;

    @ViewInject(R.id.tv_exit)
    private TextView tv_exit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tv_exit styling sits inside the same null check, so it is skipped when centerTitle
        // was not injected.
        if(centerTitle!=null) {
            centerTitle.setText("设置");
            ViewUtils.setDrawableBgColor(tv_exit, getResources().getColor(R.color.colorPrimary), 3, getResources().getColor(R.color.colorPrimary), 16);
        }
        // The shared instance from User.getInstance is kept so that logout can clear it.
        user = User.getInstance();
        sharedUser = new SharedUser(this);

    }

    @Event({ R.id.iv_back, R.id.tv_help, R.id.tv_about,R.id.tv_accountsafe,R.id.tv_exit})
    private void btnClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_about:
                intent = new Intent(context, UserAboutActivity.class);
                break;
            case R.id.tv_help:
                // Reuses the agreement screen with type 3 and its title passed as extras; the
                // registration page opens the same screen with type 1.
                intent = new Intent(this, UserAgreeMentActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("title", "服务条款");
                break;

            case R.id.tv_accountsafe:
                intent = new Intent(context, UserAccountSettingActivity.class);
                break;
            case R.id.tv_exit:
                // Logout clears the in-memory user and the stored copy, then posts MSG_EXIT so
                // other screens can react before this page closes.
                user.clearUserInfo();
                sharedUser.clearUserInfo();
                showToast("退出成功");
                EventBusUtil.postEvent(new MessageEvent(MessageEvent.MSG_EXIT));
                finish();
                break;
            case R.id.iv_back:
                finish();
                break;

        }

        // Only the navigation cases set intent, so logout and back finish without starting another
        // screen.
        if (intent != null)
            context.startActivity(intent);
    }


}
