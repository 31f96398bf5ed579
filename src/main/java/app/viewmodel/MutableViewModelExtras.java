package app.viewmodel;

/**
 * A mutable map of keys to data that can be passed to a [ViewModelFactory] for use during
 * construction.
 *
 * New instances can be created with no extras or copied from an input [ViewModelExtras].
 */
public final class MutableViewModelExtras extends ViewModelExtras {
    public MutableViewModelExtras() {
        // Starts with no entries.
        this(EmptyExtras.EMPTY);
    }

    public MutableViewModelExtras(ViewModelExtras initialExtras) {
        super();
        // Shallow copy: later puts on either map stay separate, but the value objects are shared.
        this.getExtras().putAll(initialExtras.getExtras());
    }

    /**
     * Associates the specified value with the specified [ExtrasKey] in the extras map.
     *
     * If the map previously contained a mapping for the [ExtrasKey], the old value is replaced.
     * @param key the key with which the specified value is to be associated.
     * @param value the value to be associated with the specified key.
     */
    public void put(ExtrasKey key, Object value) {
        // Null values are accepted, and get then returns null just as it does for a missing key.
        this.getExtras().put(key, value);
    }

    @Override
    public Object get(ExtrasKey key) {
        return this.getExtras().get(key);
    }
}
