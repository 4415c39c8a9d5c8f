package tcking.github.com.giraffeplayer2;

/**
 * Stand-in for giraffeplayer2's player: keeps the state the app sets and reads (stream, playing,
 * display mode, aspect ratio, options); it decodes nothing.
 */
public class VideoPlayer {
    String url;
    private boolean playing;
    private int displayMode;
    private int aspectRatio;
    private final p options = new p();

    public VideoPlayer start() {
        playing = url != null;
        return this;
    }

    /** Sets the display mode: 0 normal, 1 full screen, 2 floating. */
    public void f(int mode) {
        displayMode = mode;
    }

    /** The display mode. */
    public int c() {
        return displayMode;
    }

    /** Sets the aspect ratio. */
    public void a(int ratio) {
        aspectRatio = ratio;
    }

    /** The decoder options. */
    public p f() {
        return options;
    }

    /** Stops playback. */
    public void l() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public String getUrl() {
        return url;
    }
}
