/*
 * Returns a new, empty, mutable HashMap for any type, so each caller gets its own map.
 */
package app.params;

import java.util.HashMap;
import java.util.Map;

public class EmptyParamsProvider implements ParamsProvider{
    @Override
    public Map<String, String> provideParams(String type) {
        return new HashMap<>();
    }
}
