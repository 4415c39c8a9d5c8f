package com.google.firebase.components;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

final class s extends i {
    private final Set<Class<?>> a;
    private final Set<Class<?>> b;
    private final Set<Class<?>> c;
    private final b_2 d;

    /**
     * Limits lookups to the component's declared dependencies. Those with c() true go to the a
     * set, the rest to the b set.
     */
    s(com.google.firebase.components.a_2<?> component, b_2 container) {
        Set<Class<?>> allowedInterfaces = new HashSet<>();
        Set<Class<?>> allowedProviders = new HashSet<>();

        for (e dependency : component.b()) {
            boolean isDirectInjection = dependency.c();
            Class<?> dependencyInterface = dependency.a();
            if (isDirectInjection) {
                allowedInterfaces.add(dependencyInterface);
            } else {
                allowedProviders.add(dependencyInterface);
            }
        }
        // A component with a non-empty d() may request c_2 even if it never declared it.
        if (!component.d().isEmpty()) {
            allowedInterfaces.add(c.c.d.e.c_2.class);
        }
        this.a = Collections.unmodifiableSet(allowedInterfaces);
        this.b = Collections.unmodifiableSet(allowedProviders);
        this.c = component.d();
        this.d = container;
    }

    @Override
    public final <T> T a(Class<T> anInterface) {
        if (!this.a.contains(anInterface)) {
            throw new IllegalArgumentException(String.format("Requesting %s is not allowed.", anInterface));
        }
        T component = this.d.a(anInterface);
        // Requests for c_2 return a new s.a_2 built from d() and the container's instance, never
        // the instance itself.
        if (!anInterface.equals(c.c.d.e.c_2.class)) {
            return component;
        }
        return (T) new a_2(this.c, (c.c.d.e.c_2) component);
    }

    @Override
    public final <T> c.c.d.f.a_2<T> b(Class<T> anInterface) {
        // Holder lookups are allowed only for dependencies that did not go to the a set.
        if (!this.b.contains(anInterface)) {
            throw new IllegalArgumentException(String.format("Requesting Provider<%s> is not allowed.", anInterface));
        }
        return this.d.b(anInterface);
    }

    static final class a_2 implements c.c.d.e.c_2 {
        private final Set<Class<?>> a;
        private final c.c.d.e.c_2 b;

        public a_2(Set<Class<?>> publishedEvents, c.c.d.e.c_2 delegate) {
            this.a = publishedEvents;
            this.b = delegate;
        }

        @Override
        public final void a(c.c.d.e.a_2<?> event) {
            if (!this.a.contains(event.a())) {
                throw new IllegalArgumentException(String.format("Publishing %s is not allowed.", event.a()));
            }
            this.b.a(event);
        }
    }
}
