package com.lantedor.android.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept as JSON in one SharedPreferences file, named by init. A value reads back as the type
 * of the default given to getObject.
 */
public final class GsonSpUtils {

    private static final Gson gson = new Gson();
    private static SharedPreferences preferences;

    private GsonSpUtils() {
    }

    public static void init(Context context, String name) {
        preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void putObject(String key, Object value) {
        preferences.edit().putString(key, gson.toJson(value)).apply();
    }

    /**
     * The stored value as the class of defaultValue; defaultValue when absent or unreadable.
     */
    public static Object getObject(String key, Object defaultValue) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return defaultValue;
        }
        try {
            Object value = defaultValue == null ? gson.fromJson(json, Object.class) : gson.fromJson(json, defaultValue.getClass());
            return value == null ? defaultValue : value;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * The stored map (a new, changeable one; empty when absent).
     */
    public static <V> Map<String, V> getMap(String key, Class<V> valueClass) {
        Map<String, V> map = new HashMap<>();
        String json = preferences.getString(key, null);
        if (json != null) {
            try {
                JsonObject object = JsonParser.parseString(json).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                    map.put(entry.getKey(), gson.fromJson(entry.getValue(), valueClass));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    public static boolean putMap(String key, Map<String, ?> map) {
        return preferences.edit().putString(key, gson.toJson(map)).commit();
    }
}
