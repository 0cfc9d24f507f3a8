/*
 * Lets the user add or edit a WeChat account as a withdrawal destination. A WithDraw from the
 * intent prefills the account, which is held in its card number field, and a positive id selects
 * edit mode. Submit is enabled whenever the field is non-empty. Tapping it calls the edit or add
 * endpoint, sending only the account; a successful reply posts a MessageEvent and closes the
 * screen.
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
 * 描述：绑定微信界面
 */
@ContentView(R.layout.activity_add_weixin)
public class UserAddWeiXinActivity extends BaseActivity {
    /**
     * Intent extra key for an existing WithDraw record to edit.
     */
    public static final String WithDraw = "withDraw";
    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;
    @ViewInject(R.id.et_weixin)
    private EditText et_weixin;
    @ViewInject(R.id.tv_complete)
    private TextView tv_complete;

    private WithDraw withDraw;
    private int wid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (centerTitle != null) {
            withDraw = (WithDraw) getIntent().getSerializableExtra(WithDraw);
            if (withDraw != null) {
                wid = withDraw.getId();
                // The WeChat account is stored in and sent as the card number field.
                et_weixin.setText(withDraw.getCardno());
            }
            // Edit mode starts with submit enabled because the field was just prefilled; add mode
            // starts disabled.
            if (wid > 0) {
                setBtnSateTrue();
                centerTitle.setText("修改到账信息");
            } else {
                setBtnSateFalse();
                centerTitle.setText("添加微信账号");
            }
            et_weixin.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Any non-empty text enables submit; there is no format check and no server
                    // lookup.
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
            String weixin = et_weixin.getEditableText().toString();
            // No emptiness check here; an empty field is blocked only by the button being
            // unclickable.
            if (wid > 0) {
                // Passes 1 where the bank card screen passes 3, with empty strings for the name
                // and bank name.
                Api.getUserWithDrawEdit(wid, 1, "", weixin, "", new CallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        handResult(result);
                    }
                });
            } else {
                Api.getUserAddWithDraw(1, "", weixin, "", new CallBack<String>() {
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
     * @param result 回执处理
     */
    private void handResult(String result) {
        // The server message is always shown; only a successful result notifies subscribers and
        // closes the screen.
        showToast(JsonParser.getResult(result).getMsg());
        if (JsonParser.getResult(result).isSuccess()) {
            EventBusUtil.postEvent(new MessageEvent());
            finish();
        }

    }


    /**
     * 设置按钮不可点击
     */
    private void setBtnSateFalse() {
        tv_complete.setClickable(false);
        // Same disabled styling as the bank card screen: colorNewTime fill and border with 4 dp
        // corners.
        ViewUtils.setDrawableBgColor(tv_complete, getResources().getColor(R.color.colorNewTime), 3, getResources().getColor(R.color.colorNewTime), Utils.dip2px(context, 4));
    }

    /**
     * 设置按钮可点击
     */
    private void setBtnSateTrue() {
        tv_complete.setClickable(true);
        ViewUtils.setDrawableBgColor(tv_complete, getResources().getColor(R.color.colorPrimary), 3, getResources().getColor(R.color.colorPrimary), Utils.dip2px(context, 4));
    }
}
