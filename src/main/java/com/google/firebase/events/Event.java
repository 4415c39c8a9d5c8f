package com.google.firebase.events;

/**
 * An event; handlers are chosen by its type getType().
 */
public class Event<T> {
    private final Class<T> type;

    /**
     * type is the exact key used to look up handlers.
     */
    public Event(Class<T> type) {
        this.type = type;
    }

    public Class<T> getType() {
        return type;
    }
}
