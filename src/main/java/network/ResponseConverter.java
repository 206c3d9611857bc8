package network;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * 请求返回数据解析类
 *
 * @param <T> 解析类型
 */
public abstract class ResponseConverter<T> {

    /**
     * 解析
     *
     * @param body {@link ResponseBody}
     * @return 原始对象
     * @throws IOException 可能出现的异常
     */
    public abstract T convert(ResponseBody body) throws IOException;

    /**
     * 简单工具类，可以方便得到 parameterized type式样的 class
     * <p>
     * private <T> Resource2<List<T>> method(){ }
     * <p>
     * parameterizedType(List.class, Integer.class)
     */
    public static ParameterizedType parameterizedType(final Class rawType,
                                                      final Type... typeArguments) {
        // A minimal ParameterizedType that has no owner type and does not override equals or
        // hashCode.
        return new ParameterizedType() {

            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }
        };
    }
}
