/*
 * Shows the micro videos of one category in a refreshable grid. The list URL template arrives in
 * the fragment arguments under DATA_URL, set by newInstance or attachInstance. loadData fills the
 * template with the current page and 100 and runs a MicroVideoListTask that reports back to this
 * fragment. For each appended item, the cover is fetched into the disk cache if missing and the
 * grid is refreshed. The adapter is created in onActivityCreated over the inherited items list, so
 * notifyDataSetChanged needs that step to have run. Loads are cancelled in onPause and before each
 * new load.
 */
package com.elnoren.mobile.microvideo.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.abstractFragment.AbstractRefreshGridFragment;
import com.elnoren.mobile.microvideo.MicroVideoInfo;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import image.ImageLoadingListener2;

import java.io.File;

import resource.cache.CacheFileUtil;
import pd.MicroVideoListTask;

/**
 * 各类微视频主界面
 *
 */
@NBSInstrumented
public class TittleVideoCategoryFragment extends AbstractRefreshGridFragment<MicroVideoInfo>
{
	public static final String TAG = "TittleVideoCategoryFragment";
	public static final String DATA_URL = "dataUrl";
	public com.gartetor.loader.SSImageLoader imageLoader = com.gartetor.loader.SSImageLoader.getInstance();
	public MicroVideoAdapter adapter;
	public MicroVideoListTask loadTask;

	public static Fragment newInstance(String dataUrl) {
		Fragment fragment = new TittleVideoCategoryFragment();
		Bundle args = new Bundle();
		args.putString(DATA_URL, dataUrl);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Unlike newInstance, this lets the caller choose the tag; a fragment found under that tag
	 * keeps its original arguments, so dataUrl is used only when a new one is created.
	 */
	public static Fragment attachInstance(FragmentManager fm, int containerId, String dataUrl, String tag) {
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new TittleVideoCategoryFragment();
            Bundle args = new Bundle();
    		args.putString(DATA_URL, dataUrl);
            fragment.setArguments(args);
            LogFacade.createWriter().i(TAG, "getInstanceAndCommit add");
            fm.beginTransaction().add(containerId, fragment, tag).commit();
        }
        else {
            LogFacade.createWriter().i(TAG, "getInstanceAndCommit replace");
            fm.beginTransaction().replace(containerId, fragment, tag).commit();
        }
        return fragment;
    }
	
	@Override
	public int getLayoutId() {
		return R.layout.tittlevideo_gridview;
	}

	@Override
	public void loadData() {
		cancelLoadTask();
    	loadTask = new MicroVideoListTask();
    	loadTask.setTaskListener(this);
    	// DATA_URL must be present in the arguments here; the template's first two specifiers
    	// receive page and 100, in that order.
    	String url = String.format(getArguments().getString(DATA_URL), page, 100);
    	LogFacade.createWriter().i(TAG, "loadCataListData " + url);
		loadTask.execute(url);
	}
	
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
	public void appendItem(MicroVideoInfo item) {
    	String imageUrl = item.getCover();
    	// An empty cache path skips the download just as an existing file does, so a cover is
    	// fetched only when it has a cache location and no file there yet.
    	final String path = CacheFileUtil.getImagePath(imageUrl) ;
    	// Download the cover only when it is not cached on disk yet
        if (!StringUtils3.isEmpty(path) && !new File(path).exists()) {
        	imageLoader.loadImage(imageUrl, new ImageLoadingListener2() {
	            @Override
	            public void onComplete(String imageUri, View view, Bitmap loadedImage) {
	                // A null bitmap saves nothing and leaves the grid unchanged; on success the
	                // bitmap is written to path first, and the adapter is refreshed afterwards.
	                if (loadedImage != null) {
	                    ImageLoader2.saveBitmap(loadedImage, path);
	                    TittleVideoCategoryFragment.this.adapter.notifyDataSetChanged();
	                }
	            }
	        });
        }
	}
	
	@Override
	public void notifyDataSetChanged() {
		this.adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built here rather than at field init because gridView and getActivity are available only
		// once the activity exists; every later notifyDataSetChanged relies on it.
		adapter = new MicroVideoAdapter(getActivity(), items);
		gridView.setAdapter(adapter);
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		NBSActionInstrumentation.onItemClickExit();
	};
	
	@Override
	public void onPause() {
		super.onPause();
		cancelLoadTask();
	}
	
}
