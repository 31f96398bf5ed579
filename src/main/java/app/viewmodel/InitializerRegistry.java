package app.viewmodel;

import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.JvmClassMappingKt;

import kotlin.reflect.KClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A registry for associating types with factory functions for creating instances of those types.
 * The instances are created from a [ViewModelExtras] object.
 */
public final class InitializerRegistry {
    /**
     * Order of addition matters: for the same class, the entry added last decides the result.
     */
    private final List initializers = new ArrayList();

    /**
     * Adds an initializer for a given type in order to create an instance of that type when
     * requested via a [ViewModelFactory].
     *
     * @param clazz The class of the instance.
     * @param initializer A factory function that creates an instance of that type when provided
     *   with a [ViewModelExtras] instance.
     */
    public final void addInitializer(KClass clazz, Function1 initializer) {
        // The Java class is stored because ViewModelFactory compares entries with Objects.equals
        // on the requested class.
        this.initializers.add(new InitializerEntry(JvmClassMappingKt.getJavaClass(clazz), initializer));
    }

    /**
     * Creates a [ViewModelFactory] with the list of [initializers].
     *
     * @return a [ViewModelFactory] with the given list of [initializers].
     */
    public final ViewModelProvider.Factory build() {
        // Each build() takes a snapshot, so initializers added later do not reach factories
        // already built. An empty registry yields a factory that throws on every create.
        InitializerEntry[] entries = (InitializerEntry[]) this.initializers.toArray(new InitializerEntry[0]);
        return new ViewModelFactory(Arrays.copyOf(entries, entries.length));
    }
}
