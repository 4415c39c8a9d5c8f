/*
 * Builds a dependency-injection container from the event bus itself, each registrar's components
 * and any extra ones. In the constructor CycleDetector sorts the list, each component is bound to
 * all its provided interfaces through one Lazy, and required dependencies are checked. The
 * constructor throws DependencyException on a cycle or a missing required dependency. Instances
 * are created on first request, except that initializeEagerComponents builds the eager ones and
 * then lets the event bus deliver the events queued so far.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;
import com.google.firebase.inject.Provider;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public final class ComponentRuntime extends AbstractComponentContainer {
    private final Map<Class<?>, Lazy<?>> lazyInstanceMap = new HashMap<>();
    private final EventBus eventBus;
    private final List<Component<?>> orderedComponents;

    public ComponentRuntime(Executor executor, Iterable<ComponentRegistrar> componentRegistrars, Component<?>... additionalComponents) {
        eventBus = new EventBus(executor);
        List<Component<?>> components = new ArrayList<>();
        // The bus is itself a component, so others can declare EventBus, Subscriber or Publisher
        // as dependencies.
        components.add(Component.of(eventBus, EventBus.class, Subscriber.class, Publisher.class));
        for (ComponentRegistrar registrar : componentRegistrars) {
            components.addAll(registrar.getComponents());
        }
        Collections.addAll(components, additionalComponents);
        // The list is fixed once CycleDetector.detect has run, and both eager init and the
        // dependency check walk it in this order.
        this.orderedComponents = Collections.unmodifiableList(CycleDetector.detect(components));
        for (Component<?> component : this.orderedComponents) {
            register(component);
        }
        validateDependencies();
    }

    private void validateDependencies() {
        for (Component<?> component : this.orderedComponents) {
            for (Dependency dependency : component.getDependencies()) {
                // A dependency is enforced only when it is required; otherwise it may be absent.
                if (dependency.isRequired() && !this.lazyInstanceMap.containsKey(dependency.getInterface())) {
                    throw new DependencyException(String.format("Unsatisfied dependency for component %s: %s", component, dependency.getInterface()));
                }
            }
        }
    }

    private <T> void register(Component<T> component) {
        // Each factory sees its dependencies through a RestrictedComponentContainer, which allows
        // only what the component declared.
        Lazy<T> lazyProvider = new Lazy<>(component.getFactory(), new RestrictedComponentContainer(component, this));
        for (Class<? super T> providedInterface : component.getProvidedInterfaces()) {
            // All interfaces of a component share one Lazy, so they resolve to the same instance. A
            // later component with the same interface replaces the mapping.
            this.lazyInstanceMap.put(providedInterface, lazyProvider);
        }
    }

    public final void initializeEagerComponents(boolean isDefaultApp) {
        for (Component<?> component : this.orderedComponents) {
            // Always-eager components are built for every app, default-app-eager ones only when
            // isDefaultApp is true.
            boolean shouldInitialize = component.isAlwaysEager() || (component.isEagerInDefaultApp() && isDefaultApp);
            if (shouldInitialize) {
                get(component.getProvidedInterfaces().iterator().next());
            }
        }
        // Runs last, so events published while eager components were being built stay queued until
        // all of them exist.
        this.eventBus.enablePublishingAndFlushPending();
    }

    @Override
    public final <T> Provider<T> getProvider(Class<T> anInterface) {
        Preconditions.checkNotNull(anInterface, "Null interface requested.");
        // Hands out the shared Lazy itself, so repeated calls reach one cached instance;
        // HashMap.get yields null for an interface no component provides.
        return (Provider<T>) this.lazyInstanceMap.get(anInterface);
    }
}
