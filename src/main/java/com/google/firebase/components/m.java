package com.google.firebase.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public final class m extends i {
    private final Map<Class<?>, q<?>> b = new HashMap();
    private final o c;
    private final List<a_2<?>> a_5;

    public m(Executor executor, Iterable<d_2> componentRegistrars, a_2<?>... additionalComponents) {
        c = new o(executor);
        List<a_2<?>> components = new ArrayList();
        components.add(a_2.a(c, o.class, c.c.d.e.d_2.class, c.c.d.e.c_2.class));
        for (d_2 registrar : componentRegistrars) {
            components.addAll(registrar.getComponents());
        }
        Collections.addAll(components, additionalComponents);
        // The list is fixed once a_2$a.a has run, and both eager init and the dependency check
        // walk it in this order.
        this.a_5 = Collections.unmodifiableList(a_2$a.a(components));
        for (a_2<?> component : this.a_5) {
            a(component);
        }
        // This runs only after every interface is mapped, so the order of components in the list
        // does not matter.
        a();
    }

    private void a() {
        for (a_2<?> component : this.a_5) {
            for (e dependency : component.b()) {
                // A dependency is enforced only when its b() holds; otherwise it may be absent.
                if (dependency.b() && !this.b.containsKey(dependency.a())) {
                    throw new h(String.format("Unsatisfied dependency for component %s: %s", component, dependency.a()));
                }
            }
        }
    }

    private <T> void a(a_2<T> component) {
        q<T> lazyProvider = new q<>(component.c(), new s(component, this));
        for (Class<? super T> providedInterface : component.a()) {
            // All interfaces of a component share one q, so they resolve to the same instance. A
            // later component with the same interface replaces the mapping.
            this.b.put(providedInterface, lazyProvider);
        }
    }

    public final void a(boolean isDefaultApp) {
        for (a_2<?> component : this.a_5) {
            boolean shouldInitialize = component.e() || (component.f() && isDefaultApp);
            if (shouldInitialize) {
                // Resolving any one interface builds the shared instance.
                a(component.a().iterator().next());
            }
        }
        // Queued events are delivered only after the eager instances exist.
        this.c.a();
    }

    @Override
    public final <T> c.c.d.f.a_2<T> b(Class<T> anInterface) {
        com.google.android.gms.common.internal.r.a(anInterface, "Null interface requested.");
        return (c.c.d.f.a_2<T>) this.b.get(anInterface);
    }
}
