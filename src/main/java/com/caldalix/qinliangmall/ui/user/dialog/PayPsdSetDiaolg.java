/*
 * Offers pay-password options in a dialog. The update and forget options each start their own
 * activity from the stored context, and every option, including set, then closes the dialog.
 */
package com.caldalix.qinliangmall.ui.user.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.ui.user.UserForgetPayPsdActivity;
import com.caldalix.qinliangmall.ui.user.UserUpdatePayPsdActivity;

import org.xutils.view.annotation.Event;
import org.xutils.x;

public class PayPsdSetDiaolg extends Dialog {

    private Context context;

    public PayPsdSetDiaolg(Context context) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_pay_password_set, null);
        setContentView(view);
        x.view().inject(this, view);

    }

    /**
     * tv_set_psd matches neither branch, so tapping it only dismisses the dialog.
     */
    @Event({R.id.tv_update_psd, R.id.tv_set_psd, R.id.tv_forget_psd})
    private void onClick(View v) {
        if (v.getId() == R.id.tv_update_psd) {
            context.startActivity(new Intent(context, UserUpdatePayPsdActivity.class));
        } else if (v.getId() == R.id.tv_forget_psd) {
            context.startActivity(new Intent(context, UserForgetPayPsdActivity.class));
        }
        // Dismissal runs for every bound view, after any startActivity call.
        dismiss();
    }

}
