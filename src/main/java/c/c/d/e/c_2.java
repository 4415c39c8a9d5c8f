package c.c.d.e;

/**
 * Publishes events to the subscribers of their type.
 */
public interface c_2 {
    void a(a_2<?> event);
}
