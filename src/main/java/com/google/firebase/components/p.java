package com.google.firebase.components;

import java.util.Map;

/**
 * Passes the event to the entry's key, one instance per handler and event, so the executor can run
 * it.
 */
final class p implements Runnable {
    private final Map.Entry c;
    private final c.c.d.e.a_2 d;

    private p(Map.Entry entry, c.c.d.e.a_2 event) {
        this.c = entry;
        this.d = event;
    }

    public static Runnable a(Map.Entry entry, c.c.d.e.a_2 event) {
        return new p(entry, event);
    }

    @Override
    public final void run() {
        ((c.c.d.e.b_2) this.c.getKey()).a(this.d);
    }
}
