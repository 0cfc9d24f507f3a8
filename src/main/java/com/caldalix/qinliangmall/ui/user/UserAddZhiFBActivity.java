/*
 * Collects an Alipay account and either creates a new withdrawal method or edits an existing one.
 * An optional serialized WithDraw extra switches the screen to edit mode by filling wid and the
 * text field. wid then decides both the title and which Api call the complete button makes. A text
 * watcher keeps the complete button enabled only while the field is non-empty, and a successful
 * save posts a MessageEvent before closing.
 */
package com.caldalix.qinliangmall.ui.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.WithDraw;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.main.MessageEvent;
import com.caldalix.qinliangmall.utils.EventBusUtil;
import com.caldalix.qinliangmall.utils.Utils;
import com.caldalix.qinliangmall.utils.ViewUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @ Describe 添加支付宝提现方式
 **/
@ContentView(R.layout.activity_add_zhifubao)
public class UserAddZhiFBActivity extends BaseActivity {
    /**
     * Intent extra key for the WithDraw bean to edit; when it is absent, a new account is added.
     */
    public final static String WithDraw = "withDraw";

    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;

    @ViewInject(R.id.et_zhifb)
    private EditText et_zhifb;

    @ViewInject(R.id.tv_complete)
    private TextView tv_complete;

    private WithDraw withDraw;

    /**
     * Id of the method being edited. It stays 0 in add mode, so any value above 0 means edit.
     */
    private int wid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (centerTitle != null) {
            // In the cast, WithDraw names the bean type, while the argument is the string key
            // constant declared above.
            withDraw = (WithDraw) getIntent().getSerializableExtra(WithDraw);
            if (withDraw != null) { // 编辑
                wid = withDraw.getId();
                et_zhifb.setText(withDraw.getCardno());
            }
            // The button state is set here because the prefilled setText runs before the watcher
            // is attached, so it does not trigger the watcher.
            if(wid > 0) {
                setBtnSateTrue();
                centerTitle.setText("修改到账信息");
            } else {
                setBtnSateFalse();
                centerTitle.setText("添加支付宝账号");
            }

            et_zhifb.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!TextUtils.isEmpty(s.toString())) {
                        setBtnSateTrue();
                    } else {
                        setBtnSateFalse();
                    }
                }
            });

        }
    }



    @Event({R.id.iv_back, R.id.tv_complete})
    private void btnClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.tv_complete) {
            String zhifb = et_zhifb.getEditableText().toString();

            // Both calls pass 2, the same code the chooser screen uses for Alipay, and send the
            // typed account with empty strings in the other two text arguments.
            if(wid > 0) {
                // 编辑
                Api.getUserWithDrawEdit(wid,2, "", zhifb, "", new CallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        handResult(result);
                    }
                });
            } else {
                // 添加
                Api.getUserAddWithDraw(2, "", zhifb, "", new CallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        handResult(result);
                    }
                });
            }

        }
    }

    /**
     * The server message is shown whether or not the save worked. A MessageEvent is posted and the
     * screen closed only on success, so a failed save leaves the input in place for another try.
     */
    private void handResult(String result) {
        showToast(JsonParser.getResult(result).getMsg());
        if (JsonParser.getResult(result).isSuccess()) {
            EventBusUtil.postEvent(new MessageEvent());
            finish();
        }
    }

    private void setBtnSateFalse(){
        tv_complete.setClickable(false);
        // Disabled look: unclickable with the colorNewTime shade. The last argument is 4 dp
        // converted to pixels.
        ViewUtils.setDrawableBgColor(tv_complete, getResources().getColor(R.color.colorNewTime), 3, getResources().getColor(R.color.colorNewTime), Utils.dip2px(context, 4.0F));
    }

    private void setBtnSateTrue(){
        tv_complete.setClickable(true);
        // The enabled look mirrors the disabled one, but in colorPrimary and clickable.
        ViewUtils.setDrawableBgColor(tv_complete, getResources().getColor(R.color.colorPrimary), 3, getResources().getColor(R.color.colorPrimary), Utils.dip2px(context, 4.0F));
    }

}
