/*
 * Shows a dialog with a QR code built from the share URL passed to the constructor, together with
 * the current user's name, level and photo. The constructor only stores the context and URL.
 * onCreate does the rest in order: it builds the title-less view, injects the annotated fields,
 * draws the QR code locally, and then asks the server for user info. The profile fields fill in
 * later inside the async callback, so the QR image appears before the user text.
 */
package com.caldalix.qinliangmall.ui.user;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.User;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.utils.GlideUtil;
import com.caldalix.qinliangmall.utils.Utils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * <pre>
 *     desc   :用户二维码弹出窗口
 * </pre>
 */
public class UserQrcodeDialog extends Dialog {

    /**
     * These fields are filled by x.view().inject in onCreate and are null until it runs.
     */
    @ViewInject(R.id.iv_qrcode_img)
    private ImageView iv_qrcode_img;

    @ViewInject(R.id.iv_user_photo)
    private ImageView iv_user_photo;

    @ViewInject(R.id.tv_user_name)
    private TextView tv_user_name;

    @ViewInject(R.id.tv_user_leve)
    private TextView tv_user_leve;

    private String shareUrl;

    private Context context;
    private User user;

    public UserQrcodeDialog(Context context, String shareUrl) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        this.shareUrl = shareUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because Android needs window features set before any
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_qrcode_show, null);
        setContentView(view);
        x.view().inject(this,view);
        // The 300 by 300 bitmap is built from shareUrl before the network call, so it does not
        // wait on the server.
        Bitmap bitmap = Utils.createQRImage(shareUrl, 300, 300);
        iv_qrcode_img.setImageBitmap(bitmap);

        Api.getUserInfo(new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    user = new Gson().fromJson(JsonParser.filterData(result).toString(), User.class);
                    if(user!=null) {
                        // The name falls back from real name to nickname to user name; for
                        // example, an empty real name with a nickname set shows the nickname.
                        if(!TextUtils.isEmpty(user.getRealName())){
                            tv_user_name.setText(user.getRealName());
                        }else if(!TextUtils.isEmpty(user.getNickname())){
                            tv_user_name.setText(user.getNickname());
                        }else {
                            tv_user_name.setText(user.getUserName());
                        }
                        tv_user_leve.setText("用户等级："+user.getLevel());
                        GlideUtil.loaderPhotoImage(context, user.getHeadImg(), iv_user_photo);
                    }
                } catch (Exception e) {
                    // Parse or view errors are only logged, so the dialog keeps the QR code and
                    // the layout's default text.
                    e.printStackTrace();
                }
            }
        });
    }
}
