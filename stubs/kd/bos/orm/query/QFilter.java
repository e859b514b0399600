// Stand-in for the Kingdee Cosmic platform's class of this name: a condition of and-joined comparisons, which
// prints as the platform would put it into SQL and selects the records that the data service loads.
package kd.bos.orm.query;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final List<Object[]> comparisons = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        and(property, cp, value);
    }

    public QFilter and(String property, String cp, Object value) {
        comparisons.add(new Object[]{property, cp, value});
        return this;
    }

    // whether a record meets every comparison; "in" with no values selects nothing
    public boolean test(DynamicObject record) {
        for (Object[] comparison : comparisons) {
            Object actual = record.get((String) comparison[0]);
            Object value = comparison[2];
            boolean met;
            switch ((String) comparison[1]) {
                case "in":
                    met = value != null && ((Collection<?>) value).contains(actual);
                    break;
                case "=":
                    met = Objects.equals(value, actual);
                    break;
                default:
                    throw new UnsupportedOperationException("compare " + comparison[1]);
            }
            if (!met) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return comparisons.stream().map(c -> c[0] + " " + c[1] + " " + sql(c[2]))
                .collect(Collectors.joining(" AND "));
    }

    private static String sql(Object value) {
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().map(QFilter::sql).collect(Collectors.joining(",", "(", ")"));
        }
        if (value instanceof Date) {
            return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(value) + "'";
        }
        return value instanceof String ? "'" + value + "'" : String.valueOf(value);
    }
}
