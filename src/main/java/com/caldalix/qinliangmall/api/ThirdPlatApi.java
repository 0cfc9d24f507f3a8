/*
 * Builds the two WeChat calls as GET requests with query parameters. Unlike Api, they send no
 * token and no form body.
 */
package com.caldalix.qinliangmall.api;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.app.MyApp;
import com.caldalix.qinliangmall.ui.base.CallBack;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/** WeChat OAuth: GET base(wx_api_url) + "access_token" / "userinfo"; answers are WeChat's plain JSON. */
public class ThirdPlatApi {

    /**
     * The base URL is read from resources on each call, so MyApp must already be created.
     */
    private static RequestParams params(String path) {
        return new RequestParams(MyApp.getInstance().getString(R.string.wx_api_url) + path);
    }

    public static Callback.Cancelable access_token(String code, CallBack<String> callBack) {
        RequestParams params = params("access_token");
        params.addQueryStringParameter("code", code);
        return x.http().get(params, callBack);
    }

    /**
     * access_token and openid are passed straight through; nothing here checks them before the
     * request is sent.
     */
    public static Callback.Cancelable userinfo(String access_token, String openid, CallBack<String> callBack) {
        RequestParams params = params("userinfo");
        params.addQueryStringParameter("access_token", access_token);
        params.addQueryStringParameter("openid", openid);
        return x.http().get(params, callBack);
    }
}
