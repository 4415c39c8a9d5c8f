package com.google.firebase.components;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A component: the interfaces it provides, its dependencies, its factory, the event types it
 * publishes and when it is built (0 lazily, 1 always eagerly, 2 eagerly in the default app).
 */
public final class a_2<T> {
    private final Set<Class<? super T>> a;
    private final Set<e> b;
    private final c_2<T> c;
    private final Set<Class<?>> d;
    private final int e;

    public a_2(Set<Class<? super T>> providedInterfaces, Set<e> dependencies, c_2<T> factory,
            Set<Class<?>> publishedEvents, int instantiation) {
        this.a = Collections.unmodifiableSet(providedInterfaces);
        this.b = Collections.unmodifiableSet(dependencies);
        this.c = factory;
        this.d = Collections.unmodifiableSet(publishedEvents);
        this.e = instantiation;
    }

    /**
     * A lazy component that always gives value, provided as anInterface and the extra interfaces.
     */
    @SafeVarargs
    public static <T> a_2<T> a(T value, Class<T> anInterface, Class<? super T>... additionalInterfaces) {
        Set<Class<? super T>> interfaces = new HashSet<>(Arrays.asList(additionalInterfaces));
        interfaces.add(anInterface);
        return new a_2<>(interfaces, Collections.emptySet(), container -> value, Collections.emptySet(), 0);
    }

    public Set<Class<? super T>> a() {
        return a;
    }

    public Set<e> b() {
        return b;
    }

    public c_2<T> c() {
        return c;
    }

    public Set<Class<?>> d() {
        return d;
    }

    public boolean e() {
        return e == 1;
    }

    public boolean f() {
        return e == 2;
    }

    @Override
    public String toString() {
        return "Component" + a;
    }
}
