package app.gson;

import app.json.JsonUtils;

import java.lang.reflect.Type;

/** JsonUtils under the name most callers use; adds parsing to a generic type. */
public class GsonUtils extends JsonUtils {

    public static <T> T fromJson(String json, Type typeOfT) {
        return getGson().fromJson(json, typeOfT);
    }
}
