/*
 * Turns every server call into one form-encoded POST built by post(), which reads the base URL
 * from MyApp's string resources and the session token from the User singleton. MyApp.getInstance()
 * is null until MyApp.onCreate has run, so no call here may happen before then. Each public method
 * only names an endpoint and lists its fields as alternating name/value arguments. The reply
 * reaches the caller's CallBack as a String, and parsing it, for example through JsonParser, is
 * left to the caller.
 */
package com.caldalix.qinliangmall.api;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.app.MyApp;
import com.caldalix.qinliangmall.bean.Page;
import com.caldalix.qinliangmall.bean.User;
import com.caldalix.qinliangmall.ui.base.CallBack;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * POST base + "api/" + method name; form fields are the parameter names below plus "token".
 * Page sends "page" (1-based) and "pagesize" (none when null); booleans go as "1"/"0"; null as "".
 */
public class Api {

    /**
     * Walks nameValues in pairs. An even index holds the field name and must be a String, or the
     * cast throws ClassCastException. The next index holds that field's value. The loop condition
     * i + 1 < length drops a trailing name that has no value, so an odd-length list silently loses
     * its last entry.
     */
    private static Callback.Cancelable post(String method, CallBack<String> callBack, Object... nameValues) {
        RequestParams params = new RequestParams(MyApp.getInstance().getString(R.string.api_url) + "api/" + method);
        String token = User.getInstance().getToken();
        // The token goes first on every call, including calls made before any login. With no
        // session it is sent as an empty field rather than left out.
        params.addBodyParameter("token", token == null ? "" : token);
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            String name = (String) nameValues[i];
            Object value = nameValues[i + 1];
            // A Page value becomes two fields whatever name it was passed under, so the pair's own
            // name is not used here.
            if (value instanceof Page) {
                params.addBodyParameter("page", String.valueOf(((Page) value).getPage()));
                params.addBodyParameter("pagesize", String.valueOf(((Page) value).getPageSize()));
            } else if (value instanceof Boolean) {
                params.addBodyParameter(name, (Boolean) value ? "1" : "0");
            } else if (!"page".equals(name)) {
                params.addBodyParameter(name, value == null ? "" : String.valueOf(value));
            }
        }
        // xUtils runs the POST and reports the outcome to callBack. The returned Cancelable is the
        // caller's handle for cancelling the request.
        return x.http().post(params, callBack);
    }

    /**
     * Sends only the token field. The other argument-less calls below build the same body and
     * differ only in the path.
     */
    public static Callback.Cancelable getIndexData(CallBack<String> callBack) {
        return post("getIndexData", callBack);
    }

    /**
     * The int type is sent as its decimal text, so 2 becomes type=2.
     */
    public static Callback.Cancelable getAgreement(int type, CallBack<String> callBack) {
        return post("getAgreement", callBack, "type", type);
    }

    /**
     * A null version is still sent, as an empty field, so the server always receives both type and
     * version.
     */
    public static Callback.Cancelable getIndexVersion(int type, String version, CallBack<String> callBack) {
        return post("getIndexVersion", callBack, "type", type, "version", version);
    }

    public static Callback.Cancelable getProductClassify(CallBack<String> callBack) {
        return post("getProductClassify", callBack);
    }

    /**
     * Example: cateid "5", sort 2, a null keyword, a Page advanced once with nextPage() and a null
     * isrecom send token, cateid=5, sort=2, keyword=, page=2, pagesize=10 and isrecom=.
     */
    public static Callback.Cancelable getProductList(String cateid, int sort, String keyword, Page page, String isrecom, CallBack<String> callBack) {
        return post("getProductList", callBack, "cateid", cateid, "sort", sort, "keyword", keyword, "page", page, "isrecom", isrecom);
    }

    public static Callback.Cancelable getProductItem(String pid, CallBack<String> callBack) {
        return post("getProductItem", callBack, "pid", pid);
    }

    /**
     * Passing null for page sends neither page nor pagesize; only the token goes.
     */
    public static Callback.Cancelable getNewsList(Page page, CallBack<String> callBack) {
        return post("getNewsList", callBack, "page", page);
    }

    public static Callback.Cancelable getNewsItem(String id, CallBack<String> callBack) {
        return post("getNewsItem", callBack, "id", id);
    }

    public static Callback.Cancelable getCartCount(CallBack<String> callBack) {
        return post("getCartCount", callBack);
    }

    /**
     * count is an int, so it is always sent with a value; a null pid becomes an empty field.
     */
    public static Callback.Cancelable getAddCart(String pid, int count, CallBack<String> callBack) {
        return post("getAddCart", callBack, "pid", pid, "count", count);
    }

    public static Callback.Cancelable getOrderCart(CallBack<String> callBack) {
        return post("getOrderCart", callBack);
    }

    public static Callback.Cancelable getChangeCart(String cid, int count, CallBack<String> callBack) {
        return post("getChangeCart", callBack, "cid", cid, "count", count);
    }

    /**
     * ids is sent as one string exactly as given; how several ids are combined into it is up to
     * the caller.
     */
    public static Callback.Cancelable getOrderDelcart(String ids, CallBack<String> callBack) {
        return post("getOrderDelcart", callBack, "ids", ids);
    }

    /**
     * isimpay is a String, so it is sent as given rather than as 1/0. getOrderFreight and
     * getOrderSubmit send the same isimpay, count and id trio.
     */
    public static Callback.Cancelable getOrderConfirm(String isimpay, int count, String id, CallBack<String> callBack) {
        return post("getOrderConfirm", callBack, "isimpay", isimpay, "count", count, "id", id);
    }

    public static Callback.Cancelable getExpressList(CallBack<String> callBack) {
        return post("getExpressList", callBack);
    }

    /**
     * Adds eid, province and cardpay to the getOrderConfirm fields. All three are Strings, so a
     * null becomes an empty value.
     */
    public static Callback.Cancelable getOrderFreight(String isimpay, int count, String id, String eid, String province, String cardpay, CallBack<String> callBack) {
        return post("getOrderFreight", callBack, "isimpay", isimpay, "count", count, "id", id, "eid", eid, "province", province, "cardpay", cardpay);
    }

    /**
     * userebate and usereturnmoney are booleans, so they go as "1" or "0", while isimpay and
     * cardpay are Strings sent unchanged. For example, true and false send userebate=1 and
     * usereturnmoney=0. aid is an int and is never empty.
     */
    public static Callback.Cancelable getOrderSubmit(String isimpay, int count, String id, int aid, String eid, boolean userebate, boolean usereturnmoney, String cardpay, CallBack<String> callBack) {
        return post("getOrderSubmit", callBack, "isimpay", isimpay, "count", count, "id", id, "aid", aid, "eid", eid,
                "userebate", userebate, "usereturnmoney", usereturnmoney, "cardpay", cardpay);
    }

    public static Callback.Cancelable getOrderPayItem(String orderid, CallBack<String> callBack) {
        return post("getOrderPayItem", callBack, "orderid", orderid);
    }

    /**
     * paytype is a String here but an int in getUserBuyCard; both end up as text in the body.
     */
    public static Callback.Cancelable getOrderPay(String orderid, String paytype, CallBack<String> callBack) {
        return post("getOrderPay", callBack, "orderid", orderid, "paytype", paytype);
    }

    /**
     * state is an int and type a String; the Page then adds its page and pagesize fields.
     */
    public static Callback.Cancelable getOrderList(int state, String type, Page page, CallBack<String> callBack) {
        return post("getOrderList", callBack, "state", state, "type", type, "page", page);
    }

    public static Callback.Cancelable getOrderMum(CallBack<String> callBack) {
        return post("getOrderMum", callBack);
    }

    public static Callback.Cancelable getOrderItem(String orderid, CallBack<String> callBack) {
        return post("getOrderItem", callBack, "orderid", orderid);
    }

    public static Callback.Cancelable getOrderLogistics(String orderid, CallBack<String> callBack) {
        return post("getOrderLogistics", callBack, "orderid", orderid);
    }

    /**
     * state is an int sent as decimal text; orderid is a String and becomes empty when null.
     */
    public static Callback.Cancelable getChangeState(int state, String orderid, CallBack<String> callBack) {
        return post("getChangeState", callBack, "state", state, "orderid", orderid);
    }

    public static Callback.Cancelable getUserSendCode(String phone, int type, CallBack<String> callBack) {
        return post("getUserSendCode", callBack, "phone", phone, "type", type);
    }

    public static Callback.Cancelable getUserRegister(String phone, String code, String password, String recommenduser, CallBack<String> callBack) {
        return post("getUserRegister", callBack, "phone", phone, "code", code, "password", password, "recommenduser", recommenduser);
    }

    public static Callback.Cancelable getUserLogin(String phone, String password, CallBack<String> callBack) {
        return post("getUserLogin", callBack, "phone", phone, "password", password);
    }

    public static Callback.Cancelable getUserLoginByPhone(String phone, String code, CallBack<String> callBack) {
        return post("getUserLoginByPhone", callBack, "phone", phone, "code", code);
    }

    /**
     * All six profile values are Strings, so each field is present in the body even when its
     * argument is null.
     */
    public static Callback.Cancelable getUserWeixinloading(String openid, String nickname, String unionid, String province, String city, String headimgurl, CallBack<String> callBack) {
        return post("getUserWeixinloading", callBack, "openid", openid, "nickname", nickname, "unionid", unionid,
                "province", province, "city", city, "headimgurl", headimgurl);
    }

    public static Callback.Cancelable getUserUserBindPhone(String openid, String phone, String code, CallBack<String> callBack) {
        return post("getUserUserBindPhone", callBack, "openid", openid, "phone", phone, "code", code);
    }

    public static Callback.Cancelable getUserForgetPwd(String phone, String code, String password, CallBack<String> callBack) {
        return post("getUserForgetPwd", callBack, "phone", phone, "code", code, "password", password);
    }

    /**
     * oldpwd and newpwd travel as the Strings given; this class does not transform them.
     */
    public static Callback.Cancelable getUserEditPwd(String oldpwd, String newpwd, CallBack<String> callBack) {
        return post("getUserEditPwd", callBack, "oldpwd", oldpwd, "newpwd", newpwd);
    }

    public static Callback.Cancelable getUserInfo(CallBack<String> callBack) {
        return post("getUserInfo", callBack);
    }

    public static Callback.Cancelable getUserEditNickName(String nickname, CallBack<String> callBack) {
        return post("getUserEditNickName", callBack, "nickname", nickname);
    }

    public static Callback.Cancelable getUserHeadImg(String headimg, CallBack<String> callBack) {
        return post("getUserHeadImg", callBack, "headimg", headimg);
    }

    public static Callback.Cancelable getUserVerificationPwd(String code, String phone, CallBack<String> callBack) {
        return post("getUserVerificationPwd", callBack, "code", code, "phone", phone);
    }

    public static Callback.Cancelable getUserEditPhone(String code, String phone, CallBack<String> callBack) {
        return post("getUserEditPhone", callBack, "code", code, "phone", phone);
    }

    public static Callback.Cancelable getUserCheckPayPwd(String paypwd, CallBack<String> callBack) {
        return post("getUserCheckPayPwd", callBack, "paypwd", paypwd);
    }

    /**
     * Uses the same oldpwd and newpwd field names as getUserEditPwd, but a different endpoint
     * path.
     */
    public static Callback.Cancelable getUserSetPayPwd(String oldpwd, String newpwd, CallBack<String> callBack) {
        return post("getUserSetPayPwd", callBack, "oldpwd", oldpwd, "newpwd", newpwd);
    }

    public static Callback.Cancelable getUserForgetPayPwd(String phone, String code, String paypwd, CallBack<String> callBack) {
        return post("getUserForgetPayPwd", callBack, "phone", phone, "code", code, "paypwd", paypwd);
    }

    /**
     * Twelve String arguments map one-to-one onto twelve fields plus the token. frontcard and
     * backcard are sent as whatever text the caller passes.
     */
    public static Callback.Cancelable getUserIdentification(String name, String phone, String province, String city, String area, String location,
                                                            String sex, String job, String idcard, String frontcard, String backcard,
                                                            String recommenduser, CallBack<String> callBack) {
        return post("getUserIdentification", callBack, "name", name, "phone", phone, "province", province, "city", city, "area", area,
                "location", location, "sex", sex, "job", job, "idcard", idcard, "frontcard", frontcard, "backcard", backcard,
                "recommenduser", recommenduser);
    }

    public static Callback.Cancelable getUserProvince(CallBack<String> callBack) {
        return post("getUserProvince", callBack);
    }

    public static Callback.Cancelable getAddressList(CallBack<String> callBack) {
        return post("getAddressList", callBack);
    }

    public static Callback.Cancelable getUserAddressInfo(int aid, CallBack<String> callBack) {
        return post("getUserAddressInfo", callBack, "aid", aid);
    }

    /**
     * isdefault is a boolean, so it goes as "1" or "0"; true sends isdefault=1.
     */
    public static Callback.Cancelable getAddAddress(String name, String phone, String province, String city, String area, String location,
                                                    boolean isdefault, CallBack<String> callBack) {
        return post("getAddAddress", callBack, "name", name, "phone", phone, "province", province, "city", city, "area", area,
                "location", location, "isdefault", isdefault);
    }

    /**
     * Sends the same fields as getAddAddress, with the int aid placed in front.
     */
    public static Callback.Cancelable getEditAddress(int aid, String name, String phone, String province, String city, String area,
                                                     String location, boolean isdefault, CallBack<String> callBack) {
        return post("getEditAddress", callBack, "aid", aid, "name", name, "phone", phone, "province", province, "city", city,
                "area", area, "location", location, "isdefault", isdefault);
    }

    public static Callback.Cancelable getUserDeladdress(int aid, CallBack<String> callBack) {
        return post("getUserDeladdress", callBack, "aid", aid);
    }

    public static Callback.Cancelable getUserDefaultAddress(int aid, CallBack<String> callBack) {
        return post("getUserDefaultAddress", callBack, "aid", aid);
    }

    public static Callback.Cancelable getUserBalance(CallBack<String> callBack) {
        return post("getUserBalance", callBack);
    }

    /**
     * Two overloads share the getUserPayLog path. This one sends no cardpay field at all, while
     * the next one always sends cardpay, empty when null.
     */
    public static Callback.Cancelable getUserPayLog(Page page, CallBack<String> callBack) {
        return post("getUserPayLog", callBack, "page", page);
    }

    public static Callback.Cancelable getUserPayLog(Page page, String cardpay, CallBack<String> callBack) {
        return post("getUserPayLog", callBack, "page", page, "cardpay", cardpay);
    }

    public static Callback.Cancelable getUserReturnLog(Page page, CallBack<String> callBack) {
        return post("getUserReturnLog", callBack, "page", page);
    }

    public static Callback.Cancelable getUserRebateList(Page page, CallBack<String> callBack) {
        return post("getUserRebateList", callBack, "page", page);
    }

    public static Callback.Cancelable getUserMyIntegral(CallBack<String> callBack) {
        return post("getUserMyIntegral", callBack);
    }

    public static Callback.Cancelable getUserIntegral(Page page, CallBack<String> callBack) {
        return post("getUserIntegral", callBack, "page", page);
    }

    /**
     * type is a String here, unlike the int type in getAgreement and getUserSendCode.
     */
    public static Callback.Cancelable getUserCardPay(String type, CallBack<String> callBack) {
        return post("getUserCardPay", callBack, "type", type);
    }

    /**
     * paytype is an int, sent as its decimal text.
     */
    public static Callback.Cancelable getUserBuyCard(String cid, int paytype, CallBack<String> callBack) {
        return post("getUserBuyCard", callBack, "cid", cid, "paytype", paytype);
    }

    public static Callback.Cancelable getUserTeam(CallBack<String> callBack) {
        return post("getUserTeam", callBack);
    }

    /**
     * uid and type are ints, and page expands into page and pagesize. uid 7, type 1 and a fresh
     * Page send uid=7, type=1, page=1, pagesize=10.
     */
    public static Callback.Cancelable getUserTradingrecords(int uid, int type, Page page, CallBack<String> callBack) {
        return post("getUserTradingrecords", callBack, "uid", uid, "type", type, "page", page);
    }

    public static Callback.Cancelable getUserWithDrawlist(CallBack<String> callBack) {
        return post("getUserWithDrawlist", callBack);
    }

    public static Callback.Cancelable getUserAddWithDraw(int type, String name, String account, String bankname, CallBack<String> callBack) {
        return post("getUserAddWithDraw", callBack, "type", type, "name", name, "account", account, "bankname", bankname);
    }

    /**
     * Sends the same fields as getUserAddWithDraw, with the int wid in front.
     */
    public static Callback.Cancelable getUserWithDrawEdit(int wid, int type, String name, String account, String bankname, CallBack<String> callBack) {
        return post("getUserWithDrawEdit", callBack, "wid", wid, "type", type, "name", name, "account", account, "bankname", bankname);
    }

    public static Callback.Cancelable getUserWithDrawDel(int wid, CallBack<String> callBack) {
        return post("getUserWithDrawDel", callBack, "wid", wid);
    }

    public static Callback.Cancelable getUserBindCard(String cardno, CallBack<String> callBack) {
        return post("getUserBindCard", callBack, "cardno", cardno);
    }

    /**
     * money is a String, so the amount is sent exactly as passed, with no rounding or formatting
     * here.
     */
    public static Callback.Cancelable getUserWithDraw(int wid, String money, CallBack<String> callBack) {
        return post("getUserWithDraw", callBack, "wid", wid, "money", money);
    }

    public static Callback.Cancelable getUserWithDrawLog(Page page, CallBack<String> callBack) {
        return post("getUserWithDrawLog", callBack, "page", page);
    }
}
