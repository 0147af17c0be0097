/*
 * Builds a mutable map from pairs in argument order; a repeated key keeps its first position but
 * takes the last value.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Maps {
    private Maps() {}

    public static Map<Object, Object> mapOf(KeyValuePair... pairs) {
        LinkedHashMap<Object, Object> map = new LinkedHashMap<>();
        for (KeyValuePair pair : pairs) map.put(pair.first, pair.second);
        return map;
    }
}
