package com.google.firebase.events;

/**
 * Handles events of type T.
 */
public interface EventHandler<T> {
    /**
     * Runs on the executor named at subscription, which may be off the publishing thread.
     */
    void handle(Event<T> event);
}
