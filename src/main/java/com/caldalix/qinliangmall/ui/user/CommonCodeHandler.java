/*
 * Requests a verification code for a phone number and turns the given button into a 60-second
 * countdown. A validation failure only shows a toast. A valid number disables the button, starts
 * the timer and calls the API. A server-reported failure, a network error or the end of the timer
 * all go through resetCode, which cancels the timer and restores the button's text and enabled
 * state.
 */
package com.caldalix.qinliangmall.ui.user;

import android.text.TextUtils;
import android.widget.TextView;

import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.Result;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.utils.CountDownTimer;
import com.caldalix.qinliangmall.utils.ToastUtils;
import com.caldalix.qinliangmall.utils.Utils;

public class CommonCodeHandler {
    public TextView tv_get_code;

    /**
     * The button is kept in a field because the timer and resetCode act on it after this call
     * returns.
     */
    public void getUserSendCode(TextView mtv_get_code, String phone, int type,final CallbackGetCode callbackGetCode) {
        this.tv_get_code = mtv_get_code;
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("手机号不能为空！");
        } else if (!Utils.isAllMobileNumber(phone)) {
            ToastUtils.showToast("手机号格式不正确！");
        } else {
            tv_get_code.setEnabled(false);
            // The timer starts before the request is sent, so the countdown is already running
            // while the reply is awaited.
            timer.start();
            Api.getUserSendCode(phone, type, new CallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    try {
                        Result returnresult = JsonParser.getResult(result);
                        ToastUtils.showToast(returnresult.getMsg());
                        if (!returnresult.isSuccess()) {
                            resetCode();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    resetCode();
                }
            });
        }
    }

    /**
     * Counts 60 000 ms in 1 000 ms ticks; at 42 500 ms left the button reads "42秒" because integer
     * division drops the fraction.
     */
    final CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            tv_get_code.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            resetCode();
        }
    };

    public void resetCode() {
        if (timer != null)
            timer.cancel();
        // The null check covers a call to resetCode before getUserSendCode has stored a button.
        if (tv_get_code != null) {
            tv_get_code.setText("获取验证码");
            tv_get_code.setEnabled(true);
        }
    }
}
