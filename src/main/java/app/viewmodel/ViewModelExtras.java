package app.viewmodel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of keys to data that can be passed to a [ViewModelFactory] for use during
 * construction.
 */
public abstract class ViewModelExtras {

    /**
     * A marker interface passed to the [get]
     * function which can be used to retrieve data from an extras collection.
     */
    public interface ExtrasKey {
    }

    /**
     * Insertion order is kept, so copies made with putAll keep the same order.
     */
    private final Map extras = new LinkedHashMap();

    public final Map getExtras() {
        // Returns the live map, not a copy; MutableViewModelExtras writes through it.
        return this.extras;
    }

    /**
     * The default implementation with empty data.
     */
    public static final class EmptyExtras extends ViewModelExtras {
        /**
         * Shared instance; the constructor is private, so this is the only one.
         */
        public static final EmptyExtras EMPTY = new EmptyExtras();

        private EmptyExtras() {
        }

        @Override
        public Object get(ExtrasKey key) {
            return null;
        }
    }

    /**
     * Retrieve data from the extras collection, or `null` if there is no data for the given
     * [ExtrasKey].
     */
    public abstract Object get(ExtrasKey key);
}
