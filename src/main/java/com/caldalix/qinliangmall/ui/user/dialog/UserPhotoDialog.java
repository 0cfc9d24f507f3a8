/*
 * Shows take-photo, pick-photo and cancel choices, forwards whichever view was tapped to the
 * MyDialogListener, and then closes. The dialog itself takes no action; the caller decides what
 * each choice does by checking the view id.
 */
package com.caldalix.qinliangmall.ui.user.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.caldalix.qinliangmall.R;

import org.xutils.view.annotation.Event;
import org.xutils.x;

public class UserPhotoDialog extends Dialog {

    private Context context;
    public MyDialogListener listener;

    public UserPhotoDialog(Context context, MyDialogListener listener) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_user_photo_set, null);
        setContentView(view);
        x.view().inject(this, view);
    }

    @Event({R.id.tv_take_photo, R.id.tv_pick_photo, R.id.tv_photo_cancel})
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.tv_take_photo:
            case R.id.tv_pick_photo:
            case R.id.tv_photo_cancel:
                // All three ids share this path, so the listener has to be non-null and must
                // handle cancel too. It is called before dismiss.
                listener.onClick(view);
                dismiss();
                break;
        }
    }

    /**
     * Receives the tapped view, whose id tells take, pick and cancel apart.
     */
    public interface MyDialogListener {
        void onClick(View view);
    }

}
