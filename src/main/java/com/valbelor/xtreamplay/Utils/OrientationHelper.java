package com.valbelor.xtreamplay.Utils;

import android.content.Context;
import android.provider.Settings;
import android.view.OrientationEventListener;

/**
 * Turns the sensor's rotation in degrees into one of four orientations and reports each change.
 */
public class OrientationHelper extends OrientationEventListener {

    public enum Orientation { PORTRAIT, LANDSCAPE, REVERSED_PORTRAIT, REVERSED_LANDSCAPE }

    public interface OrientationListener {
        void onOrientationChanged(Orientation orientation);
    }

    private final OrientationListener listener;
    private Orientation current;

    /**
     * Nothing is reported until enable() is called.
     */
    public OrientationHelper(Context context, int rate, OrientationListener listener) {
        super(context, rate);
        this.listener = listener;
    }

    /**
     * Each quarter is centred on its angle: 0 portrait, 90 reversed landscape, 180 reversed
     * portrait, 270 landscape.
     */
    @Override
    public void onOrientationChanged(int degrees) {
        // An unknown reading, as when the device lies flat, keeps the last orientation.
        if (degrees == ORIENTATION_UNKNOWN) return;
        Orientation orientation;
        // Edges: 44 is portrait, 45 reversed landscape, 314 landscape, 315 portrait.
        if (degrees >= 315 || degrees < 45) orientation = Orientation.PORTRAIT;
        else if (degrees < 135) orientation = Orientation.REVERSED_LANDSCAPE;
        else if (degrees < 225) orientation = Orientation.REVERSED_PORTRAIT;
        else orientation = Orientation.LANDSCAPE;
        // current starts null, so the first reading is always reported; after that only changes
        // are.
        if (orientation != current) {
            current = orientation;
            listener.onOrientationChanged(orientation);
        }
    }

    /** Whether the system's auto-rotate setting is on. */
    public boolean isAutoRotateOn(Context context) {
        // A missing setting reads as 0, so auto-rotate counts as off.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }
}
