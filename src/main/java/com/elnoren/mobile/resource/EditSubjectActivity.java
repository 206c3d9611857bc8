/*
 * Lets the user reorder a course's knowledge tags by dragging, then submits the new order.
 * onCreate reads the title, id, position and sortMode extras, builds the views in initView, and
 * calls loadChapters, which asks the view model for the subject and hands a SubjectResponse to
 * compatSubjects. That keeps layer 1 and 2 tags of the first subject and passes them to
 * showChapters, which flattens them into parent-then-children order in the shared chapters list
 * the adapter displays. Drops rearrange that list, the toolbar's right action posts it through
 * saveChapters, and onSaveResult closes the screen on success.
 */
package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.bean.SubjectList;
import com.elnoren.mobile.resource.bean.SubjectResponse;
import com.elnoren.mobile.resource.viewmodel.EditSubjectViewModel;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.error.ErrorMessages;
import app.net2.Resource2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 知识卡片标签排序的Activity
 */
@SuppressWarnings("all")
@NBSInstrumented
public class EditSubjectActivity extends BaseActivity {
    /**
     * 列表显示所有标签
     */
    public static final int SORT_MODE_DEFAULT = 0;
    /**
     * 列表只显示一级标签
     */
    public static final int SORT_MODE_LAYER_ONE = 1;

    public CToolbar toolbar;
    public DragSortListView chapterListView;
    public TextView promptView;
    public View loadingView;
    public View reloadView;
    public Subject currentSubject;
    /**
     * ChapterAdapter is built on this same list instance; showChapters and drops change it in
     * place and then notify the adapter, so it must not be reassigned.
     */
    public List<Chapter> chapters = new ArrayList<>();
    public ChapterAdapter adapter;
    public EditSubjectViewModel viewModel;
    public NBSTraceUnit traceUnit;

