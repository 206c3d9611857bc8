/*
 * Opens the note editor screen (CreateNoteActivity) and the note-picking list
 * (NoteListResultFragment) from many entry points. Most public methods are thin overloads that
 * fill in default arguments and pass them on to a few workers, which build the Intent or Bundle,
 * pick a notebook and start the screen: startNoteEditor, launchMeetingNoteEditor,
 * startCreateNoteActivity, launchEditorActivity and launchNoteListWithLimit. Several entry points
 * first ask NoteBookApi for a notebook, store any notebook returned through
 * NoteBookDao.upsertBook, and launch only after a non-loading response arrives while the host is
 * still alive. Workers given no notebook resolve a default one through NoteRecordHelper. Each
 * editor worker then calls the shared static listener, which every caller in the process sees.
 */
package com.elnoren.mobile.note.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import app.content.GsonHolder;
import app.net2.Resource2;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.data.DataHolder;
import com.elnoren.libhtmleditor.manager.NoteFloatManager;
import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.CreateNoteEditorFragment;
import com.elnoren.mobile.note.ui.NoteListResultFragment;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.router.reader.bean.CBook;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 笔记FragmentStarter
 */
public class NoteLauncher {

    /**
     * Static listener shared by every launch in the process, not by one NoteLauncher instance. The
     * editor workers call it right after starting the editor, and startCreateNoteActivity calls it
     * after the floating-note dismissal. It stays referenced until clearListener runs or
     * setListener replaces it.
     */
    public static NoteLaunchListener listener;

    /**
     * Launching context used only by the two instance methods, which pass it as the context and
     * pass no parent fragment. The NoteBookApi calls cast it to LifecycleOwner, so it must
     * implement that interface.
     */
    public Context context;

    /**
     * Only stores the context; no launch happens until one of the instance methods is called.
     */
    public NoteLauncher(Context context) {
        this.context = context;
    }

