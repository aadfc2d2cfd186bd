/*
 * Thin Gson wrapper that shares one static Gson: the instance methods serve Utils.getNson for
 * storage, and getJsonFromBundle flattens a Bundle and an optional map into one JSON object's
 * text.
 */
package com.fendabex.adiscope.util;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Map;

/** JSON through Gson. */
public class Nson {
    private static final Gson gson = new Gson();

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }

    public static String getJsonFromBundle(Bundle bundle) {
        return getJsonFromBundle(bundle, null);
    }

    /** The bundle's entries, then the map's, as one JSON object; "{}" when both are null. */
    @SuppressWarnings("deprecation")
    public static String getJsonFromBundle(Bundle bundle, Map map) {
        JsonObject json = new JsonObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // bundle.get returns a value of any type, and toJsonTree serializes it by its
                // runtime class.
                json.add(key, gson.toJsonTree(bundle.get(key)));
            }
        }
        if (map != null) {
            for (Object entry : map.entrySet()) {
                Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
                // Keys go through String.valueOf, and a key already taken from the bundle is
                // replaced; for example, bundle {a:1} with map {a:2} gives {"a":2}.
                json.add(String.valueOf(e.getKey()), gson.toJsonTree(e.getValue()));
            }
        }
        return json.toString();
    }
}
