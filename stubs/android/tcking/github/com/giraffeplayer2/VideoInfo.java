package tcking.github.com.giraffeplayer2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for giraffeplayer2's option list: collects the decoder options the app adds.
 */
public class p {
    private final List<h> options = new ArrayList<>();

    public void a(h option) {
        options.add(option);
    }
}
