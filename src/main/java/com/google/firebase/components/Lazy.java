/*
 * Provider that builds its instance once via double-checked locking and returns that same instance
 * afterwards.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class Lazy<T> implements Provider<T> {
    /**
     * Sentinel, so a factory result of null still counts as built.
     */
    private static final Object UNINITIALIZED = new Object();
    private volatile Provider<T> provider;
    private volatile Object instance = UNINITIALIZED;

    Lazy(ComponentFactory<T> factory, ComponentContainer container) {
        this.provider = FactoryProvider.of(factory, container);
    }

    @Override
    public final T get() {
        Object localValue = this.instance;
        if (localValue == UNINITIALIZED) {
            synchronized (this) {
                localValue = this.instance;
                if (localValue == UNINITIALIZED) {
                    localValue = this.provider.get();
                    this.instance = localValue;
                    // Dropping the provider after the build releases the factory and container it
                    // holds.
                    this.provider = null;
                }
            }
        }
        return (T) localValue;
    }
}
