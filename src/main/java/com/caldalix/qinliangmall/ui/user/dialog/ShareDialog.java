/*
 * Builds a personal share link from the current user's name and offers to share it to two WeChat
 * scenes or show it as a QR code. Both share paths load the launcher icon as a bitmap through
 * Glide and pass it as the thumbnail. If loading fails, they fall back to no thumbnail, so a share
 * is still attempted. The dialog closes before sharing but stays open while the QR dialog is
 * shown.
 */
package com.caldalix.qinliangmall.ui.user.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.bean.User;
import com.caldalix.qinliangmall.utils.OpenHandler;
import com.caldalix.qinliangmall.view.WeChatUtil;

import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 分享
 */
public class ShareDialog extends Dialog {

    private Context context;
    /**
     * Built once in onCreate. It stays null when User.getInstance returns null, and that null is
     * then passed on to the share and QR calls.
     */
    private String shareUrl;
    private WeChatUtil util;

    public ShareDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_my_share, null);
        setContentView(view);
        x.view().inject(this, view);
        // Created for each dialog from the stored context and used by both share methods.
        util = new WeChatUtil(context);
        User user = User.getInstance();
        if (user != null) {
            shareUrl = "http://api.mall.example/wxshare/home/index/" + user.getUserName() ;
        }
    }

    @Event({R.id.tv_weix_icon, R.id.tv_wei_peng_icon, R.id.tv_qrcode_icon, R.id.tv_share_cancel})
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.tv_weix_icon:
                // The dialog is dismissed before the share starts; the share itself runs later,
                // once Glide delivers the icon or reports failure.
                dismiss();
                onShareToWeiXin();
                break;
            case R.id.tv_wei_peng_icon:
                dismiss();
                onShareToWeiXinPeng();
                break;
            case R.id.tv_qrcode_icon:
                // There is no dismiss here, so this dialog remains open underneath the QR dialog.
                OpenHandler.openUserQrcodeDialog(context,shareUrl);
                break;
            case R.id.tv_share_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Shares to a chat session. Both callbacks send the same title and link and differ only in the
     * bitmap.
     */
    public void onShareToWeiXin() {
        Glide.with(getContext()).load(R.mipmap.ic_launcher).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                util.shareToWXSceneSession("示例店铺", shareUrl, resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                util.shareToWXSceneSession("示例店铺", shareUrl, null);
            }
        });

    }

    /**
     * Same flow as onShareToWeiXin, but it targets the timeline scene.
     */
    public void onShareToWeiXinPeng() {
        Glide.with(getContext()).load(R.mipmap.ic_launcher).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                util.shareToWXSceneTimeline("示例店铺", shareUrl, resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                util.shareToWXSceneTimeline("示例店铺", shareUrl, null);
            }
        });
    }

}
