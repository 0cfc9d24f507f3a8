/*
 * org.json object whose overridden scalar getters return defaults instead of throwing when a key
 * is missing or holds JSON null: "" for strings, 0 for numbers, false for booleans. Those getters
 * check has() and isNullValue() before deferring to the parent. Nested objects come back as
 * shallow copies of this class, so chained reads keep the same leniency.
 */
package com.caldalix.qinliangmall.utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONTokener;

public class JSONObject extends org.json.JSONObject {

    public JSONObject() throws JSONException {
        super();
    }

    public JSONObject(JSONTokener tokener) throws JSONException {
        super(tokener);
    }

    public JSONObject(Map<?, ?> copyFrom) throws JSONException {
        super(copyFrom);
    }

    public JSONObject(JSONObject jo, String[] names) throws JSONException {
        super(jo, names);
    }

    public JSONObject(String json) throws JSONException {
        super(json);
    }

    /**
     * isNull already reports true for an absent key, so get is only reached for keys that are
     * present.
     */
    public boolean isNullValue(String key) {
        try {
            return isNull(key) || NULL.equals(get(key));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public String getString(String name) throws JSONException {
        if (!has(name)) {
            return "";
        }
        if (isNullValue(name)) {
            return "";
        } else {
            return super.getString(name);
        }

    }

    /**
     * Runs the same checks as getString, but a missing or null value yields null rather than "".
     */
    public  String    getStringHuodong(String name) throws JSONException{
        if (has(name)) {
            if (!isNullValue(name)) {
                return super.getString(name);
            }
        }

        return null;
    }

    /**
     * Returns defaultValue for a missing or null key; a present but non-numeric value still throws
     * from the parent.
     */
    public int getInt(String name,int  defaultValue) throws JSONException {
        if (has(name)) {
            if (!isNullValue(name)) {
                return super.getInt(name);
            }
        }

        return defaultValue;
    }

    @Override
    public int getInt(String name) throws JSONException {
        if (has(name)) {
            if (!isNullValue(name)) {
                return super.getInt(name);
            }
        }

        return 0;
    }

    /**
     * No leniency here: a missing key, a null or a non-numeric value throws JSONException.
     */
    public int getInt2(String name) throws JSONException {
        return super.getInt(name);

    }

    @Override
    public boolean getBoolean(String name) throws JSONException {
        if (has(name)) {
            if (!isNullValue(name)) {
                return super.getBoolean(name);
            }
        }
        return false;
    }

    /**
     * Any failure, including a missing key or JSON null, is logged and the caller's defaultValue
     * is returned.
     */
    public boolean getBoolean(String name,boolean defaultValue){
        try {
            defaultValue = super.getBoolean(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultValue;

    }
    @Override
    public double getDouble(String name) throws JSONException {
        if (has(name)) {
            if (!isNullValue(name)) {
                return super.getDouble(name);
            }
        }
        return 0;
    }

    @Override
    public long getLong(String name) throws JSONException {
        if (has(name)) {
            if (!isNullValue(name)) {
                return super.getLong(name);
            }
        }
        return 0;
    }


    @Override
    public JSONObject getJSONObject(String name) throws JSONException {
        // Covers both absent and null keys, since isNullValue is true for either; a present value
        // that is not an object still throws.
        if (isNullValue(name)) {
            return new JSONObject();
        } else {
            org.json.JSONObject jo = super.getJSONObject(name);
            return copy(jo);
        }
    }

    @Override
    public JSONArray getJSONArray(String name) throws JSONException {
        if (isNullValue(name)) {
            return new JSONArray();
        } else {
            JSONArray jsonArray = new JSONArray();
            org.json.JSONArray ja = super.getJSONArray(name);
            for (int j = 0; j < ja.length(); j++) {
                // ja.get returns Object, so the copy(Object) overload is chosen and each element
                // is stored as-is; nested org.json objects are not wrapped here.
                Object jo = new JSONObject().copy(ja.get(j));
                jsonArray.put(j, jo);
            }
            return jsonArray;
        }
    }

    /**
     * 浅拷贝 JSONObject
     */
    public JSONObject copy(org.json.JSONObject jo) throws JSONException {
        // Shallow copy: child objects and arrays are shared with jo, not duplicated; an empty jo
        // has null names and yields an empty object.
        org.json.JSONArray names = jo.names();
        JSONObject jsonObj = new JSONObject();
        if (names != null) {
            for (int n = 0; n < names.length(); n++) {
                jsonObj.put(names.getString(n), jo.get(names.getString(n)));
            }
        }
        return jsonObj;
    }

    public Object copy(Object jo) throws JSONException {
        return jo;
    }
}
