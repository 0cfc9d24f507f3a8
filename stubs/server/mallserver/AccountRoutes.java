/* Part of the mall server stand-in (see MallServer): accounts, codes, addresses, regions, agreements, app version and the WeChat sign-in stand-in. */
package mallserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static mallserver.MallServer.fail;
import static mallserver.MallServer.ok;

public class AccountRoutes {
    private static final Random random = new Random();

    static void register(MallServer server) throws Exception {
        Store s = server.store;
        JsonObject seed = Store.load("account-data.json");
        JsonArray regions = seed.getAsJsonArray("regions");
        JsonObject agreements = seed.getAsJsonObject("agreements");
        JsonObject version = seed.getAsJsonObject("version");

        server.route("/api/getUserSendCode", req -> {
            String phone = req.str("phone");
            int type = req.num("type", 0);
            if (!isPhone(phone)) return fail("手机号格式不正确");
            boolean known = s.byPhone(phone) != null;
            if (type == 2 || type == 4) {
                if (known) return fail("该手机号已注册");
            } else if (type == 1 || type == 3 || type == 6) {
                if (!known) return fail("该手机号未注册");
            } else if (type != 7) {
                return fail("验证码类型错误");
            }
            synchronized (s) {
                s.codes.put(phone + ":" + type, String.format("%06d", random.nextInt(1000000)));
            }
            return ok("验证码已发送", null);
        });
        server.route("/api/getUserRegister", req -> {
            String phone = req.str("phone"), password = req.str("password"), recommend = req.str("recommenduser");
            if (!isPhone(phone)) return fail("手机号格式不正确");
            if (s.byPhone(phone) != null) return fail("该手机号已注册");
            if (!password.matches("[A-Za-z0-9]{6,16}")) return fail("密码格式不正确");
            if (!recommend.isEmpty() && s.byPhone(recommend) == null) return fail("推荐人不存在");
            if (!takeCode(s, phone, 2, req.str("code"))) return fail("验证码错误");
            Store.Account a = create(s, phone, password);
            a.recommendPhone = recommend;
            return ok("注册成功", login(a));
        });
        server.route("/api/getUserLogin", req -> {
            String name = req.str("phone");
            Store.Account a = s.byPhone(name);
            synchronized (s) {
                for (Store.Account b : s.accounts) if (a == null && b.userName.equals(name)) a = b;
            }
            if (a == null || a.password.isEmpty() || !a.password.equals(req.str("password"))) return fail("账号或密码错误");
            return ok("登录成功", login(a));
        });
        server.route("/api/getUserLoginByPhone", req -> {
            Store.Account a = s.byPhone(req.str("phone"));
            if (a == null) return fail("该手机号未注册");
            if (!takeCode(s, a.phone, 1, req.str("code"))) return fail("验证码错误");
            return ok("登录成功", login(a));
        });
        server.route("/api/getUserWeixinloading", req -> {
            String openid = req.str("openid");
            if (openid.isEmpty()) return fail("微信授权失败");
            Store.Account a = byOpenid(s, openid);
            if (a != null) {
                Map<String, Object> user = login(a);
                user.put("isPhone", true);
                return ok("登录成功", user);
            }
            synchronized (s) {
                s.wxUsers.put(openid, new LinkedHashMap<>(req.params));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("isPhone", false);
            data.put("openid", openid);
            return ok("请绑定手机号", data);
        });
        server.route("/api/getUserUserBindPhone", req -> {
            String openid = req.str("openid"), phone = req.str("phone");
            if (openid.isEmpty()) return fail("微信授权失败");
            if (!isPhone(phone)) return fail("手机号格式不正确");
            if (byOpenid(s, openid) != null) return fail("该微信已绑定手机号");
            Store.Account a = s.byPhone(phone);
            if (a != null && !a.openid.isEmpty()) return fail("该手机号已绑定其他微信");
            if (!takeCode(s, phone, 7, req.str("code"))) return fail("验证码错误");
            if (a == null) {
                a = create(s, phone, "");
                Map<String, String> wx = s.wxUsers.get(openid);
                if (wx != null) {
                    a.nickName = wx.getOrDefault("nickname", "");
                    a.headImg = wx.getOrDefault("headimgurl", "");
                }
            }
            a.openid = openid;
            s.wxUsers.remove(openid);
            return ok("绑定成功", login(a));
        });
        server.route("/api/getUserForgetPwd", req -> {
            Store.Account a = s.byPhone(req.str("phone"));
            if (a == null) return fail("该手机号未注册");
            if (!req.str("password").matches("[A-Za-z0-9]{6,16}")) return fail("密码格式不正确");
            if (!takeCode(s, a.phone, 3, req.str("code"))) return fail("验证码错误");
            a.password = req.str("password");
            return ok("密码重置成功", null);
        });
        server.route("/api/getUserForgetPayPwd", req -> {
            Store.Account a = s.byPhone(req.str("phone"));
            if (a == null) return fail("该手机号未注册");
            if (!req.str("paypwd").matches("\\d{6}")) return fail("支付密码须为6位数字");
            if (!takeCode(s, a.phone, 3, req.str("code"))) return fail("验证码错误");
            a.payPassword = req.str("paypwd");
            return ok("支付密码重置成功", null);
        });
        server.route("/api/getUserInfo", req -> {
            Store.Account a = req.user();
            return a == null ? fail("请先登录") : ok("获取成功", user(a, false));
        });
        server.route("/api/getUserEditNickName", req -> {
            Store.Account a = req.user();
            if (a == null) return fail("请先登录");
            if (req.str("nickname").trim().isEmpty()) return fail("昵称不能为空");
            a.nickName = req.str("nickname").trim();
            return ok("修改成功", null);
        });
        server.route("/api/getUserEditPwd", req -> {
            Store.Account a = req.user();
            if (a == null) return fail("请先登录");
            if (!a.password.equals(req.str("oldpwd"))) return fail("原密码错误");
            if (!req.str("newpwd").matches("[A-Za-z0-9]{6,16}")) return fail("新密码格式不正确");
            a.password = req.str("newpwd");
            return ok("密码修改成功", null);
        });
        server.route("/api/getUserSetPayPwd", req -> {
            Store.Account a = req.user();
            if (a == null) return fail("请先登录");
            if (!a.payPassword.isEmpty() && !a.payPassword.equals(req.str("oldpwd"))) return fail("原支付密码错误");
            if (!req.str("newpwd").matches("\\d{6}")) return fail("支付密码须为6位数字");
            a.payPassword = req.str("newpwd");
            return ok("支付密码设置成功", null);
        });
        server.route("/api/getUserCheckPayPwd", req -> {
            Store.Account a = req.user();
            if (a == null) return fail("请先登录");
            if (a.payPassword.isEmpty()) return fail("您还未设置支付密码");
            return a.payPassword.equals(req.str("paypwd")) ? ok("验证成功", null) : fail("支付密码错误");
        });
        server.route("/api/getUserVerificationPwd", req -> {
            Store.Account a = req.user();
            if (a == null) return fail("请先登录");
            if (!a.phone.equals(req.str("phone"))) return fail("手机号与当前账号不符");
            if (!takeCode(s, a.phone, 6, req.str("code"))) return fail("验证码错误");
            a.phoneChecked = true;
            return ok("验证成功", null);
        });
        server.route("/api/getUserEditPhone", req -> {
            Store.Account a = req.user();
            String phone = req.str("phone");
            if (a == null) return fail("请先登录");
            if (!a.phoneChecked) return fail("请先验证原手机号");
            if (!isPhone(phone)) return fail("手机号格式不正确");
            if (s.byPhone(phone) != null) return fail("该手机号已注册");
            if (!takeCode(s, phone, 4, req.str("code"))) return fail("验证码错误");
            a.phone = phone;
            a.phoneChecked = false;
            return ok("手机号修改成功", null);
        });
        server.route("/api/getUserHeadImg", req -> {
            Store.Account a = req.user();
            if (a == null) return fail("请先登录");
            String img = req.str("headimg");
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(img.startsWith("data:") ? img.substring(img.indexOf(',') + 1) : img);
            } catch (IllegalArgumentException e) {
                return fail("图片格式不正确");
            }
            boolean jpeg = bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
            boolean png = bytes.length > 4 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
            if (!jpeg && !png) return fail("图片格式不正确");
            String path = "img/" + a.id + "-" + s.newId() + (png ? ".png" : ".jpg");
            synchronized (s) {
                s.files.put("/" + path, bytes);
            }
            a.headImg = ShopRoutes.BASE + path;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("headImg", a.headImg);
            return ok("头像修改成功", data);
        });
        server.route("/api/getUserIdentification", req -> {
            Store.Account a = req.user();
            if (a == null) return fail("请先登录");
            if (a.identification == 1) return fail("您的申请正在审核中");
            if (a.identification == 2) return fail("您已加入我们");
            if (!req.str("idcard").matches("\\d{17}[0-9Xx]")) return fail("身份证号格式不正确");
            Map<String, String> form = new LinkedHashMap<>(req.params);
            form.remove("token");
            a.identificationRequest = form;
            if (a.recommendPhone.isEmpty()) a.recommendPhone = req.str("recommenduser");
            a.identification = 1;
            return ok("提交成功，请等待审核", null);
        });
        server.route("/api/getUserProvince", req -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("province", regions);
            return ok("获取成功", data);
        });
        server.route("/api/getAgreement", req -> {
            JsonObject agreement = agreements.getAsJsonObject(req.str("type"));
            if (agreement == null) return fail("暂无该协议");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("title", agreement.get("title").getAsString());
            data.put("content", agreement.get("content").getAsString());
            return ok("获取成功", data);
        });
        server.route("/api/getIndexVersion", req -> {
            boolean newer = compareVersions(version.get("versionName").getAsString(), req.str("version")) > 0;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("versionCode", version.get("versionCode").getAsInt());
            data.put("url", newer ? ShopRoutes.BASE + version.get("apk").getAsString() : "");
            data.put("isForce", newer && version.get("isForce").getAsBoolean());
            return ok(newer ? "发现新版本" : "已是最新版本", data);
        });

