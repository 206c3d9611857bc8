/*
 * Hosts a course video player beside an optional note editor and a floating web "event window"
 * that shows test items over the video. onCreate reads the intent extras, sizes the layout, and
 * adds the player and a blank web fragment. It then picks portrait with visible system bars when
 * mark data is present, or landscape fullscreen otherwise. Player state callbacks are forwarded to
 * the note editor, and note marks pull the current position back from the player. Test items are
 * routed by style to one of several layouts, and the web fragment is reloaded with the item URL
 * plus orientation and annotation query parameters. Layout code reads and writes the shared
 * portrait, smallWindow and annoStatus fields, so the order of flag changes and layout calls
 * matters.
 */
package com.elnoren.mobile.player.course;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.manager.NoteFloatManager;
import com.elnoren.libhtmleditor.ui.CommonHtmlEditorFragment;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.CreateNote4VideoFragment;
import com.elnoren.mobile.note.ui.CreateNoteEditorFragment;
import com.elnoren.mobile.player.course.model.TestItem;
import com.elnoren.mobile.player.course.view.EventDragView;
import com.elnoren.mobile.player.course.viewmodel.CourseViewModel;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.Objects;

import insets.InsetsHelper;
import insets.InsetsProvider;
import app.util4.CommonUtils2;

/**
 * Activity coordinating three fragments: the course player in fl_video, the web viewer in fl_web,
 * and the note editor in fl_write_note, which is added lazily. It implements the video-mark,
 * insets and end-of-edit callbacks those fragments use.
 */
