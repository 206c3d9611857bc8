/*
 * Process-wide relay that forwards a fragment's result code to the single listener held by the
 * shared instance.
 */
package fragments;

import androidx.fragment.app.Fragment;

/**
 * Fragment结果分发器
 *
 */
public class FragmentResultDispatcher {

    public ResultListener listener;

    public static FragmentResultDispatcher getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Does nothing when no listener is set; setListener replaces any earlier listener rather than
     * adding another.
     */
    public void dispatchResult(Fragment frag, int resultCode) {
        if (listener != null) {
            listener.onFragmentResult(frag, resultCode);
        }
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public static class InstanceHolder {
        public static FragmentResultDispatcher instance = new FragmentResultDispatcher();

        public static FragmentResultDispatcher getInstance() {
            return instance;
        }
    }

}
