/*
 * Edits the user's nickname: on "complete" it sends the typed text to Api.getUserEditNickName,
 * shows the server's message, and closes the screen on success. The complete button is disabled
 * while a request is in flight and enabled again in onFinished.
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

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_edit_name)
public class UserEditNameActivity extends BaseActivity {

    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;

    @ViewInject(R.id.tv_complete)
    private TextView tv_complete;
    @ViewInject(R.id.et_nickname)
    private EditText et_nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (centerTitle != null) {
            centerTitle.setText("昵称");
        }
    }

    private void getUserEditName() {
        String s = et_nickname.getEditableText().toString();
        // TextUtils.isEmpty checks only for null or zero length, so a nickname of spaces passes
        // and is sent.
        if (TextUtils.isEmpty(s)) {
            showToast("昵称不能为空！");
        } else {
            // Disabling the button stops repeat submissions while the request runs; onFinished
            // below enables it again.
            tv_complete.setClickable(false);
            Api.getUserEditNickName(s, new CallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    // The parsed Result carries both the message to show and the success flag that
                    // decides whether to close.
                    Result result1 = JsonParser.getResult(result);
                    showToast(result1.getMsg());
                    if (result1.isSuccess()) {
                        finish();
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

    @Event({R.id.iv_back, R.id.tv_complete})
    private void btnClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_complete:
                getUserEditName();
                break;
        }
    }
}
