/*
 * Converts JSON text into plain Java collections through Gson's tree model, and serializes maps
 * back to JSON. A shared instance comes from getInstance, although the constructor is public as
 * well. toMap and toList parse the text and then walk the tree recursively: arrays become
 * ArrayLists, objects become HashMaps, numbers stay Number, strings stay String, and JSON null
 * becomes a null entry. toMap(String) and toList(String) log parse failures and report them as a
 * null result.
 */
package com.drarevan.merchantcitycar.data;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JsonManager {

    private static JsonManager mJsonManager = null;
    private static final String TAG = JsonManager.class.getName();
    private Gson mGson = new Gson();

    /**
     * Double-checked creation. The unsynchronized check skips locking once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from each creating
     * one.
     */
    public static JsonManager getInstance() {
        if (mJsonManager == null) {
            synchronized (JsonManager.class) {
                if (mJsonManager == null)
                    mJsonManager = new JsonManager();
            }
        }
        return mJsonManager;
    }

    public JsonManager() {
    }

    public String toString(Map<String, Object> map) {
        return mGson.toJson(map);
    }

    /**
     * Returns null when the text is not valid JSON or its top level is not an object, because
     * getAsJsonObject throws in that case and the catch below handles it.
     */
    public Map<String, Object> toMap(String strJson) {
        Map<String, Object> map = null;
        try {
            JsonObject jsonObj = parseToJsonObject(strJson);
            if (jsonObj != null)
                map = toMap(jsonObj);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return map;
    }

    /**
     * Returns null both when the top level is not an array and when parsing throws; an empty array
     * gives an empty list.
     */
    public List<Object> toList(String strJson) {
        List<Object> list = null;
        try {
            JsonArray jsonArray = parseToJsonArray(strJson);
            if (jsonArray != null)
                list = toList(jsonArray);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return list;
    }

    private JsonObject parseToJsonObject(String strJson) {
        JsonParser parser = new JsonParser();
        JsonObject jsonObj = parser.parse(strJson).getAsJsonObject();
        return jsonObj;
    }

    /**
     * Returns null when the top-level value is not an array (a missing "data" reads "null"), as
     * the callers check; text that fails to parse still throws, unlike toList(String).
     */
    public JsonArray parseToJsonArray(String strJson) {
        JsonParser parser = new JsonParser();
        JsonElement json = parser.parse(strJson);
        JsonArray jsonArray = json.isJsonArray() ? json.getAsJsonArray() : null;
        return jsonArray;
    }

    private Map<String, Object> toMap(JsonObject jsonObj) {
        Map<String, Object> map = new HashMap<String, Object>();
        Set<Map.Entry<String, JsonElement>> entrySet = jsonObj.entrySet();
        Iterator<Map.Entry<String, JsonElement>> iter = entrySet.iterator();
        while (iter.hasNext()) {
            Map.Entry<String, JsonElement> entry = iter.next();
            String key = entry.getKey();
            // Typed as Object so that the instanceof chain picks the branch. Nested arrays and
            // objects go to the matching private overload, which recurses to any depth.
            Object value = entry.getValue();
            if (value instanceof JsonArray)
                map.put(key, toList((JsonArray) value));
            else if (value instanceof JsonObject)
                map.put(key, toMap((JsonObject) value));
            else if (value instanceof JsonPrimitive) {
                JsonPrimitive jsonPrimitive = (JsonPrimitive)value;
                // Numbers are stored as the Number Gson returns, not as Integer or Double, so
                // callers read them through Number methods or String.valueOf. Booleans pass
                // neither test, and their keys are left out of the map.
                if (jsonPrimitive.isNumber())
                    map.put(key, jsonPrimitive.getAsNumber());
                else if (jsonPrimitive.isString())
                    map.put(key, jsonPrimitive.getAsString());
            }
            else if (value instanceof JsonNull)
                map.put(key, null);
        }
        return map;
    }

    private List<Object> toList(JsonArray jsonArray) {
        List<Object> lstObjs = new ArrayList<Object>();
        // Same conversion as the map walk, but by position. A boolean element is skipped, so later
        // elements move down one index, while a null element keeps its slot.
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonElement o = jsonArray.get(i);
            if (o instanceof JsonArray)
                lstObjs.add(toList((JsonArray) o));
            else if (o instanceof JsonObject)
                lstObjs.add(toMap((JsonObject) o));
            else if (o instanceof JsonPrimitive) {
                JsonPrimitive jsonPrimitive = (JsonPrimitive)o;
                if (jsonPrimitive.isNumber()) {
                    lstObjs.add(jsonPrimitive.getAsNumber());
                }
                else if (jsonPrimitive.isString())
                    lstObjs.add(jsonPrimitive.getAsString());
            }
            else if (o instanceof JsonNull)
                lstObjs.add(null);
        }
        return lstObjs;
    }
}
