/*
 * Callback that receives a fragment together with the result code it reported.
 */
package fragments;

import androidx.fragment.app.Fragment;

public interface ResultListener {
    public void onFragmentResult(Fragment frag, int resultCode);
}
