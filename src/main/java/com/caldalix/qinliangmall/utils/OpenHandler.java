/*
 * Starts screens and shows dialogs from any Context. Activity launchers pack their arguments into
 * Intent extras under fixed keys ("content", "id", "card", "orderid"), and the target screens must
 * read them with the same keys. Dialog openers build a dialog and hand it to one of three layout
 * helpers. base docks it full-width at the bottom, sized to its content. baseHeight docks it at
 * the bottom with a fraction of the display height, and baseCenter centers it full-width. Every
 * helper shows the dialog first and adjusts its window afterwards.
 */
package com.caldalix.qinliangmall.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.bean.Card;
import com.caldalix.qinliangmall.bean.Product;
import com.caldalix.qinliangmall.bean.User;
import com.caldalix.qinliangmall.ui.news.activity.NewsDetailActivity;
import com.caldalix.qinliangmall.ui.order.activity.OrderLogisticsActivity;
import com.caldalix.qinliangmall.ui.order.dialog.OrderExpressDialog;
import com.caldalix.qinliangmall.ui.order.dialog.OrderpayCheckDialog;
import com.caldalix.qinliangmall.ui.product.ProductDetailActivity;
import com.caldalix.qinliangmall.ui.product.dialog.ProductExchangeDialog;
import com.caldalix.qinliangmall.ui.product.dialog.ProductExchangeSureDialog;
import com.caldalix.qinliangmall.ui.user.UserCardDetailActivity;
import com.caldalix.qinliangmall.ui.user.UserLoginActivity;
import com.caldalix.qinliangmall.ui.user.UserQrcodeDialog;
import com.caldalix.qinliangmall.ui.user.dialog.CardUseHistoryDialog;
import com.caldalix.qinliangmall.ui.user.dialog.CashWithdrawDialog;
import com.caldalix.qinliangmall.ui.user.dialog.PayPsdSetDiaolg;
import com.caldalix.qinliangmall.ui.user.dialog.PayStyleDiaolg;
import com.caldalix.qinliangmall.ui.user.dialog.ShareDialog;
import com.caldalix.qinliangmall.ui.user.dialog.UserCardDialog;
import com.caldalix.qinliangmall.ui.user.dialog.UserPhotoDialog;

public class OpenHandler {

    /**
     * 打开新闻详情
     *
     * @param mContext 对应的上下文
     * @param content  页面显示内容
     */
    public static void OpenNewsDetail(Context mContext, String content, String id) {
        // These Intents carry no FLAG_ACTIVITY_NEW_TASK, so callers pass an Activity context;
        // Android rejects such a launch from most other contexts.
        Intent intent = new Intent(mContext, NewsDetailActivity.class);
        intent.putExtra("content", content);
        intent.putExtra("id", id);
        mContext.startActivity(intent);
    }

    public static void OpenProductDetail(Context mContext, String pid) {
        // A null or empty pid opens nothing and gives no feedback.
        if (!TextUtils.isEmpty(pid)) {
            Intent intent = new Intent(mContext, ProductDetailActivity.class);
            intent.putExtra("id", pid);
            mContext.startActivity(intent);
        }
    }

    public static void OpenCardDetail(Context mContext, Card card) {
        if (card != null) {
            Intent intent = new Intent(mContext, UserCardDetailActivity.class);
            // The Card goes in whole as an extra, so it must be Parcelable or Serializable for
            // this putExtra overload to apply.
            intent.putExtra("card", card);
            mContext.startActivity(intent);
        }
    }


    /**
     * 判断用户是否登录
     */
    public static boolean UserLoginOrNot(Context context) {
        // When the user is not logged in, this opens the login screen and returns false, so
        // callers should stop the guarded action on false.
        if (!User.isAlreadyLogined()) {
            Intent intent = new Intent(context, UserLoginActivity.class);
            context.startActivity(intent);
            return false;
        }
        return true;
    }

    /**
     * 打开订单物流信息
     */
    public static void OpenLogisticsDetail(Context mContext, String orderid) {
        // orderid is not checked; a null or empty value still opens the logistics screen.
        Intent intent = new Intent(mContext, OrderLogisticsActivity.class);
        intent.putExtra("orderid", orderid);
        mContext.startActivity(intent);
    }


    /**
     * 打开购买弹窗
     */
    public static void openPayDialog(Context context) {
        // The overload below passes a cid and price into the same dialog; both use base, so the
        // dialog is sized to its content along the bottom edge.
        PayStyleDiaolg dialog = new PayStyleDiaolg(context);
        base(dialog);
    }


    public static void openPayDialog(Context context, String cid, double price) {
        PayStyleDiaolg dialog = new PayStyleDiaolg(context, cid, price);
        base(dialog);
    }

    /**
     * 打开分享
     */
    public static void openShareDialog(Context context) {
        ShareDialog dialog = new ShareDialog(context);
        base(dialog);
    }


