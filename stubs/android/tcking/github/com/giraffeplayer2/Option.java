package tcking.github.com.giraffeplayer2;

/**
 * Stand-in for giraffeplayer2's decoder option: a category, a name and a number or text value.
 */
public class Option {
    public final int category;
    public final String name;
    public final Object value;

    private Option(int category, String name, Object value) {
        this.category = category;
        this.name = name;
        this.value = value;
    }

    public static Option create(int category, String name, long value) {
        return new Option(category, name, value);
    }

    public static Option create(int category, String name, String value) {
        return new Option(category, name, value);
    }
}
