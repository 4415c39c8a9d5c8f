package c.c.d.e;

/**
 * An event; handlers are chosen by its type a().
 */
public class a_2<T> {
    private final Class<T> a;

    public a_2(Class<T> type) {
        this.a = type;
    }

    public Class<T> a() {
        return a;
    }
}
