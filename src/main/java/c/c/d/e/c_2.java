package c.c.d.e;

/**
 * Marks an event publisher.
 */
public interface c_2 {
}
