package c.c.d.e;

/**
 * Handles events of type T.
 */
public interface b_2<T> {
    void a(a_2<T> event);
}
