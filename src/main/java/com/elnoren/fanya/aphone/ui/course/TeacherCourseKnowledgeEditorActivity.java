/*
 * Lets a teacher reorder a course outline by dragging rows, then posts the new order to the
 * server. The course arrives as a sticky CourseEvent that EventBus delivers during register in
 * onCreate. initData filters course.chapterList by layer into the shared chapters list, which the
 * adapter renders directly. Drag callbacks reorder chapters and set orderChanged, which shows the
 * toolbar Done action and makes Back ask whether to abandon or save. submitOrder serializes
 * chapters, posts them, and finishes with RESULT_OK when the server status is 1.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.persistence.CourseRepository;
import com.elnoren.mobile.course.ui.adapter.CourseChapterListAdapter;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.api2.ApiUrls;

import ui.bottomoptions.BottomOptionsWindow;

import event.CourseEvent;

import app.net2.Resource2;

import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程大纲编辑页
 */
@NBSInstrumented
public class TeacherCourseKnowledgeEditorActivity extends BaseActivity {
    public Course course;

    public CToolbar toolbar;
    public AppCompatTextView titleText;
    public View titleAction;
    public View loadingView;
    public ImageView arrowIcon;
    public SwipeRecyclerView recyclerView;
    public CourseChapterListAdapter adapter;
    public NBSTraceUnit traceUnit;

    /**
     * The same list instance is handed to the adapter, so every change here must be followed by a
     * notify call on the adapter.
     */
    public ArrayList<Knowledge> chapters = new ArrayList<>();
    public int sortMode;//  0 章节排序 1 单元排序

    public CourseChapterListAdapter.OnChapterOptionListener chapterListener = new CourseChapterListAdapter.OnChapterOptionListener() {
        @Override
        public void onChapterSelected(Knowledge chapter) {

        }

        @Override
        public void onSortStarted(RecyclerView.ViewHolder viewHolder) {
            // The adapter calls this when a row's sort handle is pressed; it hands the row to the
            // recycler view's drag helper.
            recyclerView.startDrag(viewHolder);
        }
    };

