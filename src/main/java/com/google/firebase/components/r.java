package com.google.firebase.components;

final class r implements c.c.d.f.a_2 {
    private final c_2 a;
    private final b_2 b;

    private r(c_2 factory, b_2 container) {
        this.a = factory;
        this.b = container;
    }

    public static c.c.d.f.a_2 a(c_2 factory, b_2 container) {
        return new r(factory, container);
    }

    @Override
    public final Object get() {
        return a.a(b);
    }
}
