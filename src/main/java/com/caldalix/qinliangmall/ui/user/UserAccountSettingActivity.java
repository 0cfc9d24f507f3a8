/*
 * Shows the account and security screen: nickname, phone, membership status and avatar. The
 * profile is fetched from the server on every resume and stored through SharedUser. Taps open the
 * screens for nickname, phone, login password, payment password or authentication. The avatar flow
 * chains three activity results: a camera shot or gallery pick, then the system crop screen
 * writing a 300×300 JPEG to a fixed file, then reading that file, Base64-encoding it and uploading
 * it, after which the profile is fetched again. The fetch sets user and identification, and the
 * click handler reads them.
 */
package com.caldalix.qinliangmall.ui.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.app.SharedUser;
import com.caldalix.qinliangmall.bean.Result;
import com.caldalix.qinliangmall.bean.User;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.user.dialog.UserPhotoDialog;
import com.caldalix.qinliangmall.utils.GlideUtil;
import com.caldalix.qinliangmall.utils.OpenHandler;
import com.caldalix.qinliangmall.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.InputStream;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_account_setting)
public class UserAccountSettingActivity extends BaseActivity {
    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;
    @ViewInject(R.id.user_info_userAvatar)
    private CircleImageView user_info_userAvatar;
    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;
    @ViewInject(R.id.tv_authentication)
    private TextView tv_authentication;
    @ViewInject(R.id.tv_nickname)
    private TextView tv_nickname;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    /**
     * It is recreated in every onResume before getUserInfo runs, so the fetch callback has an
     * instance to write to.
     */
    private SharedUser sharedUser;
    /**
     * Holds the status code from the last fetch; it stays 0 until a fetch succeeds, and the click
     * handler treats 0 as not joined.
     */
    private int identification;
    public static final int REQUEST_CODE = 1;
    /**
     * The camera's output file, set when the camera is launched and read again when its result
     * returns.
     */
    private File userAvatarFile;
    private User user;
    /**
     * Request codes for the three steps of the avatar flow; they must differ so that
     * onActivityResult can tell the steps apart.
     */
    private static final int AVATAR_FROM_TAKEPIC = 2;//from Camera
    private static final int AVATAR_FROM_CHOOSEPIC = 3;//from PhotoAlbum
    private static final int CUT_PHOTO = 4;
    /**
     * The crop output location, set in startPhotoZoom and read back in setAvatarToView.
     */
    private Uri uritempFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (centerTitle != null) {
            centerTitle.setText("账户与安全");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sharedUser = new SharedUser(UserAccountSettingActivity.this);
        getUserInfo();
    }


