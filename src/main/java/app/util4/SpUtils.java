/*
 * Wraps Android SharedPreferences with static helpers that read, write, remove and clear values by
 * file name and key. Methods ending in Default use the file named by getDefaultSpName, the app's
 * package name; the other forms take the file name explicitly. Every typed put goes through
 * putValue, which picks the editor method by the value's runtime type. Writes use apply(), so they
 * reach disk asynchronously. Most methods swallow exceptions, printing the stack trace and then
 * returning the default or doing nothing.
 */
package app.util4;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences工具类，提供保存、读取、删除基本类型及Set的方法
 */
@Deprecated
public class SpUtils {

    /**
     * 保存String类型到Shared中
     *
     * @param context 上下文
     * @param sp_name shared的文件名，不能为null
     * @param key     保存的key，不能为null
     * @param value   保存的value，可以为null
     */
    public static void putStringInSp(Context context, String sp_name, String key, String value) {
        // The string is passed on as an Object, and putValue's instanceof chain routes it to
        // putString; a null value removes the key instead.
        putValue(context, sp_name, key, value);
    }

    /**
     * Elements must be Strings, because putValue casts any Set to Set<String> without checking.
     */
    public static void putStringSetInSp(Context context, String sp_name, String key, Set<String> value) {
        putValue(context, sp_name, key, value);
    }

    public static void putStringSetDefault(Context context, String key, Set<String> value) {
        putStringSetInSp(context, getDefaultSpName(context), key, value);
    }

