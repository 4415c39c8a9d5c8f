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
final class a_2$a {
    private a_2$a() {
    }

    static List<a_2<?>> a(List<a_2<?>> components) {
        int count = components.size();
        Map<Class<?>, List<Integer>> providers = new HashMap<>();
        for (int i = 0; i < count; i++) {
            for (Class<?> anInterface : components.get(i).a()) {
                providers.computeIfAbsent(anInterface, k -> new ArrayList<>()).add(i);
            }
        }
        List<List<Integer>> dependents = new ArrayList<>();
        int[] pending = new int[count];
        for (int i = 0; i < count; i++) {
            dependents.add(new ArrayList<>());
        }
        for (int i = 0; i < count; i++) {
            for (e dependency : components.get(i).b()) {
                // Only direct injections are edges: a provider dependency is resolved later, on get.
                if (!dependency.c()) {
                    continue;
                }
                for (int provider : providers.getOrDefault(dependency.a(), Collections.emptyList())) {
                    dependents.get(provider).add(i);
                    pending[i]++;
                }
            }
        }
        Deque<Integer> ready = new ArrayDeque<>();
        for (int i = 0; i < count; i++) {
            if (pending[i] == 0) {
                ready.add(i);
            }
        }
        List<a_2<?>> sorted = new ArrayList<>();
        while (!ready.isEmpty()) {
            int i = ready.poll();
            sorted.add(components.get(i));
            for (int dependent : dependents.get(i)) {
                if (--pending[dependent] == 0) {
                    ready.add(dependent);
                }
            }
        }
        if (sorted.size() < count) {
            List<a_2<?>> cyclic = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                if (pending[i] > 0) {
                    cyclic.add(components.get(i));
                }
            }
            throw new h("Dependency cycle among components: " + cyclic);
        }
        return sorted;
    }
}
