/*
 * Lets the user add or edit a bank card as a withdrawal account. An optional WithDraw passed in
 * the intent prefills the name, card number and bank name, and its positive id selects edit mode
 * with submit already enabled. Each change to the card number disables submit and reschedules a
 * delayed check through a Handler. getUserBindCard validates the number locally, asks the server
 * for the bank, fills in the bank name and enables submit only on success. Submitting calls the
 * edit or add endpoint, and a successful reply posts a MessageEvent and closes the screen.
 */
package com.caldalix.qinliangmall.ui.user;

import android.os.Bundle;
import android.os.Handler;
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
import com.caldalix.qinliangmall.utils.JSONObject;
import com.caldalix.qinliangmall.utils.Utils;
import com.caldalix.qinliangmall.utils.ViewUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 描述：添加银行卡
 */
@ContentView(R.layout.activity_add_bank_card)
public class UserAddBankCardActivity extends BaseActivity {
    /**
     * Intent extra key for an existing WithDraw record to edit.
     */
    public static final String WithDraw = "withDraw";
    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;
    @ViewInject(R.id.et_name)
    private EditText et_name;
    @ViewInject(R.id.et_bankcard)
    private EditText et_bankcard;
    @ViewInject(R.id.tv_bankname)
    private EditText tv_bankname;
    @ViewInject(R.id.tv_complete)
    private TextView tv_complete;


    private WithDraw withDraw;
    /**
     * Stays 0 unless the passed WithDraw carries an id; a positive value selects the edit
     * endpoint.
     */
    private int wid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup, including the text watcher, runs only when the title view was injected.
        if (centerTitle != null) {
            withDraw = (WithDraw) getIntent().getSerializableExtra(WithDraw);
            if (withDraw != null) {
                wid = withDraw.getId();
                et_name.setText(withDraw.getName());
                et_bankcard.setText(withDraw.getCardno());
                tv_bankname.setText(withDraw.getBankname());
            }
            // An existing account starts with submit enabled; a new one waits for a successful
            // card check.
            if (wid > 0) {
                setBtnSateTrue();
                centerTitle.setText("修改到账信息");
            } else {
                setBtnSateFalse();
                centerTitle.setText("添加新银行卡");
            }
            // The watcher is added after the prefill above, so setting the card number there does
            // not start a check.
            et_bankcard.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Debounce: each keystroke disables submit, cancels the pending check and
                    // reschedules it, so the server is queried only once typing has stopped for 800 ms.
                    setBtnSateFalse();
                    if (delayRun != null) {
                        //每次editText有变化的时候，则移除上次发出的延迟线程
                        handler.removeCallbacks(delayRun);
                    }
                    //延迟800ms，如果不再输入字符，则执行该线程的run方法
                    handler.postDelayed(delayRun, 800);
                }
            });

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending check so it cannot run after the activity is destroyed.
        handler.removeCallbacks(delayRun);
    }

    /**
     * Created during construction on the main thread, so delayRun runs on that thread and may
     * touch views directly.
     */
    private Handler handler = new Handler();
    private Runnable delayRun = new Runnable() {

        @Override
        public void run() {
            //在这里调用服务器的接口，获取数据
            getUserBindCard();
        }
    };


    @Event({R.id.iv_back, R.id.tv_complete, R.id.tv_recognition})
    private void btnClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.tv_complete) {
            String name = et_name.getEditableText().toString();
            String bankcrad = et_bankcard.getEditableText().toString();
            String bankanme = tv_bankname.getEditableText().toString();
            // Only emptiness is checked here; card validity is enforced through the button's
            // clickable state.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(bankcrad)
                    && !TextUtils.isEmpty(bankanme)) {
                if (wid > 0) {
                    Api.getUserWithDrawEdit(wid, 3, name, bankcrad, bankanme, new CallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            handResult(result);
                        }
                    });
                } else {
                    Api.getUserAddWithDraw(3, name, bankcrad, bankanme, new CallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            handResult(result);
                        }
                    });
                }
            } else {
                showToast("信息填写不完整");
            }
        } else if (view.getId() == R.id.tv_recognition) {// 识别
            // Manual recognition runs the check at once, without the 800 ms delay.
            getUserBindCard();


        }
    }

    /**
     * @param result 回执处理
     */
    private void handResult(String result) {
        // The reply is parsed once for the message and again for the success flag.
        showToast(JsonParser.getResult(result).getMsg());
        if (JsonParser.getResult(result).isSuccess()) {
            EventBusUtil.postEvent(new MessageEvent());
            finish();
        }

    }


    /**
     * 验证银行卡
     */
    private void getUserBindCard() {
        final String cardno = et_bankcard.getEditableText().toString();
        // An empty number does nothing, and submit stays disabled from the text watcher.
        if (!TextUtils.isEmpty(cardno)) {
            // The local format check runs before any network request.
            if (Utils.isCardAvaiable(cardno)) {
                Api.getUserBindCard(cardno, new CallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        try {
                            showToast(JsonParser.getResult(result).getMsg());
                            if (JsonParser.getResult(result).isSuccess()) {
                                // On success the bank name comes from data.name. On failure the
                                // server message is written into the bank name field instead. A
                                // parse exception is swallowed and leaves the button state
                                // unchanged.
                                JSONObject json = new JSONObject(result);
                                final String name = json.getJSONObject("data").getString("name");
                                tv_bankname.setText(name);
                                setBtnSateTrue();
                            } else {
                                setBtnSateFalse();
                                tv_bankname.setText(JsonParser.getResult(result).getMsg());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        // A network error also keeps submit disabled.
                        setBtnSateFalse();
                    }
                });
            } else {
                showToast("请输入正确的银行卡号");
                setBtnSateFalse();

            }
        }

    }

    /**
     * 设置按钮不可点击
     */
    private void setBtnSateFalse() {
        tv_complete.setClickable(false);
        // Disabled look: colorNewTime fill and border, a width argument of 3 and 4 dp corners.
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
