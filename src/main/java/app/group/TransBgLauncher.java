/*
 * Starts SelectSmailAndTransBgActivity for a result from the fragment under the caller's request
 * code. When the fragment's context is an Activity, it then turns off the transition animation, a
 * call that has to follow the start to take effect.
 */
package app.group;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.group.topic.SelectSmailAndTransBgActivity;

import fragments.ResultListener;

public class TransBgLauncher implements ResultListener {

    @Override
    public void onFragmentResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(),
                SelectSmailAndTransBgActivity.class), requestCode);
        if (fragment.getContext() instanceof Activity) {
            fragment.getActivity().overridePendingTransition(0, 0);
        }
    }
}
