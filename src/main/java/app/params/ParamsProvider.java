/*
 * Supplies string key-value parameters chosen by a type string.
 */
package app.params;

import java.util.Map;

public interface ParamsProvider {
    Map<String, String> provideParams(String type);
}
