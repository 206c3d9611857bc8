/*
 * Shows a student's view of one class's chapter tree as a collapsible list, with a job-progress
 * header and a footer, and opens the chapter detail screen when a chapter is tapped. The class
 * arrives as a sticky CourseEvent that EventBus delivers when the fragment registers in
 * onCreateView. initView then copies clazz.course.chapterList into visibleKnowledges, which the
 * adapter displays. Collapsing a chapter removes its deeper rows from that shared list and parks
 * them in expandedChildren until the chapter is expanded again. On later resumes the class is
 * reloaded through the activity-scoped view model, and the fresh statuses are copied onto the rows
 * already shown. A popup fetches an image code, submits the typed code, and asks the host activity
 * to reload on success.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.utils.CommonUtils;
import com.android.common.utils.DateUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.fanya.aphone.ui.CourseKnowledgeFooter;
import com.elnoren.fanya.aphone.ui.CourseKnowledgeHeader;
import com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.common.model.KnowledgeShowStatus;
import com.elnoren.library.app.CustomDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.viewmodel.StudentCourseViewModel;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import event.CourseEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.api2.ApiUrls;
import app.config.DomainConfig;
import app.net2.RetrofitProvider;
import api.service.CourseApi;
import storage.PreferenceStore;
import app.cloudlog.CourseNavTracker;
import app.util4.CommonUtils2;

@NBSInstrumented
public class StudentCourseFragment extends BaseFragment {
    /**
     * Compared with the "from" argument in openKnowledgeOnLoad. When they match, a non-chapter
     * target opens directly without the lock checks used for other sources.
     */
    public static final int FROM_COURSE_TYPE = 2;
    /**
     * Any result that comes back with this code finishes the host activity in onActivityResult,
     * whatever the result code.
     */
    public static final int REQUEST_CODE_CHAPTER_DETAIL = 0x9630;
    /**
     * Appended to the account puid to form a per-user preference key, so dismissing the tip for
     * one account does not hide it for another.
     */
    public static final String TASKS_TIPS_KEY_SUFFIX = "student_chapter_show_tasks_tips";
    /**
     * Name of the preference store that holds the tasks-tip flag.
     */
    public static final String SP_COURSE_RESOURCE_PREFIX = "sp_course_resource_";

    /**
     * Image-code URL. It is fetched when the popup opens, when the refresh text is tapped, and
     * after a rejected submit.
     */
    public String imageCodePath = DomainConfig.MOOC1_API_URL + "img/code";
    /**
     * The popup view fields below are reassigned each time onCheckChanged builds a new popup, so
     * loadVerifyImage and submitVerifyCode always act on the newest popup.
     */
    public TextView loadingTip;
    public ImageView verifyImage;
    public EditText verifyCodeInput;
    public TextView verifyTip;
    public PopupWindow popupWindow;

    /**
     * Assigned only after initView has run. This works because loadChapters, called from initView,
     * never touches the view model.
     */
    public StudentCourseViewModel viewModel;

    public SwipeRecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public CourseKnowledgeHeader header;
    public CourseKnowledgeFooter footer;
    public TextView emptyView;
    public View tipsView;

    public View loadingView;
    public CourseKnowledgeAdapter adapter;

    public Clazz clazz;
    public int fromType;
    public String knowledgeId;

    /**
     * The same list instance is handed to the adapter. Collapse and expand mutate it in place, so
     * it must never be replaced with a new list.
     */
    public List<Knowledge> visibleKnowledges = new ArrayList<>();

    /**
     * Filled by the sticky subscriber and read only in onCreateView.
     */
    public CourseEvent clazzEvent;
    public Handler handler = new Handler();

    /**
     * Set when arguments are present, so the first onResume after creation skips a reload that
     * would only repeat the initView load.
     */
    public boolean skipNextResumeLoad = false;

    /**
     * Passed unchanged to the view model, which uses it to choose how the class is loaded.
     */
    public int whetherStudentInClazz = 0;
    public boolean showDivider = true;

    /**
     * The bundle is expected to carry "from", "knowledgeId", "whetherStudentInClazz" and
     * "showDivider". With no bundle at all, onCreateView finishes the host activity.
     */
    public static StudentCourseFragment newInstance(Bundle bundle) {
        StudentCourseFragment fragment = new StudentCourseFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_course, container, false);
        Bundle bundle = getArguments();
        // Registration comes first so that a pending sticky CourseEvent can reach onDataRecieve
        // and set clazzEvent before it is checked below.
        EventBus.getDefault().register(this);
        // With no event, clazz stays null. loadChapters then returns early and the list starts
        // empty.
        if (clazzEvent != null) {
            clazz = clazzEvent.getClazz();
            if (clazz == null) {
                CxToast.makeText(getContext(), "").show();
                getActivity().finish();
            }
        }
        if (bundle != null) {
            fromType = bundle.getInt("from", 0);
            knowledgeId = bundle.getString("knowledgeId");
            whetherStudentInClazz = bundle.getInt("whetherStudentInClazz");
            showDivider = bundle.getBoolean("showDivider", true);
            // initView has just loaded the chapters, so the first onResume must not reload them.
            skipNextResumeLoad = true;
            initView(view);
        } else {
            CxToast.makeText(getContext(), "").show();
            getActivity().finish();
        }
        viewModel = new ViewModelProvider(getActivity()).get(StudentCourseViewModel.class);
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDataRecieve(CourseEvent event) {
        if (event != null) {
            clazzEvent = event;
        }
    }

    /**
     * Toggles the empty-state text from the visible rows only. It runs after each full load and
     * after status refreshes.
     */
    public final void updateEmptyView() {
        if (visibleKnowledges.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the visible rows from the whole chapter list. Each layer-1 row is marked expanded
     * because all of its children are already in the list. That makes the first toggle of any
     * chapter a collapse.
     */
    public final void loadChapters() {
        if (clazz == null) {
            return;
        }
        visibleKnowledges.clear();
        visibleKnowledges.addAll(clazz.course.chapterList);
        for (Knowledge knowledge : visibleKnowledges) {
            if (knowledge.layer == 1) { //默认展开所有知识点
                knowledge.setExpanded(true);
            }
        }
        updateEmptyView();
        // Needs the header, so this must run after initView has created it.
        updateJobProgress();

        // A non-blank knowledgeId means the caller asked to jump straight to one node once the
        // data is loaded.
        if (!StringUtils3.isBlank(knowledgeId)) {
            openKnowledgeOnLoad();
        }
    }

    public final void reloadClazz() {
        loadClazz();
    }

    /**
     * Maps a chapter id to the rows removed at its last collapse. expandChapter reads an entry
     * without removing it, and each later collapse overwrites it.
     */
    public Map<String, List<Knowledge>> expandedChildren = new HashMap<>();

    /**
     * Removes the rows that follow position, up to the next row whose layer is 1 or less, and
     * stores them under the chapter id. position is used as an index into visibleKnowledges.
     * Example: for [A(1), a1(2), a2(3), B(1)] and position 0, a1 and a2 are removed and the walk
     * stops at B. i keeps counting the original indices, because the iterator's removals do not
     * shift the positions still to be visited.
     */
    public final void collapseChapter(int position, Knowledge knowledge) {
        List<Knowledge> children = new ArrayList<>();
        knowledge.setExpanded(false);
        int i = 0;
        Iterator<Knowledge> it = visibleKnowledges.iterator();
        while (it.hasNext()) {
            Knowledge node = it.next();
            if ((position + 1) <= i) {
                if (node.layer <= 1) {
                    break;
                }
                children.add(node);
                it.remove();
            }
            i++;
        }
        expandedChildren.remove(knowledge.id);
        expandedChildren.put(knowledge.id, children);
        adapter.notifyDataSetChanged();
        // The list is shorter now, so footer visibility and the search bar are re-evaluated.
        checkScrollPosition();
    }

    /**
     * Reinserts the rows saved by the matching collapseChapter right after the chapter. It relies
     * on that earlier collapse having stored an entry for this id.
     */
    public final void expandChapter(int position, Knowledge knowledge) {
        knowledge.setExpanded(true);
        List<Knowledge> children = expandedChildren.get(knowledge.id);
        visibleKnowledges.addAll(position + 1, children);
        adapter.notifyDataSetChanged();
    }

    /**
     * The expanded flag on the chapter row decides the direction of the toggle.
     */
    public final void toggleChapter(int position, Knowledge knowledge) {
        if (knowledge.isExpanded()) {
            collapseChapter(position, knowledge);
        } else {
            expandChapter(position, knowledge);
        }
    }

    /**
     * Observes the view model's result for this fragment's lifecycle. The verification callback
     * calls this method again, so the load is retried once verification completes. A non-null
     * class replaces clazz, and its statuses are pushed onto the rows already shown.
     */
    public final void loadClazz() {
        viewModel.loadClazzByStudentStatus(whetherStudentInClazz, clazz, getActivity(),
                new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        loadClazz();
                    }
                }).observe(this, new Observer<Clazz>() {
            @Override
            public void onChanged(@Nullable Clazz c) {
                if (c != null) {
                    clazz = c;
                    refreshStatuses();
                }
            }
        });
    }

    /**
     * Decides footer visibility from the visible range. Example: 10 adapter items with one header
     * and one footer give 8 child items. With first=0 and last=5, visibleChildItems is 5, 8 > 5
     * and last is not -1, so the footer is shown. Both positions are -1 when nothing is laid out,
     * which forces the else branch unless the first test matches.
     */
    public final void checkScrollPosition() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();
        int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
        int originItems = recyclerView.getOriginAdapter().getItemCount();
        int originChildItems = originItems - recyclerView.getHeaderCount() - recyclerView
                .getFooterCount();
        int visibleItems = recyclerView.getOriginAdapter().getItemCount()
                + recyclerView.getHeaderCount();
        int visibleChildItems = lastVisibleItemPosition - firstVisibleItemPosition;
        if (visibleItems == visibleChildItems || (originChildItems > visibleChildItems
                && lastVisibleItemPosition != -1)) {
            footer.show();
        } else {
            footer.hide();
        }
        // When the first visible position is 1 or less, the header is at or near the top, so the
        // host activity is asked to show its search bar. Which method is called depends on the
        // host type, and other hosts are left alone.
        if (firstVisibleItemPosition <= 1) {//根据headView的位置是否完全显示，判断是否显示搜索栏
            if (getContext() instanceof StudentCourseActivity) {
                //只有当章节列表中headView完全显示才把搜索框显示出来
                ((StudentCourseActivity) getActivity()).showSearchBarIfKnowledge();
            } else if (getContext() instanceof StudentCurriculumCourseActivity) {
                ((StudentCurriculumCourseActivity) getActivity()).showSearchBarIfNeeded();
            }
        }
    }

    /**
     * Handles a tap on a non-chapter row. The tap is reported before the fast-click check, so
     * every tap is counted even when it is ignored. Null rows, layer-1 rows and CAN_NOT_LOOK rows
     * do nothing. LOCK rows show the reason in a dialog. All other rows open the detail screen
     * with plain startActivity, so returning from it does not finish the host.
     */
    public void openChapter(Knowledge knowledge) {
        CourseNavTracker.reportEvent5143();
        if (CommonUtils.isFastClick()) {
            return;
        }
        if (knowledge != null && knowledge.layer != 1 &&
                knowledge.getShowStatus() != KnowledgeShowStatus.CAN_NOT_LOOK) {
            if (knowledge.getShowStatus() == KnowledgeShowStatus.LOCK) {
                String tips = "";
                // The lock reason comes from status: "close" gives the closed message, and "time"
                // gives the time message followed by the begin and end times. Any other status
                // gives the task message.
                if ("close".equals(knowledge.status)) {
                    tips = getContext().getString(R.string.knowledge_is_close);
                } else if ("time".equals(knowledge.status)) {
                    tips = getContext().getString(R.string.knowledge_is_time) + "\n" +
                            DateUtils.getDateTimeStr(knowledge.begintime) + ""
                            + DateUtils.getDateTimeStr(knowledge.endtime);
                } else {
                    tips = getContext().getString(R.string.knowledge_is_task);
                }

                CustomDialog dialog = new CustomDialog(getContext());
                dialog.addMessage(tips);
                dialog.setNeutralButton(getResources().getString(R.string.common_know), null);
                dialog.show();
            } else {
                // When the course is not studiable, the extras depend on the class: a filed class
                // sends "review" with courseId, a class with state 1 sends "review" with clazzId,
                // and any other class sends "watch" with courseId.
                if (!clazz.course.canStudy) {
                    Intent intent = new Intent(getContext(), ChapterDetailActivity.class);
                    intent.putExtra("knowledgeId", knowledge.id);
                    intent.putExtra("isMirror", clazz.course.isMirror);
                    if (clazz.isfiled == 1) {
                        intent.putExtra("comefrom", "review");
                        intent.putExtra("courseId", clazz.course.id);
                    } else {
                        if (clazz.state == 1) {
                            intent.putExtra("comefrom", "review");
                            intent.putExtra("clazzId", clazz.id);
                        } else {
                            intent.putExtra("comefrom", "watch");
                            intent.putExtra("courseId", clazz.course.id);
                        }
                    }
                    startActivity(intent);
                } else {
                    // When the course is studiable, a filed class sends "review" with both ids.
                    // Otherwise clazzId is sent, with "review" for state 1 and "student" for every
                    // other state.
                    if (clazz.isfiled == 1) {
                        Intent intent = new Intent(getContext(), ChapterDetailActivity.class);
                        intent.putExtra("knowledgeId", knowledge.id);
                        intent.putExtra("courseId", clazz.course.id);
                        intent.putExtra("clazzId", clazz.id);
                        intent.putExtra("comefrom", "review");
                        intent.putExtra("isMirror", clazz.course.isMirror);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getContext(), ChapterDetailActivity.class);
                        intent.putExtra("knowledgeId", knowledge.id);
                        intent.putExtra("clazzId", clazz.id);
                        intent.putExtra("comefrom", (clazz.state == 1 ? "review" : "student"));
                        intent.putExtra("isMirror", clazz.course.isMirror);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Scans the full chapter list for knowledgeId, including rows hidden by a collapse. When the
     * detail screen is started, the loop continues, so every row with that id opens. Every other
     * outcome reaches the break after the first match. Because the screen is started for a result,
     * returning from it finishes the host through onActivityResult. This path has no fast-click
     * check and no isfiled or state routing: comefrom is only "student" or "watch".
     */
    public final void openKnowledgeOnLoad() {
        for (Knowledge knowledge : clazz.course.chapterList) {
            if (!knowledgeId.equals(knowledge.id)) {
                continue;
            }
            // With from == 2, a layer-1 target skips both branches and reaches the break, so
            // nothing opens.
            if (FROM_COURSE_TYPE == fromType) {
                if (knowledge.layer != 1) {
                    if (clazz.course.canStudy) {
                        Intent intent = new Intent(getContext(), ChapterDetailActivity.class);
                        intent.putExtra("knowledgeId", knowledge.id);
                        intent.putExtra("clazzId", clazz.id);
                        intent.putExtra("comefrom", "student");
                        intent.putExtra("isMirror", clazz.course.isMirror);
                        startActivityForResult(intent, REQUEST_CODE_CHAPTER_DETAIL);
                    } else {
                        Intent intent = new Intent(getContext(), ChapterDetailActivity.class);
                        intent.putExtra("knowledgeId", knowledge.id);
                        intent.putExtra("courseId", clazz.course.id);
                        intent.putExtra("comefrom", "watch");
                        intent.putExtra("isMirror", clazz.course.isMirror);
                        startActivityForResult(intent, REQUEST_CODE_CHAPTER_DETAIL);
                    }
                    continue;
                }
            } else {
                // For other sources the same checks as openChapter apply. A locked target shows an
                // AlertDialog, whose time message has only the begin time, and that dialog is
                // registered with PopupManager.
                if (knowledge.layer != 1
                        && knowledge.getShowStatus() != KnowledgeShowStatus.CAN_NOT_LOOK) {
                    if (knowledge.getShowStatus() == KnowledgeShowStatus.LOCK) {
                        String noticeTip = "";
                        if ("close".equals(knowledge.status)) {
                            noticeTip = getContext().getString(R.string.knowledge_is_close);
                        } else if ("time".equals(knowledge.status)) {
                            noticeTip = getContext().getString(R.string.knowledge_is_time)
                                    + DateUtils.getDateTimeStr(knowledge.begintime);
                        } else {
                            noticeTip = getContext().getString(R.string.knowledge_is_task);
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle("");
                        builder.setMessage(noticeTip);
                        builder.setPositiveButton("", null);
                        AlertDialog dialog = builder.show();
                        PopupManager.getInstance().addDialog(dialog);
                    } else {
                        if (clazz.course.canStudy) {
                            Intent intent = new Intent(getContext(), ChapterDetailActivity.class);
                            intent.putExtra("knowledgeId", knowledge.id);
                            intent.putExtra("clazzId", clazz.id);
                            intent.putExtra("comefrom", "student");
                            intent.putExtra("isMirror", clazz.course.isMirror);
                            startActivityForResult(intent, REQUEST_CODE_CHAPTER_DETAIL);
                        } else {
                            Intent intent = new Intent(getContext(), ChapterDetailActivity.class);
                            intent.putExtra("knowledgeId", knowledge.id);
                            intent.putExtra("courseId", clazz.course.id);
                            intent.putExtra("comefrom", "watch");
                            intent.putExtra("isMirror", clazz.course.isMirror);
                            startActivityForResult(intent, REQUEST_CODE_CHAPTER_DETAIL);
                        }
                        continue;
                    }
                }
            }
            break;
        }
    }

    /**
     * Section rows toggle their children. Chapter rows redraw the list first and then try to open.
     */
    public CourseKnowledgeAdapter.OnItemOptionListener knowledgeListener
            = new CourseKnowledgeAdapter.OnItemOptionListener() {
        @Override
        public void onPartClick(int position, Knowledge knowledge) {
            toggleChapter(position, knowledge);
        }

        @Override
        public void onChapterClick(int position, Knowledge knowledge) {
            adapter.notifyDataSetChanged();
            openChapter(knowledge);
        }
    };

    /**
     * Builds a new full-screen popup on every call to collect the image code for the given
     * chapter. Being focusable lets the EditText take keyboard input. INPUT_METHOD_NEEDED together
     * with SOFT_INPUT_ADJUST_RESIZE lets the popup resize while the keyboard is up.
     */
    public CourseKnowledgeAdapter.OnRefreshStatusListener chapterCheckListener
            = new CourseKnowledgeAdapter.OnRefreshStatusListener() {
        @Override
        public void onCheckChanged(final Knowledge chapter) {
            final View view = LayoutInflater.from(getContext()).inflate(R.layout.pw_chapter_check, null);
            popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, true);
            popupWindow.setAnimationStyle(com.gartetor.R.style.popup_window);
            popupWindow.setBackgroundDrawable(new ColorDrawable(getContext().getResources()
                    .getColor(android.R.color.transparent)));
            //设置点击popupWindow外屏幕其它地方消失
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            LinearLayout diss = (LinearLayout) view.findViewById(R.id.dismissVerify);
            verifyCodeInput = (EditText) view.findViewById(R.id.verify_code);

            loadingTip = (TextView) view.findViewById(R.id.tv_tip);
            loadingTip.setVisibility(View.GONE);
            verifyTip = (TextView) view.findViewById(R.id.verify_tip);
            verifyTip.setVisibility(View.GONE);
            TextView refresh = (TextView) view.findViewById(R.id.tv_refresh);
            verifyImage = (ImageView) view.findViewById(R.id.iv_verify);
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadVerifyImage(imageCodePath);
                }
            });
            diss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard(verifyCodeInput);
                    popupWindow.dismiss();
                }
            });
            Button check = (Button) view.findViewById(R.id.check);
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty code only shows the tip. Any other text is sent together with the
                    // chapter id captured when the popup was built.
                    String vc = verifyCodeInput.getText().toString();
                    if (StringUtils3.isEmpty(vc)) {
                        verifyTip.setVisibility(View.VISIBLE);
                        verifyTip.setText("");
                    } else {
                        submitVerifyCode(vc, chapter.id);
                    }
                }
            });
            loadVerifyImage(imageCodePath);
            popupWindow.showAtLocation((View) view.findViewById(R.id.exam_parent),
                    Gravity.CENTER, 0, 0);
            // The popup is registered with PopupManager after it is shown, alongside the dialogs
            // registered elsewhere.
            PopupManager.getInstance().addPopup(popupWindow);
        }
    };

    /**
     * Hides the old image, shows the loading text and clears the input before the request, so a
     * stale code cannot be resubmitted against a new image. Retrofit runs this callback on the
     * Android main thread, so views are touched directly. A network failure leaves the loading
     * text on screen.
     */
    public final void loadVerifyImage(String path) {
        verifyImage.setVisibility(View.GONE);
        loadingTip.setVisibility(View.VISIBLE);
        loadingTip.setText("图片加载中。。。");
        verifyCodeInput.setText("");
        RetrofitProvider.createRetrofit(DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchResponseBody(path)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.isSuccessful()) {
                                // The fragment may have been detached while the request was in
                                // flight. Returning here avoids touching its views, but the check
                                // runs only for successful responses.
                                if (!isAdded()) {
                                    return;
                                }
                                ResponseBody response1 = response.body();
                                if (response1 != null) {
                                    byte[] bytes = response1.bytes();
                                    if (bytes != null) {
                                        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(bytes, 0, bytes.length);
                                        if (bitmap != null) {
                                            verifyImage.setVisibility(View.VISIBLE);
                                            loadingTip.setVisibility(View.GONE);
                                            verifyImage.setImageBitmap(bitmap);
                                        } else {
                                            verifyImage.setVisibility(View.GONE);
                                            loadingTip.setVisibility(View.VISIBLE);
                                            loadingTip.setText("");
                                        }
                                    }

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
    }

    public final void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Shows the loading overlay and sends the code, the class chatid, the chapter id and the
     * account puid in one URL. The overlay is hidden on both response and failure, before the
     * isAdded check. A JSON status of "success" closes the popup and asks the host activity to
     * reload. Any other status shows the tip and fetches a new image, which also clears the input.
     */
    public final void submitVerifyCode(String verifyCode, String chapterId) {
        loadingView.setVisibility(View.VISIBLE);
        String url = ApiUrls.selfServiceUrl(clazz.chatid, chapterId, verifyCode, AccountManager.getInstance().getAccount().getPuid());
        RetrofitProvider.createRetrofit(DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchResponseBody(url)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        loadingView.setVisibility(View.GONE);
                        try {
                            if (response.isSuccessful()) {
                                if (!isAdded()) {
                                    return;
                                }
                                ResponseBody r = response.body();
                                if (r != null) {
                                    String jsonStr = r.string();
                                    // A blank body is ignored and the popup stays open with no
                                    // message.
                                    if (CommonUtils2.isNotBlank(jsonStr)) {
                                        JSONObject json = new JSONObject(jsonStr);
                                        if ("success".equals(json.optString("status"))) {
                                            hideKeyboard(verifyCodeInput);
                                            popupWindow.dismiss();
                                            if (getContext() instanceof StudentCourseActivity) {
                                                ((StudentCourseActivity) getContext()).reloadPage();
                                            } else if (getContext() instanceof StudentCurriculumCourseActivity) {
                                                ((StudentCurriculumCourseActivity) getContext()).reloadClazzInfo();
                                            }
                                        } else {
                                            verifyTip.setText("");
                                            verifyTip.setVisibility(View.VISIBLE);
                                            loadVerifyImage(imageCodePath);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Copies status, jobUnfinishedCount and show status from the reloaded class onto the rows with
     * the same id. This is needed because the visible rows are still the objects from the earlier
     * class. Rows parked in expandedChildren are not in visibleKnowledges, so they keep their old
     * values. New chapters are not added here.
     */
    public final void refreshStatuses() {
        if (clazz != null) {
            for (Knowledge k : clazz.course.chapterList) {
                for (Knowledge v : visibleKnowledges) {
                    if (StringUtils3.isEqual(k.id, v.id)) {
                        v.status = k.status;
                        v.jobUnfinishedCount = k.jobUnfinishedCount;
                        v.setShowStatus(k.getShowStatus());
                    }
                }
            }
            adapter.notifyDataSetChanged();
            updateJobProgress();
            updateEmptyView();
        }
    }

    /**
     * Order matters. loadChapters fills visibleKnowledges before the adapter wraps it, and it may
     * already start a detail screen before any adapter exists. The header and footer are added to
     * the SwipeRecyclerView before setAdapter.
     */
    public final void initView(View view) {
        recyclerView = (SwipeRecyclerView) view.findViewById(R.id.rv_knowledge);
        loadingView = view.findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);
        emptyView = view.findViewById(R.id.tv_empty);
        tipsView = view.findViewById(R.id.tipsView);
        ImageView tipsCloseIcon = view.findViewById(R.id.icon_close);
        refreshTipsView();
        tipsCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing false under the per-user key keeps the tip hidden for this account on
                // later visits, because shouldShowTips defaults to true only when the key is
                // absent.
                PreferenceStore.open(getContext(), SP_COURSE_RESOURCE_PREFIX)
                        .edit()
                        .putBoolean(getTasksTipKey(), false)
                        .apply();
                refreshTipsView();
            }
        });
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        header = new CourseKnowledgeHeader(getContext());
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToFirstJob();
            }
        });
        footer = new CourseKnowledgeFooter(getContext());
        recyclerView.addHeaderView(header);
        recyclerView.addFooterView(footer);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                checkScrollPosition();
            }
        });
        // clazz may be null here, in which case the list stays empty and the adapter receives a
        // null class.
        loadChapters();
        adapter = new CourseKnowledgeAdapter(getContext(), visibleKnowledges);
        adapter.setClazz(clazz);
        adapter.setShowDivider(showDivider);
        adapter.setRefreshStatusListener(chapterCheckListener);
        // The footer starts hidden. Scroll-state changes and collapses decide later whether to
        // show it.
        footer.hide();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemOptionListener(knowledgeListener);
    }

    /**
     * Example: puid "123" gives the key "123_student_chapter_show_tasks_tips".
     */
    public final String getTasksTipKey() {
        return AccountManager.getInstance().getAccount().getPuid() + "_" + TASKS_TIPS_KEY_SUFFIX;
    }

    public final void refreshTipsView() {
        if (shouldShowTips()) {
            tipsView.setVisibility(View.VISIBLE);
        } else {
            tipsView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when the stored flag is absent or true, clazz is loaded and clazz.state is
     * not 1. A dismissed tip, a missing class or a class with state 1 all give false.
     */
    public final boolean shouldShowTips() {
        SharedPreferences shared = PreferenceStore.open(getContext(), SP_COURSE_RESOURCE_PREFIX);
        boolean shouldShow = shared.getBoolean(getTasksTipKey(), true);
        if (shouldShow) {//根据clazz的状态控制显示
            if (clazz != null) {
                if (clazz.state != 1) {
                    shouldShow = true;
                    return shouldShow;
                }
            }
            shouldShow = false;
        }
        return shouldShow;
    }

    /**
     * Hides the header for a filed class, a class with state 1, or a course with no jobs.
     * Otherwise it shows finished over total, for example 3 of 8. clazz must be non-null, which
     * loadChapters guarantees before calling.
     */
    public final void updateJobProgress() {
        if (clazz.isfiled == 1 || clazz.state == 1) {
            header.hide();
        } else {
            Course course = clazz.course;
            int jobCount = course.jobcount;
            if (jobCount == 0) {
                header.hide();
            } else {
                header.updateProgress(course.jobFinishCount, jobCount);
                header.show();
            }
        }
    }

    /**
     * Returns the index in visibleKnowledges, not the adapter position, of the first JOB_NOT_OVER
     * row that still has unfinished jobs. It returns -1 when there is none.
     */
    public final int findFirstUnfinishedJobIndex() {
        int i = 0;
        for (i = 0; i < visibleKnowledges.size(); i++) {
            Knowledge it = visibleKnowledges.get(i);
            if (it.getShowStatus() == KnowledgeShowStatus.JOB_NOT_OVER &&
                    it.jobUnfinishedCount > 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds 1 to the index to skip the header at adapter position 0. For example, index 5 scrolls
     * to position 6. Indices up to 2, and -1, do not scroll because those rows are already near
     * the top.
     */
    public final void scrollToFirstJob() {
        int position = findFirstUnfinishedJobIndex();
        if (position > 2) {
            layoutManager.scrollToPositionWithOffset(position + 1, 0);
            layoutManager.setStackFromEnd(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHAPTER_DETAIL) {
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume after creation is skipped. Every later resume, such as returning
        // from the detail screen, reloads the class.
        if (!skipNextResumeLoad) {
            reloadClazz();
        } else {
            skipNextResumeLoad = false;
        }
    }

    /**
     * removeAllStickyEvents clears every sticky event on the default bus, not only CourseEvent, so
     * a later instance will not receive this class again.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
