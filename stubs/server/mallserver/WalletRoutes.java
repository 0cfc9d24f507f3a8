/* Part of the mall server stand-in (see MallServer): the wallet — balances, 沁豆 and 返现 ledgers, points ledger, withdrawal methods and withdrawals, team. */
package mallserver;

import com.google.gson.JsonObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static mallserver.ShopRoutes.money;
import static mallserver.ShopRoutes.now;
import static mallserver.ShopRoutes.page;
import static mallserver.ShopRoutes.round;
import static mallserver.ShopRoutes.user;

public class WalletRoutes {
    /** One user's 沁豆 (rebate, what can be withdrawn) and 返现 (returnmoney), their ledgers (bean.Order rows), withdrawal methods (bean.WithDraw) and withdrawals (bean.WithDrawLog). */
    static class Wallet {
        double rebate, returnmoney;
        final List<Map<String, Object>> rebateLog = new ArrayList<>(), returnLog = new ArrayList<>();
        final List<Map<String, Object>> methods = new ArrayList<>(), withDrawLog = new ArrayList<>();
    }

    static final Map<Integer, Wallet> wallets = new HashMap<>();
    static MallServer server;
    static JsonObject seed;
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    /** The first GB2312 code of each pinyin initial in LETTERS (level-1 characters are in pinyin order), then the end. */
    private static final int[] GB = {45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 49062, 49324, 49896,
            50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481, 55290};

