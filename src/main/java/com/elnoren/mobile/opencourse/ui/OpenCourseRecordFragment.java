/*
 * Shows the user's open-course play records in a list backed by a PlayRecordAdapter, reloading
 * them each time the fragment resumes. The list view is found in onCreateView, and the adapter is
 * created and attached in onActivityCreated. The edit-mode and selection-callback methods
 * therefore depend on being called after that, while adapter is still null before it. A tap plays
 * the record's series or, in edit mode, toggles its selection; a long press turns on edit mode and
 * selects the row.
 */
package com.elnoren.mobile.opencourse.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.R;
import com.elnoren.video.document.VideoPlayRecordInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.ObdeniaPlayerActivity;
import com.gartetor.task.TaskCallback;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.opencourse.VideoPlayRecordTask;

@NBSInstrumented
public class OpenCourseRecordFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    public PlayRecordAdapter adapter;
    public ListView listView;
    public NBSTraceUnit traceUnit;

    public OpenCourseRecordFragment() {
    }

    public void exitEditMode() {
        adapter.confirmDelete(false);
    }

    public void enterEditMode() {
        adapter.confirmDelete(true);
    }

    public boolean isEditMode() {
        return adapter.isEditMode();
    }

    /**
     * Loads records on a background task in three steps. Pre-execute clears the adapter's list,
     * each progress update adds one record, and post-execute redraws the list once all records are
     * in.
     */
    public final void loadPlayRecords() {
        VideoPlayRecordTask task = new VideoPlayRecordTask(getActivity().getApplicationContext());
        task.setType(1);
        task.setAsyncTaskListener(new TaskCallback() {

            @Override
            public void onUpdateProgress(Object progress) {
                VideoPlayRecordInfo info = (VideoPlayRecordInfo) progress;
                adapter.addRecord(info);
                if (adapter.getCount() == 0) {
                    CxToast.makeText(getActivity(), R.string.no_play_record).show();
                }
            }

            @Override
            public void onPreExecute() {
                adapter.getRecords().clear();
            }

            @Override
            public void onPostExecute(Object result) {
                adapter.notifyDataSetChanged();
            }
        });
        task.execute(new String[0]);
    }

    public void setEditMode(boolean editMode) {
        adapter.setEditMode(editMode);
    }

    public void setSelectedCallback(PlayRecordAdapter.SelectionCallback selectedCallBack) {
        adapter.setSelectionCallback(selectedCallBack);
    }

    /**
     * Runs after onCreateView, so listView already exists; attaching both listeners here routes
     * taps and long presses to this fragment.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new PlayRecordAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.opencourse.ui.OpenCourseRecordFragment", container);
        // Inflated without a parent, so layout attributes on the layout's root element are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_nomal_list_opencourse, null);
        listView = view.findViewById(R.id.lvRecord);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.opencourse.ui.OpenCourseRecordFragment");
        return view;
    }


    /**
     * In edit mode a tap only toggles the row's selection. Otherwise it opens the player for the
     * record's series with the same extras the recommend list uses, with the video-list URL
     * formatted from the series id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        if (adapter.isEditMode()) {
            adapter.toggleSelection(position);
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        VideoPlayRecordInfo recordInfo = adapter.getRecords().get(position);
        VideoSeriesInfo seriesInfo = new VideoSeriesInfo();
        seriesInfo.setSerid(recordInfo.getSeriesId());
        seriesInfo.setTitle(recordInfo.getVideoName());
        Intent intent = new Intent(getActivity(), ObdeniaPlayerActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("SeriesInfo", seriesInfo);
        bundle.putInt("videoType", 1);
        bundle.putBoolean("canTraceAfter", true);
        bundle.putString("from", "opencource");
        bundle.putInt("moduleId", 1);
        bundle.putString("videoListUrl",
                String.format(ApiUrls2.VIDEO_VO_URL, recordInfo.getSeriesId()));
        intent.putExtras(bundle);
        startActivity(intent);
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * A long press turns on edit mode and selects the pressed row; returning true consumes the
     * event so no item click follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.setEditMode(true);
        adapter.toggleSelection(position);
        return true;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    /**
     * Reloads records on every resume; onActivityCreated has already run by then, so adapter is
     * set.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.opencourse.ui.OpenCourseRecordFragment");
        loadPlayRecords();
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.opencourse.ui.OpenCourseRecordFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.opencourse.ui.OpenCourseRecordFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.opencourse.ui.OpenCourseRecordFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
