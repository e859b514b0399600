// Stand-in for the Kingdee Cosmic platform's class of this name, and of its database: keeps a copy of each saved
// record by entity and id, where BusinessDataServiceHelper finds it.
package kd.bos.servicehelper.operation;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {

    private static final Map<String, Map<Object, DynamicObject>> SAVED = new HashMap<>();

    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject record : dataEntities) {
            SAVED.computeIfAbsent(record.getDynamicObjectType().getName(), k -> new LinkedHashMap<>())
                    .put(record.get("id"), record.copy());
        }
    }

    public static Collection<DynamicObject> getSaved(String entityName) {
        return SAVED.getOrDefault(entityName, Collections.emptyMap()).values();
    }
}