        server.route("/api/getAddressList", req -> {
            Store.Account a = req.user();
            return a == null ? fail("请先登录") : ok("获取成功", a.addresses);
        });
        server.route("/api/getUserAddressInfo", req -> {
            Store.Account a = req.user();
            if (a == null) return fail("请先登录");
            Store.Address ad = find(a, req.num("aid", 0));
            return ad == null ? fail("地址不存在") : ok("获取成功", ad);
        });
        server.route("/api/getAddAddress", req -> {
            Store.Account a = req.user();
            if (a == null) return fail("请先登录");
            Store.Address ad = new Store.Address();
            String error = fill(ad, req);
            if (error != null) return fail(error);
            ad.id = s.newId();
            a.addresses.add(ad);
            keepOneDefault(a, ad);
            return ok("添加成功", ad);
        });
        server.route("/api/getEditAddress", req -> {
            Store.Account a = req.user();
            if (a == null) return fail("请先登录");
            Store.Address ad = find(a, req.num("aid", 0));
            if (ad == null) return fail("地址不存在");
            Store.Address edited = new Store.Address();
            String error = fill(edited, req);
            if (error != null) return fail(error);
            edited.id = ad.id;
            a.addresses.set(a.addresses.indexOf(ad), edited);
            keepOneDefault(a, edited);
            return ok("修改成功", edited);
        });
        server.route("/api/getUserDefaultAddress", req -> {
            Store.Account a = req.user();
            if (a == null) return fail("请先登录");
            Store.Address ad = find(a, req.num("aid", 0));
            if (ad == null) return fail("地址不存在");
            ad.isDefault = true;
            keepOneDefault(a, ad);
            return ok("设置成功", null);
        });
        server.route("/api/getUserDeladdress", req -> {
            Store.Account a = req.user();
            if (a == null) return fail("请先登录");
            Store.Address ad = find(a, req.num("aid", 0));
            if (ad == null) return fail("地址不存在");
            a.addresses.remove(ad);
            keepOneDefault(a, null);
            return ok("删除成功", null);
        });

