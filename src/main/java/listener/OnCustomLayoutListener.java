package listener;

import android.view.View;

/**
 * Lets a picker's caller bind its own views once the custom layout (setLayoutRes) is inflated.
 */
public interface OnCustomLayoutListener {
    void customLayout(View v);
}
