/*
 * Builds view models by matching a requested class against a fixed array of InitializerEntry
 * values and invoking each matching entry's function with the extras. Only create(Class,
 * ViewModelExtras) produces a model; a class with no usable result throws
 * IllegalArgumentException.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Objects;

public final class ViewModelFactory implements ViewModelProvider.Factory {
    private final InitializerEntry[] initializers;

    public ViewModelFactory(InitializerEntry... initializers) {
        // The array is kept as passed; InitializerRegistry.build hands over a fresh copy.
        this.initializers = initializers;
    }

    @Override
    public ViewModel create(Class clazz) {
        // Models are only made from extras, so a create without them is refused.
        throw new UnsupportedOperationException("create needs ViewModelExtras: call create(Class, ViewModelExtras)");
    }

    public ViewModel create(Class modelClass, ViewModelExtras extras) {
        ViewModel viewModel = null;
        // Later entries for the same class take precedence
        for (InitializerEntry initializerEntry : this.initializers) {
            // Exact class equality: an entry for a superclass doesn't match a request for a
            // subclass.
            if (Objects.equals(initializerEntry.getModelClass(), modelClass)) {
                Object created = initializerEntry.getInitializer().invoke(extras);
                viewModel = created instanceof ViewModel ? (ViewModel) created : null;
            }
        }
        if (viewModel == null) {
            throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
        } else {
            return viewModel;
        }
    }
}
