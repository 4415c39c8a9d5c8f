/*
 * Checks how the component runtime builds, shares and wires components and delivers events. Each
 * test builds a ComponentRuntime over hand-made Components whose factories append to a log, then
 * checks when and how often the factories ran. A direct Runnable::run executor makes delivery
 * synchronous, so the log order is exact. Construction rejects bad dependency graphs, and
 * factories get a restricted container limited to what they declared.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.firebase.events.Event;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import org.junit.Test;

public class ComponentContainerTest {
    /**
     * Builds a component that declares no published events. The last argument is the start-up
     * mode: the test in start shows that 0 stays lazy, 1 is built eagerly in either case, and 2 is
     * built eagerly only when the default app is started.
     */
    private static <T> Component<T> component(Set<Class<? super T>> provided, Set<Dependency> deps, ComponentFactory<T> factory, int when) {
        return new Component<>(provided, deps, factory, Set.of(), when);
    }

    private static Component<String> built(Class<? super String> provided, List<String> log, int when) {
        // The factory appends the provided class's simple name when it runs, so the log shows
        // which components were built and in what order.
        return component(Set.of(provided), Set.of(), x -> String.valueOf(log.add(provided.getSimpleName())), when);
    }

    @Test
    public void sharesOneLazyInstancePerComponent() {
        List<String> log = new ArrayList<>();
        // One component provides two types, so both lookups should reach the same instance.
        Component<StringBuilder> builder = component(Set.of(StringBuilder.class, CharSequence.class), Set.of(),
                x -> new StringBuilder(String.valueOf(log.add("built"))), 0);
        ComponentRuntime container = new ComponentRuntime(Runnable::run, List.of(() -> List.of(builder)));
        // A mode-0 component is not built when the container is constructed.
        assertTrue(log.isEmpty());
        // The two provided types, and a Provider's get, all return one instance, and the log shows
        // that the factory ran only once.
        assertSame(container.get(StringBuilder.class), container.get(CharSequence.class));
        assertSame(container.get(StringBuilder.class), container.getProvider(StringBuilder.class).get());
        assertEquals(List.of("built"), log);
    }

    private static List<String> start(boolean defaultApp) {
        List<String> log = new ArrayList<>();
        ComponentRuntime container = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                built(CharSequence.class, log, 1), built(Comparable.class, log, 2), built(String.class, log, 0));
        // EventBus is served by the container itself without being registered as a component.
        EventBus bus = container.get(EventBus.class);
        bus.subscribe(String.class, event -> log.add("event"));
        bus.publish(new Event<>(String.class));
        // An event published before eager initialization is held back: no handler has run and
        // nothing has been built yet.
        assertTrue(log.isEmpty());
        container.initializeEagerComponents(defaultApp);
        return log;
    }

    @Test
    public void eagerInitBuildsByModeThenDeliversQueuedEvents() {
        // With false only the mode-1 component is built; with true the mode-2 one follows it. The
        // mode-0 String component stays lazy, and the queued event is delivered after the builds.
        assertEquals(List.of("CharSequence", "event"), start(false));
        assertEquals(List.of("CharSequence", "Comparable", "event"), start(true));
    }

    @Test
    public void missingRequiredDependencyOrCycleThrows() {
        // The second Dependency argument marks it required. The third allows get when true and
        // only getProvider when false, as the scoped test below shows.
        Component<Object> needsInteger = component(Set.of(Object.class), Set.of(new Dependency(Integer.class, true, true)), x -> 1, 0);
        // Dependencies are checked while the container is constructed, not at first lookup.
        DependencyException missing = assertThrows(DependencyException.class, () -> new ComponentRuntime(Runnable::run, List.of(), needsInteger));
        assertTrue(missing.getMessage().contains("Component[class java.lang.Object]: class java.lang.Integer"));
        Dependency optional = new Dependency(Integer.class, false, true);
        // The same missing type is accepted when the dependency is optional.
        new ComponentRuntime(Runnable::run, List.of(), component(Set.of(Object.class), Set.of(optional), x -> 1, 0));

        Component<Integer> a = component(Set.of(Number.class), Set.of(new Dependency(String.class, true, true)), x -> 1, 0);
        Component<String> b = component(Set.of(String.class), Set.of(new Dependency(Number.class, true, true)), x -> "", 0);
        // a needs String, which b provides, and b needs Number, which a provides, so the cycle
        // fails construction.
        assertThrows(DependencyException.class, () -> new ComponentRuntime(Runnable::run, List.of(), a, b));
    }

    @Test
    public void factorySeesOnlyDeclaredDependencies() {
        List<ComponentContainer> seen = new ArrayList<>();
        Component<Object> user = component(Set.of(Object.class),
                Set.of(new Dependency(String.class, true, true), new Dependency(Integer.class, true, false)), x -> seen.add(x), 0);
        ComponentRuntime container = new ComponentRuntime(Runnable::run, List.of(), Component.of("s", String.class), Component.of(7, Integer.class), user);
        container.get(Object.class);
        // The factory's argument is the restricted container, captured so it can be probed after
        // the build.
        ComponentContainer scoped = seen.get(0);
        assertEquals("s", scoped.get(String.class));
        assertEquals(7, (int) scoped.getProvider(Integer.class).get());
        // Integer was declared with the third argument false, so only a Provider is allowed for
        // it.
        assertEquals("Requesting class java.lang.Integer is not allowed.",
                assertThrows(IllegalArgumentException.class, () -> scoped.get(Integer.class)).getMessage());
        assertEquals("Requesting Provider<class java.lang.String> is not allowed.",
                assertThrows(IllegalArgumentException.class, () -> scoped.getProvider(String.class)).getMessage());
    }

    @Test
    public void componentPublishesOnlyItsDeclaredEventsToSubscribers() {
        List<String> log = new ArrayList<>();
        Component<Object> source = new Component<>(Set.of(Object.class), Set.of(), scoped -> scoped.get(Publisher.class),
                Set.of(String.class), 0);
        ComponentRuntime container = new ComponentRuntime(Runnable::run, List.of(() -> List.of(source)));
        container.get(Subscriber.class).subscribe(String.class, event -> log.add(event.getType().getSimpleName()));
        // Events are only delivered after eager initialization, so this must run before
        // publishing.
        container.initializeEagerComponents(false);
        Publisher publisher = (Publisher) container.get(Object.class);
        publisher.publish(new Event<>(String.class));
        // The component declared only String, so publishing Integer is refused and never reaches a
        // subscriber.
        assertEquals("Publishing class java.lang.Integer is not allowed.",
                assertThrows(IllegalArgumentException.class, () -> publisher.publish(new Event<>(Integer.class))).getMessage());
        assertEquals(List.of("String"), log);
    }

    @Test
    public void handlersRunOnTheirOwnOrTheContainersExecutor() {
        List<String> log = new ArrayList<>();
        // Each executor logs its name before running the handler, which shows which executor was
        // used.
        Executor own = r -> { log.add("own"); r.run(); };
        Executor shared = r -> { log.add("shared"); r.run(); };
        ComponentRuntime container = new ComponentRuntime(shared, List.of());
        // Initializing first means the events below are delivered at once instead of being queued.
        container.initializeEagerComponents(false);
        EventBus bus = container.get(EventBus.class);
        bus.subscribe(String.class, own, event -> log.add("first"));
        bus.subscribe(Integer.class, event -> log.add("second"));
        bus.publish(new Event<>(String.class));
        bus.publish(new Event<>(Integer.class));
        // A handler subscribed with its own executor runs on it, and one subscribed without runs
        // on the container's executor.
        assertEquals(List.of("own", "first", "shared", "second"), log);
    }
}
