package com.google.firebase.components;

/**
 * A component's dependency on an interface: required or optional, injected directly or through a
 * provider.
 */
public final class Dependency {
    private final Class<?> anInterface;
    private final boolean required;
    private final boolean directInjection;

    /**
     * required decides whether an absent provider is rejected. directInjection decides whether it
     * orders components and which lookup is allowed.
     */
    public Dependency(Class<?> anInterface, boolean required, boolean directInjection) {
        this.anInterface = anInterface;
        this.required = required;
        this.directInjection = directInjection;
    }

    public Class<?> getInterface() {
        return anInterface;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isDirectInjection() {
        return directInjection;
    }
}
