/*
 * Converts org.json trees into the app's EventData maps and EventQueue lists, recursing through
 * convertValue so nested objects and arrays are converted at every depth. JSONObject.NULL becomes
 * Java null, and other scalars pass through unchanged.
 */
package app.util;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import t4.EventData;
import t4.EventQueue;

public abstract class JsonUtils {
    private static Object convertValue(Object value) throws JSONException {
        // JSONObject.NULL is a sentinel object, so it is compared by identity and mapped to a real
        // null.
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return JsonUtils.toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return JsonUtils.toList((JSONArray) value);
        }
        return value;
    }

    public static EventQueue toList(JSONArray jsonArray) throws JSONException {
        EventQueue list = new EventQueue();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(convertValue(jsonArray.get(i)));
        }
        return list;
    }

    public static EventData toMap(JSONObject jsonobj) throws JSONException {
        EventData map = new EventData();
        Iterator<String> keys = jsonobj.keys();
        while(keys.hasNext()) {
            String key = keys.next();
            map.put(key, convertValue(jsonobj.get(key)));
        }
        return map;
    }
}
