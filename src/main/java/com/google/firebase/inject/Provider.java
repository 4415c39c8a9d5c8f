package com.google.firebase.inject;

/**
 * Supplies an instance on demand.
 */
public interface Provider<T> {
    /**
     * In this runtime, Lazy returns one cached instance and FactoryProvider builds a new one on
     * each call.
     */
    T get();
}
