/*
 * org.json array whose getters wrap nested objects in the app's JSONObject, so callers get its
 * lenient defaults for missing or null fields.
 */
package com.caldalix.qinliangmall.utils;

import org.json.JSONException;

public class JSONArray extends org.json.JSONArray {

    public JSONArray() throws JSONException {
        super();
    }

    public JSONArray(String json) throws JSONException {
        super(json);
    }

    @Override
    public JSONObject getJSONObject(int index) throws JSONException {
        org.json.JSONObject obj = super.getJSONObject(index);
        return new JSONObject().copy(obj);
    }

    @Override
    public JSONArray getJSONArray(int index) throws JSONException {
        // Every element of the inner array must be an object: for [[{"a":1},2]] the 2 makes
        // getJSONObject throw.
        org.json.JSONArray ja = super.getJSONArray(index);
        JSONArray jsonArray = new JSONArray();
        for (int j = 0; j < ja.length(); j++) {
            org.json.JSONObject jo = ja.getJSONObject(j);
            JSONObject jsonObj = new JSONObject().copy(jo);
            jsonArray.put(j, jsonObj);
        }
        return jsonArray;
    }
}
