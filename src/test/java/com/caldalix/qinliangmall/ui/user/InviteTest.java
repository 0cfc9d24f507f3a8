/*
 * Opens the invite share dialog from the user tab, switches to its QR dialog and checks the user
 * name, level, avatar and the link encoded in the QR image. The nickname and a PNG avatar are set
 * at the server before the main screen starts, so the tab and the dialog load them.
 */
package com.caldalix.qinliangmall.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.caldalix.qinliangmall.AppTest;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.bean.User;
import com.caldalix.qinliangmall.ui.main.MainActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Base64;

public class InviteTest extends AppTest {
    @Test
    public void theQrDialogShowsTheShareLinkAndTheUser() throws Exception {
        loggedIn();
        call("getUserEditNickName", "token", token(), "nickname", "张三");
        call("getUserHeadImg", "token", token(), "headimg", Base64.getEncoder().encodeToString(png()));
        MainActivity activity = start(MainActivity.class);
        View mine = userTab(activity);
        // Waiting for the nickname shows the tab has loaded the profile before the invite is
        // tapped.
        waitFor(() -> text(mine.findViewById(R.id.tv_userName)).equals("张三"));
        tap(mine.findViewById(R.id.tv_myinvide));
        Dialog share = ShadowDialog.getLatestDialog();
        tap(share.findViewById(R.id.tv_qrcode_icon));

        Dialog qr = ShadowDialog.getLatestDialog();
        // A second, different dialog must now be showing.
        assertTrue(qr.isShowing() && qr != share);
        waitFor(() -> text(qr.findViewById(R.id.tv_user_name)).equals("张三"));
        assertEquals("用户等级：1", text(qr.findViewById(R.id.tv_user_leve)));
        // The image is read back pixel by pixel and decoded with ZXing, so the check is on the
        // encoded link rather than the picture.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode_img)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // The link must end in the user's user name.
        assertEquals("http://api.mall.example/wxshare/home/index/" + User.getInstance().getUserName(), link);
        ImageView photo = qr.findViewById(R.id.iv_user_photo);
        waitFor(() -> photo.getDrawable() instanceof GlideDrawable);
    }
}
