/*
 * Routes events to handlers by event type, running each handler on the executor it subscribed
 * with. Until enablePublishingAndFlushPending is called, publish only queues events. That call
 * replays the queue once, and from then on publish dispatches at once.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class EventBus implements Publisher, Subscriber {
    private final Executor defaultExecutor;
    /**
     * Maps event type to handler to executor; subscribing the same handler again for a type
     * replaces its executor. The outer map is guarded by this object's lock, while the inner maps
     * are concurrent so dispatch can iterate them without it.
     */
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap = new HashMap<>();
    /**
     * Non-null until enablePublishingAndFlushPending() runs. Events published before then wait here.
     */
    private Queue<Event<?>> pendingEvents = new ArrayDeque<>();

    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
        Map<EventHandler<Object>, Executor> eventHandlers = this.handlerMap.get(event.getType());
        if (eventHandlers == null) {
            return Collections.emptySet();
        }
        return eventHandlers.entrySet();
    }

    EventBus(Executor executor) {
        this.defaultExecutor = executor;
    }

    /**
     * The queue is swapped out under the lock and replayed outside it; a second call finds null
     * and does nothing.
     */
    final void enablePublishingAndFlushPending() {
        Queue<Event<?>> events;
        synchronized (this) {
            if (pendingEvents != null) {
                events = pendingEvents;
                pendingEvents = null;
            } else {
                events = null;
            }
        }
        if (events != null) {
            for (Event<?> event : events) {
                publish(event);
            }
        }
    }

    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            if (pendingEvents != null) {
                pendingEvents.add(event);
                return;
            }
        }
        for (Map.Entry<EventHandler<Object>, Executor> entry : getHandlers(event)) {
            // One task per handler on that handler's own executor, so the handlers of one event
            // run in no fixed order.
            entry.getValue().execute(HandlerTask.of(entry, event));
        }
    }

    @Override
    public <T> void subscribe(Class<T> type, EventHandler<? super T> eventHandler) {
        subscribe(type, this.defaultExecutor, eventHandler);
    }

    public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        // The per-type map is created on the first subscription for that type.
        if (!this.handlerMap.containsKey(type)) {
            this.handlerMap.put(type, new ConcurrentHashMap<>());
        }
        this.handlerMap.get(type).put((EventHandler<Object>) handler, executor);
    }
}
