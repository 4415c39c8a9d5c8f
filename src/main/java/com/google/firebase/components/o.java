package com.google.firebase.components;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class o implements c.c.d.e.c_2, c.c.d.e.d_2 {
    private final Executor c;
    private final Map<Class<?>, ConcurrentHashMap<c.c.d.e.b_2<Object>, Executor>> a = new HashMap();
    /**
     * Non-null until a() runs. Events published before then wait here.
     */
    private Queue<c.c.d.e.a_2<?>> b = new ArrayDeque();

    private synchronized Set<Map.Entry<c.c.d.e.b_2<Object>, Executor>> b(c.c.d.e.a_2<?> event) {
        Map<c.c.d.e.b_2<Object>, Executor> eventHandlers = this.a.get(event.a());
        if (eventHandlers == null) {
            // An event type with no handlers dispatches to nobody.
            return Collections.emptySet();
        }
        return eventHandlers.entrySet();
    }

    o(Executor executor) {
        this.c = executor;
    }

    final void a() {
        Queue<c.c.d.e.a_2<?>> events;
        synchronized (this) {
            // The queue is swapped out under the lock, so each event is either queued before the
            // swap or delivered directly. A second call finds null and does nothing.
            if (b != null) {
                events = b;
                b = null;
            } else {
                events = null;
            }
        }
        if (events != null) {
            for (c.c.d.e.a_2<?> event : events) {
                a(event);
            }
        }
    }

    public void a(c.c.d.e.a_2<?> event) {
        com.google.android.gms.common.internal.r.a(event);
        synchronized (this) {
            if (b != null) {
                b.add(event);
                return;
            }
        }
        // This iterates a live ConcurrentHashMap view outside the lock, so a handler registered
        // meanwhile may or may not be seen.
        for (Map.Entry<c.c.d.e.b_2<Object>, Executor> entry : b(event)) {
            // Each handler runs on the executor it was registered with.
            entry.getValue().execute(p.a(entry, event));
        }
    }

    @Override
    public <T> void a(Class<T> type, c.c.d.e.b_2<? super T> eventHandler) {
        // Handlers registered without an executor use the one given to the constructor.
        a(type, this.c, eventHandler);
    }

    public synchronized <T> void a(Class<T> type, Executor executor, c.c.d.e.b_2<? super T> handler) {
        com.google.android.gms.common.internal.r.a(type);
        com.google.android.gms.common.internal.r.a(handler);
        com.google.android.gms.common.internal.r.a(executor);
        // The first handler for a type creates its map. Registering the same handler again only
        // replaces its executor.
        if (!this.a.containsKey(type)) {
            this.a.put(type, new ConcurrentHashMap<>());
        }
        this.a.get(type).put((c.c.d.e.b_2<Object>) handler, executor);
    }
}
