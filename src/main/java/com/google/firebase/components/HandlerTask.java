/*
 * Runnable that passes one event to the handler held as the key of a handler-to-executor map
 * entry; EventBus hands it to that entry's executor.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import java.util.Map;

final class HandlerTask implements Runnable {
    private final Map.Entry handlerEntry;
    private final Event event;

    private HandlerTask(Map.Entry entry, Event event) {
        this.handlerEntry = entry;
        this.event = event;
    }

    public static Runnable of(Map.Entry entry, Event event) {
        return new HandlerTask(entry, event);
    }

    @Override
    public final void run() {
        ((EventHandler) this.handlerEntry.getKey()).handle(this.event);
    }
}
