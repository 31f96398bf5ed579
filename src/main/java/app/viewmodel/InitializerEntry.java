package app.viewmodel;

import kotlin.jvm.functions.Function1;

/**
 * Pairs a model class with the Function1 that builds it; ViewModelFactory matches entries by class
 * equality and invokes the function with the extras.
 */
public final class InitializerEntry {
    private final Class modelClass;
    private final Function1 initializer;

    public InitializerEntry(Class clazz, Function1 initializer) {
        this.modelClass = clazz;
        this.initializer = initializer;
    }

    public final Class getModelClass() {
        return this.modelClass;
    }

    public final Function1 getInitializer() {
        return this.initializer;
    }
}
