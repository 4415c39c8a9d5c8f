package com.google.firebase.events;

/**
 * Publishes events to the subscribers of their type.
 */
public interface Publisher {
    /**
     * Events published before the bus is enabled are held and delivered later, in order.
     */
    void publish(Event<?> event);
}
