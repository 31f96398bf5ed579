package t4;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One record of the app: a map from keys to values, filled from key/value pairs. Events, table rows,
 * translation results and settings are all EventData.
 */
public class EventData extends LinkedHashMap<Object, Object> {

    public EventData() {
    }

    /** Arguments alternate between key and value. */
    public EventData(Object... keysAndValues) {
        putAll(keysAndValues);
    }

    /** Arguments alternate between key and value; returns this record. */
    public EventData putAll(Object... keysAndValues) {
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return this;
    }

    /** Same as putAll, for records used as state. */
    public EventData setValues(Object... keysAndValues) {
        return putAll(keysAndValues);
    }

    /** The value as text; a missing or null value gives "". */
    public String getString(Object key) {
        Object value = get(key);
        return value == null ? "" : value.toString();
    }

    public int getInt(Object key) {
        return getInt(key, 0);
    }

    public int getInt(Object key, int defaultValue) {
        Object value = get(key);
        if (value instanceof Number) return ((Number) value).intValue();
        try {
            return value == null ? defaultValue : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long getLong(Object key) {
        Object value = get(key);
        if (value instanceof Number) return ((Number) value).longValue();
        try {
            return value == null ? 0 : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** True for Boolean.TRUE and the text "true"; anything else is false. */
    public boolean isTrue(Object key) {
        Object value = get(key);
        return value instanceof Boolean ? (Boolean) value : "true".equals(value);
    }

    public boolean getBoolean(Object key, boolean defaultValue) {
        return containsKey(key) ? isTrue(key) : defaultValue;
    }

    /** The value when it is an int array, as the theme keeps its gradients, else null. */
    public int[] getGradient(Object key) {
        Object value = get(key);
        return value instanceof int[] ? (int[]) value : null;
    }

    /** The value when it is a record, else null. */
    public EventData getMap(Object key) {
        Object value = get(key);
        return value instanceof EventData ? (EventData) value : null;
    }

    /** The value when it is a list, else an empty list. */
    public List getList(Object key) {
        Object value = get(key);
        return value instanceof List ? (List) value : new ArrayList();
    }

    /** The value at a path of keys and list indexes, e.g. select("dict", 0, "pos"). */
    public EventQueue.PathValue select(Object... path) {
        return new EventQueue.PathValue(this).at(path);
    }
}
