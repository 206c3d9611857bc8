package im;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;
import android.view.View;

/**
 * Turns the screen with the device while a video plays: held sideways the activity goes to
 * landscape (the player fills it), held upright back to portrait. On from the start (the web
 * players rely on that); a view may turn it off at once, its screen lock turns it off while locked
 * and on again when unlocked, and the view releases it when it goes away.
 */
public class PlayerController {
    private final Activity activity;
    private final View player;
    private final OrientationEventListener listener;
    private volatile boolean enabled = true;
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /** After a turn on request the device is followed again once it is held the same way. */
    private boolean waitingForDevice;

    public PlayerController(Activity activity, View player) {
        this.activity = activity;
        this.player = player;
        this.listener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int degrees) {
                onRotation(degrees);
            }
        };
        listener.enable();
    }

    private void onRotation(int degrees) {
        if (!enabled || degrees == OrientationEventListener.ORIENTATION_UNKNOWN
                || activity.isFinishing() || player.getWindowToken() == null) {
            return;
        }
        int target;
        if (degrees <= 30 || degrees >= 330) {
            target = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (degrees >= 240 && degrees <= 300) {
            target = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (degrees >= 60 && degrees <= 120) {
            target = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else {
            return;
        }
        if (waitingForDevice) {
            if ((target == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) != (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
                return;
            }
            waitingForDevice = false;
        }
        if (target != orientation) {
            orientation = target;
            activity.setRequestedOrientation(target);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The video is ready: follow the device from now on. */
    public void activate() {
        setEnabled(true);
    }

    /** On request (the full-screen button): portrait becomes landscape and landscape portrait. */
    public void toggleOrientation() {
        waitingForDevice = true;
        setScreenType(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** Back to portrait. */
    public void restore() {
        waitingForDevice = false;
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setScreenType(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** The ActivityInfo orientation now asked for (0: landscape, 1: portrait, 8: reverse landscape). */
    public int getScreenType() {
        return orientation;
    }

    private void setScreenType(int type) {
        orientation = type;
        if (!activity.isFinishing()) {
            activity.setRequestedOrientation(type);
        }
    }

    public void release() {
        listener.disable();
    }
}
