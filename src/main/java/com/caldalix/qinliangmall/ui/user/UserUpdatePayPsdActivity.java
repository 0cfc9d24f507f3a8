/*
 * Lets the user set or change the payment password through a grid password field, using the text
 * shown in tv_notice as the step state. With an existing password (the default when the ISPAYPWD
 * extra is missing), the first entry is checked with the server. Success moves to the new-password
 * step, and the new entry moves to the confirm step and shows the complete button. Completing
 * sends oldpwd and newpwd, then marks the shared User as having a payment password, saves it and
 * closes. When no password exists the check step is skipped and oldpwd stays empty.
 */
package com.caldalix.qinliangmall.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jungly.gridpasswordview.GridPasswordView;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.app.SharedUser;
import com.caldalix.qinliangmall.bean.Result;
import com.caldalix.qinliangmall.bean.User;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.utils.ViewUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_update_pay_password)
public class UserUpdatePayPsdActivity extends BaseActivity {
    public static final String ISPAYPWD = "ispaypwd";

    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;
    @ViewInject(R.id.pswView)
    private GridPasswordView pswView;
    @ViewInject(R.id.tv_complete)
    private TextView tv_complete;
    @ViewInject(R.id.tv_notice)
    private TextView tv_notice;

    private boolean ispaypwd;

    private SharedUser sharedUser;

    /**
     * The three prompts double as step markers: onInputFinish and btnClick compare tv_notice's
     * text to them with equals, so they must stay distinct and be the only texts set on tv_notice.
     */
    private String notice = "请输入原支付密码，以验证身份。";
    private String notice1 = "请设置新支付密码，用于支付验证。";
    private String notice2 = "请再次输入支付密码，以确认。";

    /**
     * Filled step by step from the entries; oldpwd is set only after the server accepts the
     * entered value.
     */
    private String oldpwd = "", newpwd = "", confirmpwd = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra defaults to true, which starts the flow at the verification step.
        ispaypwd = getIntent().getBooleanExtra(ISPAYPWD, true);//是否有支付密码

        sharedUser = new SharedUser(this);

        ViewUtils.setDrawableBgColor(tv_complete, getResources().getColor(R.color.colorPrimary), 3,
                getResources().getColor(R.color.colorPrimary), 16);

        if (centerTitle != null) {
            if (ispaypwd)
                centerTitle.setText("修改支付密码");
            else
                centerTitle.setText("设置支付密码");
        }

        if (ispaypwd)
            tv_notice.setText(notice);
        else
            tv_notice.setText(notice1);

        pswView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            public void onTextChanged(String psw) {
            }

            // Receives the full entry; the branch is chosen by the prompt currently shown. For
            // example, while notice1 is shown, the entry is stored as newpwd and the view switches
            // to notice2.
            public void onInputFinish(String psw) {
                String tv_no = tv_notice.getText().toString();
                if (tv_no.equals(notice)) {
                    getUserCheckPayPwd(psw);
                } else if (tv_no.equals(notice1)) {
                    newpwd = psw;
                    tv_notice.setText(notice2);
                    tv_complete.setVisibility(View.VISIBLE);
                    pswView.clearPassword();
                } else {
                    confirmpwd = psw;
                    if (!confirmpwd.equals(newpwd)) {
                        showToast("两次密码输入不一致！");
                        pswView.clearPassword();
                    }
                }
            }
        });
    }

    private void getUserCheckPayPwd(String pwd) {
        Api.getUserCheckPayPwd(pwd, new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Result result1 = JsonParser.getResult(result);
                showToast(result1.getMsg());
                // On rejection the prompt stays on notice, so the next entry is sent for checking
                // again.
                if (result1.isSuccess()) {
                    oldpwd = pwd;
                    tv_notice.setText(notice1);
                    pswView.clearPassword();
                } else
                    pswView.clearPassword();

            }
        });
    }

    private void getUserSetPayPwd() {
        Api.getUserSetPayPwd(oldpwd, newpwd, new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Result result1 = JsonParser.getResult(result);
                showToast(result1.getMsg());
                if (result1.isSuccess()) {
                    // Updates the shared User singleton first so writeUserInfo saves ispaypwd as
                    // true; readUserInfo then reloads the stored copy.
                    User user = User.getInstance();
                    user.setIspaypwd(true);
                    sharedUser.writeUserInfo(user);
                    sharedUser.readUserInfo();
                    finish();
                }
            }
        });
    }

    @Event({R.id.iv_back, R.id.tv_complete, R.id.tv_forgot_psd})
    private void btnClick(View view) {
        String tv_no = tv_notice.getText().toString();
        switch (view.getId()) {
            case R.id.iv_back:
                // Back from the confirm step returns to the new-password step and hides
                // tv_complete instead of closing; the next entry overwrites newpwd.
                if (tv_no.equals(notice2)) {
                    tv_notice.setText(notice1);
                    tv_complete.setVisibility(View.GONE);
                } else
                    finish();
                break;
            case R.id.tv_complete:
                // confirmpwd is empty until a confirm entry finishes, so this catches a tap on
                // complete made too early.
                if (TextUtils.isEmpty(confirmpwd))
                    showToast("密码输入不能为空！");
                else if (!confirmpwd.equals(newpwd)) {
                    showToast("两次密码输入不一致！");
                } else {
                    getUserSetPayPwd();
                }
                break;

        }
    }
}
