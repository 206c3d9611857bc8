/*
 * Shows a swipeable strip of micro video covers, each page titled with the video name, and opens
 * the player when a page is tapped. loadData starts a MicroVideoListTask whose results come back
 * through the TaskListener methods this class inherits, and createPageFragment turns each loaded
 * MicroVideoInfo into a page. Only one task is held at a time in loadTask.
 */
package com.elnoren.mobile.microvideo.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.LoadStateFragment;
import com.elnoren.mobile.fragment.abstractFragment.AbstractImageScrollFragment;
import com.elnoren.mobile.fragment.abstractFragment.ImageFromUrlFragment;
import com.elnoren.mobile.microvideo.MicroVideoInfo;
import com.gartetor.task.TaskListener;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import pd.MicroVideoListTask;

public class ImageScrollFragment extends AbstractImageScrollFragment<MicroVideoInfo> implements
        TaskListener, ViewPager.OnPageChangeListener, View.OnTouchListener, LoadStateFragment.LoadRetryListener
{
    public static final String TAG4 = "ImageScrollFragment";

    public MicroVideoListTask loadTask;

    /**
     * Reuses the fragment already registered under TAG4 and re-places it in the container, or adds
     * a new one; commit is asynchronous, so the returned fragment may not be attached yet.
     */
    public static Fragment attachInstance(FragmentManager fm,
            int containerId) {
        Fragment fragment = fm.findFragmentByTag(TAG4);
        if (fragment == null) {
            fragment = new ImageScrollFragment();
            LogFacade.createWriter().i(TAG4, "getInstanceAndCommit add");
            fm.beginTransaction().add(containerId, fragment, TAG4).commit();
        }
        else {
            LogFacade.createWriter().i(TAG4, "getInstanceAndCommit replace");
            fm.beginTransaction().replace(containerId, fragment, TAG4).commit();
        }
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.image_show;
    }

    @Override
    public void loadData() {
        // Cancelling first ensures an older task cannot deliver its list after the new one starts.
        cancelLoadTask();
        loadTask = new MicroVideoListTask();
        loadTask.setTaskListener(this);
        // The URL template needs two format specifiers that accept ints; with more, String.format
        // throws MissingFormatArgumentException.
        loadTask.execute(String.format(ApiUrls2.MICRO_VIDEOS_DOWNLOAD_URL, 1, 6));
    }

    @Override
    public void onDestroyView() {
        cancelLoadTask();
        super.onDestroyView();
    }

    /**
     * Detaching the listener before dropping the reference stops a task that ends after
     * cancellation from calling back into this fragment; a second call does nothing because
     * loadTask is null by then.
     */
    public final void cancelLoadTask() {
        if (loadTask != null) {
            if (!loadTask.isCancelled()) {
                loadTask.cancel(true);
            }
            loadTask.setTaskListener(null);
            loadTask = null;
        }
    }

    @Override
    public String getImageUrl(MicroVideoInfo recommendInfo) {
        return recommendInfo.getCover();
    }

	@Override
	public Fragment createPageFragment(MicroVideoInfo pictureNewsInfo, int position) {
		return MyImageUrlFragment.newInstance(pictureNewsInfo, pictureNewsInfo.getCover());
	}

	@Override
	public String getTitle(MicroVideoInfo pictureNewsInfo) {
		return pictureNewsInfo.getVideoName();
	}
	
	@NBSInstrumented
	public static class MyImageUrlFragment extends ImageFromUrlFragment
	{
		/**
		 * Arguments are kept by the FragmentManager when the fragment is recreated; onClick reads
		 * the info back under the same "videoInfo" key, so the two keys must stay in step.
		 */
		public static Fragment newInstance(MicroVideoInfo videoInfo, String imageDownloadUrl)
		{
			Fragment fragment = new MyImageUrlFragment();
			Bundle args = new Bundle();
			args.putParcelable("videoInfo", videoInfo);
			args.putString("image_download_url", imageDownloadUrl);

			fragment.setArguments(args);
			return fragment;
		}
		
		@Override
		public int getLayoutId() {
			return R.layout.fragment_image;
		}
		
		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v);
			MicroVideoAdapter.startVideoPlayer(getActivity(), (MicroVideoInfo) getArguments().getParcelable("videoInfo"));
			NBSActionInstrumentation.onClickEventExit();
		};
	}
}
