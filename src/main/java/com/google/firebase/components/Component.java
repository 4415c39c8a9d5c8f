package com.google.firebase.components;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A component: the interfaces it provides, its dependencies, its factory, the event types it
 * publishes and when it is built (0 lazily, 1 always eagerly, 2 eagerly in the default app).
 */
public final class Component<T> {
    private final Set<Class<? super T>> providedInterfaces;
    private final Set<Dependency> dependencies;
    private final ComponentFactory<T> factory;
    private final Set<Class<?>> publishedEvents;
    private final int instantiation;

    public Component(Set<Class<? super T>> providedInterfaces, Set<Dependency> dependencies, ComponentFactory<T> factory,
            Set<Class<?>> publishedEvents, int instantiation) {
        // These are read-only views: the getters cannot change them, but the sets passed in are
        // not copied.
        this.providedInterfaces = Collections.unmodifiableSet(providedInterfaces);
        this.dependencies = Collections.unmodifiableSet(dependencies);
        this.factory = factory;
        this.publishedEvents = Collections.unmodifiableSet(publishedEvents);
        this.instantiation = instantiation;
    }

    /**
     * A lazy component that always gives value, provided as anInterface and the extra interfaces.
     */
    @SafeVarargs
    public static <T> Component<T> of(T value, Class<T> anInterface, Class<? super T>... additionalInterfaces) {
        // Listing anInterface among the extras as well is harmless, because the set keeps one
        // copy.
        Set<Class<? super T>> interfaces = new HashSet<>(Arrays.asList(additionalInterfaces));
        interfaces.add(anInterface);
        // No dependencies, no published events and instantiation 0, so it is lazy. The factory
        // ignores the container.
        return new Component<>(interfaces, Collections.emptySet(), container -> value, Collections.emptySet(), 0);
    }

    public Set<Class<? super T>> getProvidedInterfaces() {
        return providedInterfaces;
    }

    public Set<Dependency> getDependencies() {
        return dependencies;
    }

    public ComponentFactory<T> getFactory() {
        return factory;
    }

    public Set<Class<?>> getPublishedEvents() {
        return publishedEvents;
    }

    /**
     * Instantiation values other than 1 and 2 count as lazy.
     */
    public boolean isAlwaysEager() {
        return instantiation == 1;
    }

    public boolean isEagerInDefaultApp() {
        return instantiation == 2;
    }

    @Override
    public String toString() {
        // Lists the provided interfaces. DependencyException messages show this text.
        return "Component" + providedInterfaces;
    }
}
