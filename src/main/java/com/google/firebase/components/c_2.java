package com.google.firebase.components;

/**
 * Builds a component's instance from the container it may look its dependencies up in.
 */
public interface c_2<T> {
    T a(b_2 container);
}
