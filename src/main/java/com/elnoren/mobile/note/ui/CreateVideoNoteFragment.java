/*
 * Video-note editor screen paired with a danmaku player. Tapping the tick button takes the
 * player's current time divided by 1000, stores it in the ordered playTimes list and tells
 * editorFragment the position it took, while refreshEditorTitle reloads that list from the editor
 * through a JavaScript query. Saving needs an attachment, which comes from setAttachment or, in
 * onClickOk, from the player. Its id, attachmentCid, is shared by the tick markers, the JavaScript
 * query and the attachment appended in saveNoteToDb. Screenshots are written as JPEG files in the
 * cache by a background job and then handed to the editor as album items.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.main.CoverGuideManager;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.player.DanmakuPlayerCallback;
import com.elnoren.reminder.R;
import com.gartetor.common.AlbumItem;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import resource.cache.CacheFileUtil;
import app.htmleditor.IdentifiedBase;
import app.content.GsonHolder;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

@NBSInstrumented
public class CreateVideoNoteFragment extends CreateNoteEditorFragment {

    /**
     * Set from outside through setPlayer; every use checks it for null, so without a player the
     * tick, release, seek and back-press checks simply do nothing.
     */
    public DanmakuPlayerCallback player;
    /**
     * Built on the first confirmExit and reused on later calls.
     */
    public CreateNoteMenuPopup saveDialog;

    public Attachment attachment;
    public NBSTraceUnit traceUnit;
    /**
     * Marker times, kept ascending and without duplicates by the tick handler; refreshEditorTitle
     * replaces the whole contents with whatever the editor returns.
     */
    public List<Long> playTimes = new ArrayList<>();
    public View headerLayout;
    public TextView tickText;
    public TextView captureText;
    public View saveLayout;
    public TextView saveText;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        // Each exit path must reach onClickEventExit, which is why the duplicate branch below
        // calls it before its early return.
        NBSActionInstrumentation.onClickEventEnter(v);
        super.onClick(v);
        if (v == saveLayout) {
            onAddNoteClick();
        } else if (v == captureText) {
            if (null != player) {
                player.release();
            }
        } else if (v == tickText) {
            if (null != player) {
                long currentTime = player.getTime() / 1000;
                // A cid is generated on the first tick when none is set, so the markers and the
                // attachment saved later share one id.
                if (StringUtils3.isEmpty(attachmentCid)) {
                    attachmentCid = UUID.randomUUID().toString();
                }

                // Position reported to the editor; it stays 0 for the very first marker.
                int insertIndex = 0;
                if (playTimes.isEmpty()) {
                    playTimes.add(currentTime);
                    if (editorFragment != null) {
                        editorFragment.notifyUploadProgress(attachmentCid, currentTime, 0);
                    }
                } else {
                    // keep the times sorted: insert before the first larger one, ignore duplicates
                    int i = 0;
                    // Example with [10, 20, 30]: tick 25 passes 10, finds 25 < 30 at i=2 and
                    // inserts there (insertIndex 2); tick 5 inserts at 0; tick 40 runs past the
                    // last value and appends, giving insertIndex 3; tick 20 moves on from 10 and
                    // then hits the equality check and returns with no change.
                    while (i < playTimes.size()) {
                        long value = playTimes.get(i);
                        if (currentTime == value) {
                            NBSActionInstrumentation.onClickEventExit();
                            return;
                        }

                        if (currentTime > value) {
                            if (++i < playTimes.size()) {
                                // A next value less than or equal to the new time means keep
                                // scanning; an equal one is caught as a duplicate on the next
                                // pass.
                                if (currentTime >= playTimes.get(i)) {
                                    continue;
                                }
                                playTimes.add(i, currentTime);
                            } else {
                                playTimes.add(currentTime);
                            }
                        } else {
                            playTimes.add(i, currentTime);
                        }
                        insertIndex = i;
                        break;
                    }

                    if (editorFragment != null) {
                        editorFragment.notifyUploadProgress(attachmentCid, currentTime, insertIndex);
                    }
                }
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void confirmExit(EditorData note, boolean hasChange) {
        // Only the popup's text and colours are set once; the listener below is attached again on
        // every call.
        if (saveDialog == null) {
            saveDialog = new CreateNoteMenuPopup(activity);
            saveDialog.setTip("是否保存学习笔记？");
            saveDialog.setTextTwo(activity.getString(com.elnoren.mobile.R.string.note_Save));
            // ARGB colour for option one's text.
            saveDialog.setTextOneColor(0xFFFF3B30);
        }
        saveDialog.setMenuItemClickListener(new CreateNoteMenuPopup.MenuItemClickListener() {

            @Override
            public void onCancelClick() {

            }

            @Override
            public void onTextTwoClick() {
                // Saves a draft first, then runs the normal add-note flow.
                saveToDraft(null);
                onAddNoteClick();
            }

            @Override
            public void onTextOneClick() {
                // Discard: deletes the draft stored under this note's cid, then closes the
                // activity.
                NoteDraftDao.getInstance(activity).deleteByCid(CreateVideoNoteFragment.this.note.getCid());
                activity.finish();
            }

            @Override
            public void onTipClick() {

            }
        });
        saveDialog.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public boolean allowBackPress() {
        if (player != null) {
            // Back is refused while the player reports danmaku showing.
            return !player.isDanmakuShowing();
        }
        return true;
    }

    public void setPlayer(DanmakuPlayerCallback callback) {
        this.player = callback;
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);
        headerLayout = rootView.findViewById(com.elnoren.mobile.R.id.ll_video_header);
        tickText = rootView.findViewById(com.elnoren.mobile.R.id.tv_tick);
        captureText = rootView.findViewById(com.elnoren.mobile.R.id.tv_capture);
        saveLayout = rootView.findViewById(com.elnoren.mobile.R.id.rl_save);
        saveText = rootView.findViewById(com.elnoren.mobile.R.id.tv_save);

        tickText.setOnClickListener(this);
        captureText.setOnClickListener(this);
        saveLayout.setOnClickListener(this);

        // The inherited toolbar is hidden; this layout has its own header and save button.
        toolbar.setVisibility(View.GONE);
        // Clears the dismiss listener on the shared cover-guide singleton.
        CoverGuideManager.getInstance().setDismissListener(null);
    }

    @Override
    public void saveNoteToDb(Note note, boolean saveAsNew, boolean withNote) {
        // With no attachment nothing is saved, not even the note text, since super is never
        // reached.
        if (attachment == null) {
            return;
        }

        ArrayList<Attachment> attachments = note.getAttachment();
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        // The attachment takes attachmentCid, which may have come from a tick rather than from
        // setAttachment.
        attachment.setCid(attachmentCid);
        attachments.add(attachment);
        note.setAttachment(attachments);
        super.saveNoteToDb(note, saveAsNew, withNote);
    }

    @Override
    public void setSaveButtonEnabled(boolean enabled) {
        // getResources throws once the fragment is detached, so the whole restyling is skipped
        // then.
        if (!isAdded()) {
            return;
        }

        super.setSaveButtonEnabled(enabled);
        if (enabled) {
            saveText.setTextColor(getResources().getColor(R.color.elnorenBlue));
            saveText.setBackgroundResource(com.elnoren.mobile.R.drawable.bg_btn_video_save_0099ff);
            saveLayout.setClickable(true);
        } else {
            saveText.setTextColor(getResources().getColor(com.elnoren.mobile.R.color.color_550099ff));
            saveText.setBackgroundResource(com.elnoren.mobile.R.drawable.bg_btn_video_save_80bfff);
            saveLayout.setClickable(false);
        }
    }

    @Override
    public void onAttachmentTimeChange(int progress, String noteCid, String attachmentCid) {
        if (null != player) {
            // Forwards the progress and the note cid to the player's danmaku seek.
            player.seekDanmaku(progress, noteCid);
        }
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
        // A null attachment clears the field but keeps the previous attachmentCid.
        if (attachment != null) {
            this.attachmentCid = attachment.getCid();
        }
    }

    public void highlightTimestamp(String attachmentCid, long modifiedDate) {
        if (playTimes == null || playTimes.isEmpty()) return;

        // Calls insertText for each index whose stored time equals modifiedDate; after
        // refreshEditorTitle the list can hold repeated values, so several indexes may match.
        for (int index = 0; index < playTimes.size(); index++) {
            if (modifiedDate == playTimes.get(index) && editorFragment != null) {
                editorFragment.insertText(attachmentCid, index);
            }
        }
    }

    /**
     * 插入截图
     *
     * @param bitmap
     */
    public void insertScreenshot(final Bitmap bitmap) {
        // 将bitmap生成item插入图片段
        JobFactory.createBatchJob().submit(new BackgroundWork<AlbumItem>() {
            @Override
            public AlbumItem doInBackground() {
                // 根据bitmap生成AlbumItem
                if (bitmap != null) {
                    // Each screenshot gets a new UUID-based cache path, so files do not overwrite
                    // one another.
                    String filePath = CacheFileUtil.getImagePath(UUID.randomUUID().toString());
                    // JPEG at quality 80; a failed save or a null bitmap yields null, which
                    // onComplete ignores.
                    boolean succeed = ImageLoader2.saveBitmap(bitmap, filePath,
                            Bitmap.CompressFormat.JPEG, 80);
                    if (succeed) {
                        AlbumItem item = new AlbumItem();
                        item.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                        item.setMediaPath(filePath);
                        item.setUploadOriginal(false);
                        return item;
                    }
                }
                return null;
            }
        }).enqueueWithLifecycle(this, new TaskCallback<AlbumItem>() {
            @Override
            public void onComplete(AlbumItem albumItem) {
                // 将截图插入图片段
                if (editorFragment != null && albumItem != null) {
                    ArrayList<AlbumItem> albumItems = new ArrayList<>();
                    albumItems.add(albumItem);
                    // Sent as a one-item list; failures of the background job are dropped in
                    // onError.
                    editorFragment.uploadAlbumItems(albumItems, false);
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * Null until setAttachment supplies one or the first tick generates a UUID.
     */
    public String attachmentCid = null;

    @Override
    public void refreshEditorTitle() {
        // No query without both an attachment and its cid.
        if (attachment == null || StringUtils3.isEmpty(attachmentCid)) {
            return;
        }
        editorFragment.evaluateJs(attachmentCid, new IdentifiedBase() {
            @Override
            public void process(String resultArrStr) {
                if (StringUtils3.isEmpty(resultArrStr)) {
                    return;
                }

                try {
                    // The reply is a JSON array of longs, e.g. "[12,45]" becomes playTimes [12,
                    // 45]; parsing runs before clear, so a malformed reply lands in the catch and
                    // leaves the old list, while a null result clears it.
                    long[] timeSteamps = GsonHolder.gson().fromJson(resultArrStr, long[].class);
                    LogFacade.createWriter().i("CreateVideoNoteFragment", "--------onAfterSetData--------");
                    playTimes.clear();
                    if (timeSteamps != null && timeSteamps.length > 0) {
                        for (long timeStamp : timeSteamps) {
                            playTimes.add(timeStamp);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void onClickOk(EditorData doc, boolean fullTextIsEmpty) {
        // When no attachment was set, the player's is used; if the player has none, the OK action
        // stops here, but with no player at all super still runs.
        if (attachment == null && player != null) {
            attachment = player.getAttachment();
            if (attachment == null) {
                return;
            }
        }
        super.onClickOk(doc, fullTextIsEmpty);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.note.ui.CreateVideoNoteFragment", viewGroup);
        // Inflated without a parent, so the root's XML layout params are not resolved against a
        // container; bindViews wires the views before the view is returned.
        View view = layoutInflater.inflate(com.elnoren.mobile.R.layout.fragment_create_video_note_editor, null);
        bindViews(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.note.ui.CreateVideoNoteFragment");
        return view;
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.note.ui.CreateVideoNoteFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.note.ui.CreateVideoNoteFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.note.ui.CreateVideoNoteFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.note.ui.CreateVideoNoteFragment");
    }

}
