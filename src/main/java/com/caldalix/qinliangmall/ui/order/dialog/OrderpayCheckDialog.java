/*
 * Asks for the payment password in a grid input and checks it with the server. When the grid is
 * full, onInputFinish sends the password through Api.getUserCheckPayPwd. The reply's message is
 * shown in every case. On success the listener is called and the dialog closes; on failure the
 * input is cleared so the user can try again. The ll_close button hides the keyboard and dismisses
 * the dialog without calling the listener.
 */
package com.caldalix.qinliangmall.ui.order.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.jungly.gridpasswordview.GridPasswordView;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.Result;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.utils.ToastUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OrderpayCheckDialog extends Dialog {
    private Context context;
    public MyDialogListener listener;
    @ViewInject(R.id.pswView)
    private GridPasswordView pswView;

    public OrderpayCheckDialog(Context context, MyDialogListener listener) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_order_pay_check, null);
        setContentView(view);
        // Touches outside the dialog do not cancel it, so ll_close is the on-screen way out.
        setCanceledOnTouchOutside(false);
        x.view().inject(this,view);
        // Asks for the soft keyboard to be shown with the dialog, so digits can be typed at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        pswView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {

            }

            @Override
            public void onInputFinish(String psw)  {
               // Fires once every cell is filled. The dialog stays open until the reply arrives.
               getUserCheckPayPwd(psw);
            }
        });
    }

    @Event(R.id.ll_close)
    private void click(View view){
        // The keyboard is hidden before dismiss, while the dialog still has a focused view whose
        // window token can be used.
        hidekeyBoard();
        dismiss();
    }
    private void hidekeyBoard() {
        // 隐藏软件盘
        ((InputMethodManager) pswView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    private void getUserCheckPayPwd(String pwd) {
        Api.getUserCheckPayPwd(pwd,new CallBack<String>(){
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Result result1 = JsonParser.getResult(result);
                ToastUtils.showToast(result1.getMsg());
                if (result1.isSuccess()){
                    listener.onClick();
                    dismiss();
                }else{
                    // Clearing the grid lets the user type again, and a full grid starts a new
                    // check.
                    pswView.clearPassword();
                }
            }
        });
    }

    public interface MyDialogListener {
        /**
         * Called without arguments, and only after the server accepts the password.
         */
        void onClick();
    }
}
