package callback;

import android.view.View;

/** Told when the player's lock button is tapped, and whether the screen is now locked. */
public interface LockClickListener {
    void onLockClick(View view, boolean lock);
}