    public String title;
    public String courseId;
    /**
     * Row to scroll to after the first load; showChapters clamps it to the list size and resets it
     * to 0 once used.
     */
    public int position;
    /**
     * SORT_MODE_DEFAULT or SORT_MODE_LAYER_ONE from the intent; it filters the loaded tags and
     * limits which drops are accepted.
     */
    public int sortMode;

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (view == toolbar.getRightAction()) {
                saveChapters();
            }
        }
    };

    /**
     * 解析返回的标签数据，只保留前两级
     */
    public final void compatSubjects(SubjectResponse<SubjectList> result, boolean sync) {
        // The loading view is hidden for both outcomes. On success with a non-empty list only the
        // first subject is used, and tags of layer 3 or more are left out, e.g. layers [1,2,3,2]
        // keep [1,2,2]; a success with no data leaves the list unchanged. Failures show a toast
        // and the reload view only when sync is false, which every call from loadChapters passes.
        loadingView.setVisibility(View.GONE);
        if (result.getResult() == 1) {//success
            if (result.getData() != null
                    && result.getData().getData() != null
                    && !result.getData().getData().isEmpty()) {
                List<Subject> subjects = result.getData().getData();
                currentSubject = subjects.get(0);
                List<Chapter> itemList = new ArrayList<>();
                if (currentSubject.getKnowledge() != null && currentSubject.getKnowledge().getData() != null) {
                    itemList.addAll(currentSubject.getKnowledge().getData());
                }
                List<Chapter> randomList = new ArrayList<>();
                for (Chapter chap : itemList) {
                    if (chap.getLayer() < 3) {
                        randomList.add(chap);
                    }
                }
                showChapters(randomList);
            }
        } else {
            if (!sync) {
                CxToast.makeText(EditSubjectActivity.this, result.getErrorMsg()).show();
                reloadView.setVisibility(View.VISIBLE);
            }
        }
    }

    public DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            // Moves are applied by remove then add at the target index: for [A,B,C,D], drop(1,3)
            // gives [A,C,D,B]. Refused or same-position drops return before the right toolbar
            // action is made visible.
            if (from == to) return;
            //默认模式下不允许移动到第一位
            if (sortMode == SORT_MODE_DEFAULT && to == 0) {
                return;
            }

            Chapter removed = chapters.remove(from);
            chapters.add(to, removed);
            adapter.notifyDataSetChanged();
            // Only the list order changes here; each chapter keeps the indexorder it was loaded
            // with.
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        }
    };
    public View.OnClickListener reloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (v.getId() == R.id.reload) {
                loadChapters();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_subject);
        viewModel = new ViewModelProvider(this).get(EditSubjectViewModel.class);
        // Extras are read before initView because it uses title and sortMode, and loadChapters
        // runs after initView because it touches views created there.
        title = getIntent().getStringExtra("title");
        courseId = getIntent().getStringExtra("id");
        position = getIntent().getIntExtra("position", 0);
        sortMode = getIntent().getIntExtra("sortMode", SORT_MODE_DEFAULT);

        initView();
        loadChapters();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.setTitle(title);
        toolbar.getRightAction().setActionText("完成");
        toolbar.getRightAction().setTextColor(0xFF0099FF);

        chapterListView = findViewById(R.id.lv_chapter);
        chapterListView.setDragEnabled(true);
        chapterListView.setDropListener(dropListener);
        adapter = new ChapterAdapter(this, chapters);
        adapter.setEditMode(true);
        adapter.setSortMode(sortMode);
        chapterListView.setAdapter(adapter);

        promptView = findViewById(R.id.tv_prompt_message);
        promptView.setVisibility(View.GONE);

        loadingView = findViewById(R.id.loading_transparent);
        reloadView = findViewById(R.id.reload);
        reloadView.setOnClickListener(reloadClickListener);
    }

    public final void loadChapters() {
        // The loading overlay is shown and reload hidden before each request. Success sets result
        // 1 only when data is present; errors set result 0 and a message from ErrorMessages, so
        // compatSubjects toasts it and shows the reload view.
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        viewModel.loadSubject(courseId).observe(this, new Observer<Resource2<SubjectList>>() {
            @Override
            public void onChanged(@Nullable Resource2<SubjectList> resource) {
                if (resource.isSuccess()) {
                    SubjectList subjectList = resource.data;
                    SubjectResponse<SubjectList> result = new SubjectResponse<>();
                    if (subjectList != null) {
                        result.setData(subjectList);
                        result.setResult(1);
                    }
                    compatSubjects(result, false);
                } else if (resource.isError()) {
                    SubjectResponse<SubjectList> result = new SubjectResponse<>();
                    result.setResult(0);
                    result.setErrorMsg(ErrorMessages.getMessage(resource.throwable));
                    compatSubjects(result, false);
                }
            }
        });
    }

    /**
     * 经过转换之后的数据
     *
     * @param randomList
     */
    public final void showChapters(List<Chapter> randomList) {
        // In layer-one mode everything but layer 1 is removed from the caller's list before
        // flattening, so only top-level tags are shown and later saved.
        if (sortMode == SORT_MODE_LAYER_ONE) {//只显示一级
            Iterator<Chapter> iterator = randomList.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getLayer() != 1) {
                    iterator.remove();
                }
            }
        }
        List<Chapter> sortedChapters = flattenChapters(randomList);
        chapters.clear();
        chapters.addAll(sortedChapters);
        adapter.notifyDataSetChanged();

        // Clamps the saved position: with 5 rows a position of 7 becomes 4, and with no rows the
        // resulting -1 is raised to 0.
        if (position >= adapter.getCount()) {
            position = adapter.getCount() - 1;
            if (position < 0) {
                position = 0;
            }
        }
        if (sortMode == SORT_MODE_LAYER_ONE) {
            position = 0;
        }
        // Layer-one mode always starts at the top; otherwise a positive position scrolls there
        // once and is reset, so a reload does not scroll again.
        if (position > 0) {
            chapterListView.setSelection(position);
            position = 0;
        }
        sortedChapters.clear();

        if (chapters.isEmpty()) {
            promptView.setVisibility(View.VISIBLE);
        } else {
            promptView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds display order: layer-1 tags are pulled out of randomList (mutating it), sorted by
     * indexorder, and each is followed depth-first by its descendants via appendChildren. Tags
     * whose parent is not in the list stay in randomList and never reach the result, e.g. a
     * layer-2 tag under a missing parent.
     */
    public final List<Chapter> flattenChapters(List<Chapter> randomList) {
        List<Chapter> sortedChapters = new ArrayList<>();

        List<Chapter> oneLayer = new ArrayList<>();
        for (Iterator<Chapter> it = randomList.iterator(); it.hasNext(); ) {
            Chapter chapter = it.next();
            if (chapter.getLayer() == 1) {

                oneLayer.add(chapter);
                it.remove();
            }
        }
        //排序一级标签  先确定一级标签的位置
        sortByIndexOrder(oneLayer);
        for (Chapter one : oneLayer) {
            sortedChapters.add(one);
            appendChildren(one, randomList, sortedChapters);
        }
        return sortedChapters;
    }

    public final void appendChildren(Chapter parent, List<Chapter> randomList, List<Chapter> sortedChapters) {
        List<Chapter> subChapters = new ArrayList<>();
        for (Iterator<Chapter> it = randomList.iterator(); it.hasNext(); ) {
            Chapter chapter = it.next();
            // A child must be exactly one layer below and carry the parent's id as parentnodeid;
            // matched tags are removed from randomList, so later scans are shorter and no tag is
            // placed twice.
            if (chapter.getLayer() == parent.getLayer() + 1
                    && chapter.getParentnodeid() == parent.getId()) {
                subChapters.add(chapter);
                it.remove();
            }
        }
        if (subChapters.isEmpty()) {
            return;
        }
        //排序所有子标签
        sortByIndexOrder(subChapters);
        for (Chapter sub : subChapters) {
            sortedChapters.add(sub);
            // Recursion places each child's own children right after it; it stops at layer 2
            // because compatSubjects removes deeper tags.
            appendChildren(sub, randomList, sortedChapters);
        }
    }

    /**
     * 排序结果按照indexorder大小，从小到大排序
     */
    public final void sortByIndexOrder(List<Chapter> originalChapters) {
        // Bubble sort that swaps by moving element j+1 in front of j; equal indexorder values are
        // never swapped, so ties keep their loaded order. Example: [3,1,2] becomes [1,3,2], then
        // [1,2,3], on the first pass.
        for (int i = originalChapters.size() - 1; i > 0; i--) {
            for (int j = 0; j < i; j++) {
                if (originalChapters.get(j + 1).getIndexorder()
                         <
                        originalChapters.get(j).getIndexorder()) {
                    originalChapters.add(j, originalChapters.remove(j + 1));
                }
            }
        }
    }

    /**
     * 提交排序后的一、二级标签
     */
    public final void saveChapters() {
        try {
            // Form fields are courseid and data, a JSON string {"data":[...]} with one object per
            // layer 1 or 2 tag in current list order, carrying its indexorder, id, layer and
            // parentnodeid.
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            builder.addFormDataPart("courseid", courseId);
            JSONObject jsData = new JSONObject();
            JSONArray list = new JSONArray();
            for (Chapter chapter : chapters) {
                if (chapter.getLayer() != 1 && chapter.getLayer() != 2) {
                    continue;
                }
                JSONObject item = new JSONObject();
                item.put("indexorder", chapter.getIndexorder());
                item.put("id", chapter.getId());
                item.put("layer", chapter.getLayer());
                item.put("parentnodeid", chapter.getParentnodeid());
                list.put(item);
            }
            jsData.put("data", list);
            builder.addFormDataPart("data", jsData.toString());
            viewModel.editSubject(builder.build()).observe(this, new Observer<Resource2<SubjectResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<SubjectResponse> resource) {
                    // Loading shows the overlay and disables the right action so the order cannot
                    // be posted again meanwhile; success and error both end in onSaveResult, which
                    // re-enables it.
                    if (resource.isLoading()) {

                        loadingView.setVisibility(View.VISIBLE);
                        toolbar.getRightAction().setEnabled(false);
                    } else if (resource.isSuccess()) {
                        SubjectResponse data = resource.data;
                        if (data == null) {
                            data = new SubjectResponse();
                        }
                        onSaveResult(data);
                    } else if (resource.isError()) {
                        SubjectResponse data = resource.data;
                        if (data == null) {
                            data = new SubjectResponse();
                        }
                        data.setErrorMsg(ErrorMessages.getMessage(resource.throwable));
                        onSaveResult(data);
                    }
                }
            });
        } catch (Exception e) {
            // JSON building failures are only logged; no request is sent and the screen stays
            // open.
            e.printStackTrace();
        }

    }

    public final void onSaveResult(SubjectResponse data) {
        loadingView.setVisibility(View.GONE);
        toolbar.getRightAction().setEnabled(true);
        // Result 1 reports RESULT_OK to the caller and closes the screen; anything else keeps it
        // open with the message toasted.
        if (data.getResult() == 1) {
            setResult(RESULT_OK);
            finish();
        } else {
            CxToast.makeText(this, data.getErrorMsg()).show();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
