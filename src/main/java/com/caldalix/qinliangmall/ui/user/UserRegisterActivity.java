/*
 * Registration screen that collects phone, SMS code, the password twice and consent to the
 * agreement, checks them locally and submits them to the server. SMS code requests go to a
 * CommonCodeHandler, which is created in onCreate and reset in onDestroy. On a successful reply
 * the returned user is saved through SharedUser, a MSG_REGISTER event is posted, and the screen
 * closes. The back button and the hardware back key both open the login screen and then finish.
 */
package com.caldalix.qinliangmall.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.app.SharedUser;
import com.caldalix.qinliangmall.bean.User;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.main.MessageEvent;
import com.caldalix.qinliangmall.utils.EventBusUtil;
import com.caldalix.qinliangmall.utils.Utils;
import com.caldalix.qinliangmall.utils.ViewUtils;
import com.scwang.wave.MultiWaveHeader;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * <pre>
 *     desc   :用户注册页
 * </pre>
 */
@ContentView(R.layout.activity_user_register)
public class UserRegisterActivity extends BaseActivity{

    @ViewInject(R.id.wave)
    private MultiWaveHeader multiWaveHeader;

    @ViewInject(R.id.et_phone)
    private EditText et_phone;

    @ViewInject(R.id.et_code)
    private EditText et_code;

    @ViewInject(R.id.et_pasword)
    private EditText et_pasword;

    @ViewInject(R.id.et_confirm_pasword)
    private EditText et_confirm_pasword;

    @ViewInject(R.id.cb_register_agree)
    private CheckBox cb_register_agree;

    @ViewInject(R.id.tv_get_code)
    private TextView tv_get_code;

    @ViewInject(R.id.tv_register)
    private TextView tv_register;

    @ViewInject(R.id.tv_back)
    private TextView tv_back;


    @ViewInject(R.id.tv_register_agree)
    private TextView tv_register_agree;

    private SharedUser sharedUser;

    private CommonCodeHandler commonCodeHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No-title and fullscreen are requested before super.onCreate so they are in place before
        // any content view is attached.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        commonCodeHandler = new CommonCodeHandler();

        ViewUtils.setDrawableBgColor(tv_register, getResources().getColor(R.color.colorPrimary),3, getResources().getColor(R.color.colorPrimary), Utils.dip2px(context,16f));
        ViewUtils.setDrawableBgColor(tv_back, getResources().getColor(R.color.colorPrimary),5, getResources().getColor(R.color.colorWhite), Utils.dip2px(context,16f));

        sharedUser = new SharedUser(this);

        tv_register_agree.setText(Html.fromHtml("<u>《注册协议》</u>"));

        // A Y scale of -1 mirrors the wave header vertically.
        multiWaveHeader.setScaleY(-1);
    }

    @Event({R.id.tv_register,R.id.tv_get_code,R.id.tv_back,R.id.tv_register_agree})
    private void btnClick(View view) {
        switch (view.getId()){
            case R.id.tv_register:
                getUserRegister();
                break;
            case R.id.tv_get_code:
                // The phone is passed as typed, with no check here. The empty callback means
                // nothing on this screen reacts when the code request succeeds.
                String phone = et_phone.getEditableText().toString();
                commonCodeHandler.getUserSendCode(tv_get_code, phone, 2, new CallbackGetCode() {
                    @Override
                    public void onSuccess(boolean isQhNet) {

                    }
                });
                break;
            case R.id.tv_back:
                // This opens login instead of just finishing, the same as onKeyDown, so both back
                // paths behave the same way.
                context.startActivity(new Intent(context,UserLoginActivity.class));
                finish();
                break;
            case R.id.tv_register_agree:
                Intent intent = new Intent(this, UserAgreeMentActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("title", "注册协议");
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Returning true consumes the back key, so the default finish is replaced by opening login
        // first. Other keys get the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            context.startActivity(new Intent(context,UserLoginActivity.class));
            finish();
            result=true;
        }else{
            result=super.onKeyDown(keyCode,event);
        }
        return result;
    }

    private void getUserRegister(){
        String phone = et_phone.getEditableText().toString();
        String code = et_code.getEditableText().toString();
        String psd = et_pasword.getEditableText().toString();
        String confirm_psd = et_confirm_pasword.getEditableText().toString();
        // Checks run in this order and stop at the first failure with a single toast: empty
        // fields, phone format, password format, mismatch, then agreement. For example, two
        // different passwords that both fail the format check report the format error, not the
        // mismatch.
        if(TextUtils.isEmpty(phone)||TextUtils.isEmpty(code)||TextUtils.isEmpty(psd)||TextUtils.isEmpty(confirm_psd)){
            showToast("信息填写不完整！");
            return;
        }
        if(!Utils.isAllMobileNumber(phone)){
            showToast("手机号格式不正确！");
            return;
        }
        if(!Utils.isPsdAvaiable(psd)){
            showToast("密码格式不正确！");
            return;
        }

        // Only psd is format-checked; confirm_psd has to equal it exactly, so it inherits that
        // check.
        if(!psd.equals(confirm_psd)){
            showToast("两次密码输入不一致！");
            return;
        }
        if(!cb_register_agree.isChecked()){
            showToast("请仔细阅读并同意《注册协议》！");
            return;
        }

        // Disabled during the request so repeated taps cannot send duplicate registrations.
        // onFinished turns it back on however the request ends.
        tv_register.setClickable(false);
        Api.getUserRegister(phone, code,psd,"", new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // The server message is shown whether or not registration succeeded. The
                    // success flag is read from a second parse of the same result.
                    showToast(JsonParser.getResult(result).getMsg());
                    if(JsonParser.getResult(result).isSuccess()) {
                        User user = new Gson().fromJson(JsonParser.filterData(result).toString(), User.class);
                        // The user is stored and then read back through SharedUser before
                        // MSG_REGISTER is posted and the screen closes.
                        sharedUser.writeUserInfo(user);
                        sharedUser.readUserInfo();
                        EventBusUtil.postEvent(new MessageEvent(MessageEvent.MSG_REGISTER));
                        finish();
                    }
                } catch (Exception e) {
                    // Exceptions are only logged, which leaves the user on the form with the
                    // button re-enabled by onFinished.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                tv_register.setClickable(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the code handler when the screen is destroyed.
        commonCodeHandler.resetCode();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
