/*
 * Builds one shared Gson and caches it, then offers toJson and fromJson helpers over it. The Gson
 * is lenient, does not escape HTML, and has fixed adapters for the int, long, float, double and
 * boolean types (primitive and boxed) and for String. Extra adapters from the two register methods
 * are kept in static maps. Each registration clears the cached instance, and the next getGson call
 * builds a new one that includes every stored adapter. Adapters should therefore be registered
 * before the helpers that need them run.
 */
package app.json;

import androidx.annotation.NonNull;

import com.elnoren.android.gson.BooleanTypeAdapter;
import com.elnoren.android.gson.DoubleTypeAdapter;
import com.elnoren.android.gson.FloatTypeAdapter;
import com.elnoren.android.gson.IntegerTypeAdapter;
import com.elnoren.android.gson.LongTypeAdapter;
import com.elnoren.android.gson.StringTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class JsonUtils {
    public static final IntegerTypeAdapter intAdapter = new IntegerTypeAdapter();
    public static final LongTypeAdapter longAdapter = new LongTypeAdapter();
    public static final FloatTypeAdapter floatAdapter = new FloatTypeAdapter();
    public static final DoubleTypeAdapter doubleAdapter = new DoubleTypeAdapter();
    public static final BooleanTypeAdapter booleanAdapter = new BooleanTypeAdapter();
    public static final StringTypeAdapter stringAdapter = new StringTypeAdapter();
    public static final Map<Type, Object> typeAdapters = new HashMap<>();
    public static final Map<Class<?>, Object> classAdapters = new HashMap<>();

    /**
     * The field is volatile so that the double-checked locking in getGson never hands out a
     * half-built instance. Null means the instance must be rebuilt on next use.
     */
    public static volatile Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            synchronized (JsonUtils.class) {
                if (gson == null) {
                    GsonBuilder builder = createGsonBuilder();
                    // Stored adapters are added after the defaults from createGsonBuilder. A later
                    // registration for the same type, such as Integer.class, replaces the default
                    // adapter in the builder.
                    for (Map.Entry<Type, Object> adapter : typeAdapters.entrySet()) {
                        builder.registerTypeAdapter(adapter.getKey(), adapter.getValue());
                    }
                    // A hierarchy adapter covers the key class and every subclass of it, not only
                    // the exact type.
                    for (Map.Entry<Class<?>, Object> adapter : classAdapters.entrySet()) {
                        builder.registerTypeHierarchyAdapter(adapter.getKey(), adapter.getValue());
                    }
                    gson = builder.create();
                }
            }
        }
        return gson;
    }

    /**
     * Returns a new builder on each call, so a caller can add settings without changing the cached
     * Gson.
     */
    public static GsonBuilder createGsonBuilder() {
        return new GsonBuilder()
                .setLenient().disableHtmlEscaping()
                .registerTypeAdapter(int.class, intAdapter)
                .registerTypeAdapter(Integer.class, intAdapter)
                .registerTypeAdapter(long.class, longAdapter)
                .registerTypeAdapter(Long.class, longAdapter)
                .registerTypeAdapter(float.class, floatAdapter)
                .registerTypeAdapter(Float.class, floatAdapter)
                .registerTypeAdapter(double.class, doubleAdapter)
                .registerTypeAdapter(Double.class, doubleAdapter)
                .registerTypeAdapter(boolean.class, booleanAdapter)
                .registerTypeAdapter(Boolean.class, booleanAdapter)
                .registerTypeAdapter(String.class, stringAdapter);
    }

    /**
     * HashMap.put replaces any adapter already stored for the same type. Clearing gson makes the
     * next getGson call rebuild with the full set of maps.
     */
    public static void registerTypeAdapter(@NonNull Type type, @NonNull Object typeAdapter) {
        typeAdapters.put(type, typeAdapter);
        gson = null;
    }

    public static void registerTypeHierarchyAdapter(Class<?> baseType, Object typeAdapter) {
        classAdapters.put(baseType, typeAdapter);
        gson = null;
    }

    /**
     * Each helper goes through getGson, so it uses any adapter registered since the last build.
     */
    public static String toJson(Object src) {
        return getGson().toJson(src);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return getGson().fromJson(json, classOfT);
    }

    public static <T> T fromJsonType(String json, Type typeOfT) {
        return getGson().fromJson(json, typeOfT);
    }
}
