package c.c.d.f;

/**
 * Supplies an instance on demand.
 */
public interface a_2<T> {
    T get();
}
