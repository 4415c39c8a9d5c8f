package com.google.firebase.components;

/**
 * A component's dependency on an interface: required or optional, injected directly or through a
 * provider.
 */
public final class e {
    private final Class<?> a;
    private final boolean b;
    private final boolean c;

    public e(Class<?> anInterface, boolean required, boolean directInjection) {
        this.a = anInterface;
        this.b = required;
        this.c = directInjection;
    }

    public Class<?> a() {
        return a;
    }

    public boolean b() {
        return b;
    }

    public boolean c() {
        return c;
    }
}
