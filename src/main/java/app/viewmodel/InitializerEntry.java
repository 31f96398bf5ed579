package app.viewmodel;

import functions.UnaryFunction;

/**
 * Immutable pair of a model class and the function building it from extras.
 */
public final class InitializerEntry {
    private final Class modelClass;
    private final UnaryFunction initializer;

    public InitializerEntry(Class clazz, UnaryFunction initializer) {
        this.modelClass = clazz;
        this.initializer = initializer;
    }

    public final Class getModelClass() {
        return this.modelClass;
    }

    public final UnaryFunction getInitializer() {
        return this.initializer;
    }
}
