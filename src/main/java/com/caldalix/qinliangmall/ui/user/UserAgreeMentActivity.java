/*
 * Shows one agreement text fetched from the server. A successful response fills the text view, and
 * a failure message from the server becomes a toast.
 */
package com.caldalix.qinliangmall.ui.user;

import android.os.Bundle;
import android.view.View;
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

//Activity - 协议：extras "title"（标题）与 int "type"（协议类型）
@ContentView(R.layout.activity_user_agreement)
public class UserAgreeMentActivity extends BaseActivity {

    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;
    @ViewInject(R.id.tv_agreement)
    private TextView tv_agreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing title extra gives null, which a TextView shows as empty.
        centerTitle.setText(getIntent().getStringExtra("title"));
        // The type defaults to 1 when the caller passes no int extra.
        getAgreement(getIntent().getIntExtra("type", 1));
    }

    private void getAgreement(int type) {
        // Only onSuccess is overridden. A network error falls to CallBack's default, which just
        // prints the stack trace, and the text view is left as it was.
        Api.getAgreement(type, new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // The response is parsed twice: once here for the status and message, and
                    // again below for the content.
                    Result result1 = JsonParser.getResult(result);
                    if (result1.isSuccess()) {
                        // If reading content throws, the catch only logs and the text view stays
                        // unchanged.
                        tv_agreement.setText(JsonParser.filterData(result).getString("content"));
                    } else {
                        showToast(result1.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Event(R.id.iv_back)
    private void btnClick(View view) {
        finish();
    }
}
