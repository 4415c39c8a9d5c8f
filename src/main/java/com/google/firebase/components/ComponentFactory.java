package com.google.firebase.components;

/**
 * Builds a component's instance from the container it may look its dependencies up in.
 */
public interface ComponentFactory<T> {
    /**
     * In ComponentRuntime the container passed is a RestrictedComponentContainer, so only declared
     * dependencies can be looked up.
     */
    T create(ComponentContainer container);
}
