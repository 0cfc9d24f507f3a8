/* Part of the mall server stand-in (see MallServer): orders — confirm, freight, submit, payment, states, logistics. */
package mallserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static mallserver.ShopRoutes.money;
import static mallserver.ShopRoutes.now;
import static mallserver.ShopRoutes.products;
import static mallserver.ShopRoutes.round;
import static mallserver.ShopRoutes.str;
import static mallserver.ShopRoutes.user;

public class ShopOrders {
    /** States as the app reads them: 1 to pay, 2 to ship, 4 shipped, 8 received, 16 cancelled. */
    static class Order {
        String id, orderno, addtime, cardId = "", ename = "", number = "";
        int uid, state, integral;
        boolean points;
        double goods, freight, discount, rebate, usereturn, total;
        Store.Address address;
        final Map<JsonObject, Integer> items = new LinkedHashMap<>();
        final List<Map<String, Object>> logistics = new ArrayList<>();
    }

    static final Map<String, Order> orders = new LinkedHashMap<>();
    static final String[] PAY_NAMES = {"余额支付", "微信支付", "支付宝支付"};

    static void register() {
        MallServer server = ShopRoutes.server;
        server.route("/api/getExpressList", req -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement e : ShopRoutes.seed.getAsJsonArray("express")) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", str(e.getAsJsonObject(), "id"));
                m.put("name", str(e.getAsJsonObject(), "name"));
                list.add(m);
            }
            return MallServer.ok("获取成功", list);
        });
        user("/api/getOrderConfirm", (req, u) -> {
            Map<JsonObject, Integer> items = items(u, req);
            if (items == null) return MallServer.fail("商品不存在或已下架");
            Order o = new Order();
            o.items.putAll(items);
            price(o);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("address", AccountRoutes.address(u, 0));
            m.put("list", lines(o));
            m.put("totalCount", count(o));
            m.put("totalPrice", o.points ? String.valueOf((int) o.goods) : money(o.goods));
            m.put("rebate", money(o.points ? 0 : Math.min(WalletRoutes.rebate(u), o.goods)));
            m.put("returnmoney", money(o.points ? 0 : Math.min(WalletRoutes.returnmoney(u), o.goods)));
            return MallServer.ok("获取成功", m);
        });
        user("/api/getOrderFreight", (req, u) -> {
            Map<JsonObject, Integer> items = items(u, req);
            if (items == null) return MallServer.fail("商品不存在或已下架");
            JsonObject express = express(req.str("eid"));
            if (express == null) return MallServer.fail("请选择配送方式");
            Order o = new Order();
            o.items.putAll(items);
            price(o);
            String refusal = ship(o, express, req.str("province"));
            if (refusal != null) return MallServer.fail(refusal);
            refusal = card(o, u, req.str("cardpay"));
            if (refusal != null) return MallServer.fail(refusal);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", str(express, "id"));
            m.put("name", str(express, "name"));
            m.put("freight", o.freight);
            m.put("discount", o.discount);
            m.put("totalPrice", round(o.goods + o.freight - o.discount));
            m.put("integral", String.valueOf(o.integral));
            return MallServer.ok("获取成功", m);
        });
        user("/api/getOrderSubmit", (req, u) -> {
            Map<JsonObject, Integer> items = items(u, req);
            if (items == null) return MallServer.fail("商品不存在或已下架");
            Order o = new Order();
            o.items.putAll(items);
            price(o);
            o.address = AccountRoutes.address(u, req.num("aid", 0));
            JsonObject express = express(req.str("eid"));
            if (o.address == null || (!o.points && express == null)) return MallServer.fail("收货人地址或配送方式不能为空");
            for (Map.Entry<JsonObject, Integer> e : o.items.entrySet())
                if (e.getValue() > ShopRoutes.stock(e.getKey())) return MallServer.fail(str(e.getKey(), "title") + " 库存不足");
            o.uid = u.id;
            o.id = String.valueOf(orders.size() + 1);
            o.orderno = now().replaceAll("\\D", "") + String.format(Locale.ROOT, "%04d", orders.size() + 1);
            o.addtime = now();
            if (o.points) {
                int need = (int) o.goods;
                if (u.integral < need) return MallServer.fail("积分不足，本次兑换需要" + need + "积分");
                u.integral -= need;
                u.integralLog.add(ShopRoutes.entry("积分兑换 " + firstTitle(o), "integral", -need));
                o.total = need;
                o.integral = need;
                o.state = 2;
            } else {
                String refusal = ship(o, express, o.address.province);
                if (refusal == null) refusal = card(o, u, req.str("cardpay"));
                if (refusal != null) return MallServer.fail(refusal);
                double due = round(o.goods + o.freight - o.discount);
                if (req.num("userebate", 0) == 1) due = round(due - (o.rebate = Math.min(WalletRoutes.rebate(u), due)));
                if (req.num("usereturnmoney", 0) == 1) due = round(due - (o.usereturn = Math.min(WalletRoutes.returnmoney(u), due)));
                o.total = due;
                if (o.discount > 0) ShopCards.spend(u, o.cardId, -o.discount, "订单抵扣 " + o.orderno);
                WalletRoutes.useRebate(u, o.rebate, o.usereturn, "订单抵扣 " + o.orderno);
                o.state = 1;
                if (due <= 0) paid(o, u);
            }
            for (Map.Entry<JsonObject, Integer> e : o.items.entrySet()) {
                e.getKey().addProperty("stock", ShopRoutes.stock(e.getKey()) - e.getValue());
                if ("2".equals(req.str("isimpay"))) ShopRoutes.cart(u).remove(str(e.getKey(), "id"));
            }
            orders.put(o.id, o);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("orderid", o.id);
            m.put("isJump", o.state == 1);
            return MallServer.ok("下单成功", m);
        });
        user("/api/getOrderPayItem", (req, u) -> {
            Order o = order(u, req);
            if (o == null) return MallServer.fail("订单不存在");
            List<Map<String, Object>> payList = new ArrayList<>(); // an order no longer unpaid offers no method
            for (int i = 0; o.state == 1 && i < PAY_NAMES.length; i++) {
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("id", String.valueOf(i + 1));
                p.put("name", PAY_NAMES[i]);
                payList.add(p);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("payPrice", money(o.total));
            m.put("orderno", o.orderno);
            m.put("payList", payList);
            return MallServer.ok("获取成功", m);
        });
        user("/api/getOrderPay", (req, u) -> {
            Order o = order(u, req);
            if (o == null) return MallServer.fail("订单不存在");
            if (o.state != 1) return MallServer.fail("该订单无需支付");
            String type = req.str("paytype");
            if (type.equals("1")) {
                if (u.payPassword == null || u.payPassword.isEmpty()) return MallServer.fail("请先设置支付密码");
                if (u.balance < o.total) return MallServer.fail("余额不足");
                u.balance = round(u.balance - o.total);
                u.balanceLog.add(ShopRoutes.entry("订单支付 " + o.orderno, "money", -o.total));
                paid(o, u);
                return MallServer.ok("支付成功", null);
            }
            if (!type.equals("2") && !type.equals("3")) return MallServer.fail("请选择支付方式");
            return ShopCards.statement(type.equals("2"), o.total, "订单" + o.orderno, () -> paid(o, u));
        });
        user("/api/getOrderList", (req, u) -> {
            int state = req.num("state", -1);
            int want = state == 3 ? 4 : state;
            List<Map<String, Object>> list = new ArrayList<>();
            for (Order o : orders.values())
                if (o.uid == u.id && o.points == "1".equals(req.str("type")) && (want <= 0 || o.state == want)) list.add(0, json(o));
            return MallServer.ok("获取成功", ShopRoutes.page(req, list));
        });
        user("/api/getOrderMum", (req, u) -> {
            int[] n = new int[17];
            int all = 0;
            for (Order o : orders.values())
                if (o.uid == u.id && !o.points) {
                    n[o.state]++;
                    all++;
                }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("waitPay", n[1]);
            m.put("waitDelivery", n[2]);
            m.put("takeDelivery", n[4]);
            m.put("all", all);
            return MallServer.ok("获取成功", m);
        });
        user("/api/getOrderItem", (req, u) -> {
            Order o = order(u, req);
            return o == null ? MallServer.fail("订单不存在") : MallServer.ok("获取成功", json(o));
        });
        user("/api/getChangeState", (req, u) -> {
            Order o = order(u, req);
            if (o == null) return MallServer.fail("订单不存在");
            int state = req.num("state", -1);
            if (state == 0) {
                if (o.state != 1) return MallServer.fail("该订单不能取消");
                o.state = 16;
                for (Map.Entry<JsonObject, Integer> e : o.items.entrySet())
                    e.getKey().addProperty("stock", ShopRoutes.stock(e.getKey()) + e.getValue());
                if (o.discount > 0) ShopCards.spend(u, o.cardId, o.discount, "订单取消退回 " + o.orderno);
                WalletRoutes.useRebate(u, -o.rebate, -o.usereturn, "订单取消退回 " + o.orderno);
                return MallServer.ok("订单已取消", null);
            }
            if (state == 1) {
                if (o.state != 4) return MallServer.fail("该订单不能确认收货");
                o.state = 8;
                o.logistics.add(0, step("已签收，签收人：" + o.address.name + "，感谢使用" + o.ename, 0));
                return MallServer.ok("已确认收货", null);
            }
            return MallServer.fail("不支持的操作");
        });
        user("/api/getOrderLogistics", (req, u) -> {
            Order o = order(u, req);
            if (o == null) return MallServer.fail("订单不存在");
            Map<String, Object> reply = MallServer.ok("获取成功", o.logistics);
            reply.put("company", o.points && o.ename.isEmpty() ? "积分商城配送" : o.ename);
            reply.put("number", o.number.isEmpty() ? "暂无" : o.number);
            return reply;
        });
        // The stand-in's back office: ships a paid order (state 2 -> 4) with a tracking number and timeline.
        server.route("/admin/ship", req -> {
            Order o = orders.get(req.str("orderid"));
            if (o == null || o.state != 2) return MallServer.fail("该订单不能发货");
            if (o.ename.isEmpty()) o.ename = "中通快递";
            o.number = "75" + o.orderno.substring(2, 12) + o.id;
            o.state = 4;
            o.logistics.add(0, step("商家已发货，快件已交给" + o.ename + "，运单号" + o.number, 120));
            o.logistics.add(0, step("快件已到达【" + o.address.province + "分拨中心】", 60));
            o.logistics.add(0, step("快件正在派送中，请保持电话畅通", 0));
            return MallServer.ok("已发货", null);
        });
    }

    /** The goods: "1" one product (id, count), "2" cart rows (ids, which are product ids; a product not in the cart counts 1). Null if one is unknown. */
    private static Map<JsonObject, Integer> items(Store.Account u, Req req) {
        Map<JsonObject, Integer> items = new LinkedHashMap<>();
        boolean fromCart = "2".equals(req.str("isimpay"));
        for (String id : req.str("id").split(",")) {
            JsonObject p = products.get(id.trim());
            if (p == null) return null;
            Integer n = fromCart ? ShopRoutes.cart(u).get(id.trim()) : Integer.valueOf(Math.max(1, req.num("count", 1)));
            items.put(p, n == null ? 1 : n);
        }
        return items;
    }

    /** Goods total (points for a points order) and the points the order gives. */
    private static void price(Order o) {
        for (Map.Entry<JsonObject, Integer> e : o.items.entrySet()) {
            o.points = ShopRoutes.isIntegral(e.getKey());
            o.goods += e.getKey().get("price").getAsDouble() * e.getValue();
        }
        o.goods = round(o.goods);
        o.integral = o.points ? 0 : (int) o.goods;
    }

    /** Sets the freight for the province, or answers why the express doesn't deliver there. */
    private static String ship(Order o, JsonObject express, String province) {
        o.ename = str(express, "name");
        JsonObject regions = express.getAsJsonObject("regions");
        for (String key : regions.keySet())
            if (province != null && province.startsWith(key)) {
                o.freight = regions.get(key).getAsDouble();
                return o.freight < 0 ? o.ename + "暂不配送到" + province + "，请选择其他配送方式" : null;
            }
        double free = express.get("free").getAsDouble();
        o.freight = free > 0 && o.goods >= free ? 0 : express.get("fee").getAsDouble();
        return null;
    }

    /** The card deduction: the chosen card's money, up to the goods total. */
    private static String card(Order o, Store.Account u, String cardpay) {
        if (cardpay.isEmpty() || cardpay.equals("0")) return null;
        Double money = ShopCards.cards(u).get(cardpay);
        if (money == null) return "该卡券不可用";
        o.cardId = cardpay;
        o.discount = round(Math.min(money, o.goods));
        return null;
    }

    private static void paid(Order o, Store.Account u) {
        if (o.state != 1) return;
        o.state = 2;
        WalletRoutes.orderPaid(u, o.total, o.orderno);
        if (o.integral > 0) {
            u.integral += o.integral;
            u.integralLog.add(ShopRoutes.entry("购物赠送积分 " + o.orderno, "integral", o.integral));
        }
    }

    private static JsonObject express(String eid) {
        for (JsonElement e : ShopRoutes.seed.getAsJsonArray("express"))
            if (str(e.getAsJsonObject(), "id").equals(eid)) return e.getAsJsonObject();
        return null;
    }

    private static Order order(Store.Account u, Req req) {
        Order o = orders.get(req.str("orderid"));
        return o != null && o.uid == u.id ? o : null;
    }

    private static List<Map<String, Object>> lines(Order o) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<JsonObject, Integer> e : o.items.entrySet()) list.add(ShopRoutes.product(e.getKey(), e.getValue(), false));
        return list;
    }

    private static int count(Order o) {
        int n = 0;
        for (int c : o.items.values()) n += c;
        return n;
    }

    private static String firstTitle(Order o) {
        return str(o.items.keySet().iterator().next(), "title");
    }

    private static Map<String, Object> step(String text, int minutesAgo) {
        Map<String, Object> m = new HashMap<>();
        m.put("context", text);
        m.put("time", ShopRoutes.time(System.currentTimeMillis() - minutesAgo * 60000L));
        return m;
    }

    /** An order as bean.Order (list and detail alike). */
    private static Map<String, Object> json(Order o) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", o.id);
        m.put("orderno", o.orderno);
        m.put("state", o.state);
        m.put("stateExplain", o.state == 1 ? "待付款" : o.state == 2 ? "待发货" : o.state == 4 ? "待收货" : o.state == 8 ? "已完成" : "已取消");
        m.put("addtime", o.addtime);
        m.put("totalCount", count(o));
        m.put("totalPrice", o.points ? String.valueOf((int) o.total) : money(o.total));
        m.put("freight", money(o.freight));
        m.put("totalFreight", money(o.freight));
        m.put("integral", String.valueOf(o.integral));
        m.put("rebate", money(o.rebate));
        m.put("usereturn", money(o.usereturn));
        m.put("address", o.address);
        m.put("list", lines(o));
        m.put("productList", lines(o));
        return m;
    }
}