    static void register(MallServer server) throws Exception {
        WalletRoutes.server = server;
        seed = Store.load("wallet-data.json");

        user("/api/getUserBalance", (req, u) -> {
            double recharge = 0;
            for (Map<String, Object> e : recharges(u)) recharge += (Double) e.get("price");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("balance", money(u.balance));
            m.put("Recharge", money(recharge));
            m.put("Rebate", money(wallet(u).rebate));
            m.put("returnmoney", money(wallet(u).returnmoney));
            return MallServer.ok("获取成功", m);
        });
        user("/api/getUserRebateList", (req, u) -> MallServer.ok("获取成功", page(req, newest(wallet(u).rebateLog))));
        user("/api/getUserReturnLog", (req, u) -> MallServer.ok("获取成功", page(req, newest(wallet(u).returnLog))));
        user("/api/getUserMyIntegral", (req, u) -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("integral", u.integral);
            return MallServer.ok("获取成功", m);
        });
        user("/api/getUserIntegral", (req, u) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> e : u.integralLog) {
                Map<String, Object> m = row(String.valueOf(e.get("title")), String.valueOf(e.get("time")), String.valueOf(((Number) e.get("integral")).intValue()));
                m.put("oid", e.get("title"));
                list.add(0, m);
            }
            return MallServer.ok("获取成功", page(req, list));
        });

        user("/api/getUserWithDrawlist", (req, u) -> MallServer.ok("获取成功", wallet(u).methods));
        user("/api/getUserAddWithDraw", (req, u) -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", server.store.newId());
            String refusal = fill(m, req);
            if (refusal != null) return MallServer.fail(refusal);
            wallet(u).methods.add(m);
            return MallServer.ok("添加成功", null);
        });
        user("/api/getUserWithDrawEdit", (req, u) -> {
            Map<String, Object> m = method(u, req);
            if (m == null) return MallServer.fail("提现方式不存在");
            String refusal = fill(m, req);
            return refusal != null ? MallServer.fail(refusal) : MallServer.ok("修改成功", null);
        });
        user("/api/getUserWithDrawDel", (req, u) -> {
            Map<String, Object> m = method(u, req);
            if (m == null) return MallServer.fail("提现方式不存在");
            wallet(u).methods.remove(m);
            return MallServer.ok("删除成功", null);
        });
        user("/api/getUserBindCard", (req, u) -> {
            String cardno = req.str("cardno").trim(), bin = "";
            if (cardno.matches("\\d{13,19}"))
                for (String prefix : seed.getAsJsonObject("banks").keySet())
                    if (cardno.startsWith(prefix) && prefix.length() > bin.length()) bin = prefix;
            if (bin.isEmpty()) return MallServer.fail("无法识别该卡号所属银行");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", seed.getAsJsonObject("banks").get(bin).getAsString());
            return MallServer.ok("识别成功", m);
        });
        user("/api/getUserWithDraw", (req, u) -> {
            Map<String, Object> m = method(u, req);
            if (m == null) return MallServer.fail("请先选择或添加提现方式");
            double amount;
            try {
                amount = round(Double.parseDouble(req.str("money").trim()));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (amount <= 0) return MallServer.fail("请输入正确的提现金额");
            if (amount > wallet(u).rebate) return MallServer.fail("可提现余额不足，最多可提现" + money(wallet(u).rebate));
            int type = (Integer) m.get("type");
            String cardno = (String) m.get("cardno");
            String to = (type == 1 ? "微信" : type == 2 ? "支付宝" : m.get("bankname")) + "（" + (type == 3 ? cardno.substring(cardno.length() - 4) : cardno) + "）";
            earn(u, -amount, 0, "提现到" + to);
            wallet(u).withDrawLog.add(row("提现到" + to, now(), amount));
            return MallServer.ok("提现申请已提交", null);
        });
        user("/api/getUserWithDrawLog", (req, u) -> MallServer.ok("获取成功", page(req, newest(wallet(u).withDrawLog))));

        // data: {"A": [Team], ...}, one key per index letter ("#" last) of the members this user recommended.
        user("/api/getUserTeam", (req, u) -> {
            Map<String, List<Map<String, Object>>> groups = new TreeMap<>(Comparator.comparing((String k) -> k.equals("#")).thenComparing(k -> k));
            for (Store.Account a : team(u)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("uid", a.id);
                m.put("realName", name(a));
                m.put("headImg", a.headImg);
                m.put("level", a.level.matches("\\d+") ? Integer.parseInt(a.level) : 1);
                groups.computeIfAbsent(letter(name(a)), k -> new ArrayList<>()).add(m);
            }
            return MallServer.ok("获取成功", groups);
        });
        // type 1: the member's recharges; else the member's paid orders. bean.WithDrawLog rows, newest first.
        user("/api/getUserTradingrecords", (req, u) -> {
            Store.Account member = null;
            for (Store.Account a : team(u)) if (a.id == req.num("uid", 0)) member = a;
            if (member == null) return MallServer.fail("该用户不是您的团队成员");
            List<Map<String, Object>> list = new ArrayList<>();
            if (req.num("type", 0) == 1) list = recharges(member);
            else for (ShopOrders.Order o : ShopOrders.orders.values())
                if (o.uid == member.id && !o.points && (o.state == 2 || o.state == 4 || o.state == 8)) list.add(row("订单 " + o.orderno, o.addtime, o.total));
            list.sort(Comparator.comparing((Map<String, Object> m) -> (String) m.get("addtime")).reversed());
            return MallServer.ok("获取成功", page(req, list));
        });
    }

    /** The 沁豆 (withdrawable) balance. */
    public static double rebate(Store.Account u) {
        return wallet(u).rebate;
    }

    /** The 返现 balance. */
    public static double returnmoney(Store.Account u) {
        return wallet(u).returnmoney;
    }

    /** Spends 沁豆 and 返现 on an order (negative amounts give them back), with ledger rows. */
    public static void useRebate(Store.Account u, double rebate, double returnmoney, String remark) {
        earn(u, -rebate, -returnmoney, remark);
    }

    /** Adds 沁豆 and 返现 (negative takes), each with a ledger row when not zero. */
    public static void earn(Store.Account u, double rebate, double returnmoney, String remark) {
        Wallet w = wallet(u);
        if (rebate != 0) {
            w.rebate = round(w.rebate + rebate);
            w.rebateLog.add(row(remark, now(), money(rebate)));
        }
        if (returnmoney != 0) {
            w.returnmoney = round(w.returnmoney + returnmoney);
            w.returnLog.add(row(remark, now(), money(returnmoney)));
        }
    }

    /** A paid order: the buyer gets 返现 and the buyer's recommender 沁豆, at the seed's rates of the amount paid. */
    public static void orderPaid(Store.Account buyer, double paid, String orderno) {
        JsonObject rates = seed.getAsJsonObject("rates");
        earn(buyer, 0, round(paid * rates.get("returnmoney").getAsDouble()), "订单返现 " + orderno);
        Store.Account recommender = buyer.recommendPhone.isEmpty() ? null : server.store.byPhone(buyer.recommendPhone);
        if (recommender != null) earn(recommender, round(paid * rates.get("bounty").getAsDouble()), 0, "团队成员" + name(buyer) + "消费奖励");
    }

    static Wallet wallet(Store.Account u) {
        return wallets.computeIfAbsent(u.id, k -> new Wallet());
    }

    /** Sets type, name, cardno and bankname of a withdrawal method from the form, or (changing nothing) answers what is wrong. */
    private static String fill(Map<String, Object> m, Req req) {
        int type = req.num("type", 0);
        String name = req.str("name").trim(), account = req.str("account").trim(), bank = req.str("bankname").trim();
        if (type < 1 || type > 3) return "请选择提现方式";
        if (account.isEmpty()) return type == 1 ? "请输入微信账号" : type == 2 ? "请输入支付宝账号" : "请输入银行卡号";
        if (type == 3 && (name.isEmpty() || bank.isEmpty() || account.length() < 4)) return "信息填写不完整";
        m.put("type", type);
        m.put("name", name);
        m.put("cardno", account);
        m.put("bankname", bank);
        m.put("icon", "");
        return null;
    }

    private static Map<String, Object> method(Store.Account u, Req req) {
        for (Map<String, Object> m : wallet(u).methods) if (m.get("id").equals(req.num("wid", 0))) return m;
        return null;
    }

    private static List<Store.Account> team(Store.Account u) {
        List<Store.Account> list = new ArrayList<>();
        synchronized (server.store) {
            for (Store.Account a : server.store.accounts) if (a != u && a.recommendPhone.equals(u.phone)) list.add(a);
        }
        return list;
    }

    /** The user's recharges: money paid into the balance and card purchases and top-ups, as bean.WithDrawLog rows. */
    private static List<Map<String, Object>> recharges(Store.Account u) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> e : u.balanceLog)
            if (((Number) e.get("money")).doubleValue() > 0) list.add(row(String.valueOf(e.get("title")), String.valueOf(e.get("time")), ((Number) e.get("money")).doubleValue()));
        for (Map<String, Object> e : ShopCards.logs.getOrDefault(u.id, new ArrayList<>()))
            if (((String) e.get("remark")).matches("(购买|充值).*")) list.add(row((String) e.get("remark"), (String) e.get("addtime"), Double.parseDouble((String) e.get("price"))));
        return list;
    }

    private static String name(Store.Account a) {
        return !a.realName.isEmpty() ? a.realName : !a.nickName.isEmpty() ? a.nickName : a.phone;
    }

    /** The index letter of a name: its first Latin letter, or the pinyin initial of a first GB2312 level-1 character, else "#". */
    static String letter(String name) {
        if (name.isEmpty()) return "#";
        char c = Character.toUpperCase(name.charAt(0));
        if (c >= 'A' && c <= 'Z') return String.valueOf(c);
        byte[] b = String.valueOf(c).getBytes(Charset.forName("GB2312"));
        int code = b.length == 2 ? (b[0] & 0xFF) << 8 | (b[1] & 0xFF) : 0;
        for (int i = 0; i < LETTERS.length(); i++) if (code >= GB[i] && code < GB[i + 1]) return LETTERS.substring(i, i + 1);
        return "#";
    }

    /** A row as bean.Order (price a String) or bean.WithDrawLog (price a double). */
    private static Map<String, Object> row(String remark, String addtime, Object price) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("remark", remark);
        m.put("addtime", addtime);
        m.put("price", price);
        return m;
    }

    private static List<Map<String, Object>> newest(List<Map<String, Object>> list) {
        List<Map<String, Object>> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }
}