        server.route("/wx/access_token", req -> {
            String code = req.str("code");
            if (code.isEmpty()) return wxError(40029, "invalid code");
            Map<String, Object> m = new LinkedHashMap<>();
            // WeChat's OAuth access_token call returns more than this stub does. The stub accepts
            // any non-empty code and builds the token and openid from it, and it returns no
            // expires_in, refresh_token or scope.
            m.put("access_token", "at_" + code);
            m.put("openid", "openid_" + code);
            return m;
        });
        server.route("/wx/userinfo", req -> {
            String openid = req.str("openid");
            if (!openid.startsWith("openid_") || !req.str("access_token").equals("at_" + openid.substring(7))) return wxError(40001, "invalid credential");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("openid", openid);
            // WeChat's userinfo call returns real profile data, but here the nickname and unionid
            // are built from the openid and the other values are fixed. Fields such as sex,
            // country and privilege are not returned.
            m.put("nickname", "微信用户" + openid.substring(7));
            m.put("unionid", "union_" + openid.substring(7));
            m.put("province", "广东");
            m.put("city", "广州");
            m.put("headimgurl", "");
            return m;
        });
    }

    /** The user's address with id aid, or (aid <= 0) the default one; null when none. */
    public static Store.Address address(Store.Account a, int aid) {
        if (aid > 0) return find(a, aid);
        for (Store.Address ad : a.addresses) if (ad.isDefault) return ad;
        return null;
    }

    /** The user as bean.User reads it, with a fresh token for a login. */
    public static Map<String, Object> user(Store.Account a, boolean withToken) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (withToken) m.put("token", a.token);
        m.put("phone", a.phone);
        m.put("userName", a.userName);
        m.put("nickname", a.nickName);
        m.put("realName", a.realName);
        m.put("headImg", a.headImg);
        m.put("roleName", a.roleName);
        m.put("level", a.level);
        m.put("recommendPhone", a.recommendPhone);
        m.put("identification", a.identification);
        m.put("ispaypwd", !a.payPassword.isEmpty());
        m.put("balance", a.balance);
        m.put("integral", a.integral);
        return m;
    }

    private static Map<String, Object> login(Store.Account a) {
        a.token = UUID.randomUUID().toString().replace("-", "");
        return user(a, true);
    }

    private static Store.Account create(Store s, String phone, String password) {
        Store.Account a = new Store.Account();
        a.id = s.newId();
        a.phone = phone;
        a.password = password;
        a.userName = "QL" + (10000 + a.id);
        synchronized (s) {
            s.accounts.add(a);
        }
        return a;
    }

    private static Store.Account byOpenid(Store s, String openid) {
        synchronized (s) {
            for (Store.Account a : s.accounts) if (a.openid.equals(openid)) return a;
        }
        return null;
    }

    /** True, and the code used up, when code is the one issued to phone for type. */
    private static boolean takeCode(Store s, String phone, int type, String code) {
        synchronized (s) {
            String key = phone + ":" + type;
            if (code.isEmpty() || !code.equals(s.codes.get(key))) return false;
            s.codes.remove(key);
            return true;
        }
    }

    private static boolean isPhone(String phone) {
        return phone.matches("1[3-9]\\d{9}");
    }

    private static Store.Address find(Store.Account a, int aid) {
        for (Store.Address ad : a.addresses) if (ad.id == aid) return ad;
        return null;
    }

    /** Fills the address from the form; the error message, or null when it is complete. */
    private static String fill(Store.Address ad, Req req) {
        ad.name = req.str("name").trim();
        ad.phone = req.str("phone").trim();
        ad.province = req.str("province");
        ad.city = req.str("city");
        ad.area = req.str("area");
        ad.location = req.str("location").trim();
        ad.isDefault = "1".equals(req.str("isdefault"));
        if (ad.name.isEmpty() || ad.phone.isEmpty() || ad.province.isEmpty() || ad.location.isEmpty()) return "信息未填写完整";
        if (!isPhone(ad.phone)) return "手机号格式不正确";
        ad.address = ad.province + (ad.city.equals(ad.province) ? "" : ad.city) + ad.area;
        return null;
    }

    /** Leaves exactly one default: chosen if it is one, else the existing one, else the first. */
    private static void keepOneDefault(Store.Account a, Store.Address chosen) {
        Store.Address def = chosen != null && chosen.isDefault ? chosen : address(a, 0);
        if (def == null && !a.addresses.isEmpty()) def = a.addresses.get(0);
        for (Store.Address ad : a.addresses) ad.isDefault = ad == def;
    }

    private static int compareVersions(String x, String y) {
        String[] a = x.split("\\."), b = y.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int p = i < a.length ? toInt(a[i]) : 0, q = i < b.length ? toInt(b[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> wxError(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errcode", code);
        m.put("errmsg", msg);
        return m;
    }
}
