/*
 * Screen for resetting a forgotten password. Tapping the code button asks a CommonCodeHandler to
 * send a code, with type 3, to the entered phone. Tapping the complete button checks the code and
 * both password fields locally, then sends phone, code and new password to Api.getUserForgetPwd.
 * The server's message is shown as a toast, and the screen closes only when the parsed Result
 * reports success. The complete button is unclickable while the request is pending, and the code
 * handler is reset when the activity is destroyed.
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
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.utils.Utils;
import com.caldalix.qinliangmall.utils.ViewUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//Activity - 个人中心 - 忘记密码
@ContentView(R.layout.activity_user_forget_psd)
public class UserForgetPsdActivity extends BaseActivity {
    /**
     * Created in onCreate; the code button and onDestroy both use this one instance.
     */
    private CommonCodeHandler commonCodeHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The injected views are used on the following lines, so they must already be bound when
        // super.onCreate returns.
        super.onCreate(savedInstanceState);
        centerTitle.setText("忘记密码");
        commonCodeHandler=new CommonCodeHandler();
        ViewUtils.setDrawableBgColor(tv_get_code,getResources().getColor(R.color.colorDarkBlue1),3,getResources().getColor(R.color.colorWhite), 16);
        ViewUtils.setDrawableBgColor(tv_complete,getResources().getColor(R.color.colorPrimary),3,getResources().getColor(R.color.colorPrimary), 16);
    }
    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_code)
    private EditText et_code;
    @ViewInject(R.id.et_password)
    private EditText et_password;
    @ViewInject(R.id.et_confirm_psd)
    private EditText et_confirm_psd;
    @ViewInject(R.id.tv_get_code)
    private TextView tv_get_code;
    @ViewInject(R.id.tv_complete)
    private TextView tv_complete;

    @Event({R.id.iv_back,R.id.tv_complete,R.id.tv_get_code})
    private void btnClick(View view){
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            // The phone text is passed exactly as typed. 3 is the code type for this screen, while
            // the login screen passes 1.
            case R.id.tv_get_code:
                String phone=et_phone.getText().toString();
                // The callback ignores isCode, so nothing on this screen depends on whether the
                // code was sent.
                commonCodeHandler.getUserSendCode(tv_get_code, phone, 3, new CallbackGetCode() {
                    @Override
                    public void onSuccess(boolean isCode) {

                    }
                });
                break;
            case R.id.tv_complete:
                getUserEditPwd();
                break;
        }
    }
    /**
     * Checks run in this order: an empty code or password field stops with one toast, then
     * Utils.isPsdAvaiable checks the format, then both entries must be equal. Only after all three
     * pass is the request sent.
     */
    private void getUserEditPwd(){
        String phone=et_phone.getEditableText().toString();
        String code=et_code.getEditableText().toString();
        String pwd=et_password.getEditableText().toString();
        String confirm_pwd=et_confirm_psd.getEditableText().toString();
        if (TextUtils.isEmpty(code)||TextUtils.isEmpty(pwd)||TextUtils.isEmpty(confirm_pwd)){
            showToast("信息填写不完整！");
        }else {
            if (!Utils.isPsdAvaiable(pwd)){
                showToast("密码格式不正确！");
            }else if (!pwd.equals(confirm_pwd)){
                showToast("两次密码输入不一致！");
            }else {
                // Blocks repeat taps until onFinished runs, so one reset request is pending at a
                // time.
                tv_complete.setClickable(false);
                Api.getUserForgetPwd(phone, code, pwd, new CallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        try {
                            // A parse failure is caught below and only logged. No toast is shown
                            // and the screen stays open.
                            Result result1= JsonParser.getResult(result);
                            showToast(result1.getMsg());
                            // If isSuccess is false, the server message is still shown and the
                            // form stays for the user to correct.
                            if (result1.isSuccess()) finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();
                        // Re-enables the button that was disabled before the request was sent.
                        tv_complete.setClickable(true);
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the code handler's state as the screen goes away.
        commonCodeHandler.resetCode();
    }
}