    /**
     * Fetches the notebook of the given type with an empty tag, then opens the editor through the
     * Bundle path, launchEditorBundle and then launchEditorActivity. With a title or content it
     * also passes a prefilled Note through DataHolder. The context, or the fragment's context,
     * must implement LifecycleOwner because it is cast for the API call.
     */
    public static void openNoteBookEditor(final Context context, final Fragment parentFragment, final int noteBookType, final ArrayList<Attachment> attachments,
                                          final boolean showDetail, final boolean canChangeNoteBook, final boolean isReturnData,
                                          final int requestCode, final String content, final String title, final String other) {
        // With neither a context nor a fragment there is nothing to launch from, so the call does
        // nothing. Every launcher below has the same guard.
        if (context == null && parentFragment == null) {
            return;
        }
        // An explicit context wins; otherwise the fragment's context is used. For example, a null
        // context with an attached fragment gives that fragment's host context. That context is
        // then cast to LifecycleOwner.
        final Context appContext = context == null ? parentFragment.getContext() : context;
        NoteBookApi.getNoteBook(((LifecycleOwner) appContext), noteBookType, "",
                new Observer<Resource2<TData<NoteBook>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<NoteBook>> r) {
                        // Loading emissions are skipped. Only a settled response, success or
                        // error, goes on to launch, so a failed fetch still opens the editor with
                        // no notebook.
                        if (!r.isLoading()) {
                            // If the host activity is already destroyed, the callback returns
                            // without launching. Otherwise it would start an activity from a dead
                            // host.
                            if (ImageLoader2.isActivityDestroyed(appContext)) {
                                return;
                            }
                            NoteBook noteBook = null;
                            TData<NoteBook> result = r.data;
                            // Only a non-null result whose code is 1 supplies a notebook. A failed
                            // request, another code or null data leaves noteBook null, and
                            // launchEditorActivity then resolves the default notebook.
                            if (result != null
                                    && result.getResult() == 1) {
                                noteBook = result.getData();
                                if (noteBook != null) {
                                    // Stores the fetched notebook locally before launching, so the
                                    // local copy matches what the editor receives.
                                    NoteBookDao.getInstance(appContext).upsertBook(noteBook);
                                }
                            }
                            // launchEditorActivity copies this Bundle as intent extras, so these
                            // key strings are what the editor screen receives. isReadNoteDraft is
                            // always false on this path, and useNewEditor is always true.
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("noteBook", noteBook);
                            bundle.putParcelableArrayList("listAttachment", attachments);
                            bundle.putBoolean("canChangeFolder", canChangeNoteBook);
                            bundle.putBoolean("isReadNoteDraft", false);
                            bundle.putString("other", other);
                            bundle.putBoolean("needReturnData", isReturnData);
                            bundle.putBoolean("showNoteDetail", showDetail);
                            bundle.putBoolean("useNewEditor", true);
                            // Both title and content empty means there is nothing to prefill, so
                            // the Bundle is launched without a note holder id.
                            if (StringUtils3.isEmpty(title) && StringUtils3.isEmpty(content)) {
                                launchEditorBundle(appContext, parentFragment, bundle, requestCode);
                            } else {
                                Note note = new Note();
                                note.setTitle(title);
                                // One fresh random UUID is the cid of both the Note and its
                                // EditorData, which links the two. Each call creates a new id, so
                                // two calls never share a prefilled note.
                                String cid = UUID.randomUUID().toString();
                                note.setCid(cid);
                                EditorData editorData = new EditorData();
                                editorData.setId(cid);
                                editorData.setContent(content);
                                editorData.setTitle(title);
                                note.setEditorData(editorData);
                                note.setIsRtf(1);
                                // Hands the Note over by holder id instead of putting it in the
                                // Bundle. The holder is tied to the fragment when one is given,
                                // otherwise to the context cast to LifecycleOwner, and auto clear
                                // is switched on.
                                String holderId = DataHolder.create((parentFragment == null ? (LifecycleOwner) appContext : parentFragment), Note.class).setValue(note).setAutoClear(true).getHolderId();
                                bundle.putString("_note_holder_id", holderId);
                                launchEditorBundle(appContext, parentFragment, bundle, requestCode);
                            }
                        }
                    }
                });
    }

    /**
     * Asks NoteBookApi.getBookNotebook, passing the given tag, for a JSON string that may hold a
     * "notebook" and a "readingNotebook" object. It stores both locally, then opens the new editor
     * through launchNoteWithContent, passing only "notebook" with an empty relation id and an
     * empty title.
     */
    public static void openReadingNoteEditor(final Context context, final Fragment parentFragment, final String releateId, final String noteBookName, final String noteBookIntro,
                                             final int openState, final ArrayList<Attachment> attachments, final boolean showDetail, final boolean canChangeNoteBook,
                                             final boolean isSaveDraft, final boolean isShowSaveDraftPmt, final boolean isReadNoteDraft, final ArrayList<ForwardPictureInfo> pictureList,
                                             final boolean isReturnData, final int requestCode, final String content, final PageMark pageMark, final CBook cBook,
                                             String tag) {
        if (context == null && parentFragment == null) {
            return;
        }
        final Context appContext = context == null ? parentFragment.getContext() : context;
        NoteBookApi.getBookNotebook(((LifecycleOwner) appContext), releateId, noteBookName, noteBookIntro, openState, tag,
                new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> r) {
                        // As in openNoteBookEditor, a settled response always leads to a launch,
                        // even when the request failed and no notebook was parsed.
                        if (!r.isLoading()) {
                            if (ImageLoader2.isActivityDestroyed(appContext)) {
                                return;
                            }
                            NoteBook noteBook = null;
                            NoteBook readNoteBook = null;
                            TData<String> result = r.data;
                            if (result != null
                                    && result.getResult() == 1) {
                                String noteInfo = result.getData();
                                // Empty or null data skips parsing, so both notebooks stay null
                                // and the editor falls back to the default notebook.
                                if (!StringUtils3.isEmpty(noteInfo)) {
                                    try {
                                        JSONObject json = new JSONObject(noteInfo);
                                        // optString returns an empty string for a missing key, so
                                        // an absent member skips its branch below instead of
                                        // throwing.
                                        String jNoteBook = json.optString("notebook");
                                        String jReadNoteBook = json.optString("readingNotebook");
                                        if (!StringUtils3.isEmpty(jReadNoteBook)) {
                                            // The reading notebook is decoded with Gson and stored
                                            // locally. It is not passed to the editor launch.
                                            readNoteBook = GsonHolder.gson().fromJson(jReadNoteBook, NoteBook.class);
                                            if (readNoteBook != null) {
                                                NoteBookDao.getInstance(appContext).upsertBook(readNoteBook);
                                            }
                                        }
                                        if (!StringUtils3.isEmpty(jNoteBook)) {
                                            // Only this decoded "notebook" value goes on to the
                                            // editor. If it is missing, the editor gets null and
                                            // startNoteEditor resolves the default.
                                            noteBook = GsonHolder.gson().fromJson(jNoteBook, NoteBook.class);
                                            if (noteBook != null) {
                                                NoteBookDao.getInstance(appContext).upsertBook(noteBook);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // Only the JSONObject constructor can throw here, so a
                                        // malformed payload leaves both notebooks null. Execution
                                        // then continues to the launch below.
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Follows launchNoteWithContent, then launchNoteWithExtension, then
                            // startNoteEditor, with extension, courseId, classId and other all
                            // null and from 0.
                            launchNoteWithContent(appContext, parentFragment, noteBook, "", attachments, showDetail,
                                    canChangeNoteBook, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList, isReturnData,
                                    requestCode, "", content, pageMark, cBook);
                        }
                    }
                });
    }

    /**
     * @param noteBook            为空 则采用默认笔记本
     * @param id                  关联id
     * @param attachments         附件
     * @param showDetail          是否显示详情界面
     * @param canChangeNoteBook   是否可切换笔记本
     * @param isShowSaveDraft     是否保存草稿
     * @param isShowSaveDraftPmt  是否显示保存草稿提示
     * @param isReadNoteDraft     是否加载草稿
     * @param pictureList         附带的图片
     * @param isReturnData        是否返回数据
     * @param requestCode         请求码
     * @param title               默认标题
     * @param content             默认内容
     * @param cBook               书籍
     */
    public static void startCreateNoteActivity(Context context, Fragment parentFragment, NoteBook noteBook, String id, ArrayList<Attachment> attachments, boolean showDetail,
                                               boolean canChangeNoteBook, boolean isShowSaveDraft, boolean isShowSaveDraftPmt, boolean isReadNoteDraft,
                                               ArrayList<ForwardPictureInfo> pictureList, boolean isReturnData, int requestCode,
                                               String title, String content, PageMark newEditorData,
                                               final CBook cBook, String noteId) {
        // Unlike startNoteEditor, this worker adds a noteId extra and sets no useNewEditor,
        // course, class, from or extension extras. With an Activity context it also waits for
        // NoteFloatManager to dismiss the floating note before starting the editor.
        if (null == context && null == parentFragment) {
            return;
        }

        final Context appContext = context == null ? parentFragment.getContext() : context;

        final Intent intent = new Intent(appContext, CreateNoteActivity.class);

        // The attachment and picture lists are added only when non-null, so the editor sees a
        // missing key, not a null value.
        if (attachments != null) {
            intent.putExtra("listAttachment", attachments);
        }
        // Default notebook resolution, repeated in each worker. An empty cid from NoteRecordHelper
        // leaves noteBook null. The cid "-1" gives a new NoteBook that holds only that cid. Any
        // other cid is looked up by local id in NoteBookDao.
        if (null == noteBook) {
            String bookId = NoteRecordHelper.resolveNoteBookCid(appContext, 1);
            if (!TextUtils.isEmpty(bookId)) {
                if ("-1".equals(bookId)) {
                    noteBook = new NoteBook();
                    noteBook.setCid("-1");
                } else {
                    noteBook = NoteBookDao.getInstance(appContext).getByLocalId(bookId);
                }
            }
        }
        // The notebook extra is put even when it is still null, unlike the optional extras below.
        intent.putExtra("noteBook", noteBook);
        intent.putExtra("noteId", noteId);
        intent.putExtra("showNoteDetail", showDetail);
        intent.putExtra("releateId", id);
        intent.putExtra("canChangeFolder", canChangeNoteBook);
        intent.putExtra("isSaveDraft", isShowSaveDraft);
        intent.putExtra("isShowSaveDraftPmt", isShowSaveDraftPmt);
        intent.putExtra("isReadNoteDraft", isReadNoteDraft);
        intent.putExtra("needReturnData", isReturnData);
        if (pictureList != null) {
            intent.putExtra("pictureList", pictureList);
        }

        // The title and content extras are added only when non-empty, so an empty string and null
        // behave the same.
        if (!StringUtils3.isEmpty(title)) {
            intent.putExtra("title", title);
        }

        if (!StringUtils3.isEmpty(content)) {
            intent.putExtra("content", content);
        }
        if (newEditorData != null) {
            intent.putExtra("pageMark", newEditorData);
        }
        // For an Activity context the start is deferred into the dismissal callback, so the editor
        // opens and the listener fires only when NoteFloatManager calls onDone. The activity given
        // to it is the fragment's activity when a fragment exists, otherwise the context itself.
        if (appContext instanceof Activity) {
            NoteFloatManager.getInstance(appContext).notifyDismiss(
                    parentFragment != null ? parentFragment.getActivity() : (Activity) appContext, new NoteFloatManager.OnDismissCallback() {
                        @Override
                        public void onDone() {
                            // cBook is attached here, after the floating note is dismissed. The
                            // non-Activity branch below attaches it before starting.
                            if (cBook != null) {
                                intent.putExtra("cBook", cBook);
                            }
                            // A fragment takes priority, so the result returns to that fragment's
                            // onActivityResult. Without one, the Activity context starts the
                            // editor for the result.
                            if (parentFragment != null) {
                                parentFragment.startActivityForResult(intent, requestCode);
                            } else if (appContext instanceof Activity) {
                                Activity activity = (Activity) appContext;
                                activity.startActivityForResult(intent, requestCode);
                            } else {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                appContext.startActivity(intent);
                            }

                            // The listener is read when onDone runs, not when this method was
                            // called, so a listener set or cleared in between is what gets
                            // notified.
                            if(getListener() != null){
                                getListener().onNoteLaunched();
                            }
                        }
                    });
        } else {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            // This branch uses plain startActivity, so requestCode and any parent fragment are not
            // used and no result comes back.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (cBook != null) {
                intent.putExtra("cBook", cBook);
            }
            appContext.startActivity(intent);
            if (listener != null) {
                listener.onNoteLaunched();
            }

        }
    }

    /**
     * Same fetch and JSON handling as openReadingNoteEditor, except that an empty tag goes to the
     * API. The launch goes through launchCreateNoteSimple into startCreateNoteActivity, with this
     * method's tag passed as the noteId argument.
     */
    public static void openBookNoteEditor(final Context context, final Fragment parentFragment, final String releateId, final String noteBookName, final String noteBookIntro,
                                          final int openState, final ArrayList<Attachment> attachments, final boolean showDetail, final boolean canChangeNoteBook,
                                          final boolean isSaveDraft, final boolean isShowSaveDraftPmt, final boolean isReadNoteDraft, final ArrayList<ForwardPictureInfo> pictureList,
                                          final boolean isReturnData, final int requestCode, final String content, final PageMark pageMark, final CBook cBook,
                                          String tag) {
        if (context == null && parentFragment == null) {
            return;
        }
        final Context appContext = context == null ? parentFragment.getContext() : context;
        // The tag parameter is not sent to the API here; it is forwarded later as the note id.
        NoteBookApi.getBookNotebook(((LifecycleOwner) appContext), releateId, noteBookName, noteBookIntro, openState, "", new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> r) {
                if (!r.isLoading()) {
                    if (ImageLoader2.isActivityDestroyed(appContext)) {
                        return;
                    }
                    NoteBook noteBook = null;
                    NoteBook readNoteBook = null;
                    TData<String> result = r.data;
                    if (result != null
                            && result.getResult() == 1) {
                        String noteInfo = result.getData();
                        if (!StringUtils3.isEmpty(noteInfo)) {
                            try {
                                JSONObject json = new JSONObject(noteInfo);
                                String jNoteBook = json.optString("notebook");
                                String jReadNoteBook = json.optString("readingNotebook");
                                if (!StringUtils3.isEmpty(jReadNoteBook)) {
                                    readNoteBook = GsonHolder.gson().fromJson(jReadNoteBook, NoteBook.class);
                                    if (readNoteBook != null) {
                                        NoteBookDao.getInstance(appContext).upsertBook(readNoteBook);
                                    }
                                }
                                if (!StringUtils3.isEmpty(jNoteBook)) {
                                    noteBook = GsonHolder.gson().fromJson(jNoteBook, NoteBook.class);
                                    if (noteBook != null) {
                                        NoteBookDao.getInstance(appContext).upsertBook(noteBook);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // A null noteBook here makes startCreateNoteActivity resolve the default
                    // notebook. The relation id and title are both empty strings.
                    launchCreateNoteSimple(appContext, parentFragment, noteBook, "", attachments, showDetail,
                            canChangeNoteBook, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList, isReturnData,
                            requestCode, "", content, pageMark, cBook, tag);
                }
            }
        });
    }

    /**
     * 获取指定类型的笔记本并回调结果
     */
    public static void fetchNoteBook(final int noteBookType,final Context context, final Observer<NoteBook> callback) {
        // Unlike the launchers, this only reports a notebook: success gives the notebook, or null
        // when the result code is not 1. An error gives null. Success with null data, or a
        // destroyed host, gives no callback at all, and loading emissions are ignored. A null
        // callback is allowed.
        NoteBookApi.getNoteBook(((LifecycleOwner) context), noteBookType, "", new Observer<Resource2<TData<NoteBook>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoteBook>> r) {
                // The check is isSuccess, not "not loading", so a state that is neither success
                // nor error produces no callback.
                if (r.isSuccess()) {
                    if (ImageLoader2.isActivityDestroyed(context)) {
                        return;
                    }
                    TData<NoteBook> result = r.data;
                    if(result == null){
                        return;
                    }
                    NoteBook noteBook = null;

                    if (result.getResult() == 1) {
                        noteBook = result.getData();
                        if (noteBook != null) {
                            NoteBookDao.getInstance(context).upsertBook(noteBook);
                        }
                    }
                    // If the code is 1 but the data is null, the callback still runs with null,
                    // just as for other codes.
                    if(callback != null){
                        callback.onChanged(noteBook);
                    }
                } else if (r.isError()) {
                    if(callback != null){
                        callback.onChanged(null);
                    }
                }
            }
        });
    }


    /**
     * Uses no fragment and from 0; through launchNoteList the selection limit is also 0.
     */
    public static void launchNoteListFromActivity(Activity activity, int noteRequestCode, int noteBookRequestCode, ArrayList<Parcelable> selectedList) {
        launchNoteList(activity, null, noteRequestCode, noteBookRequestCode, selectedList, 0);
    }

    /**
     * Same defaults as the activity variant, but the fragment receives the result.
     */
    public static void launchNoteListFromFragment(Activity activity, Fragment fragment, int noteRequestCode, int noteBookRequestCode, ArrayList<Parcelable> selectedList) {
        launchNoteList(activity, fragment, noteRequestCode, noteBookRequestCode, selectedList, 0);
    }

    /**
     * Fills in a selection limit of 0 and delegates.
     */
    public static void launchNoteList(Activity activity, Fragment fragment, int noteRequestCode, int noteBookRequestCode, ArrayList<Parcelable> selectedList, int from) {
        launchNoteListWithLimit(activity, fragment, noteRequestCode, noteBookRequestCode, selectedList, from, 0);
    }

    /**
     * Opens NoteListResultFragment in choice mode through FragmentLauncher. The Bundle carries the
     * source, any preselected items through DataHolder and the selection limit. The request code
     * used is noteBookRequestCode.
     */
    public static void launchNoteListWithLimit(Activity activity, Fragment fragment, int noteRequestCode, int noteBookRequestCode, ArrayList<Parcelable> selectedList, int from, int selMaxCount) {
        if (activity == null && fragment == null) {
            return;
        }
        // When only a fragment is given, its activity is used. It is needed only as a DataHolder
        // owner and for the activity launch path.
        if (activity == null) {
            activity = fragment.getActivity();
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("choiceModel", true);//选择模式
        bundle.putInt(CommonConstants.KEY_FROM, from);
        // Preselected items are handed over by holder id and only when the list has items. A null
        // or empty list adds no holder key.
        if (selectedList != null && !selectedList.isEmpty()) {
            SelectNoteData selectNoteData = new SelectNoteData();
            selectNoteData.addAll(selectedList);
            // The holder is tied to the fragment when one is given, otherwise to the activity cast
            // to LifecycleOwner, with auto clear switched on.
            String holderId = DataHolder.create(fragment != null ? fragment : (LifecycleOwner) activity, SelectNoteData.class).setValue(selectNoteData).setAutoClear(true).getHolderId();
            bundle.putString("_note_data_holder_id", holderId);
        }

        //最多选择数量
        bundle.putInt("limitCount", selMaxCount);
        // With a fragment, the result returns to that fragment; otherwise it returns to the
        // activity.
        if (fragment != null) {
            FragmentLauncher.startFragmentForResultFromFragment(fragment, NoteListResultFragment.class, bundle, noteBookRequestCode);
        } else {
            FragmentLauncher.startFragmentForResult(activity, NoteListResultFragment.class, bundle, noteBookRequestCode);
        }
    }

    /**
     * Replaces the single shared listener. Only one can be set at a time across all callers.
     */
    public static void setListener(NoteLaunchListener listener) {
        NoteLauncher.listener = listener;
    }

    /**
     * Returns the shared listener. startCreateNoteActivity reads it through this method inside its
     * dismissal callback.
     */
    public static NoteLaunchListener getListener() {
        return listener;
    }

    /**
     * Passes every argument, including other, unchanged to startNoteEditor. launchNoteByType uses
     * this to finish after its notebook fetch.
     */
    public static void launchNoteEditorFull(Context context, Fragment parentFragment, NoteBook noteBook, String id, ArrayList<Attachment> attachments,
                                            boolean showDetail, boolean canChangeNoteBook, boolean isSaveDraft, boolean isShowSaveDraftPmt,
                                            boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList, boolean isReturnData,
                                            int requestCode, String title, String content, PageMark pageMark, CBook cBook,
                                            String courseId, String classId, int from, String extension, String other) {

        startNoteEditor(context, parentFragment, noteBook, id, attachments, showDetail, canChangeNoteBook, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList, isReturnData, requestCode, title, content, pageMark, cBook, courseId, classId, from, extension, other);

    }

    /**
     * Delegates to launchEditorActivity. openNoteBookEditor and loadNoteBookAndLaunch use this
     * entry point.
     */
    public static void launchEditorBundle(Context context, Fragment parentFragment, Bundle bundle, int requestCode) {
        launchEditorActivity(context, parentFragment, bundle, requestCode);
    }

    /**
     * Passes every argument unchanged to startCreateNoteActivity, which handles the floating-note
     * dismissal before launching.
     */
    public static void launchCreateNoteSimple(Context context, Fragment parentFragment, NoteBook noteBook, String id, ArrayList<Attachment> attachments, boolean showDetail,
                                              boolean canChangeNoteBook, boolean isShowSaveDraft, boolean isShowSaveDraftPmt, boolean isReadNoteDraft,
                                              ArrayList<ForwardPictureInfo> pictureList, boolean isReturnData, int requestCode,
                                              String title, String content, PageMark newEditorData, final CBook cBook, String noteId) {
        startCreateNoteActivity(context, parentFragment, noteBook, id, attachments, showDetail, canChangeNoteBook, isShowSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList, isReturnData, requestCode, title, content, newEditorData, cBook, noteId);
    }

    /**
     * 成员笔记编辑器入口
     *
     * @param noteBook          为空 则采用默认笔记本
     * @param id                关联id
     * @param attachments       附件
     * @param showDetail        是否显示详情界面
     * @param canChangeNoteBook 是否可切换笔记本
     * @param isSaveDraft       是否保存草稿
     * @param pictureList       附带的图片
     * @param isReturnData      是否返回数据
     * @param requestCode       请求码
     * @param title             默认标题
     * @param content           默认内容
     * @param cBook             书籍
     */
    public static void launchMeetingNoteFull(Context context, Fragment parentFragment, NoteBook noteBook, String id, ArrayList<Attachment> attachments,
                                             boolean showDetail, boolean canChangeNoteBook, boolean isSaveDraft, boolean isShowSaveDraftPmt,
                                             boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList, boolean isReturnData,
                                             int requestCode, String title, String content, PageMark newEditorData, CBook cBook,
                                             String courseId, String classId, int from, String extension) {

        // Passes every argument unchanged to launchMeetingNoteEditor. launchMeetingNoteByType uses
        // this to finish after its notebook fetch.
        launchMeetingNoteEditor(context, parentFragment, noteBook, id, attachments, showDetail, canChangeNoteBook, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList, isReturnData, requestCode, title, content, newEditorData, cBook, courseId, classId, from, extension);
    }

    /**
     * Drops the shared listener, so later launches notify nobody until setListener is called
     * again.
     */
    public static void clearListener() {
        listener = null;
    }

    /**
     * 新笔记编辑器入口
     *
     * @param requestCode       请求码
     */
    public static void launchEditorActivity(Context context, Fragment parentFragment, Bundle bundle, int requestCode) {
        // Bundle-based launch. The caller's Bundle becomes the intent extras as a whole, and only
        // the "noteBook" entry is read and possibly replaced here.
        if (null == context && null == parentFragment) {
            return;
        }
        // A null Bundle becomes an empty one, so the notebook lookup below never fails and the
        // editor gets at least the notebook key.
        if (bundle == null) {
            bundle = new Bundle();
        }
        final Context appContext = context == null ? parentFragment.getContext() : context;

        final Intent intent = new Intent(appContext, CreateNoteActivity.class);
        // A notebook already in the Bundle, for example one put there by loadNoteBookAndLaunch,
        // skips the default resolution.
        NoteBook noteBook = bundle.getParcelable("noteBook");
        if (null == noteBook) {
            String bookId = NoteRecordHelper.resolveNoteBookCid(appContext, 1);
            if (!TextUtils.isEmpty(bookId)) {
                if ("-1".equals(bookId)) {
                    noteBook = new NoteBook();
                    noteBook.setCid("-1");
                } else {
                    noteBook = NoteBookDao.getInstance(appContext).getByLocalId(bookId);
                }
            }
        }
        // Writes the resolved notebook back into the caller's Bundle, which is then copied into
        // the intent. A null result is also written.
        bundle.putParcelable("noteBook", noteBook);

        intent.putExtras(bundle);
        // Launch routing shared by the workers: a fragment first, so it gets the result; then an
        // Activity context; otherwise a new task with no result.
        if (parentFragment != null) {
            parentFragment.startActivityForResult(intent, requestCode);
        } else if (appContext instanceof Activity) {
            Activity activity = (Activity) appContext;
            activity.startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }


        // Fires right after the start call, so the listener cannot tell whether the editor
        // actually opened.
        if (listener != null) {
            listener.onNoteLaunched();
        }
    }

    /**
     * 新版笔记入口
     *
     * @param noteBook           为空 则采用默认笔记本
     * @param id                 关联id
     * @param attachments        附件
     * @param showDetail         是否显示详情界面
     * @param canChangeNoteBook  是否可切换笔记本
     * @param isSaveDraft        是否保存草稿
     * @param isShowSaveDraftPmt 是否显示保存草稿提示弹窗
     * @param isReadNoteDraft    是否读取草稿
     * @param isReturnData       是否返回数据
     * @param requestCode        请求码
     * @param title              默认标题
     * @param content            默认内容
     * @param pageMark           书签
     * @param cBook              书籍
     */
    public static void launchNoteWithContent(Context context, Fragment parentFragment, NoteBook noteBook, String id, ArrayList<Attachment> attachments,
                                             boolean showDetail, boolean canChangeNoteBook, boolean isSaveDraft, boolean isShowSaveDraftPmt,
                                             boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList, boolean isReturnData,
                                             int requestCode, String title, String content, PageMark pageMark,
                                             CBook cBook) {


        // Adds a null extension and delegates. openReadingNoteEditor and launchNoteWithFlags reach
        // startNoteEditor through here.
        launchNoteWithExtension(context, parentFragment, noteBook, id, attachments, showDetail,
                canChangeNoteBook, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList,
                isReturnData, requestCode, title, content, pageMark,
                cBook, null);
    }

    /**
     * 新版笔记入口
     *
     * @param noteBook           为空 则采用默认笔记本
     * @param id                 关联id
     * @param attachments        附件
     * @param showDetail         是否显示详情界面
     * @param canChangeNoteBook  是否可切换笔记本
     * @param isSaveDraft        是否保存草稿
     * @param isShowSaveDraftPmt 是否显示保存草稿提示弹窗
     * @param isReadNoteDraft    是否读取草稿
     * @param isReturnData       是否返回数据
     * @param requestCode        请求码
     * @param title              默认标题
     * @param content            默认内容
     * @param pageMark           书签
     * @param cBook              书籍
     * @param extension          扩展信息
     */
    public static void launchNoteWithExtension(Context context, Fragment parentFragment, NoteBook noteBook, String id, ArrayList<Attachment> attachments,
                                               boolean showDetail, boolean canChangeNoteBook, boolean isSaveDraft, boolean isShowSaveDraftPmt,
                                               boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList, boolean isReturnData,
                                               int requestCode, String title, String content, PageMark pageMark,
                                               CBook cBook, String extension) {

        // Fills in null course and class ids, from 0 and a null other, then delegates to
        // startNoteEditor.
        startNoteEditor(context, parentFragment, noteBook, id, attachments, showDetail, canChangeNoteBook, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList, isReturnData, requestCode, title, content, pageMark, cBook, null, null, 0, extension, null);
    }


    /**
     * 新版笔记入口
     *
     * @param noteBook           为空 则采用默认笔记本
     * @param id                 关联id
     * @param attachments        附件
     * @param showDetail         是否显示详情界面
     * @param canChangeNoteBook  是否可切换笔记本
     * @param isSaveDraft        是否保存草稿
     * @param isShowSaveDraftPmt 是否显示保存草稿提示弹窗
     * @param isReadNoteDraft    是否读取草稿
     * @param isReturnData       是否返回数据
     * @param requestCode        请求码
     * @param title              默认标题
     * @param content            默认内容
     * @param pageMark           书签
     * @param cBook              书籍
     * @param courseId           课程id
     * @param classId            班级id
     * @param from               来源
     */
    public static void launchNoteWithCourse(Context context, Fragment parentFragment, NoteBook noteBook, String id, ArrayList<Attachment> attachments,
                                            boolean showDetail, boolean canChangeNoteBook, boolean isSaveDraft, boolean isShowSaveDraftPmt,
                                            boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList, boolean isReturnData,
                                            int requestCode, String title, String content, PageMark pageMark,
                                            CBook cBook, String courseId, String classId, int from) {


        // Fills in a null extension and a null other, then delegates to startNoteEditor.
        startNoteEditor(context, parentFragment, noteBook, id, attachments, showDetail,
                canChangeNoteBook, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList,
                isReturnData, requestCode, title, content, pageMark,
                cBook, courseId, classId, from, null, null);
    }

    /**
     * Main worker for the new editor. It resolves the notebook, sets every flag and context extra,
     * and always sets useNewEditor. It reuses a running editor when the relation id matches the
     * one being edited, starts the activity and then notifies the listener.
     */
    public static void startNoteEditor(Context context, Fragment parentFragment, NoteBook noteBook, String id, ArrayList<Attachment> attachments,
                                       boolean showDetail, boolean canChangeNoteBook, boolean isSaveDraft, boolean isShowSaveDraftPmt,
                                       boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList, boolean isReturnData,
                                       int requestCode, String title, String content, PageMark pageMark,
                                       CBook cBook, String courseId, String classId, int from, String extension, String other) {

        if (null == context && null == parentFragment) {
            return;
        }
        final Context appContext = context == null ? parentFragment.getContext() : context;

        final Intent intent = new Intent(appContext, CreateNoteActivity.class);

        if (attachments != null) {
            intent.putExtra("listAttachment", attachments);
        }
        // Default notebook resolution, the same as in startCreateNoteActivity. Example: a null
        // noteBook with a resolved cid of "-1" gives a NoteBook whose cid alone is "-1".
        if (null == noteBook) {
            String bookId = NoteRecordHelper.resolveNoteBookCid(appContext, 1);
            if (!TextUtils.isEmpty(bookId)) {
                if ("-1".equals(bookId)) {
                    noteBook = new NoteBook();
                    noteBook.setCid("-1");
                } else {
                    noteBook = NoteBookDao.getInstance(appContext).getByLocalId(bookId);
                }
            }
        }
        // The notebook, course, class, extension and other extras are put even when null. Only the
        // attachments, pictures, title, content, pageMark and cBook are added conditionally.
        intent.putExtra("noteBook", noteBook);
        intent.putExtra("showNoteDetail", showDetail);
        intent.putExtra("releateId", id);
        intent.putExtra("canChangeFolder", canChangeNoteBook);
        intent.putExtra("isSaveDraft", isSaveDraft);
        intent.putExtra("isShowSaveDraftPmt", isShowSaveDraftPmt);
        intent.putExtra("isReadNoteDraft", isReadNoteDraft);
        intent.putExtra("needReturnData", isReturnData);
        intent.putExtra("useNewEditor", true);
        intent.putExtra("courseId", courseId);
        intent.putExtra("classId", classId);
        intent.putExtra("extension", extension);
        intent.putExtra("other", other);
        // The source value is stored under the shared CommonConstants.KEY_FROM key; the default
        // overloads pass 0.
        intent.putExtra(CommonConstants.KEY_FROM, from);
        if (pictureList != null) {
            intent.putExtra("pictureList", pictureList);
        }

        if (!StringUtils3.isEmpty(title)) {
            intent.putExtra("title", title);
        }

        if (!StringUtils3.isEmpty(content)) {
            intent.putExtra("content", content);
        }
        if (pageMark != null) {
            intent.putExtra("pageMark", pageMark);
        }
        if (cBook != null) {
            intent.putExtra("cBook", cBook);
        }
        // 与正在编辑的关联id相同时，将已有的编辑界面带到前台
        if (!StringUtils3.isEmpty(id) && StringUtils3.isEqual(id, CreateNoteEditorFragment.lastRelateId)) {
            // Logs the relation id and the editor's current relation id when they match.
            LogFacade.createWriter().i("createNewNote", "---releateId-" + id + "--------onEditRelateId====" + CreateNoteEditorFragment.lastRelateId);
            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing editor activity in the task to the
            // front instead of stacking a new one. Example: id "n1" while lastRelateId is "n1"
            // sets the flag. An empty id never sets it.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        // A fragment takes priority for delivering the result. Without a fragment, an Activity
        // context starts for the result. Anything else needs FLAG_ACTIVITY_NEW_TASK and gets no
        // result.
        if (parentFragment != null) {
            parentFragment.startActivityForResult(intent, requestCode);
        } else if (appContext instanceof Activity) {
            Activity activity = (Activity) appContext;
            activity.startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }


        // Notifies the shared listener right after the start request, whatever branch was taken.
        if (listener != null) {
            listener.onNoteLaunched();
        }
    }

    /**
     * A draft launch with fixed choices: no detail view, notebook change allowed, no draft
     * reading, no result requested, request code 0 and an empty title. The caller's text becomes
     * the content.
     */
    public static void launchDraftNote(Context context, Fragment parentFragment, boolean isSaveDraft, boolean isShowSaveDraftPmt, ArrayList<ForwardPictureInfo> pictureList,
                                       String defaultContent) {
        launchNoteWithFlags(context, parentFragment, false, true, isSaveDraft,
                isShowSaveDraftPmt, false, pictureList, false, 0, "", defaultContent);
    }

    /**
     * 新笔记入口
     */
    public static void launchNoteWithFlags(Context context, Fragment parentFragment, boolean isShowDetail, boolean canChangeNoteBook, boolean isSaveDraft,
                                           boolean isShowSaveDraftPmt, boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList,
                                           boolean isReturnData, int requestCode, String title, String content) {
        // Fills in a null notebook so the default is resolved, an empty relation id, no
        // attachments, and a null pageMark and cBook.
        launchNoteWithContent(context, parentFragment, null, "", null, isShowDetail,
                canChangeNoteBook, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList,
                isReturnData, requestCode, title, content, null, null);
    }

    /**
     * 成员笔记编辑器入口
     *
     * @param noteBook          为空 则采用默认笔记本
     * @param id                关联id
     * @param attachments       附件
     * @param showDetail        是否显示详情界面
     * @param canChangeNoteBook 是否可切换笔记本
     * @param isSaveDraft       是否保存草稿
     * @param pictureList       附带的图片
     * @param isReturnData      是否返回数据
     * @param requestCode       请求码
     * @param title             默认标题
     * @param content           默认内容
     * @param cBook             书籍
     */
    public static void launchMeetingNoteEditor(Context context, Fragment parentFragment, NoteBook noteBook, String id, ArrayList<Attachment> attachments,
                                               boolean showDetail, boolean canChangeNoteBook, boolean isSaveDraft, boolean isShowSaveDraftPmt,
                                               boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList, boolean isReturnData,
                                               int requestCode, String title, String content, PageMark pageMark,
                                               CBook cBook, String courseId, String classId, int from, String extension) {
        // Meeting variant of startNoteEditor. It sets the same extras except other, and it always
        // adds FLAG_ACTIVITY_REORDER_TO_FRONT, with no relation id check and no log.
        if (null == context && null == parentFragment) {
            return;
        }
        final Context appContext = context == null ? parentFragment.getContext() : context;

        final Intent intent = new Intent(appContext, CreateNoteActivity.class);

        if (attachments != null) {
            intent.putExtra("listAttachment", attachments);
        }
        // Same default notebook resolution as the other workers; an empty resolved cid leaves the
        // notebook null.
        if (null == noteBook) {
            String bookId = NoteRecordHelper.resolveNoteBookCid(appContext, 1);
            if (!TextUtils.isEmpty(bookId)) {
                if ("-1".equals(bookId)) {
                    noteBook = new NoteBook();
                    noteBook.setCid("-1");
                } else {
                    noteBook = NoteBookDao.getInstance(appContext).getByLocalId(bookId);
                }
            }
        }
        intent.putExtra("noteBook", noteBook);
        intent.putExtra("showNoteDetail", showDetail);
        intent.putExtra("releateId", id);
        intent.putExtra("canChangeFolder", canChangeNoteBook);
        intent.putExtra("isSaveDraft", isSaveDraft);
        intent.putExtra("isShowSaveDraftPmt", isShowSaveDraftPmt);
        intent.putExtra("isReadNoteDraft", isReadNoteDraft);
        intent.putExtra("needReturnData", isReturnData);
        intent.putExtra("useNewEditor", true);
        intent.putExtra("courseId", courseId);
        intent.putExtra("classId", classId);
        intent.putExtra("extension", extension);
        intent.putExtra(CommonConstants.KEY_FROM, from);
        // Added unconditionally, so any existing editor activity in the task is brought forward
        // instead of a new one being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (pictureList != null) {
            intent.putExtra("pictureList", pictureList);
        }

        if (!StringUtils3.isEmpty(title)) {
            intent.putExtra("title", title);
        }

        if (!StringUtils3.isEmpty(content)) {
            intent.putExtra("content", content);
        }
        if (pageMark != null) {
            intent.putExtra("pageMark", pageMark);
        }
        if (cBook != null) {
            intent.putExtra("cBook", cBook);
        }


        // Same routing as startNoteEditor: a fragment, then an Activity context, then a new task
        // that returns no result.
        if (parentFragment != null) {
            parentFragment.startActivityForResult(intent, requestCode);
        } else if (appContext instanceof Activity) {
            Activity activity = (Activity) appContext;
            activity.startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }


        // Notifies the shared listener right after the start request.
        if (listener != null) {
            listener.onNoteLaunched();
        }
    }

    /**
     * Fetches the notebook of the given type and tag, puts it into the caller's Bundle, and
     * launches through launchEditorBundle. A caller-supplied Bundle is changed in place.
     */
    public static void loadNoteBookAndLaunch(Context context, Fragment parentFragment, int noteBookType, String tag, Bundle bundle, int requestCode) {
        if (null == context && null == parentFragment) {
            return;
        }
        final Context appContext = context == null ? parentFragment.getContext() : context;
        // Final copy for the observer. A null Bundle becomes a new empty one, so the callback can
        // always write to it.
        final Bundle finalBundle = bundle == null ? new Bundle() : bundle;
        NoteBookApi.getNoteBook(((LifecycleOwner) appContext), noteBookType, tag, new Observer<Resource2<TData<NoteBook>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoteBook>> r) {
                // As in the other launchers, a settled response always launches, falling back to a
                // null notebook on failure.
                if (!r.isLoading()) {
                    if (ImageLoader2.isActivityDestroyed(appContext)) {
                        return;
                    }
                    NoteBook noteBook = null;
                    TData<NoteBook> result = r.data;
                    if (result != null
                            && result.getResult() == 1) {
                        noteBook = result.getData();
                        if (noteBook != null) {
                            NoteBookDao.getInstance(appContext).upsertBook(noteBook);
                        }
                    }
                    // Overwrites any "noteBook" already in the caller's Bundle, even with null. A
                    // null here makes launchEditorActivity resolve the default notebook.
                    finalBundle.putParcelable("noteBook", noteBook);
                    launchEditorBundle(appContext, parentFragment, finalBundle, requestCode);
                }
            }
        });
    }

    public static void launchNoteForResult(Context context, Fragment parentFragment, int noteBookType, String releateId, ArrayList<Attachment> attachments,
                                           boolean showDetail, boolean canChangeNoteBook, boolean isSaveDraft, boolean isShowSaveDraftPmt,
                                           boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList, boolean isReturnData,
                                           int requestCode) {
        // Fills in null content, pageMark, cBook and tag, then delegates along the tagged path.
        launchNoteWithTag(context, parentFragment, noteBookType, releateId, attachments,
                showDetail, canChangeNoteBook, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft,
                pictureList, isReturnData, requestCode, null, null, null,null);
    }

    /**
     * @param releateId          关联id
     * @param attachments        附件
     * @param showDetail         是否显示详情界面
     * @param canChangeNoteBook  是否可切换笔记本
     * @param isSaveDraft        是否保存草稿
     * @param isShowSaveDraftPmt 是否显示保存草稿提示弹窗
     * @param isReadNoteDraft    是否读取草稿
     * @param isReturnData       是否返回数据
     * @param requestCode        请求码
     * @param content            默认内容
     * @param pageMark           书签
     * @param cBook              书籍
     * @param tag                标签
     */
    public static void launchNoteWithTag(Context context, Fragment parentFragment, int noteBookType, String releateId, ArrayList<Attachment> attachments,
                                         boolean showDetail, boolean canChangeNoteBook, boolean isSaveDraft, boolean isShowSaveDraftPmt,
                                         boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList, boolean isReturnData, int requestCode,
                                         String content, PageMark pageMark, CBook cBook, String tag) {
        // Adds a null extension and delegates to launchNoteWithTagExtension.
        launchNoteWithTagExtension(context, parentFragment, noteBookType, releateId, attachments,
                showDetail, canChangeNoteBook, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft,
                pictureList, isReturnData, requestCode, content, pageMark, cBook, tag, null);
    }

    /**
     * @param releateId          关联id
     * @param attachments        附件
     * @param showDetail         是否显示详情界面
     * @param canChangeNoteBook  是否可切换笔记本
     * @param isSaveDraft        是否保存草稿
     * @param isShowSaveDraftPmt 是否显示保存草稿提示弹窗
     * @param isReadNoteDraft    是否读取草稿
     * @param isReturnData       是否返回数据
     * @param requestCode        请求码
     * @param content            默认内容
     * @param pageMark           书签
     * @param cBook              书籍
     * @param tag                标签
     * @param extension          扩展信息
     */
    public static void launchNoteWithTagExtension(Context context, Fragment parentFragment, int noteBookType, String releateId, ArrayList<Attachment> attachments,
                                                  boolean showDetail, boolean canChangeNoteBook, boolean isSaveDraft, boolean isShowSaveDraftPmt,
                                                  boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList, boolean isReturnData, int requestCode,
                                                  String content, PageMark pageMark, CBook cBook, String tag, String extension) {
        // Fills in null course and class ids and from 0, then delegates to launchNoteByType.
        launchNoteByType(context, parentFragment, noteBookType, releateId, attachments,
                showDetail, canChangeNoteBook, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft,
                pictureList, isReturnData, requestCode, content, pageMark, cBook, tag, null, null, 0, extension);
    }

    /**
     * 根据笔记本类型决定进入那个笔记编辑器
     *
     * @param releateId          关联id
     * @param attachments        附件
     * @param showDetail         是否显示详情界面
     * @param canChangeNoteBook  是否可切换笔记本
     * @param isSaveDraft        是否保存草稿
     * @param isShowSaveDraftPmt 是否显示保存草稿提示弹窗
     * @param isReadNoteDraft    是否读取草稿
     * @param isReturnData       是否返回数据
     * @param requestCode        请求码
     * @param content            默认内容
     * @param pageMark           书签
     * @param cBook              书籍
     * @param tag                标签
     * @param courseId           课程id
     * @param classId            班级id
     * @param from               来源
     */
    public static void launchNoteWithCourseTag(Context context, Fragment parentFragment, int noteBookType, String releateId, ArrayList<Attachment> attachments, boolean showDetail,
                                               boolean canChangeNoteBook, boolean isSaveDraft, boolean isShowSaveDraftPmt, boolean isReadNoteDraft,
                                               ArrayList<ForwardPictureInfo> pictureList, boolean isReturnData, int requestCode, String content,
                                               PageMark pageMark, CBook cBook, String tag, String courseId, String classId, int from) {
        // Fills in a null extension and delegates to launchNoteByType, passing the course, class
        // and source values through.
        launchNoteByType(context, parentFragment, noteBookType, releateId, attachments,
                showDetail, canChangeNoteBook, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft,
                pictureList, isReturnData, requestCode, content, pageMark, cBook, tag, courseId, classId, from, null);
    }

    /**
     * 根据笔记本类型决定进入那个笔记编辑器
     *
     * @param releateId          关联id
     * @param attachments        附件
     * @param showDetail         是否显示详情界面
     * @param canChangeNoteBook  是否可切换笔记本
     * @param isSaveDraft        是否保存草稿
     * @param isShowSaveDraftPmt 是否显示保存草稿提示弹窗
     * @param isReadNoteDraft    是否读取草稿
     * @param isReturnData       是否返回数据
     * @param requestCode        请求码
     * @param content            默认内容
     * @param pageMark           书签
     * @param cBook              书籍
     * @param tag                标签
     * @param courseId           课程id
     * @param classId            班级id
     * @param from               来源
     * @param extension          扩展信息
     */
    public static void launchNoteByType(Context context, Fragment parentFragment, int noteBookType, String releateId, ArrayList<Attachment> attachments, boolean showDetail,
                                        boolean canChangeNoteBook, boolean isSaveDraft, boolean isShowSaveDraftPmt, boolean isReadNoteDraft,
                                        ArrayList<ForwardPictureInfo> pictureList, boolean isReturnData, int requestCode, String content,
                                        PageMark pageMark, CBook cBook, String tag, String courseId, String classId, int from, String extension) {
        // Fetches the notebook of the given type and tag, stores it locally, then opens the new
        // editor through launchNoteEditorFull with other set to an empty string. Type 8 also gets
        // the R.string.attach_note text as the default title.
        if (context == null && parentFragment == null) {
            return;
        }
        final Context appContext = context == null ? parentFragment.getContext() : context;
        NoteBookApi.getNoteBook(((LifecycleOwner) appContext), noteBookType, tag, new Observer<Resource2<TData<NoteBook>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoteBook>> r) {
                // Only a settled response launches, and a failed fetch still launches with a null
                // notebook so startNoteEditor resolves the default.
                if (!r.isLoading()) {
                    if (ImageLoader2.isActivityDestroyed(appContext)) {
                        return;
                    }
                    NoteBook noteBook = null;
                    TData<NoteBook> result = r.data;
                    if (result != null
                            && result.getResult() == 1) {
                        noteBook = result.getData();
                        if (noteBook != null) {
                            NoteBookDao.getInstance(appContext).upsertBook(noteBook);
                        }
                    }
                    // Example: noteBookType 8 gives the title from R.string.attach_note, while any
                    // other type gives an empty title, which startNoteEditor leaves out of the
                    // intent.
                    if (noteBookType == 8) {
                        launchNoteEditorFull(appContext, parentFragment, noteBook,
                                releateId, attachments, showDetail,
                                canChangeNoteBook, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList,
                                isReturnData,
                                requestCode, appContext.getString(R.string.attach_note), content, pageMark,
                                cBook, courseId, classId, from, extension, "");
                    } else {
                        launchNoteEditorFull(appContext, parentFragment, noteBook,
                                releateId, attachments, showDetail,
                                canChangeNoteBook, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList,
                                isReturnData,
                                requestCode, "", content, pageMark,
                                cBook, courseId, classId, from, extension, "");
                    }
                }
            }
        });
    }

    /**
     * 根据笔记本类型决定进入那个笔记编辑器
     *
     * @param releateId          关联id
     * @param attachments        附件
     * @param showDetail         是否显示详情界面
     * @param canChangeNoteBook  是否可切换笔记本
     * @param isSaveDraft        是否保存草稿
     * @param isShowSaveDraftPmt 是否显示保存草稿提示弹窗
     * @param isReadNoteDraft    是否读取草稿
     * @param isReturnData       是否返回数据
     * @param requestCode        请求码
     * @param content            默认内容
     * @param pageMark           书签
     * @param cBook              书籍
     * @param tag                标签
     * @param courseId           课程id
     * @param classId            班级id
     * @param from               来源
     */
    public static void launchMeetingNoteByType(Context context, Fragment parentFragment, int noteBookType, String releateId, ArrayList<Attachment> attachments, boolean showDetail,
                                               boolean canChangeNoteBook, boolean isSaveDraft, boolean isShowSaveDraftPmt, boolean isReadNoteDraft,
                                               ArrayList<ForwardPictureInfo> pictureList, boolean isReturnData, int requestCode, String content,
                                               PageMark pageMark, CBook cBook, String tag, String courseId, String classId, int from, String extension) {
        // Same fetch as launchNoteByType but finishes through launchMeetingNoteFull, so the editor
        // always starts with REORDER_TO_FRONT and no other extra.
        if (context == null && parentFragment == null) {
            return;
        }
        final Context appContext = context == null ? parentFragment.getContext() : context;
        NoteBookApi.getNoteBook(((LifecycleOwner) appContext), noteBookType, tag, new Observer<Resource2<TData<NoteBook>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoteBook>> r) {
                // Loading emissions are skipped; a settled response launches even without a
                // notebook.
                if (!r.isLoading()) {
                    if (ImageLoader2.isActivityDestroyed(appContext)) {
                        return;
                    }
                    NoteBook noteBook = null;
                    TData<NoteBook> result = r.data;
                    if (result != null
                            && result.getResult() == 1) {
                        noteBook = result.getData();
                        if (noteBook != null) {
                            NoteBookDao.getInstance(appContext).upsertBook(noteBook);
                        }
                    }
                    // Type 8 again gets R.string.attach_note as the title; other types get an
                    // empty title.
                    if (noteBookType == 8) {
                        launchMeetingNoteFull(appContext, parentFragment, noteBook,
                                releateId, attachments, showDetail,
                                canChangeNoteBook, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList,
                                isReturnData,
                                requestCode, appContext.getString(R.string.attach_note), content, pageMark,
                                cBook, courseId, classId, from, extension);
                    } else {
                        launchMeetingNoteFull(appContext, parentFragment, noteBook,
                                releateId, attachments, showDetail,
                                canChangeNoteBook, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList,
                                isReturnData,
                                requestCode, "", content, pageMark,
                                cBook, courseId, classId, from, extension);
                    }
                }
            }
        });
    }

    /**
     * 新笔记入口，默认下面参数的值：
     * attachments 默认为：null
     * pictureList 默认为:null
     * isReturnData 默认为：false
     * requestCode 默认为：-1
     */
    public static void launchNoteDefault(Context context, Fragment parentFragment, int noteBookType, String releateId,
                                         boolean isShowDetail, boolean canChangeNoteBook, boolean isSaveDraft, boolean isShowSaveDraftPmt, boolean isReadNoteDraft) {
        // Fills in no result and a request code of -1. Under Android's startActivityForResult
        // contract, a negative request code returns no result.
        launchNoteWithResult(context, parentFragment, noteBookType, releateId, isShowDetail,
                canChangeNoteBook, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, false, -1);
    }

    /**
     * 新笔记入口，默认下面参数的值：
     * attachments 默认为：null
     * pictureList 默认为:null
     * isReturnData 默认为：false
     * requestCode 默认为：-1
     * tag 默认为null,
     */
    public static void launchNoteTagExtension(Context context, Fragment parentFragment, int noteBookType,
                                              String releateId, boolean isShowDetail, boolean canChangeNoteBook,
                                              boolean isSaveDraft, boolean isShowSaveDraftPmt, boolean isReadNoteDraft,
                                              String extension) {
        // Fills in no attachments, no pictures, no result, request code -1, and null content,
        // pageMark, cBook and tag, while keeping the extension.
        launchNoteWithTagExtension(context, parentFragment, noteBookType, releateId, null, isShowDetail,
                canChangeNoteBook, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, null, false, -1, null, null, null, null, extension);
    }

    /**
     * 默认下面参数的值：
     * attachments 默认为：null
     * pictureList 默认为:null
     */
    public static void launchNoteWithResult(Context context, Fragment parentFragment, int noteBookType, String releateId,
                                            boolean isShowDetail, boolean canChangeNoteBook, boolean isSaveDraft, boolean isShowSaveDraftPmt, boolean isReadNoteDraft,
                                            boolean isReturnData, int requestCode) {
        // Fills in null attachments, pictures, content, pageMark, cBook and tag, then delegates to
        // launchNoteWithTag.
        launchNoteWithTag(context, parentFragment, noteBookType, releateId, null,
                isShowDetail, canChangeNoteBook, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft,
                null, isReturnData, requestCode, null, null, null, null);
    }

    /**
     * Instance entry that launches from the stored context with no fragment, no result requested
     * and request code 0. The stored context must implement LifecycleOwner for the notebook fetch.
     */
    public void launchNoteFromContext(int noteBookType, final String releateId, final ArrayList<Attachment> attachments,
                                      final boolean showDetail, boolean canChangeNoteBook, boolean isSaveDraft,
                                      boolean isShowSaveDraftPmt, boolean isReadNoteDraft, final ArrayList<ForwardPictureInfo> pictureList) {
        launchNoteWithTag(context, null, noteBookType, releateId,
                attachments, showDetail, canChangeNoteBook, isSaveDraft,
                isShowSaveDraftPmt, isReadNoteDraft, pictureList, false, 0, null, null, null, null);
    }

    /**
     * @param from               来源
     */
    public void launchNoteFromContextWithFrom(int noteBookType, final String releateId, final ArrayList<Attachment> attachments,
                                              final boolean showDetail, final boolean canChangeNoteBook, final boolean isSaveDraft,
                                              final boolean isShowSaveDraftPmt, final boolean isReadNoteDraft, final ArrayList<ForwardPictureInfo> pictureList, int from) {
        // Like launchNoteFromContext, but it also passes the source value through the course-tag
        // path, with null course and class ids.
        launchNoteWithCourseTag(context, null, noteBookType, releateId, attachments, showDetail, canChangeNoteBook, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft,
                pictureList, false, 0, null, null, null, null, null, null, from);
    }

    /**
     * Callback for the static listener. It runs after an editor start request, or for
     * startCreateNoteActivity after the floating-note dismissal.
     */
    public interface NoteLaunchListener {
        void onNoteLaunched();
    }
}
