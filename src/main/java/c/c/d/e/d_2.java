package c.c.d.e;

import java.util.concurrent.Executor;

/**
 * Registers event handlers by event type, on a given executor or the subscriber's own.
 */
public interface d_2 {
    <T> void a(Class<T> type, b_2<? super T> handler);

    <T> void a(Class<T> type, Executor executor, b_2<? super T> handler);
}