    /**
     * 按value的类型保存到指定的sp文件中，value为null时删除该key
     *
     * @param sp_name sp文件名
     * @param value   只能保存String/Set<String>/Boolean/Integer/Long/Float类型
     */
    public static void putValue(final Context context, final String sp_name, final String key, final Object value) {
        // Catches Throwable, so even an Error from the editor is printed and swallowed; callers
        // get no sign that nothing was stored.
        try {
            // When context is null, or sp_name or key fails CommonUtils2.hasNonBlankText, the call
            // returns without writing.
            if (context == null || !CommonUtils2.hasNonBlankText(sp_name) || !CommonUtils2.hasNonBlankText(key)) {
                return;
            }

            SharedPreferences.Editor editor = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE).edit();
            // A null value deletes the key through remove(), which opens its own editor on the
            // same file.
            if (value == null) {
                remove(context, sp_name, key);

            } else if (value instanceof String) {
                // apply() updates the in-memory values at once and writes to disk in the
                // background, without reporting success.
                editor.putString(key, (String) value).apply();

            } else if (value instanceof Set) {
                editor.putStringSet(key, (Set<String>) value).apply();

            } else if (value instanceof Boolean) {
                editor.putBoolean(key, ((Boolean) value).booleanValue()).apply();

            } else if (value instanceof Integer) {
                editor.putInt(key, ((Integer) value).intValue()).apply();

            } else if (value instanceof Long) {
                editor.putLong(key, ((Long) value).longValue()).apply();

            } else if (value instanceof Float) {
                // Casting the Object to float unboxes it as a Float. A Double or any unlisted type
                // matches no branch and nothing is saved: putValue(ctx, "prefs", "k", 1.5) stores
                // nothing, because 1.5 autoboxes to Double.
                editor.putFloat(key, (float) value).apply();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void removeDefault(Context context, String key) {
        // The file name is resolved before remove's null check runs, so a null context throws
        // inside getDefaultSpName.
        remove(context, getDefaultSpName(context), key);
    }

    public static void remove(Context context, String sp_name, String key) {
        try {
            // Only context and the file name are checked here; the key goes to editor.remove as
            // given. This method catches Exception, whereas putValue catches Throwable.
            if (context == null || !CommonUtils2.hasNonBlankText(sp_name)) {
                return;
            }

            SharedPreferences.Editor editor = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE).edit();
            editor.remove(key).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a bare editor with no argument checks or exception handling. The caller must call
     * apply() or commit() for its edits to take effect.
     */
    public static SharedPreferences.Editor edit2(Context context, String sp_name) {
        SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
        return sp.edit();
    }

    /**
     * Calls context.getPackageName() without a null check, so every Default method throws
     * NullPointerException on a null context, while the explicit-name forms return quietly.
     */
    public static String getDefaultSpName(Context context) {
        return context.getPackageName();
    }

    public static void clearDefault(Context context) {
        clear(context, getDefaultSpName(context));
    }

    public static void clear(Context context, String sp_name) {
        try {
            if (context == null || !CommonUtils2.hasNonBlankText(sp_name)) {
                return;
            }

            SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
            // clear() removes every key in the file, and apply() then persists the empty file
            // asynchronously.
            sp.edit().clear().apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Map<String, ?> getAllDefault(Context context) {
        return getAll3(context, getDefaultSpName(context));
    }

    public static Map<String, ?> getAll3(Context context, String sp_name) {
        // Starts from an empty map, so invalid arguments give an empty map rather than null. There
        // is no try/catch here, so exceptions from getSharedPreferences propagate.
        Map<String, ?> map = new HashMap<String, Object>();
        if (context == null || !CommonUtils2.hasNonBlankText(sp_name)) {
            return map;
        }

        SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
        map = sp.getAll();

        return map;
    }

    public static boolean getBoolean3(Context context, String sp_name, String key, boolean defValue) {
        // result starts as defValue, so it comes back unchanged on invalid arguments, on a missing
        // key, or when the read throws, such as when the key holds a non-boolean.
        boolean result = defValue;
        try {
            if (context == null || !CommonUtils2.hasNonBlankText(sp_name) || !CommonUtils2.hasNonBlankText(key)) {
                return result;
            }

            SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
            result = sp.getBoolean(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean getBooleanDefault(Context context, String key, boolean defValue) {
        return getBoolean3(context, getDefaultSpName(context), key, defValue);
    }

    public static float getFloatDefault(Context context, String key, float defValue) {
        return getFloat2(context, getDefaultSpName(context), key, defValue);
    }

    public static float getFloat2(Context context, String sp_name, String key, float defValue) {
        // Follows the same default rules as getBoolean3. A value saved through putValue as a
        // Double was never written, so reading that key returns defValue.
        float result = defValue;
        try {
            if (context == null || !CommonUtils2.hasNonBlankText(sp_name) || !CommonUtils2.hasNonBlankText(key)) {
                return result;
            }

            SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
            result = sp.getFloat(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static int getIntDefault(Context context, String key, int defValue) {
        return getInt(context, getDefaultSpName(context), key, defValue);
    }

    public static int getInt(Context context, String sp_name, String key, int defValue) {
        // An int key read here must have been written as Integer, through putInt or putIntDefault;
        // a key written with putLong throws on read, and the catch returns defValue.
        int result = defValue;
        try {
            if (context == null || !CommonUtils2.hasNonBlankText(sp_name) || !CommonUtils2.hasNonBlankText(key)) {
                return result;
            }

            SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
            result = sp.getInt(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static long getLongDefault(Context context, String key, long defValue) {
        return getLong3(context, getDefaultSpName(context), key, defValue);
    }

    public static long getLong3(Context context, String sp_name, String key, long defValue) {
        // A value saved by putInt does not widen to long. After putInt(ctx, "prefs", "n", 5),
        // getLong3(ctx, "prefs", "n", 0L) hits a type mismatch, the catch handles it, and it
        // returns 0.
        long result = defValue;
        try {
            if (context == null || !CommonUtils2.hasNonBlankText(sp_name) || !CommonUtils2.hasNonBlankText(key)) {
                return result;
            }

            SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
            result = sp.getLong(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getStringDefault(Context context, String key, String defValue) {
        return getString8(context, getDefaultSpName(context), key, defValue);
    }

    public static String getString8(Context context, String sp_name, String key, String defValue) {
        // With a null defValue, a missing key and invalid arguments both return null, so callers
        // cannot tell these cases apart.
        String result = defValue;
        try {
            if (context == null || !CommonUtils2.hasNonBlankText(sp_name) || !CommonUtils2.hasNonBlankText(key)) {
                return result;
            }

            SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
            result = sp.getString(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static Set<String> getStringSet2(Context context, String sp_name, String key, Set<String> defValue) {
        // Follows the same default rules as the other getters; a key holding a String instead of a
        // set makes the read throw, and defValue is returned.
        Set<String> result = defValue;
        try {
            if (context == null || !CommonUtils2.hasNonBlankText(sp_name) || !CommonUtils2.hasNonBlankText(key)) {
                return result;
            }

            SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
            result = sp.getStringSet(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static Set<String> getStringSetDefaultValue(Context context, String key, Set<String> defValue) {
        return getStringSet2(context, getDefaultSpName(context), key, defValue);
    }

    public static void putBoolean(Context context, String sp_name, String key, boolean value) {
        // The primitive autoboxes to Boolean, which selects putValue's Boolean branch.
        putValue(context, sp_name, key, value);
    }

    public static void putBooleanDefault(Context context, String key, boolean value) {
        putBoolean(context, getDefaultSpName(context), key, value);
    }

    public static void putFloatDefault(Context context, String key, float value) {
        putFloat(context, getDefaultSpName(context), key, value);
    }

    public static void putFloat(Context context, String sp_name, String key, float value) {
        // The float parameter autoboxes to Float, so the value reaches putValue's Float branch
        // instead of falling through as a Double would.
        putValue(context, sp_name, key, value);
    }

    public static void putIntDefault(Context context, String key, int value) {
        putInt(context, getDefaultSpName(context), key, value);
    }

    public static void putInt(Context context, String sp_name, String key, int value) {
        putValue(context, sp_name, key, value);
    }

    public static void putLongDefault(Context context, String key, long value) {
        putLong(context, getDefaultSpName(context), key, value);
    }

    public static void putLong(Context context, String sp_name, String key, long value) {
        // Autoboxes to Long; read it back with getLong3 or getLongDefault, because getInt on the
        // same key meets a type mismatch and returns its default.
        putValue(context, sp_name, key, value);
    }

    public static void putStringDefault(Context context, String key, String value) {
        // As with putStringInSp, a null value removes the key from the package-named file instead
        // of storing null.
        putStringInSp(context, getDefaultSpName(context), key, value);
    }
}
