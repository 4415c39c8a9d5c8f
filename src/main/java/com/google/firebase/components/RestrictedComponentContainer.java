package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.Publisher;
import com.google.firebase.inject.Provider;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The container each component's factory sees. Lookups outside the declared dependencies throw
 * IllegalArgumentException.
 */
final class RestrictedComponentContainer extends AbstractComponentContainer {
    private final Set<Class<?>> allowedDirectInterfaces;
    private final Set<Class<?>> allowedProviderInterfaces;
    private final Set<Class<?>> allowedPublishedEvents;
    private final ComponentContainer delegateContainer;

    /**
     * Limits lookups to the component's declared dependencies. Those injected directly go to the
     * allowedDirectInterfaces set, the rest to the allowedProviderInterfaces set.
     */
    RestrictedComponentContainer(Component<?> component, ComponentContainer container) {
        Set<Class<?>> allowedInterfaces = new HashSet<>();
        Set<Class<?>> allowedProviders = new HashSet<>();

        for (Dependency dependency : component.getDependencies()) {
            boolean isDirectInjection = dependency.isDirectInjection();
            Class<?> dependencyInterface = dependency.getInterface();
            if (isDirectInjection) {
                allowedInterfaces.add(dependencyInterface);
            } else {
                allowedProviders.add(dependencyInterface);
            }
        }
        // A component that publishes events may request Publisher even if it never declared it.
        if (!component.getPublishedEvents().isEmpty()) {
            allowedInterfaces.add(Publisher.class);
        }
        this.allowedDirectInterfaces = Collections.unmodifiableSet(allowedInterfaces);
        this.allowedProviderInterfaces = Collections.unmodifiableSet(allowedProviders);
        // Only these event types may go through the RestrictedPublisher handed out by get.
        this.allowedPublishedEvents = component.getPublishedEvents();
        this.delegateContainer = container;
    }

    @Override
    public final <T> T get(Class<T> anInterface) {
        // A dependency declared for Provider injection cannot be fetched directly here.
        if (!this.allowedDirectInterfaces.contains(anInterface)) {
            throw new IllegalArgumentException(String.format("Requesting %s is not allowed.", anInterface));
        }
        // An absent optional dependency comes back as null.
        T component = this.delegateContainer.get(anInterface);
        // Requests for Publisher return a new RestrictedPublisher built from the published events
        // and the container's instance, never the instance itself.
        if (!anInterface.equals(Publisher.class)) {
            return component;
        }
        return (T) new RestrictedPublisher(this.allowedPublishedEvents, (Publisher) component);
    }

    @Override
    public final <T> Provider<T> getProvider(Class<T> anInterface) {
        // Provider lookups are allowed only for dependencies that are not injected directly.
        if (!this.allowedProviderInterfaces.contains(anInterface)) {
            throw new IllegalArgumentException(String.format("Requesting Provider<%s> is not allowed.", anInterface));
        }
        return this.delegateContainer.getProvider(anInterface);
    }

    /**
     * Passes on only events whose exact type the component declared as published.
     */
    static final class RestrictedPublisher implements Publisher {
        private final Set<Class<?>> allowedPublishedEvents;
        private final Publisher delegate;

        public RestrictedPublisher(Set<Class<?>> publishedEvents, Publisher delegate) {
            this.allowedPublishedEvents = publishedEvents;
            this.delegate = delegate;
        }

        @Override
        public final void publish(Event<?> event) {
            if (!this.allowedPublishedEvents.contains(event.getType())) {
                throw new IllegalArgumentException(String.format("Publishing %s is not allowed.", event.getType()));
            }
            this.delegate.publish(event);
        }
    }
}
