/*
 * One Gson instance serves every method. The String and JsonElement inputs each have a Class form
 * for plain types and a TypeToken form for generic ones such as List<String>.
 */
package com.ralbelia.client.base.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

/**
 * Gson helpers. A null or JSON null input, or text that does not parse into the asked type,
 * gives null (0 for getAsInt).
 */
public class JsonUtility {
    /**
     * Gson keeps no per-call state, so one shared instance can be reused across threads.
     */
    private static final Gson GSON = new Gson();

    public static JsonObject parse(String json) {
        return fromJson(json, JsonObject.class);
    }

    private static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, typeToken.getType());
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static <T> T fromJson(JsonElement json, TypeToken<T> typeToken) {
        // isJsonNull covers a member that is present but set to null, e.g. the "x" of {"x":null}.
        if (json == null || json.isJsonNull()) {
            return null;
        }
        try {
            return GSON.fromJson(json, typeToken.getType());
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static <T> T fromJson(JsonElement json, Class<T> clazz) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static int getAsInt(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return 0;
        }
        // Only null gives 0. A number-like string such as "12" gives 12, while an object, an array
        // or non-numeric text throws.
        return json.getAsInt();
    }
}
