/*
 * A note editor used next to a playing video, built on CreateNoteEditorFragment and passing player
 * events into the inherited editorFragment. In bindViews it hides the toolbar's left actions,
 * centres the title, and turns the right action into an exit button whose behaviour depends on the
 * host activity. Playback progress, pauses, time marks and screenshots all arrive through public
 * methods, and each of them does nothing while editorFragment is null. Time marks are kept as
 * sorted seconds in markTimes, and a mark's list index is the place it is given on the page.
 * Screenshots are written to a JPEG cache file on a background job and then uploaded as a single
 * album item.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.libhtmleditor.ui.CommonHtmlEditorFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.conferencesw.LesssonOnlineActivitySw;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.main.CoverGuideManager;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.player.course.CoursePlayerWithNoteActivity;
import com.gartetor.common.AlbumItem;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import resource.cache.CacheFileUtil;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

/**
 * 创建视频笔记。
 */
@NBSInstrumented
public class CreateNote4VideoFragment extends CreateNoteEditorFragment {

    /**
     * onFinish calls this listener instead of the parent's finish handling; it is set through
     * setVideoPlayerMarkListener.
     */
    public VideoPlayerMarkListener videoPlayerMarkListener;
    public NBSTraceUnit traceUnit;
    /** The course video's mark times (seconds), in order; a mark's index in the page is its place here. */
    public List<Long> markTimes = new ArrayList<>();
    /**
     * This is true between onVideoPlaying and onVideoPaused, so a second pause in a row does not
     * cancel the mark again.
     */
    public boolean videoPlaying;


    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);
        // 视频笔记隐藏左侧布局
        toolbar.getLeftActionLayoutParent().setVisibility(View.GONE);

        // 标题垂直居中
        View titleLayout = toolbar.getTitleLayout();
        if (titleLayout != null) {

            FrameLayout.LayoutParams titleLayoutLayoutParams = (FrameLayout.LayoutParams) titleLayout.getLayoutParams();
            if (titleLayoutLayoutParams != null) {
                titleLayoutLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                titleLayoutLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                toolbar.getTitleLayout().setLayoutParams(titleLayoutLayoutParams);
            }
        }
        LinearLayout.LayoutParams titleViewLayoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        if (titleViewLayoutParams != null) {
            // The 5 dp margin is converted to pixels for the screen; at a density of 2.0 it
            // becomes 10 px.
            titleViewLayoutParams.leftMargin = (int) DimensionUtils.dpToPx(getContext(), 5.0F);
            titleViewLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            titleViewLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            titleView.setLayoutParams(titleViewLayoutParams);
        }

        rightAction.setText(R.string.common_exit);
        rightAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        rightAction.setVisibility(View.VISIBLE);

        // In the course player the host closes the editor, and in the online lesson
        // handleExitAction runs. Anywhere else this fragment's onBackPressed runs, which only
        // hides the keyboard and resets the attach type.
        rightAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enter and exit calls bracket the whole click so the instrumentation records
                // it as one action.
                NBSActionInstrumentation.onClickEventEnter(v);
                if (getActivity() instanceof CoursePlayerWithNoteActivity) {
                    ((CoursePlayerWithNoteActivity) getActivity()).dismissNoteEditor();
                } else if (getActivity() instanceof LesssonOnlineActivitySw) {
                    handleExitAction();
                } else {
                    onBackPressed();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });


        // Any dismiss listener on the shared CoverGuideManager is cleared while this editor's
        // views are bound.
        CoverGuideManager.getInstance().setDismissListener(null);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after bindViews, so in the online lesson the "hide" label replaces the exit
        // text set there.
        if (getActivity() instanceof CoursePlayerWithNoteActivity) {
            rightAction.setText(R.string.common_exit);
        } else if (getActivity() instanceof LesssonOnlineActivitySw) {
            rightAction.setText(R.string.convert_to_text_hide);
        }
    }

    /**
     * The empty override leaves the title as bindViews arranged it and skips the parent's title
     * refresh.
     */
    @Override
    public void refreshEditorTitle() {

    }

    public void setContentChangeListener(CommonHtmlEditorFragment.ContentChangeCallback listener) {
        if (editorFragment != null) {
            // Before the editor exists the listener is not registered, so calls made too early
            // have no effect.
            editorFragment.checkContentChanged(listener);
        }
    }

    @Override
    public void saveNoteToDb(final Note note, final boolean finish, final boolean fromSaveButton) {
        super.saveNoteToDb(note, finish, fromSaveButton);
    }


    @Override
    public void onFinish() {
        // Without a listener, finishing the note does nothing here.
        if (videoPlayerMarkListener != null) {
            videoPlayerMarkListener.onPlayerMark();
        }
    }

    public interface VideoPlayerMarkListener {
        void onPlayerMark();
    }

    @Override
    public void onClickOk(final EditorData editorData, boolean shouldUpdateToServer) {
        super.onClickOk(editorData, shouldUpdateToServer);
    }

    @Override
    public void confirmExit(final EditorData editorData, boolean exitCreateCoop) {
        super.confirmExit(editorData, exitCreateCoop);
    }

    @Override
    public boolean allowBackPress() {
        // Back presses are always let through to onBackPressed, which consumes them.
        return true;
    }

    /**
     * 返回键拦截
     */
    @Override
    public boolean onBackPressed() {
        // Back never leaves the editor here: it hides the keyboard, selects attach type 0 in the
        // editor, and returns true in every case.
        KeyboardUtils.hideSoftInput(activity.getCurrentFocus());
        if (null != editorFragment) {
            editorFragment.onAttachTypeSelected(0);
        }
        return true;
    }

    @Override
    public void expandNoteCreateDialog() {
        super.expandNoteCreateDialog();
        // After the dialog expands, the second right action shows the "complete" label in the
        // toolbar's original text colour.
        rightAction2.setText(getString(R.string.create_group_complete));
        rightAction2.setTextColor(originalTextColor);
    }

    @Override
    public void setSaveButtonEnabled(boolean enabled) {
        // Calls that arrive while the fragment is not added to an activity are ignored instead of
        // reaching the parent.
        if (!isAdded()) {
            return;
        }
        super.setSaveButtonEnabled(enabled);
    }

    public void loadUri(Uri uri) {
        if (editorFragment != null) {
            editorFragment.loadUriItem(uri, false);
        }
    }

    public void handleExitAction() {
        KeyboardUtils.hideSoftInput(activity.getCurrentFocus());
        // Shared notes only reset the attach type to 0. Other notes set pendingSaveDraft before
        // selecting type 4, so the flag is already true while the editor handles that type.
        if (cooperateNote) {
            if (editorFragment != null) {
                editorFragment.onAttachTypeSelected(0);
            }
        } else {
            pendingSaveDraft = true;
            if (editorFragment != null) {
                editorFragment.onAttachTypeSelected(4);
            }
        }
    }

    /**
     * 更新视频播放进度
     *
     * @param currentPostion 单位毫秒
     */
    public void updateProgress(Attachment attachment, long currentPostion) {
        if (editorFragment != null) {
            // Milliseconds become whole seconds by integer division; for example, 65,999 ms is
            // passed as 65.
            editorFragment.updateProgress(attachment, currentPostion / 1000);
        }
    }

    public void showFloatingView() {
        if (null != editorFragment) {
            editorFragment.showFloatView();
        }
    }

    public void setVideoPlayerMarkListener(VideoPlayerMarkListener videoPlayerMarkListener) {
        this.videoPlayerMarkListener = videoPlayerMarkListener;
    }

    public void onVideoPlaying() {
        videoPlaying = true;
    }

    /** The mark shown as the one playing is let go while the video stands still. */
    public void onVideoPaused() {
        // The mark is cancelled only for the course video data (otherData), and videoPlaying is
        // cleared whether or not the editor exists.
        if (videoPlaying && editorFragment != null && otherData != null) {
            editorFragment.cancelMarkTime(otherData);
        }
        videoPlaying = false;
    }

    public void refreshContent() {
        if (editorFragment != null) {
            editorFragment.refresh();
        }
    }

    /**
     * A time mark of the course video (cid "other") at the player's position, both in milliseconds;
     * the page stores it at its place among the earlier marks, and a second mark at the same second
     * is dropped.
     */
    public void insertVideoMark(long positionMs, long durationMs) {
        if (editorFragment == null || otherData == null) {
            return;
        }
        // The position is clamped to a known duration before it is cut to seconds. For example, a
        // position of 125,400 ms with a duration of 120,000 ms gives 120. A duration of 0 or less
        // leaves the position unclamped.
        long seconds = (durationMs > 0 ? Math.min(positionMs, durationMs) : positionMs) / 1000;
        int index = 0;
        // The scan stops at the first mark at or after the new second. For example, with marks
        // [10, 30, 60] and seconds 45, the index becomes 2.
        while (index < markTimes.size() && markTimes.get(index) < seconds) {
            index++;
        }
        // A mark at a second that is already listed, such as 30 in that example, returns before
        // the list or the page is touched.
        if (index < markTimes.size() && markTimes.get(index) == seconds) {
            return;
        }
        // The list is updated before the editor is told, so both use the same index; the example
        // list becomes [10, 30, 45, 60].
        markTimes.add(index, seconds);
        editorFragment.notifyUploadProgress(otherData, seconds, index);
    }

    public void removeVideo() {
        if (null != editorFragment) {
            editorFragment.removeVideoBar();
        }
    }

    @SuppressWarnings("unchecked")
    public void uploadBitmap(Bitmap bitmap) {
        // Saving the bitmap runs off the main thread. A null bitmap or a failed save yields null,
        // and then nothing is uploaded.
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<AlbumItem>() {
                    @Override
                    public AlbumItem doInBackground() {
                        AlbumItem albumItem = null;
                        if (bitmap != null) {
                            // A random UUID names each cache file, so separate screenshots never
                            // share a path.
                            String cacheFilePath = CacheFileUtil.getImagePath(UUID.randomUUID().toString());
                            // The image is written as JPEG at quality 80, and the album item
                            // points at that file with uploadOriginal turned off.
                            if (ImageLoader2.saveBitmap(bitmap, cacheFilePath, Bitmap.CompressFormat.JPEG, 80)) {
                                albumItem = new AlbumItem();
                                albumItem.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                                albumItem.setMediaPath(cacheFilePath);
                                albumItem.setUploadOriginal(false);
                            }
                        }
                        return albumItem;
                    }
                })
                .enqueueWithLifecycle(this, new TaskCallback<AlbumItem>() {
                    @Override
                    public void onComplete(AlbumItem albumItem) {
                        if (editorFragment != null && albumItem != null) {
                            ArrayList<AlbumItem> albumItems = new ArrayList<>();
                            albumItems.add(albumItem);
                            editorFragment.uploadAlbumItems(albumItems, false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    public void resetAttachType() {
        if (editorFragment != null) {
            editorFragment.onAttachTypeSelected(0);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each lifecycle override reports to the NBS agent around the super call, keyed by the
        // class name.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        super.onClick(view);
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.note.ui.CreateNote4VideoFragment", container);
        // The layout is inflated without a parent and bound right away; bindViews runs before
        // onActivityCreated, which can then change the right action's text.
        View inflate = inflater.inflate(R.layout.fragment_create_note_editor, null);
        bindViews(inflate);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.note.ui.CreateNote4VideoFragment");
        return inflate;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.note.ui.CreateNote4VideoFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.note.ui.CreateNote4VideoFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.note.ui.CreateNote4VideoFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.note.ui.CreateNote4VideoFragment");
    }
}
