package com.google.firebase.events;

import java.util.concurrent.Executor;

/**
 * Registers event handlers by event type, on a given executor or the subscriber's own.
 */
public interface Subscriber {
    <T> void subscribe(Class<T> type, EventHandler<? super T> handler);

    <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);
}
