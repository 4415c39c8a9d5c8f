package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import org.junit.Test;

public class ComponentContainerTest {
    private static <T> a_2<T> component(Set<Class<? super T>> provided, Set<e> deps, c_2<T> factory, int when) {
        return new a_2<>(provided, deps, factory, Set.of(), when);
    }

    private static a_2<String> built(Class<? super String> provided, List<String> log, int when) {
        return component(Set.of(provided), Set.of(), x -> String.valueOf(log.add(provided.getSimpleName())), when);
    }

    @Test
    public void sharesOneLazyInstancePerComponent() {
        List<String> log = new ArrayList<>();
        a_2<StringBuilder> builder = component(Set.of(StringBuilder.class, CharSequence.class), Set.of(),
                x -> new StringBuilder(String.valueOf(log.add("built"))), 0);
        m container = new m(Runnable::run, List.of(() -> List.of(builder)));
        assertTrue(log.isEmpty());
        assertSame(container.a(StringBuilder.class), container.a(CharSequence.class));
        assertSame(container.a(StringBuilder.class), container.b(StringBuilder.class).get());
        assertEquals(List.of("built"), log);
    }

    private static List<String> start(boolean defaultApp) {
        List<String> log = new ArrayList<>();
        m container = new m(Runnable::run, Collections.emptyList(),
                built(CharSequence.class, log, 1), built(Comparable.class, log, 2), built(String.class, log, 0));
        o bus = container.a(o.class);
        bus.a(String.class, event -> log.add("event"));
        bus.a(new c.c.d.e.a_2<>(String.class));
        assertTrue(log.isEmpty());
        container.a(defaultApp);
        return log;
    }

    @Test
    public void eagerInitBuildsByModeThenDeliversQueuedEvents() {
        assertEquals(List.of("CharSequence", "event"), start(false));
        assertEquals(List.of("CharSequence", "Comparable", "event"), start(true));
    }

    @Test
    public void missingRequiredDependencyOrCycleThrows() {
        a_2<Object> needsInteger = component(Set.of(Object.class), Set.of(new e(Integer.class, true, true)), x -> 1, 0);
        h missing = assertThrows(h.class, () -> new m(Runnable::run, List.of(), needsInteger));
        assertTrue(missing.getMessage().contains("Component[class java.lang.Object]: class java.lang.Integer"));
        e optional = new e(Integer.class, false, true);
        new m(Runnable::run, List.of(), component(Set.of(Object.class), Set.of(optional), x -> 1, 0));

        a_2<Integer> a = component(Set.of(Number.class), Set.of(new e(String.class, true, true)), x -> 1, 0);
        a_2<String> b = component(Set.of(String.class), Set.of(new e(Number.class, true, true)), x -> "", 0);
        assertThrows(h.class, () -> new m(Runnable::run, List.of(), a, b));
    }

    @Test
    public void factorySeesOnlyDeclaredDependencies() {
        List<b_2> seen = new ArrayList<>();
        a_2<Object> user = component(Set.of(Object.class),
                Set.of(new e(String.class, true, true), new e(Integer.class, true, false)), x -> seen.add(x), 0);
        m container = new m(Runnable::run, List.of(), a_2.a("s", String.class), a_2.a(7, Integer.class), user);
        container.a(Object.class);
        b_2 scoped = seen.get(0);
        assertEquals("s", scoped.a(String.class));
        assertEquals(7, (int) scoped.b(Integer.class).get());
        assertEquals("Requesting class java.lang.Integer is not allowed.",
                assertThrows(IllegalArgumentException.class, () -> scoped.a(Integer.class)).getMessage());
        assertEquals("Requesting Provider<class java.lang.String> is not allowed.",
                assertThrows(IllegalArgumentException.class, () -> scoped.b(String.class)).getMessage());
    }

    @Test
    public void componentPublishesOnlyItsDeclaredEventsToSubscribers() {
        List<String> log = new ArrayList<>();
        a_2<Object> source = new a_2<>(Set.of(Object.class), Set.of(), scoped -> scoped.a(c.c.d.e.c_2.class),
                Set.of(String.class), 0);
        m container = new m(Runnable::run, List.of(() -> List.of(source)));
        container.a(c.c.d.e.d_2.class).a(String.class, event -> log.add(event.a().getSimpleName()));
        container.a(false);
        c.c.d.e.c_2 publisher = (c.c.d.e.c_2) container.a(Object.class);
        publisher.a(new c.c.d.e.a_2<>(String.class));
        assertEquals("Publishing class java.lang.Integer is not allowed.",
                assertThrows(IllegalArgumentException.class, () -> publisher.a(new c.c.d.e.a_2<>(Integer.class))).getMessage());
        assertEquals(List.of("String"), log);
    }

    @Test
    public void handlersRunOnTheirOwnOrTheContainersExecutor() {
        List<String> log = new ArrayList<>();
        Executor own = r -> { log.add("own"); r.run(); };
        Executor shared = r -> { log.add("shared"); r.run(); };
        m container = new m(shared, List.of());
        container.a(false);
        o bus = container.a(o.class);
        bus.a(String.class, own, event -> log.add("first"));
        bus.a(Integer.class, event -> log.add("second"));
        bus.a(new c.c.d.e.a_2<>(String.class));
        bus.a(new c.c.d.e.a_2<>(Integer.class));
        assertEquals(List.of("own", "first", "shared", "second"), log);
    }
}
