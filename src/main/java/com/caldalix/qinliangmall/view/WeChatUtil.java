/*
 * Shares either a text or a web page, with an optional thumbnail, to WeChat through the open SDK.
 * The two scene methods only fix the scene and call shareToWX. On each call, shareToWX builds an
 * IWXAPI for the stored app id, checks that the app is installed, registers, sends one request and
 * then unregisters. The context is kept both for the SDK and for toasts.
 */
package com.caldalix.qinliangmall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.caldalix.qinliangmall.utils.ToastUtils;
import com.caldalix.qinliangmall.utils.Utils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信帮助类
 *
 */

public class WeChatUtil {
    
    private Context context;
    private String appId;
    
    public WeChatUtil(Context context) {
        this(context, "YOUR_WECHAT_APP_ID");
    }

    public WeChatUtil(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public void shareToWXSceneSession(String text, String webUrl, Bitmap bmp) {
        shareToWX(text, webUrl, bmp, SendMessageToWX.Req.WXSceneSession);
    }
    
    public void shareToWXSceneTimeline(String text, String webUrl, Bitmap bmp) {
        shareToWX(text, webUrl, bmp, SendMessageToWX.Req.WXSceneTimeline);
    }
    
    /**
     * @param text   文字
     * @param webUrl 网页地址
     * @param bmp    图片的bitmap
     * @param scene  分享场景
     */
    public void shareToWX(String text, String webUrl, Bitmap bmp, int scene) {
        // Every failure, including a missing app or failed registration, is printed and its
        // message shown to the user.
        try {
            IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
            boolean wxInstall = api.isWXAppInstalled();
            if(!wxInstall) throw new Exception("微信未安装!");
            if(!api.registerApp(appId)) {
                throw new Exception("微信API注册失败!");
            }
            WXMediaMessage msg = new WXMediaMessage();
            WXTextObject textObj;
            WXWebpageObject webObj;
            // A non-empty URL makes the message a web page, and the text becomes only its title.
            // With no URL, the text is both the body and the title.
            if (!TextUtils.isEmpty(webUrl)){
                webObj = new WXWebpageObject(webUrl);
                msg.mediaObject = webObj;
            }else {
                textObj = new WXTextObject();
                textObj.text = text;
                msg.mediaObject = textObj;
            }
            msg.title = text;
            msg.description = "本商城APP主营高端饮用水、饮料销售，用户可以购买各种瓶装水";
            // The thumbnail is scaled to 100 by 100 pixels before it is turned into bytes. A null
            // bitmap sends the message with no thumbnail.
            if(bmp != null) {
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
                msg.thumbData = Utils.bmpToByteArray(thumbBmp, true);
            }
            SendMessageToWX.Req  req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("web");
            req.message = msg;
            req.scene = scene;
            // A refused send is only printed, not shown to the user, and the app is still
            // unregistered below.
            if(!api.sendReq(req)) {
                System.out.println("短消息发送失败！");
            }
            //记得注销app。程序退出后或不再需要使用时都需要调用此方法反注册app。调用方法为：
            api.unregisterApp();
        }catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShortToast(context, e.getMessage());
        }
    }
    
    /**
     * Builds a request tag from the type and the current time in milliseconds, so "web" gives
     * "web" followed by the millisecond count. A null type gives the count alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
