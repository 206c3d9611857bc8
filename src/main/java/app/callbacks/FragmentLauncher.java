/*
 * Defines how a screen is started from an Activity or Fragment with a Bundle of arguments and a
 * request code, as startForResult or startActivity. DEFAULT does nothing.
 */
package app.callbacks;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public interface FragmentLauncher {

    /**
     * Both methods are empty, so nothing starts and no result ever comes back for the request
     * code.
     */
    class NoopFragmentLauncher implements FragmentLauncher {
        @Override
        public void startForResult(
                Activity activity, Fragment fragment, Bundle args, int requestCode) {

        }

        @Override
        public void startActivity(Activity activity, Fragment fragment, Bundle args, int requestCode) {

        }
    }
    FragmentLauncher DEFAULT = new NoopFragmentLauncher();


    void startForResult(Activity activity, Fragment fragment, Bundle args, int requestCode);

    void startActivity(Activity activity, Fragment fragment, Bundle args, int requestCode);
}
