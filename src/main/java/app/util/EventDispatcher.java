/*
 * Two separate mechanisms share this class: a broadcast of EventData maps to listeners held
 * through weak references, and a keyed table of rows in the static EventQueue that callers write
 * with sendEvent and read with getState or fetchData. postEvent and postEventWith build a map from
 * key/value arguments and hand it to deliver, which sends it either to the one listener stored
 * under ParamKeys.dest_pp or to every registered listener still alive.
 */
package app.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import s4.ParamKeys;
import t4.EventData;
import t4.EventListener;
import t4.EventQueue;

public abstract class EventDispatcher {
    /**
     * Holds WeakReferences, so registering does not keep a listener alive; cleared entries are
     * pruned by hasListener and deliver.
     */
    public static List listeners = new ArrayList();
    public static final EventQueue dispatcher = new EventQueue();

    public static void addListener(EventListener listener) {
        if (listener == null) {
            return;
        }
        if (!EventDispatcher.hasListener(listener)) {
            listeners.add(new WeakReference(listener));
        }
    }

    public static void removeListener(EventListener listener) {
        ListIterator it = listeners.listIterator();
        while (it.hasNext()) {
            WeakReference ref = (WeakReference)it.next();
            EventListener v = (EventListener)ref.get();

            // Identity comparison; a null argument removes every cleared reference.
            if (v == listener) {
                it.remove();
            }
        }
    }

    // also drops references whose listener has been collected
    public static boolean hasListener(EventListener listener) {
        if (listener == null) {
            // A null listener counts as present.
            return true;
        }

        boolean res = false;

        ListIterator it = listeners.listIterator();
        while (it.hasNext()) {
            WeakReference ref = (WeakReference)it.next();
            EventListener v = (EventListener)ref.get();

            if (v != null) {
                if (v == listener) {
                    res = true;
                }
            }
            if (v == null) {
                it.remove();
            }
        }
        return res;
    }

    public static void sendEvent(Object... aValues) {
        int index;
        do {
            // Searches again after each removal, so every matching row is gone before aValues is
            // appended as the new row.
            index = TableUtils.indexOfRowByKeys(dispatcher, aValues);
            if (index >= 0) {
                dispatcher.removeRow(index);
            }
        } while (index >= 0);

        dispatcher.addRow(aValues);
    }

    public static EventData getState(Object... aValues) {
        EventData data = TableUtils.findRowByKeys(dispatcher, aValues);

        if (data == null) {
            // Callers get an empty EventData instead of null when no row matches; fetchData
            // instead removes the row and returns whatever TableUtils gives.
            data = new EventData();
        }
        return data;
    }

    public static EventData fetchData(Object... aValues) {
        EventData data = TableUtils.removeRowByKeys(dispatcher, aValues);

        return data;
    }

    // arguments are key/value pairs
    public static void postEvent(Object... aValues) {
        EventData params = new EventData();
        // Needs an even argument count: with an odd count the last key's value index is out of
        // range and throws.
        for (int index = 0; index <= aValues.length - 1; index += 2) {
            params.put(aValues[index], aValues[index + 1]);
        }
        EventDispatcher.dispatchMap(params);
    }

    public static void postEventWith(EventData additionalParams, Object... aValues) {
        if (additionalParams == null) return;

        EventData params = new EventData();
        // aValues are put after the copied map, so they override equal keys from additionalParams;
        // a null additionalParams sends nothing.
        params.putAll(additionalParams);

        for (int index = 0; index <= aValues.length - 1; index += 2) {
            params.put(aValues[index], aValues[index + 1]);
        }
        EventDispatcher.deliver(params);
    }

    public static void dispatchMap(EventData params) {
        if (params == null) return;

        EventDispatcher.deliver(params);
    }

    public static void deliver(EventData params) {
        if (params == null) return;

        // When dest_pp holds a listener, only it gets the event, even if it was never registered.
        EventListener listener = (EventListener)params.get(ParamKeys.dest_pp);

        if (listener != null) {
            listener.onEvent(params);
        }
        else {
            synchronized (EventDispatcher.listeners) {
                // a copy is walked, so a listener may add or remove listeners in onEvent
                ListIterator it = new ArrayList(listeners).listIterator();
                while (it.hasNext()) {
                    WeakReference ref = (WeakReference)it.next();
                    EventListener v = (EventListener)ref.get();

                    if (v != null) {
                        v.onEvent(params);
                    }
                    else {
                        listeners.remove(ref);
                    }
                }
            }
        }
    }
}
