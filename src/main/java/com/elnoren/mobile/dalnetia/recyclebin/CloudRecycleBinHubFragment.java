package com.elnoren.mobile.dalnetia.recyclebin;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnoren.android.fragment.HubFragment;

/**
 * The recycle bin's pages: the bin's list first (with the screen's extras), then the pages it opens
 * (batch edit) on top; back returns to the page below.
 */
public class CloudRecycleBinHubFragment extends HubFragment {

    public static CloudRecycleBinHubFragment h8(Bundle args) {
        CloudRecycleBinHubFragment fragment = new CloudRecycleBinHubFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            pushFragmentWithAnimation(CloudRecyclerBinFragment.newInstance(getArguments()), false, false);
        }
    }

    public void showFragment(Fragment fragment) {
        pushFragment(fragment);
    }
}