    /**
     * 打开设置支付密码
     */
    public static void openPsdSetDialog(Context context) {
        PayPsdSetDiaolg dialog = new PayPsdSetDiaolg(context);
        base(dialog);
    }


    /**
     * 打开个人头像设置
     */
    public static void openUserPhotoSet(Context context, UserPhotoDialog.MyDialogListener myDialogListener) {
        UserPhotoDialog dialog = new UserPhotoDialog(context, myDialogListener);
        base(dialog);
    }


    /**
     * 打开快递选项
     */
    public static void openExpressWay(Context context, OrderExpressDialog.MyDialogListener myDialogListener) {
        OrderExpressDialog dialog = new OrderExpressDialog(context, myDialogListener);
        base(dialog);
    }


    /**
     * 打开支付密码核对
     */
    public static void openPsdCheck(Context context, OrderpayCheckDialog.MyDialogListener myDialogListener) {
        OrderpayCheckDialog dialog = new OrderpayCheckDialog(context, myDialogListener);
        base(dialog);
    }

    /**
     * 打开我的通证交易
     */
    public static void openUserCard(Context context, String cardpay, UserCardDialog.MyDialogListener myDialogListener) {
        // The dialog takes the listener before cardpay, the reverse of this method's parameter
        // order.
        UserCardDialog dialog = new UserCardDialog(context, myDialogListener, cardpay);
        base(dialog);
    }


    /**
     * 打开通证操作历史
     */
    public static void openCardUseHistory(Context context, String cardpay) {
        CardUseHistoryDialog dialog = new CardUseHistoryDialog(context, cardpay);
        baseHeight(dialog, .7);
    }

    /**
     * 打开提现
     */
    public static void openCashWithDraw(Context context) {
        CashWithdrawDialog dialog = new CashWithdrawDialog(context);
        baseHeight(dialog, .7);
    }

    public static void base(Dialog dialog) {
        Window window = dialog.getWindow();
        // Bottom gravity plus the MATCH_PARENT width below turns the dialog into a full-width
        // sheet on the bottom edge.
        window.setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        // show() runs before the window is adjusted, and setAttributes at the end pushes the
        // edited layout params to the shown window.
        dialog.show();
        // Clearing the decor view padding removes the default inset so that MATCH_PARENT reaches
        // the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    public static void baseHeight(Dialog dialog, double percent) {
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = window.getWindowManager().getDefaultDisplay().getHeight();
        // The int cast truncates toward zero: on a 1920-pixel-tall display, percent .7 gives 1344
        // pixels.
        lp.height = (int) (height * percent);
        window.setAttributes(lp);
    }


    /**
     * 打开分享二维码
     */
    public static void openUserQrcodeDialog(Context context, String shareUrl) {
        // shareUrl is handed straight to the dialog, which shows centered rather than at the
        // bottom.
        UserQrcodeDialog dialog = new UserQrcodeDialog(context, shareUrl);
        baseCenter(dialog);
    }

    public static void baseCenter(Dialog dialog) {
        Window window = dialog.getWindow();
        // Same steps as base, but centered vertically while still full-width and as tall as its
        // content.
        window.setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * 已提醒卖家，尽快发货
     */
    public static void showOrderNoticeDialog(Context context) {
        // Not cancelable, so the back key cannot close it; with the cancel button hidden, the sure
        // button is the only way out.
        final AlertDialog customizeDialog = new AlertDialog.Builder(context).create();
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_delete_notice, null);
        customizeDialog.setCancelable(false);
        // These ids must exist in dialog_delete_notice, or findViewById returns null and the calls
        // below throw.
        TextView dialog_message = (TextView) dialogView.findViewById(R.id.dialog_message);
        TextView tv_cancle = (TextView) dialogView.findViewById(R.id.tv_cancle);
        TextView tv_sure = (TextView) dialogView.findViewById(R.id.tv_accounts);
        tv_cancle.setVisibility(View.GONE);
        dialog_message.setText("已提醒卖家尽快发货!");
        tv_sure.setText("确定");
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customizeDialog.dismiss();
            }
        });
        customizeDialog.setView(dialogView);
        customizeDialog.show();
    }

    /**
     * 打开兑换详情弹框
     */
    public static void openProductExchangeDialog(Context context, Product product) {
        ProductExchangeDialog dialog = new ProductExchangeDialog(context,product);
        base(dialog);
    }

    /**
     * 打开兑换最终确认弹框
     */
    public static void openProductExchangeSureDialog(Context context, String productName, double integral) {
        ProductExchangeSureDialog dialog = new ProductExchangeSureDialog(context,productName,integral);
        // The final confirm step takes 70% of the display height, unlike the detail dialog above,
        // which wraps its content.
        baseHeight(dialog, .7);
    }
}
