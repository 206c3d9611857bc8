package com.elnoren.files;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * A page of the picker that stacks its child pages (a category's files, a folder's files) in
 * fragment_container; back returns to the page below. Each page is on the back stack under its
 * tag, the first one too.
 */
public class FilesHubFragment extends Fragment implements BackHandler {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cx_files_fragment_files_hub, container, false);
    }

    public void showFragment(Fragment fragment) {
        onFragmentSwitched(fragment, true, true);
    }

    /**
     * Called when a page comes on top; when switched, the page is put on the stack first.
     */
    public void onFragmentSwitched(Fragment fragment, boolean fromUser, boolean switched) {
        if (!switched || fragment.isAdded()) {
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        String tag = fragment.getClass().getName() + "#" + fm.getBackStackEntryCount();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment below = fm.findFragmentById(R.id.fragment_container);
        if (below != null) {
            // the page below stays in the stack, hidden until back shows it again
            transaction.hide(below);
        }
        transaction.add(R.id.fragment_container, fragment, tag)
                .addToBackStack(tag)
                .commit();
        fm.executePendingTransactions();
    }

    @Override
    public boolean hasPrevious() {
        return isAdded() && getChildFragmentManager().getBackStackEntryCount() > 1;
    }

    @Override
    public boolean onBackPressed() {
        if (!hasPrevious()) {
            return false;
        }
        getChildFragmentManager().popBackStackImmediate();
        return true;
    }
}
