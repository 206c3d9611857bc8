/*
 * Shows a cloud folder listing inside a hub fragment: each time its view is created it builds a
 * new CloudFolderFragment from this fragment's own arguments and adds it through the hub's
 * animated add.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.elnoren.android.app.HubFragment;

public class CloudFolderHubFragment extends HubFragment {
    public static CloudFolderHubFragment newInstance(Bundle args){
        CloudFolderHubFragment fragment = new CloudFolderHubFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public CloudFolderFragment folderFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        View view =  super.onCreateView(inflater, container, savedInstanceState);
        // A new child is made on every view creation, and folderFragment always points at the most
        // recent one.
        folderFragment = (CloudFolderFragment)CloudFolderFragment.newInstance(getArguments());
        addFragmentWithAnimation(folderFragment,false,true);
        return view;
    }


}
