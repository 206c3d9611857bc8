/*
 * Deserializes JSON with the shared Gson instance, either to one object of a class or to a List of
 * that class through a hand-built parameterized type.
 */
package app.format;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import app.content.GsonHolder;
import org.json.JSONException;

public class JsonUtil {

    public static <T> T fromJson(String dataJson, Class<T> tClass) throws JSONException {
        return GsonHolder.gson().fromJson(dataJson, tClass);
    }

    public static <T> List<T> listFromJson(String json, Class<T> tClass) throws JSONException {
        // A Class object carries no generic argument, so the element type is passed to Gson as a
        // ParameterizedType describing List<tClass>.
        ParameterizedType listType = new ParameterizedListType<>(tClass);
        return GsonHolder.gson().fromJson(json, listType);
    }

    public static class ParameterizedListType<X> implements ParameterizedType {
        public Class<?> wrappedClass;

        public ParameterizedListType(Class<X> wrapped) {
            this.wrappedClass = wrapped;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{wrappedClass};
        }

        @Override
        public Type getOwnerType() {
            // A null owner marks List<X> as a top-level type.
            return null;
        }

        @Override
        public Type getRawType() {
            return List.class;
        }
    }

}
