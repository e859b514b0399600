// Stand-in for the Kingdee Cosmic platform's class of this name: the values of a report's filter panel, by field.
package kd.bos.entity.report;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class FilterInfo {

    private final Map<String, Object> values = new HashMap<>();

    public void addFilterItem(String propName, Object value) {
        values.put(propName, value);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String propName) {
        return (DynamicObjectCollection) values.get(propName);
    }

    public Date getDate(String propName) {
        return (Date) values.get(propName);
    }

    public String getString(String propName) {
        return (String) values.get(propName);
    }
}
