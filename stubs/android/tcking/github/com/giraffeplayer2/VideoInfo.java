package tcking.github.com.giraffeplayer2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for giraffeplayer2's video info: collects the decoder options the app adds.
 */
public class VideoInfo {
    private final List<Option> options = new ArrayList<>();

    public void addOption(Option option) {
        options.add(option);
    }
}
