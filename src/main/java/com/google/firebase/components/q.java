package com.google.firebase.components;

final class q<T> implements c.c.d.f.a_2<T> {
    private static final Object c = new Object();
    private volatile c.c.d.f.a_2<T> b;
    private volatile Object a = c;

    q(c_2<T> factory, b_2 container) {
        this.b = r.a(factory, container);
    }

    @Override
    public final T get() {
        Object localValue = this.a;
        // The volatile read against the sentinel skips the lock once a value is stored.
        if (localValue == c) {
            synchronized (this) {
                localValue = this.a;
                if (localValue == c) {
                    localValue = this.b.get();
                    this.a = localValue;
                    // The source is dropped after the first successful get. If get throws, the
                    // sentinel stays and a later call retries.
                    this.b = null;
                }
            }
        }
        return (T) localValue;
    }
}
