/*
 * Static navigation helpers for notes: they open the note editor, the group topic editor or the
 * notebook selector, and route a ForwardHistory entry to a group or a notebook by its target type.
 * Forwarding to a notebook loads it in a background job tied to the activity's lifecycle, then
 * either opens the editor or reports the folder as missing. Results go back through
 * ChangeFolderListener. Each entry accepts an Activity, a Fragment or both, and when a fragment is
 * given, activities start from the fragment.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.manager.NoteFloatManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.elnoren.mobile.group.ui.ForwardHistoryHelper;
import com.elnoren.mobile.note.EditRecord;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.EditRecordDao;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.study.account.AccountManager;

import java.util.concurrent.Executor;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

public class NoteNavigator {

    public static Executor executor = ThreadPools.getExecutor();

    public static void createNote(Activity activity, Fragment fragment,
                                  NoteBook noteBook) {
        // Uses the fragment's activity when no activity is passed.
        if (activity == null && fragment != null) {
            activity = fragment.getActivity();
        }
        Activity finalActivity = activity;
        // The editor starts only after the note float manager finishes dismissing, inside its
        // onDone callback.
        NoteFloatManager.getInstance(activity).notifyDismiss(activity, new NoteFloatManager.OnDismissCallback() {
            @Override
            public void onDone() {
                Intent intent = new Intent(finalActivity, CreateNoteActivity.class);
                intent.putExtra("noteBook", noteBook);
                intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_NOTE);
                if (fragment != null) {
                    fragment.startActivity(intent);
                } else {
                    finalActivity.startActivity(intent);
                }
                intent.putExtra("useNewEditor", true);
                // After launching, the notebook's cid is saved as an edit record of type 1.
                saveFolderRecord(finalActivity, noteBook.getCid());
            }
        });
    }

    public static void createTopic(Activity activity, Fragment fragment, Group group) {
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        args.putInt("from", CommonConstants.FROM_NOTE);
        Intent intent = new Intent(activity, CreateTopicActivity.class);
        intent.putExtra("args", args);
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }



        ForwardHistoryHelper helper = new ForwardHistoryHelper();
        // The group is added to the forward history after the topic editor starts.
        helper.addGroup(activity, group);
    }

    public static void forwardToGroup(Activity activity, Fragment fragment,
                                      ForwardHistory history,
                                      ChangeFolderListener listener,
                                      boolean fromNote) {
        // At least one of activity or fragment is needed, or nothing happens.
        if (activity == null && fragment == null) return;
        if (activity == null) {
            activity = fragment.getActivity();
        }
        Group group = history.getGroup();
        // The topic editor opens only when forwarding from a note and the history has a group; the
        // listener is told either way, with isValid true only for a non-null group.
        if (group != null && fromNote) {
            createTopic(activity, fragment, group);
        }
        if (listener != null) {
            listener.onGroupChosen(group, group != null);
        }
    }


    public static boolean forward(Activity activity, Fragment fragment,
                                 ForwardHistory history,
                                 ChangeFolderListener listener,
                                 boolean fromNote) {
        // Target type 1 routes to a group and 2 to a notebook; other types do nothing, and the
        // method returns true in every case.
        if (history.getTargetType() == 1) {
            //转发到群
            forwardToGroup(activity, fragment,history,listener,fromNote);
        } else if (history.getTargetType() == 2) {
            //转发到笔记文件夹
            forwardToNoteBook(activity, fragment, history, listener, fromNote);
        }
        return true;
    }

    public static boolean forwardFromActivity(Activity activity,
                                              ForwardHistory history,
                                              ChangeFolderListener listener,
                                              boolean fromNote) {
        if (history.getTargetType() == 1) {
            //转发到群
            forwardToGroup(activity, null, history, listener, fromNote);
        } else if (history.getTargetType() == 2) {
            //转发到笔记文件夹

           forwardToNoteBook(activity, null, history, listener, fromNote);
        }
        return true;
    }

    public static void forwardToNoteBook(Activity activity, Fragment fragment,
                                         ForwardHistory history,
                                         ChangeFolderListener listener,
                                         boolean fromNote) {
        if (activity == null && fragment == null) return;
        Activity finalActivity;
        if (activity == null) {
            finalActivity = fragment.getActivity();
        } else {
            finalActivity = activity;
        }
        JobFactory.createRetryJob().submit(new BackgroundWork<NoteBook>() {
            @Override
            public NoteBook doInBackground() {
                NoteBook noteBook;
                // The id "-1" is not looked up: a NoteBook with cid "-1" is built directly, while
                // any other id is loaded by local id from the DAO.
                if (TextUtils.equals("-1", history.getId())) {
                    noteBook = new NoteBook();
                    noteBook.setCid("-1");
                } else {
                    noteBook = NoteBookDao.getInstance(finalActivity).getByLocalId(history.getId());
                }
                return noteBook;
            }
        }).enqueueWithLifecycle((LifecycleOwner) finalActivity, new TaskCallback<NoteBook>() {
            @Override
            public void onComplete(NoteBook noteBook) {
                // A notebook with edit status 2 is handled like a missing one: toast, history
                // count, and isValid false with the notebook, which may be null.
                if (noteBook != null && noteBook.getEditStatus() != 2) {
                    // When forwarding from a note the editor is not opened; only the listener is
                    // told.
                    if (!fromNote) {
                        NoteNavigator.createNote(finalActivity, fragment, noteBook);
                    }
                    if (listener != null) {
                        listener.onNoteBookChosen(noteBook, true);
                    }
                } else {
                    //文件已被删除
                    CxToast.makeText(finalActivity, "笔记文件夹不存在").show();
                    // The missing folder's entry leaves the forward history.
                    new ForwardHistoryHelper().countHistoryItem(finalActivity, history);
                    if (listener != null) {
                        listener.onNoteBookChosen(noteBook, false);
                    }
                }
            }

            // Lookup errors are ignored: no toast is shown and the listener is not called.
            @Override
            public void onError(Throwable throwable) {

            }
        });
    }
    public static void openNoteBookSelector(Activity activity, Fragment fragment) {
        // Passes "-3" as the current cid when the caller has no current notebook.
        openNoteBookSelectorWithCid(activity, fragment, "-3");
    }

    public static void openNoteBookSelectorWithCid(Activity activity, Fragment fragment,String curNoteBookCid) {
        Intent i = new Intent(activity, NoteBookSelectorActivity.class);
        i.putExtra("curNoteBookCid", curNoteBookCid);
        i.putExtra("title", activity.getString(R.string.dynamic_my_note));
        i.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_NOTE);
        // The request code 888 must match the caller's onActivityResult handling: the fragment's
        // when one is passed, else the activity's.
        if (fragment != null) {
            fragment.startActivityForResult(i, 888);
        } else {
            activity.startActivityForResult(i, 888);
        }
    }

    public interface ChangeFolderListener {
        /**
         * @param noteBook 当前笔记的原文件夹
         * @param isValid  文件夹是否有效
         */
        void onNoteBookChosen(NoteBook noteBook, boolean isValid);

        /**
         * @param group   当前笔记的原文件夹
         * @param isValid 文件夹是否有效
         */
        void onGroupChosen(Group group, boolean isValid);
    }

    public static void saveFolderRecord(Context context, String cid) {
        EditRecord editRecord = new EditRecord();
        editRecord.setType(1);
        editRecord.setCid(cid);
        // The record carries the current account's puid and is saved through EditRecordDao with
        // the given context.
        editRecord.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
        EditRecordDao.getInstance(context).saveRecord(editRecord);
    }
}
