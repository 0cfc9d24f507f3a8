/*
 * Changes the login password from three fields. Input is checked in order: all fields filled, new
 * password accepted by Utils.isPsdAvaiable, then new equal to confirm. The first failing check
 * shows a toast and stops; only after all pass are the old and new passwords sent. A successful
 * reply closes the screen, otherwise the server's message is shown and the fields stay as typed.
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

@ContentView(R.layout.activity_user_update_password)
public class UserUpdatePsdActivity extends BaseActivity {

    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;
    @ViewInject(R.id.et_orgin_psd)
    private EditText et_orgin_psd;
    @ViewInject(R.id.et_new_psd)
    private EditText et_new_psd;
    @ViewInject(R.id.et_confirm_psd)
    private EditText et_confirm_psd;
    @ViewInject(R.id.tv_complete)
    private TextView tv_complete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (centerTitle != null)
            centerTitle.setText("修改密码");

        ViewUtils.setDrawableBgColor(tv_complete, getResources().getColor(R.color.colorPrimary), 3,
                getResources().getColor(R.color.colorPrimary), 16);
    }

    private void getUserEditPwd() {
        String oldpwd = et_orgin_psd.getEditableText().toString();
        String newpwd = et_new_psd.getEditableText().toString();
        String confirm_newpwd = et_confirm_psd.getEditableText().toString();

        // The order decides which toast appears. For example, an empty confirm field reports
        // incomplete input even when the new password would also fail the format check.
        if (TextUtils.isEmpty(oldpwd) || TextUtils.isEmpty(newpwd) || TextUtils.isEmpty(confirm_newpwd)) {
            showToast("信息填写不完整！");
        } else if (!Utils.isPsdAvaiable(newpwd)) {
            showToast("密码格式不正确！");
        } else if (!newpwd.equals(confirm_newpwd)) {
            showToast("两次密码输入不一致！");
        } else {
            // Sends only oldpwd and newpwd; the confirmation is checked locally and never sent.
            Api.getUserEditPwd(oldpwd, newpwd, new CallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    // Parse errors are only printed, leaving the screen open with its fields
                    // intact.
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
            });
        }
    }


    @Event({R.id.iv_back, R.id.tv_complete})
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_complete:
                getUserEditPwd();
                break;

        }
    }
}
