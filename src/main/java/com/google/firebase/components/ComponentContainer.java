package com.google.firebase.components;

import com.google.firebase.inject.Provider;

/**
 * Two lookups by class: get returns an instance, getProvider returns a Provider of it.
 */
public interface ComponentContainer {
    <T> T get(Class<T> cls);

    <T> Provider<T> getProvider(Class<T> cls);
}