    public OnItemMoveListener moveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder fromHolder, RecyclerView.ViewHolder toHolder) {
            // Called for each step while a row is dragged past its neighbour. In chapter mode (0)
            // a move onto index 0 returns true without swapping, so the first row stays first.
            // Otherwise the two entries swap; for example, dragging from 3 to 2 exchanges
            // chapters[3] and chapters[2].
            int from = fromHolder.getAdapterPosition();
            int to = toHolder.getAdapterPosition();
            if(sortMode == 0 && to == 0){
                return true;
            }
            Collections.swap(chapters, from, to);
            adapter.notifyItemMoved(from, to);
            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder viewHolder) {

        }
    };

    public int dragFrom = -1;
    public int dragTo = -1;
    public boolean orderMoved = false;

    public OnItemStateChangedListener stateListener = new OnItemStateChangedListener() {
        // Adapter position where the current drag began; it is read when the drag ends.
        int downPosition;
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionStatus) {
            if(actionStatus == ItemTouchHelper.ACTION_STATE_DRAG){
                downPosition = viewHolder.getAdapterPosition();
            }
            // IDLE marks the end of a drag, and the row's adapter position is then its final
            // position.
            if(actionStatus == ItemTouchHelper.ACTION_STATE_IDLE) {
                int postion = viewHolder.getAdapterPosition();

                // A drag that starts and ends on the first row changes nothing and returns before
                // orderChanged is set.
                if (postion == 0 && downPosition == 0) return;
                if (postion == downPosition) {
                    // 拖回原位置，不做处理
                }else {
                    orderChanged = true;
                    orderMoved = true;
                    Knowledge knowledge = chapters.remove(postion);
                    chapters.add(postion, knowledge);
                    // Every row is rebound after a drag, not only the moved one, and the Done
                    // action is shown now that orderChanged is true.
                    adapter.notifyDataSetChanged();
                    updateRightActionVisibility();
                    // dragFrom and dragTo keep the widest span of positions touched across all
                    // drags. For example, a first drag from 2 to 5 gives 2..5, and a later drag
                    // from 7 to 4 widens it to 2..7.
                    if (dragFrom == -1 || dragTo == -1) {
                        dragFrom = downPosition;
                        dragTo = postion;
                    }
                    dragFrom = Math.min(dragFrom, downPosition);
                    dragFrom = Math.min(dragFrom, postion);
                    dragTo = Math.max(dragTo, downPosition);
                    dragTo = Math.max(dragTo, postion);
                }
            }
        }
    };

    /**
     * Set by any completed reorder. It gates Done visibility and the exit prompt, and is cleared
     * only when the user abandons.
     */
    public boolean orderChanged;

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar cToolbar, View actionView) {
            // Done submits the order; the left action goes through onBackPressed so the
            // unsaved-change prompt still applies.
            if (actionView == toolbar.getRightAction()) {
                submitOrder();
            } else if (actionView == toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };

    public CourseEvent courseHolder;

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // The title view flips its arrow up while the sort menu is open; the menu's onDismiss
            // flips it back down.
            if (v == titleAction) {
                updateArrowIcon(true);
                showSortDialog();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public List<String> sortNames = new ArrayList<>();
    /**
     * The menu choice is staged here and then compared with sortMode in applySortMode.
     */
    public int tempSortMode;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * course must be non-null. Entries are appended without clearing, so callers clear chapters
     * first. Mode 0 keeps layers 1 and 2 and mode 1 keeps only layer 1; for example, layers
     * [1,2,3,1] keep three entries in mode 0 and two in mode 1.
     */
    public final void initData() {
        if(course.chapterList != null){
            for(Knowledge chapter : course.chapterList){
                if(sortMode == 0){
                    if(chapter.layer == 1 || chapter.layer == 2){
                        chapters.add(chapter);
                    }
                }else {
                    if(chapter.layer == 1){
                        chapters.add(chapter);
                    }
                }
            }
        }
    }

    public final void initView(){
        toolbar = findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarListener);
        // The title view is inflated with no parent and then added to the toolbar's title
        // container; child index 1 of that container is displayed.
        titleAction = LayoutInflater.from(this).inflate(R.layout.toolbar_title_right_icon_item, null, false);
        titleText = titleAction.findViewById(R.id.tv_title);
        titleAction.setOnClickListener(clickListener);
        arrowIcon = titleAction.findViewById(R.id.iv_icon);
        toolbar.getTitleLayoutParent().addView(titleAction);
        toolbar.getTitleLayoutParent().setDisplayedChild(1);
        updateArrowIcon(false);
        updateSortTitle();
        toolbar.getRightAction().setText(R.string.commen_done);
        toolbar.getRightAction().setTextColor(0xFF0099FF);
        updateRightActionVisibility();

        recyclerView = findViewById(R.id.lv_chapter);
        recyclerView.setOnItemMoveListener(moveListener);
        recyclerView.setOnItemStateChangedListener(stateListener);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Rows are not editable but are sortable, so the adapter shows drag handles that report
        // back through chapterListener.
        adapter = new CourseChapterListAdapter(this, chapters);
        adapter.setEditable(false);
        adapter.setOnChapterOptionListener(chapterListener);
        adapter.setBulletFormat(course.bulletformat);
        adapter.setSortable(true);
        adapter.setSortMode(sortMode);
        recyclerView.setAdapter(adapter);

        loadingView = findViewById(R.id.loading_transparent);

    }


    public final List<String> buildExitOptions() {
        List<String> options = new ArrayList<>();
        options.add(getResources().getString(R.string.common_abadon));
        options.add(getResources().getString(R.string.commen_Save));
        return options;
    }

    /**
     * Status 1 means saved: RESULT_OK is returned and the editor closes. Any other status keeps
     * the editor open and shows the server message.
     */
    public final void handleSaveResult(Result result) {
        DataParser.parseResultStatus(this, result);
        if (result.getStatus() == 1) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            CxToast.make(this, result.getMessage()).show();
        }
    }

    @Override
    public void onBackPressed() {
        // With unsaved reordering, Back shows the abandon/save prompt instead of leaving.
        if (orderChanged) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_course_knowledge_editor);

        // sortMode defaults to 0 (chapter sorting) when the intent has no "sortMode" extra.
        sortMode = getIntent().getIntExtra("sortMode", 0);

        // Registration must come before courseHolder is read, because the sticky CourseEvent is
        // delivered to onDataRecieve during register. Without a sticky event, course stays null
        // and the activity finishes.
        EventBus.getDefault().register(this);

        if (courseHolder != null) {
            course = courseHolder.getCourse();
        }
        if (course == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        initData();
        initView();

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDataRecieve(CourseEvent event) {
        if (event != null) {
            this.courseHolder = event;
        }
    }

    @Override
    public void onDestroy() {
        // Clears every sticky event on the default bus, not only CourseEvent, before
        // unregistering.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    public DragSortListView.DropListener dragListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {

            // Same-slot drops and, in chapter mode, drops onto index 0 leave the list and
            // orderChanged untouched.
            if (from == to) {
                return;
            }
            if(sortMode == 0 && to == 0){
                return;
            }
            orderChanged = true;
            // The entry is removed, then reinserted at the target index. For example, with
            // [a,b,c,d,e], from 1 to 4 gives [a,c,d,e,b].
            Knowledge knowledge = chapters.remove(from);
            chapters.add(to, knowledge);
            adapter.notifyDataSetChanged();
            updateRightActionVisibility();
        }
    };

    public final void applySortMode() {
        // Runs only when the chosen mode differs from the current one; any non-zero choice maps to
        // mode 1.
        if (tempSortMode != sortMode) {
            if (tempSortMode == 0) {
                sortMode = 0;
            } else {
                sortMode = 1;
            }
            // chapters is rebuilt from course.chapterList in its stored order, so reordering
            // already done in chapters does not carry over to the new mode.
            chapters.clear();
            initData();
            adapter.setBulletFormat(course.bulletformat);
            adapter.setSortable(true);
            adapter.setSortMode(sortMode);
            adapter.notifyDataSetChanged();
            updateSortTitle();
            updateArrowIcon(false);
        }
    }

    public final void updateRightActionVisibility() {
        // Done is visible only once an order change exists.
        if (orderChanged) {
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        } else {
            toolbar.getRightAction().setVisibility(View.GONE);
        }
    }

    public final void updateArrowIcon(boolean isDropUp) {
        if (isDropUp) {
            arrowIcon.setImageResource(R.drawable.blue_ic_up);
        } else {
            arrowIcon.setImageResource(R.drawable.blue_ic_down);
        }
    }

    public final void updateSortTitle() {
        if (sortMode == 0)
            titleText.setText(R.string.sort_chapter);
        else {
            titleText.setText(R.string.sort_unit);
        }
    }

    public final void showExitDialog() {
        BottomOptionsWindow optionsWindow = new BottomOptionsWindow();
        optionsWindow.showFocusable(this, buildExitOptions(), true);
        optionsWindow.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {

            @Override
            public void onTitleClick(String title) {
                // Options are matched by their displayed text, using the same resource strings
                // buildExitOptions used.
                if (StringUtils3.isEqual(getResources().getString(R.string.common_abadon), title)) {
                    // Clearing the flag first makes the recursive onBackPressed fall through to
                    // the default back behaviour.
                    orderChanged = false;
                    onBackPressed();
                } else if (StringUtils3.isEqual(getResources().getString(R.string.commen_Save), title)) {
                    submitOrder();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        optionsWindow.showAtBottom(titleText);
    }

    public final void showSortDialog() {
        // The list is cleared first because it is refilled on every open; the current mode gets
        // the check mark.
        sortNames.clear();
        sortNames.add(getString(R.string.sort_chapter));
        sortNames.add(getString(R.string.sort_unit));
        MenuPopupHelper menuHelper = new MenuPopupHelper(this);
        menuHelper.show(this, sortNames);
        if (sortMode == 0) {
            menuHelper.setCheckItem(getString(R.string.sort_chapter));
        } else {
            menuHelper.setCheckItem(getString(R.string.sort_unit));
        }
        menuHelper.showAsDropDown(titleText, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        menuHelper.setListener(new MenuPopupHelper.MenuClickListener() {

            @Override
            public void onItemSelected(int position, String item) {
                // The popup is dismissed before the mode is applied. Any item other than the
                // chapter label selects unit mode.
                menuHelper.dismiss2();
                if (StringUtils3.isEqual(getString(R.string.sort_chapter), item)) {
                    tempSortMode = 0;
                    applySortMode();
                } else {
                    tempSortMode = 1;
                    applySortMode();
                }
            }

            @Override
            public void onDismiss() {
                updateArrowIcon(false);
            }
        });
    }

    /**
     * Params are courseid and data, where data is a JSON string {"data":[...]}. Entries go in
     * current chapters order, and only layers 1 and 2 are sent.
     */
    public final void submitOrder() {
        HashMap<String, Object> paramsMap = new HashMap<>();
        String serverUrl = ApiUrls.sortChapterUrl();
        try {
            paramsMap.put("courseid", course.id);
            JSONObject sendJson = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (Knowledge knowledge : chapters) {
                if(knowledge.layer == 1 || knowledge.layer == 2){
                    JSONObject jsonObject = new JSONObject();
                    // Each entry carries its stored indexorder, id, layer and parentnodeid; its
                    // new position is conveyed only by array order.
                    jsonObject.put("indexorder", knowledge.indexorder);
                    jsonObject.put("id", knowledge.id);
                    jsonObject.put("layer", knowledge.layer);
                    jsonObject.put("parentnodeid", knowledge.parentnodeid);
                    jsonArray.put(jsonObject);
                }

            }
            sendJson.put("data", jsonArray);
            paramsMap.put("data", sendJson.toString());

            CourseRepository
                    .getInstance()
                    .postMapRequest(serverUrl, paramsMap, this, new com.elnoren.mobile.study.course.VerificationCallback() {
                        @Override
                        public void onVerificationDone() {
                            // After the verification step completes, the whole request is rebuilt
                            // and posted again.
                            submitOrder();
                        }
                    })
                    .observe(this, new Observer<Resource2<Result>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<Result> listResource) {
                            // While loading, the overlay is shown and Done is disabled to block
                            // duplicate submits. Success and error both hide the overlay and
                            // re-enable Done; only success passes the result to handleSaveResult.
                            if (listResource.isLoading()) {
                                loadingView.setVisibility(View.VISIBLE);
                                toolbar.getRightAction().setEnabled(false);
                                return;
                            }
                            if (listResource.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                handleSaveResult(listResource.data);
                                toolbar.getRightAction().setEnabled(true);
                                return;
                            }
                            if (listResource.isError()) {
                                loadingView.setVisibility(View.GONE);
                                toolbar.getRightAction().setEnabled(true);
                                return;
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
