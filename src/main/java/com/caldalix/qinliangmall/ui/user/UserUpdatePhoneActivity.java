/*
 * Changes the account's phone number in two phases on one screen. Phase one shows lin_old with the
 * current number; tv_next becomes clickable and primary-coloured only while et_code holds text,
 * and pressing it verifies the code against the current number. On success the views swap to
 * lin_new and tv_complete, et_code is cleared and the code handler is reset. Phase two requests a
 * code for the number typed in et_phone and submits both; success closes the screen. Which phone a
 * get-code tap targets depends on whether tv_complete is visible.
 */
package com.caldalix.qinliangmall.ui.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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

@ContentView(R.layout.activity_user_update_phone)
public class UserUpdatePhoneActivity extends BaseActivity {

    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;
    @ViewInject(R.id.et_code)
    private EditText et_code;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.lin_new)
    private LinearLayout lin_new;
    @ViewInject(R.id.lin_old)
    private LinearLayout lin_old;
    @ViewInject(R.id.tv_complete)
    private TextView tv_complete;
    @ViewInject(R.id.tv_get_code)
    private TextView tv_get_code;
    @ViewInject(R.id.tv_next)
    private TextView tv_next;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;

    /**
     * Sends verification codes and drives tv_get_code; resetCode() is called on it when the screen
     * moves to the new-phone phase.
     */
    private CommonCodeHandler commonCodeHandler;
    /**
     * Shared User singleton; its phone fills tv_phone and is the target for phase-one codes and
     * verification.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        centerTitle.setText("更换手机号");

        commonCodeHandler = new CommonCodeHandler();

        ViewUtils.setDrawableBgColor(tv_next, getResources().getColor(R.color.colorDivider), 3,
                getResources().getColor(R.color.colorDivider), Utils.dip2px(context, 4));
        ViewUtils.setDrawableBgColor(tv_get_code, getResources().getColor(R.color.colorDarkBlue1), 3,
                getResources().getColor(R.color.colorWhite), 16);

        user = User.getInstance();

        tv_phone.setText(user.getPhone());

        // Starts unclickable because et_code is empty; the watcher below keeps clickability and
        // colour in step with the field.
        tv_next.setClickable(false);

        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty text counts, so a single digit enables tv_next. Clearing the field
                // greys it and disables it again.
                if (!TextUtils.isEmpty(editable.toString())) {
                    tv_next.setClickable(true);
                    ViewUtils.setDrawableBgColor(tv_next, getResources().getColor(R.color.colorPrimary), 3,
                            getResources().getColor(R.color.colorPrimary), Utils.dip2px(context, 4));
                } else {
                    tv_next.setClickable(false);
                    ViewUtils.setDrawableBgColor(tv_next, getResources().getColor(R.color.colorDivider), 3,
                            getResources().getColor(R.color.colorDivider), Utils.dip2px(context, 4));
                }
            }
        });
    }


    private void getUserEditPhone() {
        String phone = et_phone.getEditableText().toString();
        String code = et_code.getEditableText().toString();

        // Both the new number and the code must be non-empty; no other format check is made here.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            showToast("信息填写不完整！");
        } else {
            // Blocks repeat taps while the request is in flight; onFinished makes it clickable
            // again.
            tv_complete.setClickable(false);
            Api.getUserEditPhone(code, phone, new CallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    // A parse or message failure is only printed, leaving the screen on phase two.
                    try {
                        Result result1 = JsonParser.getResult(result);
                        showToast(result1.getMsg());
                        if (result1.isSuccess()) {
                            finish();
                        }
                    } catch (Exception e) {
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
    }

    private void getUserVerificationPwd() {
        String code = et_code.getEditableText().toString();
        if (TextUtils.isEmpty(code))
            showToast("验证码不能为空！");
        else {
            tv_next.setClickable(false);
            // Checks the code against the stored current number, not against anything typed on
            // screen.
            Api.getUserVerificationPwd( code, user.getPhone(), new CallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    try {
                        Result result1 = JsonParser.getResult(result);
                        showToast(result1.getMsg());
                        if (result1.isSuccess()) {
                            // Switches to phase two. After this tv_complete is visible, which
                            // btnClick uses to pick the new number for the next code request.
                            tv_next.setVisibility(View.GONE);
                            tv_complete.setVisibility(View.VISIBLE);

                            lin_old.setVisibility(View.GONE);
                            lin_new.setVisibility(View.VISIBLE);

                            // Clearing the field fires the watcher with empty text, so tv_next
                            // goes back to disabled and grey.
                            et_code.setText("");

                            commonCodeHandler.resetCode();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    tv_next.setClickable(true);
                }
            });
        }
    }


    @Event({R.id.iv_back, R.id.tv_get_code, R.id.tv_complete, R.id.tv_next})
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_get_code:
                String phone;
                int type;
                // A visible tv_complete means phase two: the code goes to the number typed in
                // et_phone with type 4. Otherwise it goes to the current number with type 6.
                if (tv_complete.getVisibility() == View.VISIBLE) {
                    phone = et_phone.getEditableText().toString();
                    type = 4;
                } else {
                    phone = user.getPhone();
                    type = 6;
                }
                // The result callback is empty; sending and the button's state are left to
                // commonCodeHandler.
                commonCodeHandler.getUserSendCode( tv_get_code, phone, type, new CallbackGetCode() {
                    @Override
                    public void onSuccess(boolean getCode) {

                    }
                });
                break;
            case R.id.tv_complete:
                getUserEditPhone();
                break;
            case R.id.tv_next:
                getUserVerificationPwd();
                break;

        }
    }
}
