package tcking.github.com.giraffeplayer2;

/**
 * Stand-in for giraffeplayer2's player: keeps the state the app sets and reads (stream, playing,
 * display mode, aspect ratio, options); it decodes nothing.
 */
public class GiraffePlayer {
    String url;
    private boolean playing;
    private int displayMode;
    private int aspectRatio;
    private final VideoInfo videoInfo = new VideoInfo();

    public GiraffePlayer start() {
        playing = url != null;
        return this;
    }

    /** Sets the display mode: 0 normal, 1 full screen, 2 floating. */
    public void setDisplayModel(int mode) {
        displayMode = mode;
    }

    /** The display mode. */
    public int getDisplayModel() {
        return displayMode;
    }

    /** Sets the aspect ratio. */
    public void aspectRatio(int ratio) {
        aspectRatio = ratio;
    }

    /** The video's settings, holding the decoder options. */
    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    /** Stops playback. */
    public void stop() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public String getUrl() {
        return url;
    }
}
