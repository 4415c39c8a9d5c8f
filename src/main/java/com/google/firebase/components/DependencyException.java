package com.google.firebase.components;

/**
 * Thrown when components cannot be wired: a missing required dependency or a cycle.
 */
public class DependencyException extends RuntimeException {
    /**
     * Unchecked, so it passes out of the ComponentRuntime constructor with no throws clause.
     */
    public DependencyException(String message) {
        super(message);
    }
}
