/*
 * Turns a WeChat login authorization into an app session. Intents delivered to the activity go to
 * the SDK, which calls back onReq or onResp. A successful SendAuth response saves its state and
 * starts a chain of three requests: the code is exchanged for an access token and openid, the
 * token fetches the user profile, and the profile goes to the app's own backend only when state
 * equals STATE_WEIXIN_LOGIN. The backend's isPhone flag then either stores the returned user and
 * posts MSG_REGISTER, or opens the bind screen with the openid.
 */
package com.caldalix.qinliangmall.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.api.ThirdPlatApi;
import com.caldalix.qinliangmall.app.SharedUser;
import com.caldalix.qinliangmall.bean.User;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.main.MessageEvent;
import com.caldalix.qinliangmall.ui.user.UserBindActivity;
import com.caldalix.qinliangmall.utils.EventBusUtil;
import com.caldalix.qinliangmall.utils.JSONObject;
import com.caldalix.qinliangmall.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.xutils.common.Callback;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    
    /**
     * SDK handle created in onCreate and reused by onNewIntent, so onNewIntent depends on onCreate
     * having already run.
     */
    private IWXAPI api;
    
    private SharedUser sharedUser;
    
    //微信登录标记
    public final static String STATE_WEIXIN_LOGIN = "weixin_login";
    
    /**
     * State echoed back by the SendAuth response; it is read only after the profile request
     * returns, so onResp must set it before starting the token request.
     */
    private String state;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
        api.registerApp("YOUR_WEIXIN_APP_ID");
        // The SDK parses the launching intent and dispatches it to onReq or onResp on this
        // handler.
        api.handleIntent(getIntent(), this);
    
        sharedUser = new SharedUser(this);
        
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the latest delivery when this
        // instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }
    
    @Override
    public void onReq(BaseReq req) {
        // Every request type reaches default, so any incoming request just closes the activity.
        switch (req.getType()){
            default:
                finish();
                break;
        }
    }
    
    //微信回调此方法，错误码为0说明授权成功，
    //授权成功后获取用户资料
    @Override
    public void onResp(BaseResp resp) {
        System.out.print("...........weixin...onResp...resp.errCode:" + resp.errCode);
        
        switch (resp.errCode) {
            // Only ERR_OK carrying a SendAuth.Resp starts the login chain; any other code, or
            // success for another response type, only closes the activity.
            case BaseResp.ErrCode.ERR_OK: //用户同意
                //获取用户信息，调用得到远程后台信息
                if (resp instanceof SendAuth.Resp) {
                    SendAuth.Resp r = (SendAuth.Resp) resp;
                    state = r.state;
                    weixinLoginAccessToken(r.code);
                }
                break;
            default:
                break;
        }
        // Runs on every path, including right after the token request has been started.
        finish();
    }
    
    //加载微信授权AccessToken
    public Callback.Cancelable weixinLoginAccessToken(final String code) {
        return ThirdPlatApi.access_token(code,new CallBack<String>(){
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        String access_token = obj.getString("access_token");
                        String openid = obj.getString("openid");
                        weixinLoginGetUserInfo(access_token, openid);
                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    
    //微信用户信息
    public Callback.Cancelable weixinLoginGetUserInfo(String access_token, final String openid) {
        return ThirdPlatApi.userinfo(access_token, openid, new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // All five keys are required; if any is absent the exception is only logged
                    // and neither the start event nor the backend call happens.
                    final String nickname = obj.getString("nickname");
                    final String headimgurl = obj.getString("headimgurl");
                    final String unionid = obj.getString("unionid");
                    final String province = obj.getString("province");
                    final String city = obj.getString("city");
    
                    // Posted before the state check, so when state does not match, START goes out
                    // but no backend request runs and no END follows.
                    EventBusUtil.postEvent(new MessageEvent(MessageEvent.MSG_WX_LOGIN_START));
                    
                    if (WXEntryActivity.STATE_WEIXIN_LOGIN.equals(state)) {
                        
                        Api.getUserWeixinloading(openid, nickname, unionid, province, city, headimgurl, new CallBack<String>() {
            
                            @Override
                            public void onSuccess(String result) {
                                super.onSuccess(result);
                                try {
                                    // A response that is not a success falls through with no
                                    // message; onFinished still posts END.
                                    if (JsonParser.getResult(result).isSuccess()) {
    
                                        boolean isPhone = JsonParser.filterData(result).getBoolean("isPhone");
                                        if (isPhone){   //已绑定,登陆
                                         
                                            User user = new Gson().fromJson(JsonParser.filterData(result).toString(), User.class);
                                            // The user is saved and read back before MSG_REGISTER
                                            // is posted.
                                            sharedUser.writeUserInfo(user);
                                            sharedUser.readUserInfo();
    
                                            EventBusUtil.postEvent(new MessageEvent(MessageEvent.MSG_REGISTER));
                                            finish();
                                            
                                        }else{  //未绑定，跳转绑定页面
                                            // Only the openid is passed to the bind screen.
                                            Intent intent = new Intent(WXEntryActivity.this,UserBindActivity.class);
                                            intent.putExtra("openid",openid);
                                            startActivity(intent);
                                            
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any exception here, such as a missing isPhone or a failed
                                    // Gson parse, shows the failure toast.
                                    ToastUtils.showShortToast(WXEntryActivity.this, "微信登录失败");
                                }
                            }
    
                            @Override
                            public void onFinished() {
                                super.onFinished();
                                // Runs after success or failure, pairing with the START event.
                                EventBusUtil.postEvent(new MessageEvent(MessageEvent.MSG_WX_LOGIN_END));
                            }
                        });
                        
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    
}
