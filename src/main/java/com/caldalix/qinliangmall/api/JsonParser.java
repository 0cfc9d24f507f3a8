/*
 * Reads server replies. getResult maps the whole text onto Result, that is code and msg, with
 * Gson. filterData and getGsonListJson pull the "data" member out, as an object or as array text,
 * for further parsing; both declare org.json's JSONException.
 */
package com.caldalix.qinliangmall.api;

import com.caldalix.qinliangmall.bean.Result;
import com.caldalix.qinliangmall.utils.JSONObject;
import com.google.gson.Gson;

import org.json.JSONException;

public class JsonParser {

    public static Result getResult(String result) {
        return new Gson().fromJson(result, Result.class);
    }

    public static JSONObject filterData(String result) throws JSONException {
        return new JSONObject(result).getJSONObject("data");
    }

    public static String getGsonListJson(String result) throws JSONException {
        return new JSONObject(result).getJSONArray("data").toString();
    }
}
