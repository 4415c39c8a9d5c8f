package tcking.github.com.giraffeplayer2;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for giraffeplayer2's video view (not served by Maven Central): no decoder, only a
 * black frame naming the stream its player holds, so the floating-player code runs.
 */
public class VideoView extends FrameLayout {
    private final GiraffePlayer player = new GiraffePlayer();
    private final TextView label;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label);
    }

    /** Sets the stream to play. */
    public VideoView setVideoPath(String url) {
        player.url = url;
        label.setText(url);
        return this;
    }

    public GiraffePlayer getPlayer() {
        return player;
    }
}
