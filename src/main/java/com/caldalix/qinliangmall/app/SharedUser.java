/*
 * Saves and restores the User singleton as one JSON string under the key "user" in a private
 * preferences file, with Gson doing both directions. In this class, writeUserInfo is the only
 * writer of that key. readUserInfo copies the stored JSON back into the shared User object, and
 * clearUserInfo deletes it.
 */
package com.caldalix.qinliangmall.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.caldalix.qinliangmall.bean.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/** Keeps the logged-in user as Gson JSON in SharedPreferences. */
public class SharedUser {
    private static final String KEY = "user";
    private final SharedPreferences sp;

    public SharedUser(Context context) {
        sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    /** A user without a token (e.g. from getUserInfo) keeps the stored token. */
    public void writeUserInfo(User user) {
        Gson gson = new Gson();
        // Gson skips static fields, so the singleton reference is not written. By default it also
        // omits null fields, so a missing token shows up as an absent "token" member.
        JsonObject json = gson.toJsonTree(user).getAsJsonObject();
        // isEmpty also catches "", so an empty token is replaced by the stored one as well;
        // json.add overwrites the existing member in that case.
        if (TextUtils.isEmpty(user.getToken())) {
            String old = sp.getString(KEY, null);
            if (old != null) {
                JsonObject stored = gson.fromJson(old, JsonObject.class);
                if (stored.has("token")) {
                    json.add("token", stored.get("token"));
                }
            }
        }
        // apply() writes to disk in the background, but later reads through the same preferences
        // see the new value at once.
        sp.edit().putString(KEY, json.toString()).apply();
    }

    /** Fills User.getInstance() in place from the stored copy. */
    public void readUserInfo() {
        User user = User.getInstance();
        // Clearing first means fields absent from the stored JSON end up null, 0 or false instead
        // of keeping old in-memory values.
        user.clearUserInfo();
        String json = sp.getString(KEY, null);
        if (json == null) {
            return;
        }
        // The InstanceCreator hands Gson the singleton, so parsing fills that object; the returned
        // reference is the same instance and is not needed.
        new GsonBuilder().registerTypeAdapter(User.class, new InstanceCreator<User>() {
            @Override
            public User createInstance(Type type) {
                return User.getInstance();
            }
        }).create().fromJson(json, User.class);
    }

    public void clearUserInfo() {
        // Only the stored copy is removed; the in-memory User keeps its fields until its own
        // clearUserInfo runs.
        sp.edit().remove(KEY).apply();
    }
}
