package t4;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A list of records (or of any values, as JSON arrays give). */
public class EventQueue extends ArrayList {

    /** The record at index, or null when the index is out of range or holds no record. */
    public EventData getRow(int index) {
        if (index < 0 || index >= size()) return null;
        Object row = get(index);
        return row instanceof EventData ? (EventData) row : null;
    }

    /** Appends a record made of key/value pairs. */
    public EventData addRow(Object... keysAndValues) {
        EventData row = new EventData(keysAndValues);
        add(row);
        return row;
    }

    public void removeRow(int index) {
        remove(index);
    }

    /** The value at a path of list indexes and keys, e.g. at(1, 0, 5). */
    public PathValue at(Object... path) {
        return new PathValue(this).at(path);
    }

    /** A value reached by a path; a missing step gives an empty value, never a throw. */
    public static class PathValue {
        final Object value;

        PathValue(Object value) {
            this.value = value;
        }

        PathValue at(Object... path) {
            Object current = value;
            for (Object step : path) {
                if (current instanceof List && step instanceof Integer) {
                    List list = (List) current;
                    int index = (Integer) step;
                    current = index >= 0 && index < list.size() ? list.get(index) : null;
                } else if (current instanceof Map) {
                    current = ((Map) current).get(step);
                } else {
                    current = null;
                }
            }
            return new PathValue(current);
        }

        public EventQueue toArray() {
            EventQueue list = new EventQueue();
            if (value instanceof List) list.addAll((List) value);
            return list;
        }

        public List toList() {
            return toArray();
        }

        public String asString() {
            return value == null ? "" : value.toString();
        }

        public String toText() {
            return asString();
        }

        public int asInt() {
            if (value instanceof Number) return ((Number) value).intValue();
            try {
                return Integer.parseInt(asString().trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
