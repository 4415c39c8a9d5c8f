package com.google.firebase.components;

import java.util.List;

/**
 * Contributes components to a container.
 */
public interface ComponentRegistrar {
    /**
     * These components go after the event bus component and before the additional components.
     */
    List<Component<?>> getComponents();
}
