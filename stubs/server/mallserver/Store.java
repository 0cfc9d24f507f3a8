/*
 * Part of the mall server stand-in (see MallServer): the state its parts share (accounts, the
 * codes issued). Each part seeds its own state from a JSON file in stubs/data (on the test
 * classpath), read with load(name).
 */
package mallserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {
    /** One registered user. */
    public static class Account {
        public int id;
        public String phone;
        public String password;
        public String payPassword = "";
        public String token;
        public String nickName = "";
        /** The account name that logs in beside the phone. */
        public String userName = "";
        public String realName = "";
        public String headImg = "";
        public String roleName = "普通会员";
        public String level = "1";
        public String recommendPhone = "";
        /** 0 not joined, 1 under review, 2 joined, 3 refused. */
        public int identification;
        /** The identification request held for review: its form parameters. */
        public Map<String, String> identificationRequest;
        /** The WeChat openid bound to this account, "" when none. */
        public String openid = "";
        /** Set when the old phone was verified by code (type 6); a phone change uses it up. */
        public boolean phoneChecked;
        public final List<Address> addresses = new ArrayList<>();
        public double balance;
        public int integral;
        /** Points gained or spent: entries the integral ledger lists. */
        public final List<Map<String, Object>> integralLog = new ArrayList<>();
        /** Balance paid in or out: entries the balance ledgers list. */
        public final List<Map<String, Object>> balanceLog = new ArrayList<>();
    }

    /** One delivery address; address is province + city + area. */
    public static class Address {
        public int id;
        public String name, phone, province, city, area, address, location;
        public boolean isDefault;
    }

    public final List<Account> accounts = new ArrayList<>();
    /** The codes issued, by phone + ":" + type; tests read them here. */
    public final Map<String, String> codes = new HashMap<>();
    /** WeChat profiles (nickname, headimgurl, ...) by openid, kept until the openid is bound. */
    public final Map<String, Map<String, String>> wxUsers = new HashMap<>();
    /** Uploaded files (avatars) by the URL path they are served at. */
    public final Map<String, byte[]> files = new HashMap<>();
    private int lastId;

    /** Reads a seed file of stubs/data, such as "shop-data.json". */
    public static JsonObject load(String name) throws Exception {
        try (InputStreamReader in = new InputStreamReader(Store.class.getResourceAsStream("/" + name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** A new id, unique in this server. */
    public synchronized int newId() {
        return ++lastId;
    }

    public synchronized Account byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (Account a : accounts) if (token.equals(a.token)) return a;
        return null;
    }

    public synchronized Account byPhone(String phone) {
        for (Account a : accounts) if (a.phone.equals(phone)) return a;
        return null;
    }
}
