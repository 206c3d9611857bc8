/*
 * A named converter type from a value to a String, such as a query or path value.
 */
package app.net.livedata;

import retrofit2.Converter;

public interface StringConverter<T> extends Converter<T, String> {
}
