package host;

import androidx.fragment.app.Fragment;

import com.elnoren.android.app.HubFragment;

/**
 * A screen that shows pages as fragments stacked in its hub (the main tabs), so links open in
 * place instead of in a new activity.
 */
public interface FragmentHost {

    /** The hub that stacks the pages; null when the host has none at the moment. */
    HubFragment getHubFragment();

    /** Pushes pages onto this host's hub. */
    default Navigator getNavigator() {
        return fragment -> {
            HubFragment hub = getHubFragment();
            if (hub != null) {
                hub.addFragment(fragment);
            }
        };
    }

    interface Navigator {
        void pushFragment(Fragment fragment);
    }
}
