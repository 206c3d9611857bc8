/*
 * Lists the device's video directories and lets the user pick one to browse. onActivityCreated
 * builds an adapter over dirList and starts loadDirs, whose callback refills that same list and
 * notifies the adapter. Picking a row opens AllVideoItemFragment for result with the directory
 * path. An OK result coming back is passed to the hosting activity, which then finishes.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.common.DefaultListFragment;
import com.elnoren.mobile.note.bean.VideoDirBean;
import com.elnoren.mobile.note.manager.VideoDirManager;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件名：AllVideoDirFragment
 * 描  述：手机内视频存放目录浏览
 */
public class AllVideoDirFragment extends DefaultListFragment {

    public List<VideoDirBean> dirList;
    public VideoDirAdapter adapter;

    public static final int REQUEST_VIDEO_ITEM = 1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.titleText.setText("SD卡视频");
        dirList = new ArrayList<>();
        // The adapter keeps this exact list, so loadDirs must clear and refill it in place rather
        // than assign a new one.
        adapter = new VideoDirAdapter(dirList);
        listView.setAdapter(adapter);
        // The loading view stays visible until a completed load hides it.
        loadingView.setVisibility(View.VISIBLE);
        loadDirs();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The instrumentation enter and exit calls bracket the handler body and must stay
                // paired.
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                VideoDirBean dirBean = (VideoDirBean) parent.getItemAtPosition(position);
                if (dirBean != null) {
                    openDir(dirBean);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        titleBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                getActivity().finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result, whatever its request code, is copied to the host activity and closes it.
        // This way a selection made further down the chain reaches the original caller.
        if (resultCode == Activity.RESULT_OK) {
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        }
    }

    public final void loadDirs() {
        VideoDirManager videoDirManager = VideoDirManager.getInstance(getContext());
        videoDirManager.requestVideoDirs(new TaskCallback<List<VideoDirBean>>() {
            @Override
            public void onComplete(List<VideoDirBean> objs) {
                // Skips the UI update if the hosting activity was destroyed while the request ran.
                if (!ImageLoader2.isActivityDestroyed(getContext())) {
                    loadingView.setVisibility(View.GONE);
                    dirList.clear();
                    dirList.addAll(objs);
                    notifyAdapterChanged();
                }

            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    public final void openDir(VideoDirBean videoDirBean) {
        Bundle bundle = new Bundle();
        // AllVideoItemFragment reads this key back and resolves it through
        // VideoDirManager.findVideoDir.
        bundle.putString("dirPath", videoDirBean.getDir().getPath());
        FragmentLauncher.startFragmentForResultFromFragment(this, AllVideoItemFragment.class, bundle, REQUEST_VIDEO_ITEM);
    }

    public final void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }
}
