/*
 * Resets the payment password with an SMS code: the phone is prefilled from the User singleton,
 * the code is requested through CommonCodeHandler, and the code with the new password is sent to
 * Api.getUserForgetPayPwd. Local checks run in order: all three fields filled, password format
 * accepted by Utils.isPayPsdAvaiable, then both entries equal. onDestroy calls resetCode, so it
 * depends on the handler created in onCreate.
 */
package com.caldalix.qinliangmall.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.Result;
import com.caldalix.qinliangmall.bean.User;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.utils.Utils;
import com.caldalix.qinliangmall.utils.ViewUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_forget_pay_psd)
public class UserForgetPayPsdActivity extends BaseActivity {

    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;
    /**
     * Declared as a TextView and read through getText, so the prefilled phone is what both the
     * code request and the reset send.
     */
    @ViewInject(R.id.et_phone)
    private TextView et_phone;
    @ViewInject(R.id.et_code)
    private EditText et_code;
    @ViewInject(R.id.tv_get_code)
    private TextView tv_get_code;
    @ViewInject(R.id.et_password)
    private EditText et_password;
    @ViewInject(R.id.et_confirm_psd)
    private EditText et_confirm_psd;
    @ViewInject(R.id.tv_complete)
    private TextView tv_complete;

    /**
     * Sends verification codes for this screen's code button; created in onCreate and reset in
     * onDestroy.
     */
    private CommonCodeHandler commonCodeHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        centerTitle.setText("忘记支付密码");

        commonCodeHandler = new CommonCodeHandler();
        // The code button gets a dark blue border over a white fill.
        ViewUtils.setDrawableBgColor(tv_get_code, getResources().getColor(R.color.colorDarkBlue1), 3,
                getResources().getColor(R.color.colorWhite), 16);

        User user = User.getInstance();
        et_phone.setText(user.getPhone());

    }

    private void getUserEditPwd() {
        String code = et_code.getEditableText().toString();
        String pwd = et_password.getEditableText().toString();
        String confirmPwd = et_confirm_psd.getEditableText().toString();
        // Emptiness is checked first so the format check always sees text; the match check comes
        // last, so "123456" against "123457" fails only there if the format is accepted.
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(confirmPwd)) {
            showToast("信息填写不完整！");
            return;
        }
        if (!Utils.isPayPsdAvaiable(pwd)) {
            showToast("密码格式不正确！");
            return;
        }
        if (!pwd.equals(confirmPwd)) {
            showToast("两次密码输入不一致！");
            return;
        }
        // Disabled to stop repeat submissions; onFinished enables it again.
        tv_complete.setClickable(false);
        Api.getUserForgetPayPwd(et_phone.getText().toString(), code, pwd, new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    Result result1 = JsonParser.getResult(result);
                    showToast(result1.getMsg());
                    if (result1.isSuccess()) {
                        finish();
                    }
                } catch (Exception e) {
                    // A parse failure is only printed; the screen stays open and the button is
                    // still enabled again in onFinished.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                tv_complete.setClickable(true);
            }
        });

    }

    @Event({R.id.iv_back, R.id.tv_complete, R.id.tv_get_code})
    private void btnClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_complete:
                getUserEditPwd();
                break;
            case R.id.tv_get_code:
                String phone = et_phone.getText().toString();
                // 3 is the code type passed for this flow; the callback does nothing, so any
                // countdown or feedback comes from the handler itself.
                commonCodeHandler.getUserSendCode(tv_get_code, phone, 3, new CallbackGetCode() {
                    @Override
                    public void onSuccess(boolean isNew) {

                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // resetCode lets the handler clear its code-request state when the screen goes away.
        commonCodeHandler.resetCode();
    }
}
