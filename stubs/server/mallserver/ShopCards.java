/* Part of the mall server stand-in (see MallServer): member cards, their usage log, and the WeChat/Alipay payment statements with the gateway's notify. */
package mallserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static mallserver.ShopRoutes.money;
import static mallserver.ShopRoutes.now;
import static mallserver.ShopRoutes.round;
import static mallserver.ShopRoutes.str;
import static mallserver.ShopRoutes.user;

public class ShopCards {
    /** Each user's cards: level id to the money on the card. */
    static final Map<Integer, Map<String, Double>> cards = new HashMap<>();
    /** Each user's card log, newest last: cardId, addtime, remark, price (signed). */
    static final Map<Integer, List<Map<String, Object>>> logs = new HashMap<>();
    /** Payments started with WeChat or Alipay, by trade number, until the gateway notifies them. */
    static final Map<String, Runnable> trades = new HashMap<>();

    static void register() {
        user("/api/getUserCardPay", (req, u) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement e : ShopRoutes.seed.getAsJsonArray("cards")) {
                JsonObject c = e.getAsJsonObject();
                Double money = cards(u).get(str(c, "id"));
                if (money == null && req.str("type").equals("1")) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", str(c, "id"));
                m.put("name", str(c, "name"));
                m.put("buy", c.get("buy").getAsDouble());
                m.put("money", money == null ? 0 : money);
                m.put("isUse", money != null);
                list.add(m);
            }
            return MallServer.ok("获取成功", list);
        });
        user("/api/getUserBuyCard", (req, u) -> {
            JsonObject card = null;
            for (JsonElement e : ShopRoutes.seed.getAsJsonArray("cards"))
                if (str(e.getAsJsonObject(), "id").equals(req.str("cid"))) card = e.getAsJsonObject();
            if (card == null) return MallServer.fail("该卡券不存在");
            String cid = str(card, "id"), remark = (cards(u).containsKey(cid) ? "充值" : "购买") + str(card, "name");
            double buy = card.get("buy").getAsDouble();
            String type = req.str("paytype");
            if (type.equals("3")) {
                if (u.balance < buy) return MallServer.fail("余额不足");
                u.balance = round(u.balance - buy);
                u.balanceLog.add(ShopRoutes.entry(remark, "money", -buy));
                spend(u, cid, buy, remark);
                return MallServer.ok(remark + "成功", null);
            }
            if (!type.equals("1") && !type.equals("2")) return MallServer.fail("请选择支付方式");
            return statement(type.equals("1"), buy, remark, () -> spend(u, cid, buy, remark));
        });
        user("/api/getUserPayLog", (req, u) -> {
            String cardpay = req.str("cardpay");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> e : logs.computeIfAbsent(u.id, k -> new ArrayList<>()))
                if (cardpay.isEmpty() ? ((String) e.get("remark")).matches("(购买|充值).*") : cardpay.equals(e.get("cardId"))) list.add(0, e);
            return MallServer.ok("获取成功", ShopRoutes.page(req, list));
        });
        // The payment gateway's asynchronous notify, which completes the payment (trade_no = the statement's prepayid, or biz_content's out_trade_no) once WeChat/Alipay answered paid.
        ShopRoutes.server.route("/pay/notify", req -> {
            // A real Alipay asynchronous notify carries a sign and a trade_status, but this stub
            // checks neither. Any pending trade number completes its payment.
            Runnable done = trades.remove(req.str("trade_no"));
            if (done == null) return MallServer.fail("交易不存在或已处理");
            done.run();
            return MallServer.ok("success", null);
        });
    }

    static Map<String, Double> cards(Store.Account u) {
        return cards.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
    }

    /** Adds (recharge) or takes (order deduction, negative) money on a card, creating it, and logs it. */
    static void spend(Store.Account u, String cid, double amount, String remark) {
        cards(u).put(cid, round(cards(u).getOrDefault(cid, 0.0) + amount));
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("id", String.valueOf(logs.computeIfAbsent(u.id, k -> new ArrayList<>()).size() + 1));
        e.put("cardId", cid);
        e.put("addtime", now());
        e.put("remark", remark);
        e.put("price", money(amount));
        logs.get(u.id).add(e);
    }

    /** {"statement": ...} as PayHandler reads it: WeChat's PayReq fields as a query string, or Alipay's order string. */
    static Map<String, Object> statement(boolean wechat, double amount, String subject, Runnable done) throws Exception {
        String trade = now().replaceAll("\\D", "") + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
        String sign = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        String s;
        if (wechat) {
            // In a real WeChat Pay request, the sign is computed over the fields with the merchant
            // key and the request carries a package field. Here the sign is a random value and no
            // package field is sent.
            s = "appid=wx0000000000000000&partnerid=1900000109&prepayid=" + trade + "&noncestr=" + sign.substring(0, 16).toLowerCase()
                    + "&timestamp=" + System.currentTimeMillis() / 1000 + "&sign=" + sign;
        } else {
            String biz = "{\"out_trade_no\":\"" + trade + "\",\"total_amount\":\"" + money(amount) + "\",\"subject\":\"" + subject + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
            // In a real Alipay order string, the sign is an RSA2 signature over the parameters.
            // Here it is a random value, even though sign_type names RSA2.
            s = "app_id=2021000000000000&biz_content=" + URLEncoder.encode(biz, "UTF-8") + "&charset=utf-8&method=alipay.trade.app.pay&notify_url="
                    + URLEncoder.encode(ShopRoutes.BASE + "pay/notify", "UTF-8") + "&sign_type=RSA2&timestamp="
                    + URLEncoder.encode(now(), "UTF-8") + "&version=1.0&sign=" + sign;
        }
        trades.put(trade, done);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("statement", s);
        return MallServer.ok("下单成功", m);
    }
}