@NBSInstrumented
public class CoursePlayerWithNoteActivity extends BaseActivity
        implements CreateNote4VideoFragment.VideoPlayerMarkListener, InsetsProvider,
        CreateNoteEditorFragment.EndEditListener {

    /**
     * Starts true. onConfigurationChanged sets it true when the new orientation is landscape and
     * false otherwise. When it is true, the layout methods pick applyLandscapeLayout and
     * buildPageUrl writes mode=0.
     */
    public boolean portrait = true;
    public CourseViewModel viewModel;
    /**
     * True when the event window is the compact draggable box, false when it is expanded.
     * applyLandscapeLayout and applyPortraitLayout read it to choose sizes, then write it back.
     */
    public boolean smallWindow = true;
    public ConstraintLayout eventWindow;
    /**
     * Container the event window is dragged within. Its padding is adjusted for system bar insets
     * in landscape by observeWindowInsets.
     */
    public EventDragView dragView;

    public View webContainer;
    public AppCompatImageView scaleButton;
    public AppCompatImageView moveButton;

    /**
     * Test item currently shown in the event window, or null when none is shown. openTestItem uses
     * its URL to skip repeated opens, and clearTestItem resets it.
     */
    public TestItem testItem;

    /**
     * Read from the intent and passed to the player fragment's arguments. launch puts no such
     * extra, so it is null for activities started through launch.
     */
    public String webPageId;
    public WebAppViewerFragment webFragment;
    /**
     * Screen size in pixels, captured once in initData. initWebFragment and applyAnnotationLayout
     * size the web container from it.
     */
    public int screenWidth;
    public int screenHeight;

    public View videoContainer;
    public String noteId;
    /**
     * Annotation state appended to test item URLs as annostatus. It is 0 after
     * applyAnnotationLayout and 1 after applyAnnotationStyle.
     */
    public int annoStatus = 0;

    /**
     * Mark data from the intent; its presence selects the portrait start in onCreate. It is also
     * handed to the view model and the player fragment.
     */
    public PlayerNoteMarkData markData;
    /**
     * Latest notebook from the view model's LiveData, copied into the note editor's arguments when
     * the editor is first built.
     */
    public NoteBook noteBook;

    public NBSTraceUnit traceUnit;

    /**
     * Forwards player state to the note editor, but only while it is attached. Prepared and
     * progress events report playing, and complete and pause events report paused. Events arriving
     * while no editor is added are dropped.
     */
    public CoursePlayerFragment.VideoStateChangeListener playerListener = new CoursePlayerFragment.VideoStateChangeListener() {
        @Override
        public void onPrepared() {
            if (playerFragment != null) {
                playerFragment.isAdded();
            }
            if (noteFragment != null && noteFragment.isAdded()) {
                noteFragment.onVideoPlaying();
            }
        }

        @Override
        public void onComplete() {
            if (playerFragment != null) {
                playerFragment.isAdded();
            }
            if (noteFragment != null && noteFragment.isAdded()) {
                noteFragment.onVideoPaused();
            }
        }

        @Override
        public void onPause() {
            if (playerFragment != null) {
                playerFragment.isAdded();
            }
            if (noteFragment != null && noteFragment.isAdded()) {
                noteFragment.onVideoPaused();
            }
        }

        @Override
        public void onProgress(long currentDurationMs, long totalDurationMs) {
            if (playerFragment != null) {
                playerFragment.isAdded();
            }
            if (noteFragment != null && noteFragment.isAdded()) {
                noteFragment.onVideoPlaying();
            }
        }
    };
    public CoursePlayerFragment playerFragment;

    /**
     * Starts this activity with the attachment, mark time and cid packed into one
     * PlayerNoteMarkData extra, and noteId as a separate string extra. Because markData is always
     * set here, onCreate takes the portrait branch for launches made this way.
     */
    public static void launch(FragmentActivity context, Attachment objAtt, int markTime, String cid, String noteId) {
        Intent intent = new Intent(context, CoursePlayerWithNoteActivity.class);
        PlayerNoteMarkData data = new PlayerNoteMarkData();
        data.setAttachment(objAtt);
        data.setTime(markTime);
        data.setCid(cid);
        intent.putExtra("noteId", noteId);
        intent.putExtra("markData", data);
        context.startActivity(intent);
    }

    /**
     * Order matters here. initData must run before initView because initPlayerFragment passes the
     * markData and webPageId read just above. observeWindowInsets must come after initView, which
     * assigns the dragView it reads. The tracing start and end calls bracket the whole creation.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_course_player_with_note);
        viewModel = new ViewModelProvider(this).get(CourseViewModel.class);
        // 获取传递过来的参数
        webPageId = getIntent().getStringExtra("webPageId");
        markData = getIntent().getParcelableExtra("markData");
        noteId = getIntent().getStringExtra("noteId");
        initData();
        initView();
        // Non-null mark data means portrait with black, always-visible system bars. Without it the
        // screen is locked landscape and drawn edge to edge.
        if (markData != null) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            //非全屏显示系统栏并设置颜色
            showSystemBars();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            //全屏显示
            enterFullscreen();
        }
        // 监听Insets事件
        observeWindowInsets();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Undoes enterFullscreen. With decorFitsSystemWindows true the content stops drawing under the
     * bars, and with light appearance off the bar icons stay light on the black background.
     */
    public void showSystemBars() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
            window.setNavigationBarColor(Color.BLACK);
        WindowCompat.setDecorFitsSystemWindows(window, true);
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
            controller.setAppearanceLightStatusBars(false);
            controller.setAppearanceLightNavigationBars(false);
        controller.show(WindowInsetsCompat.Type.statusBars());
    }

    /**
     * Reloads the current test item's page so that its URL picks up the current mode and
     * annoStatus values. It does nothing when no test item is open.
     */
    public final void openTestItemWeb() {
        if (testItem != null) {
            WebViewerParams webParams = new WebViewerParams();
            webParams.setUrl(buildPageUrl(testItem.getUrl()));
            webParams.setUseClientTool(0);
            webParams.setToolbarType(0);
            webParams.setTransparentWebView(1);
            webFragment.loadParams(webParams);
        }
    }

    /**
     * Re-registers this activity as the end-edit listener after refreshing, so onEndEdit keeps
     * firing for the refreshed content.
     */
    public void refreshNote() {
        if (noteFragment != null && noteFragment.isAdded()) {
            noteFragment.refreshContent();
            noteFragment.setEndEditListener(this);
        }
    }

    public CreateNote4VideoFragment noteFragment;

    /**
     * Sets both the scale and move buttons to 30 dp squares. It is called at the start of each
     * orientation layout so the buttons come out the same size in both.
     */
    public final void resizeControlButtons() {
        ViewGroup.LayoutParams scaleLayoutParams = scaleButton.getLayoutParams();
        ViewGroup.LayoutParams moveLayoutParams = moveButton.getLayoutParams();
        scaleLayoutParams.width = (int) DimensionUtils.dpToPx(this, 30);
        scaleLayoutParams.height = (int) DimensionUtils.dpToPx(this, 30);
        scaleButton.setLayoutParams(scaleLayoutParams);
        moveLayoutParams.width = (int) DimensionUtils.dpToPx(this, 30);
        moveLayoutParams.height = (int) DimensionUtils.dpToPx(this, 30);
        moveButton.setLayoutParams(moveLayoutParams);
    }

    /**
     * Each tap flips smallWindow first and then reapplies the layout for the current portrait
     * flag, which reads the new value. For example, when the window is compact and portrait is
     * true, a tap sets smallWindow to false and applyLandscapeLayout expands both views to
     * MATCH_PARENT and hides the move button.
     */
    public final void bindScaleButton() {
        enableDragForPpt();
        scaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (smallWindow) {
                    smallWindow = false;
                    moveButton.setVisibility(View.GONE);
                } else {
                    moveButton.setVisibility(View.VISIBLE);
                    smallWindow = true;
                }
                if (portrait) {
                    switchToLandscape(CoursePlayerWithNoteActivity.this);
                } else {
                    switchToPortrait(CoursePlayerWithNoteActivity.this);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /* PPT样式时允许拖动 */
    public final void enableDragForPpt() {
        // Dragging is only ever switched on here, and only for the PPT style. Nothing in this
        // class switches it off when a different style opens.
        if (testItem != null && Objects.equals(TestItem.STYLE.PPT.name(), testItem.getStyle())) {
            dragView.setDragAble(true);
        }
    }

    public final void updatePlayerLayout() {
        if (playerFragment != null && playerFragment.isAdded()) {
            playerFragment.showMarkView();
        }
    }

    /**
     * Builds the editor on first use, reusing the intent extras as its arguments and adding the
     * notebook, noteId, source flags, the video object id as releateId, and the cid as other. When
     * the view model has no cid, it returns before any fragment is added. Once built, the instance
     * is kept and re-added on later calls until closeNoteEditor or removeNoteFragment drops it.
     */
    public void showNoteEditor() {
        if (noteFragment == null) {
            noteFragment = new CreateNote4VideoFragment();
            noteFragment.setVideoPlayerMarkListener(this);
            Bundle args = getIntent().getExtras();
            if (args == null) {
                args = new Bundle();
            }

            String cid = viewModel.getCid();
            if (CommonUtils2.isBlank(cid)) {
                return;
            }
            String releateId = viewModel.getCourseVideo2().getObjectid();
            if (noteBook != null) {
                args.putParcelable("noteBook", noteBook);
            }
            if (!TextUtils.isEmpty(noteId)) {
                args.putString("noteId", noteId);
            }
            args.putBoolean("canRecord", false);
            args.putBoolean("showRecord", false);
            args.putBoolean("isSaveDraft", true);
            args.putInt(CommonConstants.KEY_NOTE_SOURCE, CommonConstants.NOTE_SOURCE_COURSE_VIDEO);
            args.putString("releateId", releateId);
            args.putString("other", cid);
            noteFragment.setArguments(args);
            noteFragment.setEndEditListener(this);
        }
        // commitAllowingStateLoss lets the add go through even after the activity's state has been
        // saved, at the cost of not restoring it.
        if (!noteFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_write_note, noteFragment).commitAllowingStateLoss();
        }
    }

    /**
     * The player receives the intent extras plus webPageId and markData, and is wired to
     * playerListener before being added, so no state events are missed.
     */
    public final void initPlayerFragment() {
        // 添加播放器的Fragment
        playerFragment = new CoursePlayerFragment();
        Bundle playerArguments = getIntent().getExtras();
        if (playerArguments == null) {
            playerArguments = new Bundle();
        }
        playerArguments.putString("webPageId", webPageId);
        playerArguments.putParcelable("markData", markData);
        playerFragment.setArguments(playerArguments);
        playerFragment.setVideoStateListener(playerListener);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_video, playerFragment).commitAllowingStateLoss();
    }

    /**
     * Opening the same URL twice in a row is ignored. WEB, QUIZ, IMG and FACE styles go through
     * updateLayoutForTestItem, ANNOTATION uses the full annotation layout, and PPT either goes to
     * the player or takes the compact draggable window.
     */
    public void openTestItem(TestItem item) {
        if (testItem != null && Objects.equals(testItem.getUrl(), item.getUrl())) {
            return;
        }
        testItem = item;
        if (testItem != null) {
            if (Objects.equals(TestItem.STYLE.WEB.name(), testItem.getStyle())
                    || Objects.equals(TestItem.STYLE.QUIZ.name(), testItem.getStyle())
                    || Objects.equals(TestItem.STYLE.IMG.name(), testItem.getStyle())
                    || Objects.equals(TestItem.STYLE.FACE.name(), testItem.getStyle())) {
                updateLayoutForTestItem();
            } else if (Objects.equals(TestItem.STYLE.ANNOTATION.name(), testItem.getStyle())) {
                // 批注模式
                applyAnnotationLayout();
            } else if (Objects.equals(TestItem.STYLE.PPT.name(), testItem.getStyle())) {
                // fp为0时交给播放器显示
                if (testItem.getFp() == 0) {
                    playerFragment.markTestFinished(testItem);
                    clearTestItem();
                    return;
                } else {
                    smallWindow = true;
                    enableDragForPpt();
                    if (portrait) {
                        applyLandscapeLayout();
                    } else {
                        applyPortraitLayout();
                    }
                }
            }

            // The page loads into the already-attached web fragment. The event window only becomes
            // visible 200 ms later, after the new URL has started loading.
            if (webFragment != null && webFragment.isAdded()) {
                WebViewerParams webParams = new WebViewerParams();
                webParams.setUrl(buildPageUrl(testItem.getUrl()));
                webParams.setUseClientTool(0);
                webParams.setToolbarType(0);
                webFragment.loadParams(webParams);
                // 延迟显示事件窗口
                getWeakHandler().postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        getEventWindow(CoursePlayerWithNoteActivity.this).setVisibility(View.VISIBLE);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 200);
            }
        }
    }

    /**
     * Keeps noteBook current for as long as the activity is alive; the observer is tied to this
     * activity's lifecycle.
     */
    public final void observeNoteBook() {
        viewModel.getNoteBookLiveData().observe(this, new Observer<NoteBook>() {
            @Override
            public void onChanged(NoteBook noteBook) {
                CoursePlayerWithNoteActivity.this.noteBook = noteBook;
            }
        });
    }

    @Override
    public LiveData<InsetsProvider.Insets2> getWindowInsets() {
        return InsetsHelper.createWindowInsets(this);
    }

    @Override
    public void applyInsets(View view) {
        InsetsHelper.bindInsetsView(this, view);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Full annotation layout, with annoStatus set to 0. The web container takes a third of the
     * screen width on the right edge. For example, a screenWidth of 1080 gives 360 px. Its left
     * constraint is cleared so the right constraint alone positions it. The event window fills the
     * width and is either full height or 211 dp tall, the player enters annotation mode with its
     * controls hidden, and both window buttons are hidden.
     */
    public void applyAnnotationLayout() {
        annoStatus = 0;
        RelativeLayout.LayoutParams eventLayoutParams = (RelativeLayout.LayoutParams) eventWindow.getLayoutParams();
        ConstraintLayout.LayoutParams frameLayoutParams =
                (ConstraintLayout.LayoutParams) webContainer.getLayoutParams();
        frameLayoutParams.width = screenWidth / 3;
        frameLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // 它的右侧应该和父视图的右侧对齐
        frameLayoutParams.rightToRight = ConstraintSet.PARENT_ID;
        // 取消左侧约束
        frameLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
        webContainer.setLayoutParams(frameLayoutParams);

        eventLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (portrait) {
            eventLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            eventLayoutParams.height = (int) DimensionUtils.dpToPx(this, 211);
        }
        eventLayoutParams.topMargin = (int) DimensionUtils.dpToPx(this, 0);
        eventWindow.setBackgroundColor(Color.TRANSPARENT);
        eventWindow.setLayoutParams(eventLayoutParams);
        playerFragment.enterAnnotationMode();
        playerFragment.setControlsVisible(false);
        moveButton.setVisibility(View.GONE);
        scaleButton.setVisibility(View.GONE);
    }

    /**
     * Collapsed annotation layout, with annoStatus set to 1. The web container shrinks to 60 dp
     * and the event window to 50 dp, pinned to the right with a 30 or 50 dp top margin depending
     * on the portrait flag. The left rule is removed first, because RelativeLayout cannot honor
     * both left and right parent alignment with a fixed width.
     */
    public void applyAnnotationStyle() {
        annoStatus = 1;
        RelativeLayout.LayoutParams eventLayoutParams = (RelativeLayout.LayoutParams) eventWindow.getLayoutParams();
        ViewGroup.LayoutParams frameLayoutParams = webContainer.getLayoutParams();
        frameLayoutParams.width = (int) DimensionUtils.dpToPx(this, 60);
        frameLayoutParams.height = (int) DimensionUtils.dpToPx(this, 60);
        webContainer.setLayoutParams(frameLayoutParams);

        eventLayoutParams.width = (int) DimensionUtils.dpToPx(this, 50);
        eventLayoutParams.height = (int) DimensionUtils.dpToPx(this, 50);
        if (portrait) {
            eventLayoutParams.topMargin = (int) DimensionUtils.dpToPx(this, 30);
        } else {
            eventLayoutParams.topMargin = (int) DimensionUtils.dpToPx(this, 50);
        }
        eventLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        eventWindow.setBackgroundColor(Color.TRANSPARENT);
        eventLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        eventWindow.setLayoutParams(eventLayoutParams);
        moveButton.setVisibility(View.GONE);
        scaleButton.setVisibility(View.GONE);
    }

    /**
     * While the note editor is attached, finishing only closes the editor and relays out the
     * player's note controls, so the activity stays open. Only when no editor is attached does the
     * activity actually finish.
     */
    @Override
    public void finish() {
        if (noteFragment != null && noteFragment.isAdded()) {
            closeNoteEditor();
            if (playerFragment != null && playerFragment.isAdded()) {
                playerFragment.layoutNoteControls();
            }
        } else {
            super.finish();
        }
    }

    /**
     * Compact mode swaps the right-alignment rule for left alignment and sizes both the event
     * window and the web container to 270 by 152 dp, with the move button shown. Expanded mode
     * fills the parent and hides the move button. The scale button is shown in both cases.
     */
    public final void applyLandscapeLayout() {
        resizeControlButtons();
        dragView.setPortrait(false);
        ViewGroup.MarginLayoutParams frameLayoutParams = (ViewGroup.MarginLayoutParams) webContainer.getLayoutParams();
        RelativeLayout.LayoutParams eventLayoutParams = (RelativeLayout.LayoutParams) eventWindow.getLayoutParams();
        if (smallWindow) {
            eventLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            eventLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            eventLayoutParams.width = (int) DimensionUtils.dpToPx(this, 270);
            eventLayoutParams.height = (int) DimensionUtils.dpToPx(this, 152);
            eventWindow.setLayoutParams(eventLayoutParams);

            frameLayoutParams.width = (int) DimensionUtils.dpToPx(this, 270);
            frameLayoutParams.height = (int) DimensionUtils.dpToPx(this, 152);
            webContainer.setLayoutParams(frameLayoutParams);
            smallWindow = true;
            moveButton.setVisibility(View.VISIBLE);
        } else {
            frameLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            frameLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

            eventLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            eventLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            eventWindow.setLayoutParams(eventLayoutParams);
            webContainer.setLayoutParams(frameLayoutParams);
            smallWindow = false;
            moveButton.setVisibility(View.GONE);
        }
        scaleButton.setVisibility(View.VISIBLE);
    }

    /**
     * Same structure as applyLandscapeLayout, with a compact size of 165 by 94 dp. Expanded mode
     * is full width but only 211 dp tall, the same height the video container uses in the
     * non-landscape branch of onConfigurationChanged.
     */
    public final void applyPortraitLayout() {
        resizeControlButtons();
        dragView.setPortrait(true);
        ViewGroup.MarginLayoutParams frameLayoutParams = (ViewGroup.MarginLayoutParams)webContainer.getLayoutParams();
        RelativeLayout.LayoutParams eventLayoutParams = (RelativeLayout.LayoutParams) eventWindow.getLayoutParams();
        if (smallWindow) {
            eventLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            eventLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            frameLayoutParams.width = (int) DimensionUtils.dpToPx(this, 165);
            frameLayoutParams.height = (int) DimensionUtils.dpToPx(this, 94);

            eventLayoutParams.width = (int) DimensionUtils.dpToPx(this, 165);
            eventLayoutParams.height = (int) DimensionUtils.dpToPx(this, 94);
            eventWindow.setLayoutParams(eventLayoutParams);
            webContainer.setLayoutParams(frameLayoutParams);
            smallWindow = true;
            moveButton.setVisibility(View.VISIBLE);
        } else {
            frameLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            frameLayoutParams.height = (int)DimensionUtils.dpToPx(this, 211);

            eventLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            eventLayoutParams.height = (int)DimensionUtils.dpToPx(this, 211);
            eventWindow.setLayoutParams(eventLayoutParams);
            webContainer.setLayoutParams(frameLayoutParams);
            smallWindow = false;
            moveButton.setVisibility(View.GONE);
        }
        scaleButton.setVisibility(View.VISIBLE);
    }

    /**
     * The screen size is read before initView, because initWebFragment divides it. The view model
     * starts loading the notebook here; its result arrives through observeNoteBook.
     */
    public final void initData() {
        screenWidth = ScreenUtil.getScreenSize(this).getWidth();
        screenHeight = ScreenUtil.getScreenSize(this).getHeight();
        viewModel.loadNoteBook();
        viewModel.setMarkData(this.markData);
    }

    public final void initView() {
        eventWindow = findViewById(R.id.event_window);
        dragView = findViewById(R.id.dragView);
        webContainer = findViewById(R.id.fl_web);
        videoContainer = findViewById(R.id.fl_video);

        scaleButton = findViewById(R.id.iv_scale);
        moveButton = findViewById(R.id.iv_move);
        // The same view as videoContainer above, looked up again as a FrameLayout. It starts at
        // full size, matching both orientation starts chosen in onCreate.
        FrameLayout videoContainer = findViewById(R.id.fl_video);
        ViewGroup.LayoutParams videoContainerLayoutParams = videoContainer.getLayoutParams();
        videoContainerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        videoContainerLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoContainer.setLayoutParams(videoContainerLayoutParams);

        // 添加播放器的Fragment
        initPlayerFragment();
        // 添加Web容器的Fragment
        initWebFragment();
        postInitialLayout();
        // 绑定缩放按钮
        bindScaleButton();

        observeNoteBook();
    }

    /**
     * Re-runs the layout for the current item after an orientation or item change. PPT forces the
     * compact window and picks the layout from the portrait flag, and ANNOTATION uses the
     * collapsed style. Any other style fills the screen with zero top margin, hides both buttons
     * and the soft keyboard, and clears smallWindow. It does nothing when there is no item.
     */
    public final void updateLayoutForTestItem() {
        if (testItem != null) {
            if (Objects.equals(TestItem.STYLE.PPT.name(), testItem.getStyle())) {
                if (!portrait) {
                    smallWindow = true;
                    applyPortraitLayout();
                } else {
                    smallWindow = true;
                    applyLandscapeLayout();
                }
            } else if (Objects.equals(TestItem.STYLE.ANNOTATION.name(), testItem.getStyle())) {
                applyAnnotationStyle();
            } else {
                ViewGroup.MarginLayoutParams frameLayoutParams = (ViewGroup.MarginLayoutParams)webContainer.getLayoutParams();
                RelativeLayout.LayoutParams eventLayoutParams = (RelativeLayout.LayoutParams) eventWindow.getLayoutParams();
                frameLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                frameLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

                eventLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                eventLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                eventLayoutParams.topMargin = 0;
                eventWindow.setLayoutParams(eventLayoutParams);
                webContainer.setLayoutParams(frameLayoutParams);
                smallWindow = false;
                moveButton.setVisibility(View.GONE);
                scaleButton.setVisibility(View.GONE);
                KeyboardUtils.hideSoftInput(eventWindow);
            }
        }
    }

    /**
     * The callback is dropped when the editor is not attached, so it must be set after
     * showNoteEditor has added the fragment.
     */
    public void setEditorListener(CommonHtmlEditorFragment.ContentChangeCallback callback) {
        if (noteFragment != null && noteFragment.isAdded()) {
            noteFragment.setContentChangeListener(callback);
        }
    }

    /**
     * Lets the editor run its exit handling before removal, resets the floating note manager, and
     * always nulls noteFragment. The next showNoteEditor call therefore builds a fresh editor with
     * current arguments.
     */
    public final void closeNoteEditor() {
        KeyboardUtils.hideSoftInput(getCurrentFocus());
        if (noteFragment != null && noteFragment.isAdded()) {
            noteFragment.handleExitAction();
            getSupportFragmentManager().beginTransaction().remove(noteFragment).commit();
        }
        NoteFloatManager.getInstance(getApplicationContext()).reset();
        noteFragment = null;
    }

    /**
     * Starts a new note in the same editor and re-registers the listener, so the editor stays open
     * for the next entry.
     */
    @Override
    public void onEndEdit() {
        CxToast.makeText(CoursePlayerWithNoteActivity.this, "").show();
        if (noteFragment != null && noteFragment.isAdded()) {
            noteFragment.createNewNote();
            noteFragment.setEndEditListener(this);
        }
    }

    /**
     * Like closeNoteEditor, except that removal goes through removeNoteFragment, and the player's
     * note controls are laid out again afterwards.
     */
    public void dismissNoteEditor() {
        KeyboardUtils.hideSoftInput(getCurrentFocus());
        if (noteFragment != null && noteFragment.isAdded()) {
            noteFragment.handleExitAction();
        }
        removeNoteFragment();
        if (playerFragment != null && playerFragment.isAdded()) {
            playerFragment.layoutNoteControls();
        }
    }

    public final void postInitialLayout() {
        getWeakHandler().post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    /**
     * Appends mode and annostatus, using & when the URL already has a query and ? otherwise. For
     * example, a/b?k=1 with portrait true and annoStatus 0 becomes a/b?k=1&mode=0&annostatus=0.
     * The url must be non-null, because new StringBuilder(null) throws NullPointerException.
     */
    public final String buildPageUrl(String url) {
        StringBuilder sb = new StringBuilder(url);
        if (url.contains("?")) {
            sb.append("&" + "mode=" + (portrait ? 0 : 1));
            sb.append("&" + "annostatus=" + annoStatus);
        } else {
            sb.append("?" + "mode=" + (portrait ? 0 : 1));
            sb.append("&" + "annostatus=" + annoStatus);
        }
        return sb.toString();
    }

    /**
     * Calls super.finish directly, skipping this class's finish override. Back therefore leaves
     * the activity even while the note editor is open.
     */
    @Override
    public void onBackPressed() {
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePlayerLayout();

        // Landscape fills the screen with the video and enters fullscreen. The other branch
        // shrinks the video to 211 dp, restores the system bars and shows the player controls. In
        // both branches the portrait flag is written before updateLayoutForTestItem, because that
        // method reads it to pick the event window layout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            openTestItemWeb();
            //横屏要全屏显示：改变视频容器的高度
            FrameLayout videoContainer = findViewById(R.id.fl_video);
            ViewGroup.LayoutParams videoContainerLayoutParams = videoContainer.getLayoutParams();
            videoContainerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            videoContainerLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoContainer.setLayoutParams(videoContainerLayoutParams);

            if (playerFragment != null && playerFragment.isAdded()) {
                playerFragment.layoutNoteControls();
            }
            portrait = true;
            updateLayoutForTestItem();
            enterFullscreen();
        } else {
            openTestItemWeb();

            FrameLayout videoContainer = findViewById(R.id.fl_video);
            ViewGroup.LayoutParams videoContainerLayoutParams = videoContainer.getLayoutParams();
            videoContainerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            //非全屏显示
            videoContainerLayoutParams.height = (int) DimensionUtils.dpToPx(this, 211);
            videoContainer.setLayoutParams(videoContainerLayoutParams);
            if (playerFragment != null && playerFragment.isAdded()) {
                playerFragment.layoutSmallControls();
            }
            portrait = false;
            updateLayoutForTestItem();
            showSystemBars();
            if (playerFragment != null && playerFragment.isAdded()) {
                playerFragment.setControlsVisible(true);
            }
        }
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return  super.onKeyDown(keyCode, event);
    }

    /**
     * Unlike closeNoteEditor, noteFragment is only nulled when it was attached, and there is no
     * exit handling. The floating note manager is reset either way.
     */
    public void removeNoteFragment() {
        if (noteFragment != null && noteFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(noteFragment).commitAllowingStateLoss();
            noteFragment = null;
        }
        NoteFloatManager.getInstance(getApplicationContext()).reset();
    }

    /**
     * Hides the event window along with clearing the item, so a later openTestItem with the same
     * URL is no longer skipped.
     */
    public void clearTestItem() {
        testItem = null;
        if (eventWindow != null && eventWindow.getVisibility() == View.VISIBLE) {
            eventWindow.setVisibility(View.GONE);
        }
    }

    /**
     * Only acts while the portrait flag is true, and only the status bar is hidden; the navigation
     * bar is left as it is.
     */
    public void hideSystemBars() {
        if (portrait) {
            WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
                controller.setAppearanceLightNavigationBars(false);
                controller.setAppearanceLightStatusBars(false);
            controller.hide(WindowInsetsCompat.Type.statusBars());
        }
    }

    /**
     * The web container starts at half the screen in each dimension, with a blank page and the
     * event window hidden. openTestItem later swaps in real URLs and reveals the window.
     */
    public final void initWebFragment() {
        ViewGroup.LayoutParams frameLayoutParams = webContainer.getLayoutParams();
        frameLayoutParams.width = screenWidth / 2;
        frameLayoutParams.height = screenHeight / 2;
        webContainer.setLayoutParams(frameLayoutParams);
        eventWindow.setVisibility(View.GONE);
        WebViewerParams webParams = new WebViewerParams();
        webParams.setUrl("about:blank");
        webParams.setUseClientTool(0);
        webParams.setToolbarType(0);
        webParams.setTransparentWebView(1);
        new WebAppViewerFragment();
        webFragment = WebAppViewerFragment.newInstance(webParams);
        webFragment.setPageMode(0);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_web, webFragment).commitAllowingStateLoss();
    }

    /**
     * Overridden empty so the base activity's version does not run. Bar colors here come only from
     * showSystemBars and enterFullscreen.
     */
    @Override
    public void setStatusBarColor() {
    }

    public void handleUri(Uri uri) {
        if (noteFragment != null && noteFragment.isAdded()) {
            noteFragment.loadUri(uri);
        }
    }

    /**
     * The drag view's padding is captured once, when this runs, as a base value. In landscape each
     * insets update sets the padding to that base plus the left, right and bottom insets, while
     * the top keeps its current value. For example, a base left of 10 px with a 40 px inset gives
     * 50 px. In any other orientation all padding is set to 0, so the base is not restored.
     */
    public final void observeWindowInsets() {
        applyInsets(getWindow().getDecorView());
        int paddingLeft = dragView.getPaddingLeft();
        dragView.getPaddingTop();
        int paddingRight = dragView.getPaddingRight();
        int paddingBottom = dragView.getPaddingBottom();
        getWindowInsets().observe(this, new Observer<InsetsProvider.Insets2>() {
            @Override
            public void onChanged(@Nullable InsetsProvider.Insets2 insets) {
                // 横屏时为拖动区域留出系统栏的位置
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    View view = getDragView(CoursePlayerWithNoteActivity.this);
                    int left = paddingLeft + insets.rect.left;
                    int top = getDragView(CoursePlayerWithNoteActivity.this).getPaddingTop();
                    Rect rect = insets.rect;
                    view.setPadding(left, top, paddingRight + rect.right, paddingBottom + rect.bottom);
                } else {
                    getDragView(CoursePlayerWithNoteActivity.this).setPadding(0, 0, 0, 0);
                }
            }
        });
    }

    /**
     * Static accessors and mutators that the anonymous listeners and runnables above call with
     * this activity passed in explicitly.
     */
    public static EventDragView getDragView(CoursePlayerWithNoteActivity activity) {
        return activity.dragView;
    }

    public static NoteBook setNoteBook(CoursePlayerWithNoteActivity activity, NoteBook noteBook) {
        activity.noteBook = noteBook;
        return activity.noteBook;
    }

    public static boolean isSmallWindow(CoursePlayerWithNoteActivity activity) {
        return activity.smallWindow;
    }

    public static boolean setSmallWindow(CoursePlayerWithNoteActivity activity, boolean smallWindow) {
        activity.smallWindow = smallWindow;
        return activity.smallWindow;
    }

    public static AppCompatImageView getMoveButton(CoursePlayerWithNoteActivity activity) {
        return activity.moveButton;
    }

    public static boolean isPortrait(CoursePlayerWithNoteActivity activity) {
        return activity.portrait;
    }

    public static void switchToLandscape(CoursePlayerWithNoteActivity activity) {
        activity.applyLandscapeLayout();
    }

    public static void switchToPortrait(CoursePlayerWithNoteActivity activity) {
        activity.applyPortraitLayout();
    }

    public static ConstraintLayout getEventWindow(CoursePlayerWithNoteActivity activity) {
        return activity.eventWindow;
    }

    /** The player is on its own: no note editor is open beside it. */
    public boolean isPlayerOnly() {
        return noteFragment == null || !noteFragment.isAdded();
    }

    public boolean isPortraitMode() {
        return portrait;
    }

    /**
     * Inserts a video mark at the player's current position and duration, but only when the editor
     * is attached; otherwise the mark request is dropped.
     */
    @Override
    public void onPlayerMark() {
        if (noteFragment != null && noteFragment.isAdded()) {
            noteFragment.insertVideoMark(playerFragment.getCurrentPositionSafe(), playerFragment.getDuration());
        }
    }

    public static CoursePlayerFragment getPlayerFragment(CoursePlayerWithNoteActivity activity) {
        return activity.playerFragment;
    }

    public static CreateNote4VideoFragment getNoteFragment(CoursePlayerWithNoteActivity activity) {
        return activity.noteFragment;
    }

    /**
     * 【状态栏与状态栏字体颜色】进入全屏但透明状态栏，字体白色
     */
    public void enterFullscreen() {
        // Transparent status bar with content drawn beneath it. applyInsets is called again after
        // decorFitsSystemWindows is switched off, so inset observers receive the new values.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.BLACK);
        // 允许内容延伸到系统栏区域
        WindowCompat.setDecorFitsSystemWindows(window, false);

        // 隐藏状态栏
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
            controller.setAppearanceLightStatusBars(false);
            controller.setAppearanceLightNavigationBars(false);
        controller.hide(WindowInsetsCompat.Type.statusBars());
        applyInsets(getWindow().getDecorView());
    }
}
