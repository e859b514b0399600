// Stand-in for the Kingdee Cosmic platform's class of this name: the bill tracker, which answers from the links
// recorded when a bill is pushed from another.
package kd.bos.servicehelper.botp;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class BFTrackerServiceHelper {

    // target entity:id -> source entity -> source bill ids
    private static final Map<String, Map<String, HashSet<Long>>> SOURCES = new HashMap<>();

    // records that a bill was pushed from a source bill, as the platform's push does
    public static void recordPush(String sourceEntity, Long sourceId, String targetEntity, Long targetId) {
        SOURCES.computeIfAbsent(targetEntity + ":" + targetId, k -> new HashMap<>())
                .computeIfAbsent(sourceEntity, k -> new HashSet<>()).add(sourceId);
    }

    public static Map<String, HashSet<Long>> findSourceBills(String entityNumber, Long[] ids) {
        Map<String, HashSet<Long>> sourceBills = new HashMap<>();
        for (Long id : ids) {
            SOURCES.getOrDefault(entityNumber + ":" + id, Collections.emptyMap()).forEach(
                    (entity, billIds) -> sourceBills.computeIfAbsent(entity, k -> new HashSet<>()).addAll(billIds));
        }
        return sourceBills;
    }
}
