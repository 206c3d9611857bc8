package com.gartetor.loader;

import android.content.Context;

import com.gartetor.to.TData;
import com.gartetor.to.TMsg;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parses the raw answer of a Result in place. Answers look like
 * {"result":1,"msg":...,"errorMsg":"...","data":...}: result 1 is success, errorMsg (or a text msg)
 * explains a failure. Each parse sets the Result's status, message and data.
 */
public class DataParser {
    private static final Gson GSON = new Gson();

    /** Reads the answer and sets status and message; returns the answer, or null when it is not JSON. */
    public static JsonObject parseResultStatus(Context context, Result result) {
        try {
            JsonObject json = JsonParser.parseString(result.getRawData()).getAsJsonObject();
            int status = json.has("result") && json.get("result").isJsonPrimitive() ? json.get("result").getAsInt() : 0;
            result.setStatus(status);
            String message = text(json, status == 1 ? "msg" : "errorMsg");
            if (message == null) message = text(json, status == 1 ? "errorMsg" : "msg");
            result.setMessage(message);
            result.set_from(text(json, "_from"));
            return json;
        } catch (Exception e) {
            processError(context, result, e, null);
            return null;
        }
    }

    private static String text(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static JsonElement payload(JsonObject json, String... keys) {
        for (String key : keys) {
            JsonElement e = json.get(key);
            if (e != null && !e.isJsonNull() && !e.isJsonPrimitive()) return e;
        }
        return null;
    }

    private static void parse(Context context, Result result, Type type, String... keys) {
        JsonObject json = parseResultStatus(context, result);
        if (json == null || result.getStatus() != 1) return;
        try {
            JsonElement e = payload(json, keys);
            // a text answer (an address, an id) stands as a plain value under its key
            for (int i = 0; e == null && type == String.class && i < keys.length; i++) {
                if (json.get(keys[i]) != null && json.get(keys[i]).isJsonPrimitive()) e = json.get(keys[i]);
            }
            result.setData(GSON.fromJson(e == null ? json : e, type));
        } catch (Exception e) {
            processError(context, result, e, null);
        }
    }

    /** data becomes one object of clazz, read from "data" (or "msg"). */
    public static void parseObject(Context context, Result result, Class<?> clazz) {
        parse(context, result, clazz, "data", "msg");
    }

    /** data becomes one object of clazz, read from "msg" (or "data"). */
    public static void parseMsgObject(Context context, Result result, Class<?> clazz) {
        parse(context, result, clazz, "msg", "data");
    }

    public static void parseMsgObject(Context context, Result result) {
        parseResultStatus(context, result);
    }

    /** data becomes a ListData of clazz. */
    public static void parseList(Context context, Result result, Class<?> clazz) {
        parse(context, result, type(ListData.class, clazz), "data", "msg");
    }

    /** data becomes a NewListData of clazz. */
    public static void newParseList(Context context, Result result, Class<?> clazz) {
        parse(context, result, type(NewListData.class, clazz), "data", "msg");
    }

    /** data becomes an OffsetData of clazz. */
    public static void parseOffsetList(Context context, Result result, Class<?> clazz) {
        parse(context, result, type(OffsetData.class, clazz), "data", "msg");
    }

    /** data becomes a List of clazz, read from the "msg" array (or "data", or the "list" of either). */
    public static void parseList3(Context context, Result result, Class<?> clazz) {
        JsonObject json = parseResultStatus(context, result);
        if (json == null || result.getStatus() != 1) return;
        try {
            JsonArray array = null;
            for (String key : new String[]{"msg", "data"}) {
                JsonElement e = json.get(key);
                if (e == null) continue;
                if (e.isJsonArray()) array = e.getAsJsonArray();
                else if (e.isJsonObject() && e.getAsJsonObject().has("list")) array = e.getAsJsonObject().getAsJsonArray("list");
                if (array != null) break;
            }
            if (array == null && json.has("list")) array = json.getAsJsonArray("list");
            List<Object> list = GSON.fromJson(array == null ? new JsonArray() : array, type(List.class, clazz));
            result.setData(list == null ? new ArrayList<>() : list);
        } catch (Exception e) {
            processError(context, result, e, null);
        }
    }

    public static void parseList4(Context context, Result result, Class<?> clazz) {
        parseList3(context, result, clazz);
    }

    /** Marks result failed with message (or the exception's text) and returns it. */
    public static Result processError(Context context, Result result, Exception exception, String message) {
        result.setStatus(0);
        if (message == null && exception != null) {
            message = exception.getMessage() != null ? exception.getMessage() : exception.getClass().getSimpleName();
        }
        result.setMessage(message);
        return result;
    }

    /**
     * The answer json read as wrapper&lt;clazz&gt; (TData, TMsg, TDataList ...); a String data
     * keeps the json of whatever the answer holds there. Null when json is not an answer.
     */
    public static <W> W parseAnswer(String json, Class<?> wrapper, Class<?> clazz) {
        try {
            JsonObject object = JsonParser.parseString(json).getAsJsonObject();
            // a text answer's data or msg is one text; a list answer's (TDataList, TMsgList) holds the texts in its list
            if (clazz == String.class && (wrapper == TData.class || wrapper == TMsg.class)) {
                for (String key : new String[]{"data", "msg"}) {
                    JsonElement e = object.get(key);
                    if (e != null && !e.isJsonNull() && !e.isJsonPrimitive()) object.addProperty(key, e.toString());
                }
            }
            return GSON.fromJson(object, type(wrapper, clazz));
        } catch (Exception e) {
            return null;
        }
    }

    /** The generic type raw&lt;args&gt;, e.g. type(ListData.class, Topic.class). */
    public static ParameterizedType type(final Class<?> raw, final Type... args) {
        return new ParameterizedType() {
            public Type[] getActualTypeArguments() {
                return args;
            }

            public Type getRawType() {
                return raw;
            }

            public Type getOwnerType() {
                return null;
            }

            public String toString() {
                return raw.getName() + Arrays.toString(args);
            }
        };
    }
}
