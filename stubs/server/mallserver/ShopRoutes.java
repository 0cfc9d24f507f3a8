/* Part of the mall server stand-in (see MallServer): the shop — home page, catalog, news, cart, product images and pages (served from Store.files); orders in ShopOrders, cards in ShopCards. */
package mallserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class ShopRoutes {
    interface UserRoute {
        Object handle(Req req, Store.Account user) throws Exception;
    }

    static final String BASE = "http://127.0.0.1:" + MallServer.PORT + "/";
    static MallServer server;
    static JsonObject seed;
    /** Products by id; "stock" goes down as orders take it. */
    static final Map<String, JsonObject> products = new LinkedHashMap<>();
    static final Map<String, JsonObject> news = new LinkedHashMap<>();
    /** Each user's cart: product id (the row's cId) to count, newest first. */
    static final Map<Integer, LinkedHashMap<String, Integer>> carts = new HashMap<>();

    static void register(MallServer server) throws Exception {
        ShopRoutes.server = server;
        seed = Store.load("shop-data.json");
        for (JsonElement e : seed.getAsJsonArray("products")) products.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("news")) news.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());

        // data: {"banner":[Product], "video":url, "videoImg":url (its thumbnail), "advert":url (ad image), "products":[Product, at most 3]}
        server.route("/api/getIndexData", req -> {
            JsonObject index = seed.getAsJsonObject("index");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("banner", productsOf(index, "banner"));
            m.put("video", BASE + str(index, "video"));
            m.put("videoImg", BASE + str(index, "videoImg"));
            m.put("advert", BASE + str(index, "advert"));
            List<Map<String, Object>> three = productsOf(index, "products");
            m.put("products", three.subList(0, Math.min(3, three.size())));
            return MallServer.ok("获取成功", m);
        });
        server.route("/api/getProductClassify", req -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("categories")) {
                String id = str(e.getAsJsonObject(), "id");
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", id);
                m.put("title", str(e.getAsJsonObject(), "title"));
                m.put("icon", id.equals("-1") ? "" : BASE + "img/c" + id + ".png");
                list.add(m);
            }
            return MallServer.ok("获取成功", list);
        });
        server.route("/api/getProductList", ShopRoutes::productList);
        server.route("/api/getProductItem", req -> {
            JsonObject p = products.get(req.str("pid"));
            return p == null ? MallServer.fail("商品不存在或已下架") : MallServer.ok("获取成功", product(p, 0, true));
        });
        for (JsonObject p : products.values()) {
            String id = str(p, "id");
            file("/page/product/" + id + ".html", ("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body><h3>"
                    + str(p, "title") + "</h3><p>" + str(p, "detail") + "</p><img src=\"/img/p" + id + "b.png\" width=\"100%\"></body></html>").getBytes(StandardCharsets.UTF_8));
            image("p" + id);
            image("p" + id + "b");
        }
        for (JsonElement e : seed.getAsJsonArray("categories")) image("c" + str(e.getAsJsonObject(), "id"));
        for (String id : news.keySet()) image("n" + id);
        image("v1");
        image("ad");

        server.route("/api/getNewsList", req -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonObject n : news.values()) list.add(news(n));
            list.sort(Comparator.comparing(m -> (String) m.get("addtime"), Comparator.reverseOrder()));
            return MallServer.ok("获取成功", page(req, list));
        });
        server.route("/api/getNewsItem", req -> {
            JsonObject n = news.get(req.str("id"));
            if (n == null) return MallServer.fail("资讯不存在");
            n.addProperty("count", n.get("count").getAsInt() + 1);
            return MallServer.ok("获取成功", news(n));
        });

        user("/api/getAddCart", (req, u) -> {
            JsonObject p = products.get(req.str("pid"));
            int count = req.num("count", 1);
            if (p == null) return MallServer.fail("商品不存在或已下架");
            if (isIntegral(p)) return MallServer.fail("积分商品请直接兑换");
            if (count < 1) return MallServer.fail("商品数量不能少于1件");
            Integer had = cart(u).get(str(p, "id"));
            int total = count + (had == null ? 0 : had);
            if (total > stock(p)) return MallServer.fail("库存不足，该商品最多可购买" + stock(p) + "件");
            cart(u).put(str(p, "id"), total);
            return MallServer.ok("加入购物车成功", null);
        });
        user("/api/getCartCount", (req, u) -> {
            int n = 0;
            for (int c : cart(u).values()) n += c;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("number", n);
            return MallServer.ok("获取成功", m);
        });
        user("/api/getOrderCart", (req, u) -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map.Entry<String, Integer> e : cart(u).entrySet()) {
                JsonObject p = products.get(e.getKey());
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("cId", e.getKey());
                m.put("pId", e.getKey());
                m.put("title", str(p, "title"));
                m.put("describe", str(p, "describe"));
                m.put("url", BASE + "img/p" + e.getKey() + ".png");
                m.put("price", price(p));
                m.put("count", e.getValue());
                rows.add(0, m);
            }
            return MallServer.ok("获取成功", rows);
        });
        user("/api/getChangeCart", (req, u) -> {
            String cid = req.str("cid");
            int count = req.num("count", 0);
            if (!cart(u).containsKey(cid)) return MallServer.fail("购物车中没有该商品");
            if (count < 1) return MallServer.fail("商品数量不能少于1件");
            if (count > stock(products.get(cid))) return MallServer.fail("库存不足，该商品最多可购买" + stock(products.get(cid)) + "件");
            cart(u).put(cid, count);
            return MallServer.ok("修改成功", null);
        });
        user("/api/getOrderDelcart", (req, u) -> {
            for (String id : req.str("ids").split(",")) cart(u).remove(id.trim());
            return MallServer.ok("删除成功", null);
        });

        ShopOrders.register();
        ShopCards.register();
    }

    /** Category, keyword, recommended filters; sort 1 newest, 2 top first, 3 price high to low, 4 low to high; paged when "page" is sent. */
    private static Object productList(Req req) {
        String cateid = req.str("cateid"), keyword = req.str("keyword").trim();
        boolean recom = "1".equals(req.str("isrecom"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : products.values()) {
            if (cateid.isEmpty() || cateid.equals("0") ? isIntegral(p) : !cateid.equals(str(p, "cateid"))) continue;
            if (!keyword.isEmpty() && !str(p, "title").contains(keyword) && !str(p, "describe").contains(keyword)) continue;
            if (recom && !flag(p, "recom")) continue;
            found.add(p);
        }
        Comparator<JsonObject> newest = Comparator.comparing((JsonObject p) -> str(p, "addtime")).reversed();
        int sort = req.num("sort", 1);
        if (sort == 2) found.sort(Comparator.comparing((JsonObject p) -> !flag(p, "top")).thenComparing(newest));
        else if (sort == 3) found.sort(Comparator.comparingDouble((JsonObject p) -> -p.get("price").getAsDouble()));
        else if (sort == 4) found.sort(Comparator.comparingDouble((JsonObject p) -> p.get("price").getAsDouble()));
        else found.sort(newest);
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject p : found) list.add(product(p, 0, false));
        list = page(req, list);
        if (list.isEmpty() && req.num("page", 1) == 1) {
            Map<String, Object> reply = MallServer.fail(keyword.isEmpty() ? "该分类暂无商品" : "没有找到与“" + keyword + "”相关的商品");
            reply.put("data", list);
            return reply;
        }
        return MallServer.ok("获取成功", list);
    }

    private static List<Map<String, Object>> productsOf(JsonObject index, String key) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement id : index.getAsJsonArray(key)) list.add(product(products.get(id.getAsString()), 0, false));
        return list;
    }

    /** A product as bean.Product; count > 0 adds the count of an order or cart line. */
    static Map<String, Object> product(JsonObject p, int count, boolean detail) {
        String id = str(p, "id");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("title", str(p, "title"));
        m.put("describe", str(p, "describe"));
        m.put("url", BASE + "img/p" + id + ".png");
        m.put("price", price(p));
        m.put("integral", isIntegral(p));
        m.put("ispoint", isIntegral(p));
        if (count > 0) m.put("count", count);
        if (detail) {
            m.put("pics", BASE + "img/p" + id + ".png|" + BASE + "img/p" + id + "b.png");
            m.put("tip", str(p, "tip"));
            m.put("content", BASE + "page/product/" + id + ".html");
        }
        return m;
    }

    private static Map<String, Object> news(JsonObject n) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", str(n, "id"));
        m.put("title", str(n, "title"));
        m.put("addtime", str(n, "addtime"));
        m.put("url", BASE + "img/n" + str(n, "id") + ".png");
        m.put("content", str(n, "content"));
        m.put("video", n.has("video") ? BASE + str(n, "video") : "");
        m.put("count", n.get("count").getAsInt());
        return m;
    }

    /** A 16x16 one-colour PNG among the files the server serves. */
    private static void image(String name) throws Exception {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 256; i++) img.setRGB(i % 16, i / 16, name.hashCode() | 0x404040);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        file("/img/" + name + ".png", png.toByteArray());
    }

    private static void file(String path, byte[] bytes) {
        synchronized (server.store) {
            server.store.files.put(path, bytes);
        }
    }

    static void user(String path, UserRoute route) {
        server.route(path, req -> {
            Store.Account u = req.user();
            return u == null ? MallServer.fail("请先登录") : route.handle(req, u);
        });
    }

    static LinkedHashMap<String, Integer> cart(Store.Account u) {
        return carts.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
    }

    /** The page asked for ("page" 1-based, "pagesize"), or everything when no page was sent. */
    static <T> List<T> page(Req req, List<T> all) {
        if (req.str("page").isEmpty()) return all;
        int size = req.num("pagesize", 10), from = (req.num("page", 1) - 1) * size;
        return from < 0 || from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    static boolean isIntegral(JsonObject p) {
        return flag(p, "integral");
    }

    static int stock(JsonObject p) {
        return p.get("stock").getAsInt();
    }

    /** Money as "12.50"; a points product's price in points, as "500". */
    static String price(JsonObject p) {
        return isIntegral(p) ? String.valueOf(p.get("price").getAsInt()) : money(p.get("price").getAsDouble());
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** A ledger entry of Store.Account: {"title", key ("integral" or "money"), "time"}. */
    static Map<String, Object> entry(String title, String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("title", title);
        m.put(key, value);
        m.put("time", now());
        return m;
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(millis));
    }
}
