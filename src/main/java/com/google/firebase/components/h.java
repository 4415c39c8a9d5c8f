package com.google.firebase.components;

/**
 * Thrown when components cannot be wired: a missing required dependency or a cycle.
 */
public class h extends RuntimeException {
    public h(String message) {
        super(message);
    }
}
