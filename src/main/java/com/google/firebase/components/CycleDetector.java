/*
 * Orders components topologically so each comes after the providers of its direct dependencies.
 * When a cycle blocks the order, it throws DependencyException naming the components left over.
 */
package com.google.firebase.components;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders components so each follows the components it depends on (Kahn's algorithm).
 */
final class CycleDetector {
    private CycleDetector() {
    }

    static List<Component<?>> detect(List<Component<?>> components) {
        int count = components.size();
        Map<Class<?>, List<Integer>> providers = new HashMap<>();
        for (int i = 0; i < count; i++) {
            for (Class<?> anInterface : components.get(i).getProvidedInterfaces()) {
                // An interface may have several providers; a dependent then gets an edge from
                // every one of them.
                providers.computeIfAbsent(anInterface, k -> new ArrayList<>()).add(i);
            }
        }
        List<List<Integer>> dependents = new ArrayList<>();
        int[] pending = new int[count];
        for (int i = 0; i < count; i++) {
            dependents.add(new ArrayList<>());
        }
        for (int i = 0; i < count; i++) {
            for (Dependency dependency : components.get(i).getDependencies()) {
                // Only direct injections are edges: a provider dependency is resolved later, on get.
                if (!dependency.isDirectInjection()) {
                    continue;
                }
                // A dependency that no component provides adds no edge; validateDependencies in
                // ComponentRuntime reports it later if it is required.
                for (int provider : providers.getOrDefault(dependency.getInterface(), Collections.emptyList())) {
                    dependents.get(provider).add(i);
                    pending[i]++;
                }
            }
        }
        // Example: A needs B directly and B needs nothing. pending is A=1, B=0, so ready starts as
        // [B]; polling B drops A to 0, giving [B, A].
        Deque<Integer> ready = new ArrayDeque<>();
        for (int i = 0; i < count; i++) {
            if (pending[i] == 0) {
                ready.add(i);
            }
        }
        List<Component<?>> sorted = new ArrayList<>();
        while (!ready.isEmpty()) {
            int i = ready.poll();
            sorted.add(components.get(i));
            for (int dependent : dependents.get(i)) {
                if (--pending[dependent] == 0) {
                    ready.add(dependent);
                }
            }
        }
        // Leftovers have pending > 0: they sit on a cycle or wait on one, so the message can list
        // more than the cycle itself.
        if (sorted.size() < count) {
            List<Component<?>> cyclic = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                if (pending[i] > 0) {
                    cyclic.add(components.get(i));
                }
            }
            throw new DependencyException("Dependency cycle among components: " + cyclic);
        }
        return sorted;
    }
}
