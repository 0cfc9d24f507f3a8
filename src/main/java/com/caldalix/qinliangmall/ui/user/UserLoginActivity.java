/*
 * Login screen with two modes switched by one toggle: account and password, or phone and SMS code.
 * isCountLogin decides which form is visible and which request the login button sends. Both
 * requests end in LoginSuccess, which shows the server message. On success it parses the data into
 * a User, stores it through SharedUser, posts a login event and closes the screen. The screen can
 * also open registration (closing itself) or password recovery, start a WeChat authorisation
 * request, and ask a CommonCodeHandler for codes of type 1.
 */
package com.caldalix.qinliangmall.ui.user;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.app.SharedUser;
import com.caldalix.qinliangmall.bean.User;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.main.MessageEvent;
import com.caldalix.qinliangmall.utils.EventBusUtil;
import com.caldalix.qinliangmall.utils.Utils;
import com.caldalix.qinliangmall.utils.ViewUtils;
import com.scwang.wave.MultiWaveHeader;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//Activity - 个人中心 - 登录
@ContentView(R.layout.activity_user_login)
public class UserLoginActivity extends BaseActivity {
    /**
     * Created in onCreate; the code button, the mode toggle and onDestroy all use this one
     * instance.
     */
    private CommonCodeHandler commonCodeHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window calls come before super.onCreate because a window feature can only be
        // requested before the content view is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉系统自带标题栏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        super.onCreate(savedInstanceState);
        resources=getResources();
        sharedUser=new SharedUser(this);
        commonCodeHandler=new CommonCodeHandler();
        // The last argument is converted from dp with Utils.dip2px, so it scales with screen
        // density. context must already be set when super.onCreate returns.
        ViewUtils.setDrawableBgColor(tv_login,resources.getColor(R.color.colorPrimary),3,resources.getColor(R.color.colorPrimary), Utils.dip2px(context,16));
        ViewUtils.setDrawableBgColor(tv_register,resources.getColor(R.color.colorPrimary),5,resources.getColor(R.color.colorWhite), Utils.dip2px(context,16));
        // A Y scale of -1 flips the wave header vertically.
        multiWaveHeader.setScaleY(-1f);
    }
    private Resources resources;
    private SharedUser sharedUser;
    @ViewInject(R.id.tv_login)
    private TextView tv_login;
    @ViewInject(R.id.tv_register)
    private TextView tv_register;
    @ViewInject(R.id.tv_phone_login)
    private TextView tv_phone_login;
    //账号
    @ViewInject(R.id.lin_count_login)
    private LinearLayout lin_count_login;
    @ViewInject(R.id.et_count)
    private EditText et_count;
    @ViewInject(R.id.et_pasword)
    private EditText et_pasword;
    //手机验证码
    @ViewInject(R.id.lin_phone_login)
    private LinearLayout lin_phone_login;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_code)
    private EditText et_code;
    @ViewInject(R.id.tv_get_code)
    private TextView tv_get_code;

    @ViewInject(R.id.wave)
    private MultiWaveHeader multiWaveHeader;

    @Event({R.id.tv_login,R.id.tv_register,R.id.tv_forget_psd,R.id.tv_get_code,R.id.tv_phone_login,R.id.tv_wx_login})
    private void btnClick(View view){
        switch (view.getId()){
            case R.id.tv_login:
                // The toggle case flips this flag together with the form visibility, so this
                // submits whichever form the toggle last showed.
                if (isCountLogin){
                    countLogin();
                }else {
                    phoneCodeLogin();
                }
                break;
            case R.id.tv_register:
                Intent intent1 = new Intent(this, UserRegisterActivity.class);
                startActivity(intent1);
                // Registration replaces this screen rather than stacking on top of it, while the
                // forgot-password screen below opens on top.
                finish();
                break;
            case R.id.tv_get_code:
                String phone=et_phone.getEditableText().toString();
                // Type 1 is the code type this screen sends. The callback ignores isCode.
                commonCodeHandler.getUserSendCode(tv_get_code, phone, 1, new CallbackGetCode() {
                    @Override
                    public void onSuccess(boolean isCode) {

                    }
                });
                break;
            case R.id.tv_phone_login:
                // Resets the code handler before switching, so code state from one mode does not
                // carry into the other.
                commonCodeHandler.resetCode();
                Drawable iconDrawable=resources.getDrawable(R.mipmap.iv_phone_login_icon);
                isCountLogin=!isCountLogin;
                if (isCountLogin){
                    tv_phone_login.setText("使用手机登录");
                    lin_count_login.setVisibility(View.VISIBLE);
                    lin_phone_login.setVisibility(View.GONE);
                    iconDrawable=resources.getDrawable(R.mipmap.iv_phone_login_icon);
                }else {
                    tv_phone_login.setText("使用密码登录");
                    lin_count_login.setVisibility(View.GONE);
                    lin_phone_login.setVisibility(View.VISIBLE);
                    iconDrawable=resources.getDrawable(R.mipmap.iv_psd_login_icon);
                }
                /// 这一步必须要做,否则不会显示.
                iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
                // setCompoundDrawables uses the bounds set just above. The icon is placed above
                // the text.
                tv_phone_login.setCompoundDrawables (null, iconDrawable, null, null);
                break;
            case R.id.tv_forget_psd:
                Intent intent2 = new Intent(this, UserForgetPsdActivity.class);
                startActivity(intent2);
                break;
            case R.id.tv_wx_login:

                // finish only schedules the close, so weixinLogin still runs on this instance.
                finish();
                weixinLogin();
                break;
        }

    }

    /**
     * 隐藏键盘
     */
    private void hidekeyBoard(){
        // The account field's window token serves whether or not a view has focus.
        InputMethodManager imm = (InputMethodManager) et_count.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(et_count.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * true means account-and-password mode and false means phone-and-code mode. It starts as true,
     * and only the toggle case changes it.
     */
    private boolean isCountLogin=true;//账号登录or短信验证码登录
    /**
     * 账号登录
     */
    private void countLogin(){
        String count=et_count.getEditableText().toString();
        String psd=et_pasword.getEditableText().toString();
        // If either field is empty, a toast is shown and no request is sent.
        if (TextUtils.isEmpty(count) || TextUtils.isEmpty(psd)){
            showToast("账号/密码不能为空！");
        }else {
            hidekeyBoard();
            // The login button stays unclickable until onFinished, so one account login is pending
            // at a time.
            tv_login.setClickable(false);
            Api.getUserLogin(count, psd, new CallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    LoginSuccess(result);
                }
                @Override
                public void onFinished() {
                    super.onFinished();
                    tv_login.setClickable(true);
                }
            });
        }
    }
    /**
     * 手机验证码登录
     */
    private void phoneCodeLogin(){
        String phone=et_phone.getEditableText().toString();
        String code=et_code.getEditableText().toString();
        // Only emptiness is checked here. The login button stays clickable during this request.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)){
            showToast("手机号/验证码不能为空！");
        }else {
            Api.getUserLoginByPhone(phone, code, new CallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    LoginSuccess(result);
                }
            });
        }
    }
    /**
     * 微信登录
     */
    private void weixinLogin(){
        // createWXAPI gets the application context from x.app() rather than this activity, and
        // true turns on signature checking.
        IWXAPI wxapi= WXAPIFactory.createWXAPI(x.app(),"YOUR_WEIXIN_APP_ID",true);
        boolean available=wxapi.isWXAppInstalled();
        // Without the WeChat client installed, only a toast is shown and no request is built.
        if (!available){
            showToast("请安装微信客户端");
        }else {
            // 将该app注册到微信
            wxapi.registerApp("YOUR_WEIXIN_APP_ID");
            SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo requests the user-profile scope. WeChat echoes state back in its
            // response, so the reply can be matched to this request.
            req.scope = "snsapi_userinfo";
            req.state = "weixin_login";
            wxapi.sendReq(req);
            boolean b = wxapi.sendReq(req);
            if(!b){
                System.out.println("微信请求发送失败！");
            }else{
                System.out.println("微信请求发送成功！");
            }
        }
    }
    /**
     * The reply is parsed twice, once for the message and once for the success flag. Any
     * exception, including a Gson mapping failure, is logged and leaves the screen open.
     */
    private void LoginSuccess(String result){
        try {
            showToast(JsonParser.getResult(result).getMsg());
            if (JsonParser.getResult(result).isSuccess()){
                // Only the data part of the response is mapped to User, so the User fields must
                // match the keys inside data.
                User user=new Gson().fromJson(JsonParser.filterData(result).toString(),User.class);
                sharedUser.writeUserInfo(user);
                sharedUser.readUserInfo();
                // MSG_LOGIN tells subscribers that a login happened; it is posted before the
                // screen closes.
                EventBusUtil.postEvent(new MessageEvent(MessageEvent.MSG_LOGIN));
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the code handler as the screen goes away.
        commonCodeHandler.resetCode();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
