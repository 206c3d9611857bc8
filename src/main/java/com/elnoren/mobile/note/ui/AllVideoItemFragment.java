/*
 * Shows the videos of one directory in a three-column grid and hands a picked video to
 * CompressActivity. The directory is resolved from the dirPath argument through VideoDirManager.
 * The adapter shares that directory's video list, which loadVideoInfo fills with durations in a
 * background job before notifying the adapter. A click checks the file size limit and then starts
 * compression for result; an OK result is passed up to the hosting activity, which finishes.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.common.DefaultListRecyclerFragment;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.note.bean.VideoDirBean;
import com.elnoren.mobile.note.bean.VideoFileBean;
import com.elnoren.mobile.note.manager.VideoDirManager;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import media.MediaFileUtils;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * 文件名：AllVideoItemFragment
 * 描  述：手机内视频按目录分组浏览
 */
public class AllVideoItemFragment extends DefaultListRecyclerFragment implements AllVideoItemAdapter.OnVideoClickListener {
    public AllVideoItemAdapter adapter;
    public VideoDirBean dirBean;
    public Executor executor = ThreadPools.getExecutor();

    public static final int REQUEST_COMPRESS = 100;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        String dirPath = bundle.getString("dirPath");

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        // A path that no longer resolves closes the screen before any adapter is created.
        dirBean = VideoDirManager.getInstance(getContext()).findVideoDir(dirPath);
        if (dirBean == null) {
            getActivity().finish();
            return;
        }
        titleBar.titleText.setText(dirBean.getDir().getName());
        titleBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                getActivity().finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The adapter holds the directory's own list, so lengths written by loadVideoInfo show
        // after its notifyDataSetChanged.
        adapter = new AllVideoItemAdapter(dirBean.getVideoList());
        recyclerView.setAdapter(adapter);
        loadVideoInfo();
        adapter.setItemClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        }
    }

    public final void loadVideoInfo() {
        // Runs the duration extraction off the main thread; the callback is registered with this
        // fragment passed as its lifecycle.
        JobFactory.createRetryJob().submit(new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                List<VideoFileBean> videoList = dirBean.getVideoList();
                for (VideoFileBean video : videoList) {
                    extractVideoLength(video);
                }
                return null;
            }
        }).enqueueWithLifecycle(this, new TaskCallback<Void>() {
            @Override
            public void onComplete(Void aVoid) {
                // Skips the UI update if the activity was destroyed while extraction ran.
                if (!ImageLoader2.isActivityDestroyed(getContext())) {
                    loadingView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    public final void extractVideoLength(VideoFileBean videoFileBean) {
        // A positive length means it was already read, so the file is not opened again.
        if (videoFileBean.getVideoLength() > 0) {
            return;
        }
        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(videoFileBean.getPath());
            // The duration comes back as a millisecond string. A missing value or an unreadable
            // file throws, the exception is caught, and the bean keeps its old length.
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            videoFileBean.setVideoLength(Integer.parseInt(duration));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Released in finally so the retriever is freed even when extraction fails.
            if (mmr != null) {
                try {
                    mmr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onVideoClick(VideoFileBean videoFileBean) {
        if (videoFileBean == null || !videoFileBean.isFile()) {
            return;
        }

        // The limit is 200 * 1024 * 1024 = 209,715,200 bytes. A larger file gets a toast and is
        // not passed on.
        long videoSize = MediaFileUtils.getFileSize(requireContext(), Uri.fromFile(videoFileBean), 540);
        long size = 200 * 1024 * 1024;
        if (videoSize > size) {
            CxToast.makeText(getContext(), "文件大小超过上限！").show();
            return;
        }
        // The compression screen receives the file path, and its OK result comes back through
        // onActivityResult.
        Intent intent = new Intent(getContext(), CompressActivity.class);
        intent.putExtra("video_path", videoFileBean.getPath());
        startActivityForResult(intent, REQUEST_COMPRESS);
    }
}
