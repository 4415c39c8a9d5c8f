/*
 * Resolves a component by asking the subclass for its provider and returning that provider's
 * value, or null when none exists.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

abstract class AbstractComponentContainer implements ComponentContainer {
    @Override
    public <T> T get(Class<T> anInterface) {
        Provider<T> provider = getProvider(anInterface);
        if (provider == null) {
            return null;
        }
        return provider.get();
    }
}
