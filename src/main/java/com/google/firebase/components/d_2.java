package com.google.firebase.components;

import java.util.List;

/**
 * Contributes components to a container.
 */
public interface d_2 {
    List<a_2<?>> getComponents();
}
