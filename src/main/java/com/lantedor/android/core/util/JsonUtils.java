/*
 * Wraps one shared Gson instance. The read methods catch every parse error, print it and return
 * null or an empty list, so callers must check the result.
 */
package com.lantedor.android.core.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * JSON through Gson. Parse failures give null (an empty list for parseList) instead of throwing.
 */
public final class JsonUtils {

    private static final Gson gson = new Gson();

    private JsonUtils() {
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A JSON object as a map; numbers come back as Double, nested objects as maps.
     */
    public static Map<String, Object> toMap(String json) {
        try {
            // The anonymous TypeToken subclass keeps the generic Map type, which a plain Class
            // argument would lose.
            return gson.fromJson(json, new TypeToken<Map<String, Object>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> List<T> parseList(String json, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        try {
            // JSON that is not an array leaves the list empty. If an item fails partway, the items
            // converted before it are still returned.
            JsonElement element = JsonParser.parseString(json);
            if (element != null && element.isJsonArray()) {
                JsonArray array = element.getAsJsonArray();
                for (JsonElement item : array) {
                    // Each element is converted on its own, so a JSON null item adds null to the
                    // list.
                    list.add(gson.fromJson(item, clazz));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