    private void getUserInfo() {
        Api.getUserInfo(new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // The filtered data is turned into a string and bound to User with Gson; a
                    // parse failure lands in the catch, and the fields and labels keep their
                    // previous values.
                    user = new Gson().fromJson(JsonParser.filterData(result).toString(), User.class);
                    if (user != null) {
                        // The fresh profile is stored through SharedUser before the labels are
                        // filled.
                        sharedUser.writeUserInfo(user);
                        sharedUser.readUserInfo();
                        identification = user.getIdentification();
                        tv_nickname.setText(user.getNickname());
                        tv_phone.setText(user.getPhone());
                        String state = "";
                        // Codes 0 and 3 both show as not joined, 1 as under review and 2 as
                        // joined; any other code leaves the label empty.
                        if (identification == 0 || identification == 3) {
                            state = "未加入";
                        } else if (identification == 1) {
                            state = "审核中";
                        } else if (identification == 2) {
                            state = "已加入";
                        }
                        tv_authentication.setText(state);
                        GlideUtil.loaderImage1_1(context, user.getHeadImg(), user_info_userAvatar);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // The loading overlay is hidden from onFinished, not from onSuccess.
                loading_layout.setVisibility(View.GONE);
            }
        });
    }

    @Event({R.id.iv_back, R.id.rel_nick, R.id.lin_bind_phone, R.id.re_login_psd, R.id.re_pay_psd, R.id.tv_authentication, R.id.user_info_userAvatar})
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rel_nick:
                context.startActivity(new Intent(context, UserEditNameActivity.class));
                break;
            case R.id.lin_bind_phone:
                context.startActivity(new Intent(context, UserUpdatePhoneActivity.class));
                break;
            case R.id.re_login_psd:
                context.startActivity(new Intent(context, UserUpdatePsdActivity.class));
                break;
            case R.id.re_pay_psd:
                // Does nothing until getUserInfo has succeeded, since user tells which screen opens.
                if (user == null) break;
                // If a payment password is already set, a dialog from OpenHandler opens; if not,
                // the edit screen opens with ispaypwd false.
                if (user.isIspaypwd()) {
                    OpenHandler.openPsdSetDialog(context);
                } else {
                    Intent intent = new Intent(context, UserUpdatePayPsdActivity.class);
                    intent.putExtra("ispaypwd", false);
                    context.startActivity(intent);
                }
                break;
            case R.id.tv_authentication:
                // Only the not-joined codes open the authentication screen, and taps in the other
                // states do nothing; the phone extras are added only once the profile has loaded.
                if (identification == 0 || identification == 3) {
                    Intent intent = new Intent(context, UserAuthenticationActivity.class);
                    if (user != null) {
                        intent.putExtra("recommendPhone", user.getRecommendPhone());
                        intent.putExtra("phone", user.getPhone());
                    }
                    context.startActivity(intent);
                }
                break;
            case R.id.user_info_userAvatar:
                OpenHandler.openUserPhotoSet(context, new UserPhotoDialog.MyDialogListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getId() == R.id.tv_take_photo) {
                            Intent takeFromCameraIntent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes its photo to this path under external storage, and
                            // the same File is reused when the crop step starts.
                            String cameraPath = "/am/useravatar.jpg";
                            userAvatarFile = new File(Environment.getExternalStorageDirectory(), cameraPath);
                            takeFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(userAvatarFile));
                            startActivityForResult(takeFromCameraIntent, AVATAR_FROM_TAKEPIC);
                        } else if (view.getId() == R.id.tv_pick_photo) {
                            // Picks from the external image store, limited to any image type.
                            Intent choosePhotoIntent = new Intent(Intent.ACTION_PICK, null);
                            choosePhotoIntent.setDataAndType(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startActivityForResult(choosePhotoIntent, AVATAR_FROM_CHOOSEPIC);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result at any step is ignored, so the avatar flow simply stops
        // there.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case AVATAR_FROM_TAKEPIC:
                    // The camera result carries no image; the crop reads the file that was given
                    // as EXTRA_OUTPUT.
                    startPhotoZoom(Uri.fromFile(userAvatarFile));
                    break;
                case AVATAR_FROM_CHOOSEPIC:
                    startPhotoZoom(data.getData());
                    break;
                case CUT_PHOTO:
                    if (data != null) {
                        setAvatarToView(data);
                    }
                    break;
            }
        }
    }

    /**
     * 剪切图片
     */
    private void startPhotoZoom(Uri uri) {
        // The read and write grant flags let the crop app open the source uri and write its
        // output.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", true);
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);

        // Output goes to small.jpg at the root of external storage; the uri is kept in a field
        // because the crop result is read from this file, not from the returned intent.
        uritempFile = Uri.parse("file://" + "/" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        // Requests JPEG output by the format's name.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, CUT_PHOTO);
    }

    /**
     * 上传裁剪之后的图片作为头像
     */
    private void setAvatarToView(Intent picdata) {
        if (picdata != null) {
            try {
                // The returned intent is only checked for null; the image itself is decoded from
                // uritempFile.
                InputStream in = getContentResolver().openInputStream(uritempFile);
                Bitmap selectedImage = BitmapFactory.decodeStream(in);
                in.close();
                // The decoded bitmap is sent as a Base64 string; on success the server's message
                // is shown and getUserInfo reloads the profile so the new avatar appears.
                String imgBase64 = Utils.Bitmap2StrByBase64(selectedImage);
                Api.getUserHeadImg(imgBase64, new CallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        Result returnresult = JsonParser.getResult(result);
                        showToast(returnresult.getMsg());
                        if (returnresult.isSuccess())
                            getUserInfo();
                    }
                });
            } catch (Exception e) {
                // A failure while opening, decoding or encoding the file skips the upload and
                // shows an upload-failed toast.
                e.printStackTrace();
                showToast("头像上传失败");
            }
        }
    }
}
