/*
 * Shows recommended open courses as view-pager pages, with one small radio button per page as a
 * page indicator through the base class. loadRecommendData starts a RequestTask whose callbacks
 * drive the pager. onPreExecute clears the pages and buttons, onUpdateProgress adds each course to
 * the adapter, which also posts a new button into the radio group, and onPostExecute selects the
 * first page and sets the load state. onPause cancels a running request and remembers to reload it
 * in onResume; onRetry cancels and reloads.
 */
package com.elnoren.mobile.opencourse.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.LoadSateCallback;
import com.elnoren.mobile.fragment.LoadStateFragment;
import com.elnoren.mobile.fragment.abstractFragment.AbstractViewPagerAndRadioGroupFragment;
import com.elnoren.mobile.opencourse.OpenCourseRecommendInfo;
import com.gartetor.task.TaskListener;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.opencourse.RequestTask;

public class OpenCourseRecommendFragment extends AbstractViewPagerAndRadioGroupFragment implements TaskListener, LoadStateFragment.LoadRetryListener {


    public static final String TAG = OpenCourseRecommendFragment.class.getSimpleName();

    public RequestTask task;

    public RecommendPagerAdapter adapter;
    public LoadSateCallback loadState;
    public FragmentActivity activity;
    /**
     * Set in onPause when a task is still held, that is, a load started but onPostExecute has not
     * yet cleared it.
     */
    private boolean reloadOnResume;


    public static Fragment newInstance() {
        LogFacade.createWriter().verbose(TAG, "newInstance");
        return new OpenCourseRecommendFragment();
    }

    public OpenCourseRecommendFragment() {
        LogFacade.createWriter().verbose(TAG, "OpenCourseRecommendFragment");
    }

    /**
     * Detaches the listener, and when the task is not already cancelled, cancels it and drops the
     * reference.
     */
    public final void cancelTask() {
        if (task != null) {
            task.setAsyncTaskListener(null);
            if (!task.isCancelled()) {
                task.cancel(true);
                task = null;
            }
        }
    }

    @Override
    public int getCheckedColorRes() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_opencourse_recommend;
    }

    @Override
    public int getUncheckedColorRes() {
        return 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Attached before loadRecommendData so loadState exists when the task callbacks report
        // through it.
        loadState = (LoadSateCallback) LoadStateFragment.attach(this, getChildFragmentManager(), R.id.loadStateContainer);
        loadState.setLoadingText(getString(R.string.loading_opencourse));
        // Cached for the runnable that adds radio buttons, which reads it through getActivityOf.
        activity = getActivity();

        loadRecommendData();

        LogFacade.createWriter().verbose(TAG, "onActivityCreated");
        if (getActivity() == null) {
            LogFacade.createWriter().error(TAG, "onActivityCreated is null");
        } else {
            LogFacade.createWriter().error(TAG, "onActivityCreated is not null");
        }

    }

    @Override
    public AbstractPagerAdapter<OpenCourseRecommendInfo> createPagerAdapter(Fragment fragment) {
        // Built on the given fragment's child manager; the adapter field is what onPreExecute,
        // onUpdateProgress and onPostExecute use.
        adapter = new RecommendPagerAdapter(fragment.getChildFragmentManager());
        return adapter;
    }

    /**
     * Static accessors for the inner adapter's runnable to reach the radio group and cached
     * activity.
     */
    public static RadioGroup getRadioGroup(OpenCourseRecommendFragment yourFragment) {
        return yourFragment.radioGroup;
    }

    public static FragmentActivity getActivityOf(OpenCourseRecommendFragment yourFragment) {
        return yourFragment.activity;
    }

    public static RadioGroup getRadioGroupForAdd(OpenCourseRecommendFragment yourFragment) {
        return yourFragment.radioGroup;
    }

    public static RadioGroup getRadioGroupForPost(OpenCourseRecommendFragment yourFragment) {
        return yourFragment.radioGroup;
    }

    public class RecommendPagerAdapter extends AbstractPagerAdapter<OpenCourseRecommendInfo> {

        public RecommendPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return OpenCourseRecommendDetailFragment.newInstance(items.get(position));
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public void addItem(final OpenCourseRecommendInfo t) {
            // The item is added at once, so getCount grows at once, while its button is added
            // later through post on the radio group.
            super.addItem(t);
            getRadioGroupForPost(OpenCourseRecommendFragment.this).post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    View radioButton = getActivityOf(OpenCourseRecommendFragment.this).getLayoutInflater().inflate(
                            R.layout.opencourse_recommend_bottom_radiobtn, getRadioGroup(OpenCourseRecommendFragment.this), false);
                    // 为radioButton添加按钮的参数
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                            (int) DimensionUtils.dpToPx(OpenCourseRecommendFragment.this.getActivity(), 7),
                            (int) DimensionUtils.dpToPx(OpenCourseRecommendFragment.this.getActivity(), 7));
                    params.rightMargin = (int) DimensionUtils.dpToPx(OpenCourseRecommendFragment.this.getActivity(), 4);
                    params.leftMargin = (int) DimensionUtils.dpToPx(OpenCourseRecommendFragment.this.getActivity(), 5);
                    getRadioGroupForAdd(OpenCourseRecommendFragment.this)
                            .addView(radioButton, params);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });

        }
    }

    @Override
    public void onRetry() {
        loadState.loading(null, 0);
        cancelTask();
        loadRecommendData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records whether a load was still running before cancelTask clears it, so onResume knows
        // to start it again.
        reloadOnResume = task != null;
        cancelTask();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (reloadOnResume) {
            reloadOnResume = false;
            // Shows the loading state and reloads the list from the start.
            loadState.loading(null, 0);
            loadRecommendData();
        }
    }

    @Override
    public void onPostExecute(Object result) {
        // Cleared first so a later onPause does not schedule a reload for a finished load.
        task = null;
        // Success is judged by whether any course was added, not by the result object; with no
        // items the failed state offers a retry.
        boolean ret = adapter.getCount() > 0;
        if (ret) {
            // Selects the first page and its button once all items have arrived.
            checkPosition(0);
            radioGroup.invalidate();
        }
        if (ret) {
            loadState.loadSuccess(getChildFragmentManager());
        } else {
            loadState.loadFailed(getString(R.string.retry_load), 0);
        }
    }

    @Override
    public void onPreExecute() {
        // Removes the old buttons and items so a reload does not duplicate pages or indicators.
        radioGroup.removeAllViews();
        adapter.clearItems();
    }

    @Override
    public void onUpdateProgress(Object process) {
        // Each published course becomes one pager page and one indicator button.
        OpenCourseRecommendInfo info = (OpenCourseRecommendInfo) process;
        adapter.addItem(info);
    }

    public final void loadRecommendData() {
        task = new RequestTask();
        task.setAsyncTaskListener(this);
        // Fixed arguments 1 and 20 are formatted into the URL; this view has no paging. The
        // previous task is not cancelled here, so onRetry calls cancelTask first.
        String url = String.format(ApiUrls2.VIDEO_RECOMS_URL, 1, 20);
        LogFacade.createWriter().info(TAG, "" + url);
        task.execute(url);
    }
}
