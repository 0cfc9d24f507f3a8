/*
 * Binds a phone number to a third-party account identified by the "openid" intent extra. The user
 * requests a verification code through CommonCodeHandler, then submits the phone and code. On a
 * success result the returned user is stored through SharedUser, an MSG_REGISTER event is posted
 * and the screen closes. The code handler is reset when the activity is destroyed.
 */
package com.caldalix.qinliangmall.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.app.SharedUser;
import com.caldalix.qinliangmall.bean.Result;
import com.caldalix.qinliangmall.bean.User;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.main.MessageEvent;
import com.caldalix.qinliangmall.utils.EventBusUtil;
import com.caldalix.qinliangmall.utils.ViewUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_third_bind_phone)
public class UserBindActivity extends BaseActivity {

    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_code)
    private EditText et_code;

    @ViewInject(R.id.tv_get_code)
    private TextView tv_get_code;
    @ViewInject(R.id.tv_complete)
    private TextView tv_complete;

    private SharedUser sharedUser;
    private CommonCodeHandler commonCodeHandler;
    private String openid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passed unchanged to the bind request; the screen makes no check that it is present.
        openid = getIntent().getStringExtra("openid");
        commonCodeHandler = new CommonCodeHandler();
        if (centerTitle != null) {
            sharedUser = new SharedUser(this);
            centerTitle.setText("绑定手机号");
            ViewUtils.setDrawableBgColor(tv_get_code,
                    getResources().getColor(R.color.colorDarkBlue1), 3, getResources().getColor(R.color.colorWhite), 16);
            ViewUtils.setDrawableBgColor(tv_complete,
                    getResources().getColor(R.color.colorPrimary), 3, getResources().getColor(R.color.colorPrimary), 16);
        }
    }

    /*第三方用户绑定手机号*/
    private void getUserBindPhone() {
        // Both values are checked only for emptiness; no format check is made here.
        String phone = et_phone.getEditableText().toString();
        String code = et_code.getEditableText().toString();
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(phone)) {
            showToast("信息填写不完整！");
            return;
        }
        Api.getUserUserBindPhone(openid, phone, code, new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    Result data = JsonParser.getResult(result);
                    showToast(data.getMsg());
                    // Order matters. The user is stored and re-read before MSG_REGISTER is
                    // posted, so subscribers see the new user, and the keyboard is hidden while a
                    // focused view still exists.
                    if (data.isSuccess()) {
                        // The user object is parsed from the data part of the result, not from the
                        // whole response.
                        User user = new Gson().fromJson(JsonParser.filterData(result).toString(), User.class);
                        sharedUser.writeUserInfo(user);
                        sharedUser.readUserInfo();
                        EventBusUtil.postEvent(new MessageEvent(MessageEvent.MSG_REGISTER));
                        hidekeyBoard();
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void hidekeyBoard() {
        InputMethodManager imm = (InputMethodManager) et_phone.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Event({R.id.tv_complete, R.id.tv_get_code, R.id.iv_back})
    private void btnClick(View view) {
        switch (view.getId()) {
            // The raw phone text, not validated here, goes to the code handler along with the
            // literal 7; the empty callback ignores the send result.
            case R.id.tv_get_code:
                String phone = et_phone.getText().toString();
                commonCodeHandler.getUserSendCode(tv_get_code, phone,
                        7, new CallbackGetCode() {
                            @Override
                            public void onSuccess(boolean success) {

                            }
                        });
                break;
            case R.id.tv_complete:
                getUserBindPhone();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the code handler's state when the screen is destroyed, whether it was closed by
        // the back button or after a successful bind.
        commonCodeHandler.resetCode();
    }

}
