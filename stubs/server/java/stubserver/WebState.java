/*
 * Part of the backend replacement (stubs/server): what the web host's endpoints keep besides the
 * shared State. One instance per server start (made in WebEndpoints.register).
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class WebState {
    /** GET /s/recommend/{target}: channel id -> ids of the users who recommended it. */
    final Map<String, Set<String>> recommendations = new LinkedHashMap<>();

    /** GET /s/recommend/{target}: channel id -> category the last recommendation named. */
    final Map<String, String> recommendedCategory = new LinkedHashMap<>();

    Set<String> recommendersOf(String channelId) {
        Set<String> set = recommendations.get(channelId);
        if (set == null) {
            set = new LinkedHashSet<>();
            recommendations.put(channelId, set);
        }
        return set;
    }
}
