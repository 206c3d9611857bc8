/*
 * Routes taps, long presses and per-item actions in a list of mixed dynamic entries to screens,
 * dialogs and server requests. Entries come from the adapter's item provider, and most actions
 * branch on the entry's integer type: type 1 carries a topic and its circle, type 2 carries a
 * note, and types 3 and 4 carry a subject shown in a web page. An action either starts an activity
 * with extras, shows a confirmation dialog, or starts a LoaderManager loader under one of the
 * request ids below. Server requests turn the loading indicator on through ListCallback, and the
 * inner LoaderCallbacks classes turn it off, destroy their loader and then update or remove
 * adapter items when the result is 1. Praise requests instead go through TopicPraiseLoader with a
 * TaskCallback.
 */
package com.elnoren.mobile.personalinfo.dynamic;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.event2.NoteHolder;
import app.event4.ContextHolder;
import app.util4.CommonUtils2;
import chat.listener2.SearchResultListener;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicGroup;
import com.elnoren.mobile.group.DynamicNote;
import com.elnoren.mobile.group.DynamicPersonInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicRecommendList;
import com.elnoren.mobile.group.DynamicSubject;
import com.elnoren.mobile.group.DynamicTopic;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.GroupRefreshNotifier;
import com.elnoren.mobile.group.GroupUnreadMessage;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.TopicPraiseLoader;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.dao.GroupUnreadMessageDao;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.mobileoa.schedule.ScheduleHelper;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteStateNotifier;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.ui.FlowerDynamicListFragment;
import com.elnoren.mobile.note.ui.MoveFolderActivity;
import com.elnoren.mobile.note.ui.NoteListResultFragment;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.note.widget.ShareDynamicItemView;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.MsgLoader;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;
import com.gartetor.util.StringUtils3;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import task.TaskCallback;

/**
 * Holds the fragment, adapter and list callback given at construction, and every method uses them
 * to reach a context, start activities and refresh rows. Each server action calls destroyLoader
 * and then initLoader under its own request id, so repeating the same action drops the loader that
 * is still pending and starts a new one with a fresh callback.
 */
public class DynamicListItemHandler extends DynamicNoteListener {

    /**
     * Loader id for adding or removing a contact's top mark; FollowUserCallback only builds a
     * loader for this id.
     */
    public static final int REQ_TOP_CONTACT = 0x21;
    /**
     * Loader id for following or unfollowing a circle; CircleAttentionCallback only builds a
     * loader for this id.
     */
    public static final int REQ_ATTENTION_CIRCLE = 0x22;
    /**
     * Loader id used by requestBlockUser and BlockUserCallback when a note creator is blocked.
     */
    public final static int REQ_DELETE_NOTE_DYNAMIC = 2;
    /**
     * Request code handed to ValidateFriendActivity by checkFriendValidate.
     */
    public final static int REQ_VALIDATE_FRIEND = 0xE0E1;

    /**
     * Loader id for deleting a topic on the server, used by deleteCircleTopic and
     * DeleteTopicCallback.
     */
    public final static int REQ_DELETE_TOPIC = 5;
    /**
     * Loader id for hiding a circle's topics from the list, used by hideCircleTopics and
     * DeleteCircleCallback.
     */
    public final static int REQ_DELETE_CIRCLE_DYNAMIC = 6;

    /**
     * Tag for the info line written when a topic is opened in mode 3.
     */
    public static final String LOG_TAG = "NoteListItemListener";

    /**
     * The hosting fragment supplies the context, activity, string resources and arguments for
     * every launch, dialog and toast.
     */
    public Fragment fragment;
    /**
     * Receives loading-indicator changes around server requests and an empty-list signal after
     * bulk removals.
     */
    public ListCallback callback;
    /**
     * Source of the list entries by position and the target of every remove and refresh call.
     */
    public NoteListAdapter adapter;
    public NoteBookDao notebookDao;
    public SqliteNoteDao noteDao;
    public LoaderManager loaderManager;
    public PersonGroupDataManager contactManager;
    /**
     * When it is not blank, onItemClick posts a ContextHolder event after opening the item.
     */
    public String keyword;

    /**
     * When set, it gets onClosed after a click on an entry that is not a DynamicRecommendList.
     */
    public SearchResultListener listener;

    /**
     * Reads the fragment's context three times and its loader manager once. These singletons are
     * kept in fields and reused by every later call, so the fragment needs a context by the time
     * this runs.
     */
    public DynamicListItemHandler(Fragment fragment, ListCallback callback,
                                  NoteListAdapter adapter) {
        this.fragment = fragment;
        this.callback = callback;
        this.adapter = adapter;
        noteDao = SqliteNoteDao.getInstance(fragment.getContext());
        notebookDao = NoteBookDao.getInstance(fragment.getContext());
        loaderManager = fragment.getLoaderManager();
        contactManager = PersonGroupDataManager.getInstance(fragment.getContext());
    }

    /**
     * Opens the clicked entry and then signals search listeners. Clicks that come too quickly
     * after an earlier one are dropped.
     */
    public void onItemClick(View view, int position) {
        if (CommonUtils2.isClickThrottled()) {
            return;
        }
        Object note = adapter.getItemProvider().getItem(position);
        // A plain dynamic opens in mode 1, the normal open, handled by openDynamic.
        if (note instanceof DynamicDataInfo) {
            openDynamic((DynamicDataInfo) note, 1);
        } else if (note instanceof DynamicRecommend) {
            openRecommend((DynamicRecommend) note);
        } else if (note instanceof DynamicRecommendList) {
            return;
        }
        if (!CommonUtils2.isBlank(keyword)) {
            EventBus.getDefault().post(new ContextHolder(fragment.getContext()));
        }
        if (listener != null) {
            listener.onClosed();
        }
    }

    public void onItemsChanged() {
    }

    /**
     * Shows the action popup for topic and note entries. It always returns true, so the long press
     * is consumed even when no popup appears: for a null entry, a foreign type, or a view that is
     * not a ShareDynamicItemView.
     */
    public boolean onItemLongClick(View view, int position) {
        Object note = adapter.getItemProvider().getItem(position);
        if (note == null || !(note instanceof DynamicDataInfo)) {
            return true;
        }
        DynamicDataInfo dynamicInfo = (DynamicDataInfo) note;
        int type = dynamicInfo.getType();
        if (type == 1 || type == 2) {
            if (view instanceof ShareDynamicItemView) {
                showPopupMenu(dynamicInfo, (ShareDynamicItemView) view, type);
            }
        }
        return true;
    }

    /**
     * Toggles praise on the entry's topic (type 1) or note (type 2). Any other type is ignored.
     */
    public final void praiseDynamic(DynamicDataInfo dynamicDataInfo) {
        int type = dynamicDataInfo.getType();
        if (type == 1) {
            Topic4Newest topic = dynamicDataInfo.getTopic();
            praiseTopic(topic);
        } else if (type == 2) {
            NoteInfo note = dynamicDataInfo.getNote();
            praiseNote(note);
        }

    }

    /**
     * 点赞笔记
     */
    public final void praiseNote(NoteInfo target) {
        // A request already in flight for this note makes later taps return at once, so two
        // toggles cannot overlap.
        if (target.isPraiseing()) {
            return;
        }
        // The URL is chosen from the state before the flip below. The request therefore asks for
        // the change the user sees: a note with isPraise 0 gets the add URL and then shows as
        // praised.
        String url;
        if (target.getIsPraise() == 0) {
            url = ApiUrls.addNotePraiseUrl(null, target.getCid());
        } else {
            url = ApiUrls.cancelNotePraiseUrl(null, target.getCid());
        }
        // 直接更新UI,onComplete刷新是否成功
        if (target.getIsPraise() == 0) {
            target.setIsPraise(1);
            target.setPraise_count(target.getPraise_count() + 1);
        } else {
            target.setIsPraise(0);
            target.setPraise_count(target.getPraise_count() - 1);
        }
        adapter.notifyDataSetChanged();
        TopicPraiseLoader loader = new TopicPraiseLoader(fragment.getContext());
        // The in-flight flag is set before the request and is cleared on each callback path, which
        // also reports the praising state to NoteStateNotifier.
        target.setPraiseing(true);
        NoteStateNotifier.getInstance().notifyPraising(target.isPraiseing(), NotifyFrom.TOPICBODY, target);
        loader.fetchPraiseData(fragment, url, new TaskCallback<TData<PraiseResult>>() {
            @Override
            public void onComplete(TData<PraiseResult> praiseResult) {
                // A result other than 1 is treated like an error: onError restores the old state
                // and clears the flag. The return keeps the flag from being cleared a second time.
                if (praiseResult.getResult() == 1) {
                    GroupCacheManager.getInstance().clearCache();
                    NoteStateNotifier.getInstance().notifyNoteChanged(target, NotifyFrom.TOPICBODY);
                } else {
                    onError(null);
                    return;
                }
                target.setPraiseing(false);
                NoteStateNotifier.getInstance().notifyPraising(target.isPraiseing(), NotifyFrom.TOPICBODY, target);
            }

            @Override
            public void onError(Throwable e) {
                // Reverses the optimistic flip from the current state. 1 with a count of 5 goes
                // back to 0 with a count of 4, and the rows are refreshed.
                if (target.getIsPraise() == 1) {
                    target.setIsPraise(0);
                    target.setPraise_count(target.getPraise_count() - 1);
                } else {
                    target.setIsPraise(1);
                    target.setPraise_count(target.getPraise_count() + 1);
                }
                target.setPraiseing(false);
                NoteStateNotifier.getInstance().notifyPraising(target.isPraiseing(), NotifyFrom.TOPICBODY, target);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 点赞话题
     */
    public final void praiseTopic(final Topic4Newest target) {
        // Unlike praiseNote, the topic's praise state and count change only after the server
        // confirms with result 1. The URL is built from the current state and the account puid.
        String url;
        if (target.getIsPraise() == 0) {
            // 点赞
            url = ApiUrls.getAddPraiseUrl(target.getUuid(),
                    AccountManager.getInstance().getAccount().getPuid());
        } else {
            // 取消点赞
            url = ApiUrls.getCancelPraiseUrl(target.getUuid(),
                    AccountManager.getInstance().getAccount().getPuid());
        }
        TopicPraiseLoader loader = new TopicPraiseLoader(fragment.getContext());
        // Other views are told a praise is in progress before the request, and onComplete reports
        // that it ended whether or not the result was 1.
        GroupRefreshNotifier.getInstance().notifyPraising(true, NotifyFrom.TOPICBODY, target);
        loader.fetchPraiseData(fragment, url, new TaskCallback<TData<PraiseResult>>() {
            @Override
            public void onComplete(TData<PraiseResult> praiseResult) {
                // On success the state is flipped, the rows are refreshed, the group cache is
                // cleared and other views get the changed topic. Otherwise the server's error
                // message is shown.
                if (praiseResult.getResult() == 1) {
                    if (target.getIsPraise() == 0) {
                        target.setIsPraise(1);
                        target.setPraise_count(target.getPraise_count() + 1);
                    } else {
                        target.setIsPraise(0);
                        target.setPraise_count(target.getPraise_count() - 1);
                    }
                    adapter.notifyDataSetChanged();
                    // 刷新缓存
                    GroupCacheManager.getInstance().clearCache();
                    // notify小组作品刷新
                    GroupRefreshNotifier.getInstance().notifyTopicChanged(target, NotifyFrom.TOPICBODY);
                } else {
                    CxToast.makeText(fragment.getActivity(),
                            praiseResult.getErrorMsg()).show();
                }
                GroupRefreshNotifier.getInstance().notifyPraising(false, NotifyFrom.TOPICBODY, target);

            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    @Override
    public void onNoteTop(DynamicDataInfo mNote) {
        showHideDialog(mNote);
    }

    @Override
    public void onNoteMove(DynamicDataInfo mNote) {
        openByTag(mNote);
    }

    /**
     * Works only for notes stored locally under the entry's note cid. It launches the move-folder
     * screen with request code 0, and entries with no note or no local copy do nothing.
     */
    public void moveNote(DynamicDataInfo noteInfo) {
        if (noteInfo.getNote() == null) {
            return;
        }
        Note note = noteDao.getNote(noteInfo.getNote().getCid());
        if (note != null) {
            Intent intent = new Intent(fragment.getContext(),
                    MoveFolderActivity.class);
            note.setEditorData(null);
            intent.putExtra("", note);
            fragment.startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onNoteUnshare(DynamicDataInfo mNote) {
        if (CommonUtils2.isClickThrottledFor(1000L)) {
            return;
        }
        forwardDynamic(mNote);
    }

    @Override
    public void onNoteDelete(DynamicDataInfo mNote) {
        praiseDynamic(mNote);
    }

    /**
     * Follows the circle of a topic entry, or top-marks the creator of a note entry. Other types
     * do nothing.
     */
    public void handleAttention(DynamicDataInfo mNote) {
        if (mNote.getType() == 1) {
            //圈子
            requestCircleAttention(mNote, true);
        } else if (mNote.getType() == 2) {
            requestFollowUser(mNote.getCreateId(), true);
        }
    }

    @Override
    public void onNoteOpen(DynamicDataInfo mNote) {
        checkFriendValidate(mNote, true);
    }

    /**
     * Picks an identity for the creator and opens ValidateFriendActivity with the negation of
     * isOpen as its last argument. A non-empty uid wins over puid. A topic supplies its creator id
     * as a string and its creator puid, and a note supplies only its creator puid. A null entry, a
     * missing topic or note, or an empty identity opens nothing.
     */
    public void checkFriendValidate(DynamicDataInfo note, boolean isOpen) {
        if (note == null) {
            return;
        }
        int type = note.getType();
        String uid = "";
        String puid = "";
        if (type == 1) {
            Topic topic = note.getTopic();
            if (topic == null) {
                return;
            }
            uid = topic.getCreaterId() + "";
            puid = topic.getCreate_puid();
        } else if (type == 2) {
            NoteInfo mNote = note.getNote();
            if (mNote == null) {
                return;
            }
            uid = "";
            puid = mNote.getCreaterPuid();
        }

        if (!StringUtils3.isEmpty(uid)) {
            ValidateFriendActivity.startByUid(fragment.getActivity(), REQ_VALIDATE_FRIEND, uid, !isOpen);
        } else if (!StringUtils3.isEmpty(puid)) {
            ValidateFriendActivity.startByPuid(fragment.getActivity(), REQ_VALIDATE_FRIEND, puid, !isOpen);
        }
    }

    @Override
    public void onNoteLike(DynamicDataInfo mNote) {
        if (CommonUtils2.isClickThrottledFor(1000L)) {
            return;
        }
        openInfoDetail(mNote);
    }

    @Override
    public void onNoteEdit(NoteInfo mNote) {
        praiseNote(mNote);
    }

    @Override
    public void onNoteComment(DynamicDataInfo mNote) {
        openSource(mNote);
    }

    @Override
    public void onNoteRemind(DynamicDataInfo mNote) {
        if (CommonUtils2.isClickThrottledFor(1000L)) {
            return;
        }
        openDynamicWithReplies(mNote);
    }

    @Override
    public void onNoteCollect(DynamicDataInfo mNote) {
        handleAttention(mNote);
    }

    @Override
    public void onNoteHide(DynamicDataInfo mNote) {
        openNoteBook(mNote);
    }

    @Override
    public void onNoteMoreMenu(DynamicDataInfo mNote, View anchor) {
    }

    @Override
    public void onNoteReport(DynamicDataInfo mNote) {
        confirmDelete(mNote);
    }

    /**
     * A topic opens its circle only when the circle id is positive. A note opens the shared list
     * of its notebook, titled as the notebook name with the creator name in parentheses, for
     * example "Notes(Owner)". Other types do nothing.
     */
    public final void openSource(DynamicDataInfo dynamicInfo) {
        int type = dynamicInfo.getType();
        if (type == 1) {
            int circleId = dynamicInfo.getTopic().getCircleId();
            if (circleId <= 0) {
                return;
            }
            GroupUtils.openGroupById(fragment.getContext(), circleId + "", null,
                    dynamicInfo.getTopic().getCircleName());
        } else if (type == 2) {
            NoteInfo mNote = dynamicInfo.getNote();
            openSharedNoteList(mNote.getNotebookCid(), mNote.getNotebookName() + "(" + mNote.getCreaterName() + ")");
        }
    }

    @Override
    public void onNotebookSelected(final String noteBookCid, final String noteBookName) {
        openSharedNoteList(noteBookCid, noteBookName);
    }

    /**
     * Passes the notebook cid and display name under the extras "noteBookCid" and "noteBookName".
     */
    public final void openSharedNoteList(final String noteBookCid, final String noteBookName) {
        Intent intent = new Intent(fragment.getContext(), ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", noteBookCid);
        intent.putExtra("noteBookName", noteBookName);
        fragment.startActivity(intent);
    }

    /**
     * Mode 2 opens the entry with its replies in view. A null entry is ignored.
     */
    public final void openDynamicWithReplies(DynamicDataInfo mNote) {
        if (mNote == null) {
            return;
        }
        openDynamic(mNote, 2);
    }

    /**
     * Shows the subject's resource URL and title in the shared web viewer. Both viewer flags are
     * set to 1.
     */
    public final void openSubjectPage(DynamicSubject dynamicSubject) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(dynamicSubject.getResUrl());
        params.setTitle(dynamicSubject.getResTitle());
        params.setUseClientTool(1);
        params.setShowCloseBtnOnForwardPage(1);
        Intent intent = new Intent(fragment.getContext(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        fragment.startActivity(intent);
    }

    /**
     * Opens a recommendation according to its type. Types with no branch, and branches whose
     * payload is null, do nothing.
     */
    public final void openRecommend(DynamicRecommend dynamicRecommend) {
        int type = dynamicRecommend.getType();
        if (type == 1) {
            DynamicTopic topic = dynamicRecommend.getDynamicTopic();
            if (topic != null) {
                // The topic screen gets a minimal Group and Topic that carry only the circle id
                // and name and the topic id, and the bundle repeats those values with "from" set
                // to 5.
                Group group = new Group();
                group.setId(topic.getCircleId() + "");
                group.setName(topic.getCircleName());
                Topic topic4 = new Topic();
                topic4.setId(topic.getId());
                TopicArgsBean topicArgs = new TopicArgsBean(group, topic4, 5);
                topicArgs.setExtraFrom(CommonConstants.SOURCE_NORMAL);
                TopicManager.getInstance().buildTopicIntent(fragment.getContext(), topicArgs);
                Bundle args = new Bundle();
                args.putLong("topicId", topic.getId());
                args.putString("groupId", topic.getCircleId() + "");
                args.putString("groupName", topic.getCircleName());
                args.putInt("from", 5);
                args.putInt(CommonConstants.SOURCE_KEY, CommonConstants.SOURCE_NORMAL);
                Intent intent = new Intent(fragment.getContext(), TopicBodyActivity.class);
                intent.putExtra("args", args);
                fragment.startActivityForResult(intent, 0);
            }
        } else if (type == 4) {
            DynamicNote note = dynamicRecommend.getDynamicNote();
            if (note != null) {
                Intent intent = new Intent(fragment.getContext(), ShowNoteActivity.class);
                intent.putExtra("noteId", note.getCid() + "");
                intent.putExtra(CommonConstants.SOURCE_KEY, CommonConstants.SOURCE_NORMAL);
                intent.putExtra("createrPuId", dynamicRecommend.getPuid());
                intent.putExtra("notebookCid", note.getNotebookCid());
                // An empty notebook name is replaced with the root-folder string. The replacement
                // is written back into the recommendation's note object, so later reads see it
                // too.
                if (TextUtils.isEmpty(note.getNotebookName())) {
                    note.setNotebookName(fragment.getString(R.string.comment_root_folder));
                }
                intent.putExtra("notebookName", note.getNotebookName());
                fragment.startActivity(intent);
            }
        } else if (type == 100000001) {
            DynamicSubject dynamicSubject = dynamicRecommend.getDynamicSubject();
            if (dynamicSubject == null) {
                return;
            }
            openSubjectPage(dynamicSubject);
        } else if (type == 100000006) {
            DynamicSubject dynamicSubject = dynamicRecommend.getDynamicSubject();
            if (dynamicSubject == null) {
                return;
            }
            openSubjectPage(dynamicSubject);
        } else if (type == 5) {
            DynamicGroup group = dynamicRecommend.getDynamicGroup();
            if (group != null) {
                int gId = group.getId();
                // A group recommendation with an id of zero or less is not opened.
                if (gId <= 0) {
                    return;
                }
                GroupUtils.openGroupById(fragment.getContext(), gId + "", null, group.getName());
            }
        } else if (type == 200000001) {
            // Opens the profile for the person's puid, turned into a string.
            DynamicPersonInfo personInfo = dynamicRecommend.getDynamicPersonInfo();
            Intent intent = ProfileIntents.createIntent(fragment.getContext(), personInfo.getPuid() + "");
            fragment.startActivity(intent);
        }
    }

    /**
     * Expects the entry to carry a note. An empty notebook cid does nothing. When the notebook is
     * known in the local database it opens there; otherwise openSource shows it as a shared
     * notebook list.
     */
    private void openNoteBook(DynamicDataInfo dynamicInfo) {
        String notebookCid = dynamicInfo.getNote().getNotebookCid();
        if (StringUtils3.isEmpty(notebookCid)) {
            return;
        }
        NoteBookDao dao = NoteBookDao.getInstance(fragment.getContext());
        if (dao.getByLocalId(notebookCid) != null) {
            NoteListResultFragment.openNoteBookById(fragment.getActivity(), notebookCid);
        } else {
            openSource(dynamicInfo);
        }
    }

    /**
     * Mode 3 opens the entry at its last reply. A null entry is ignored.
     */
    public void openInfoDetail(DynamicDataInfo mNote) {
        if (mNote == null) {
            return;
        }
        openDynamic(mNote, 3);
    }

    /**
     * Acts only when the fragment's "tag" argument is "note_topic", "note" or "topic". A missing
     * arguments bundle counts as an empty tag, so nothing opens.
     */
    public void openByTag(DynamicDataInfo mNote) {
        Bundle args = fragment.getArguments();
        String tag = "";
        if (args != null) {
            tag = args.getString("tag", "");
        }
        if (tag.equals("note_topic") || tag.equals("note") || tag.equals("topic")) {
            if (mNote.getType() == 2) {
                // The notebook cid and name are written into this fragment's own arguments bundle,
                // and that same bundle is handed to the new FlowerDynamicListFragment. The host
                // fragment's arguments keep these keys afterwards.
                Bundle arg = fragment.getArguments();
                NoteInfo noteInfo = mNote.getNote();
                if (noteInfo != null && arg != null) {
                    arg.putString("noteBookCid", noteInfo.getNotebookCid());
                    arg.putString("noteBookName", noteInfo.getNotebookName());
                }
                FragmentLauncher.startFragmentWithSwipe(
                        fragment.getContext(), FlowerDynamicListFragment.class, arg, true);
            } else if (mNote.getType() == 1) {
                Topic topic = mNote.getTopic();
                Group4Newest group4Newest = mNote.getCircle();
                if (group4Newest != null) {
                    Group group = group4Newest.getParent();
                    if (group != null) {
                        // The parent group's id must be a positive number. A blank id returns, and
                        // a non-numeric id throws NumberFormatException, which is caught and
                        // printed before returning, so the topic list is not opened.
                        try {
                            if (StringUtils3.isBlank(group.getId())) {
                                return;
                            }
                            if (Integer.parseInt(group.getId()) <= 0) {
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        GroupUtils.openTopicList(fragment.getContext(), group);
                        // After the topic list opens, a group with unread messages gets a
                        // GroupUnreadMessage saved for the current account.
                        if (group.getGroupUnReadMsgCount() > 0) {
                            getGroupDao().saveMessage(createGroupUnreadMessage(group));
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns the note into a forward attachment, serialises it to JSON with Gson and hands that
     * text to ScheduleHelper with kind 1. A null note is ignored.
     */
    public final void sendNoteToSchedule(NoteInfo noteInfo) {
        if (noteInfo == null) {
            return;
        }
        Attachment attachment = ForwardAttachmentFactory.createNoteInfoAttachment(
                fragment.getContext(), noteInfo);
        Gson gson = new Gson();
        String content = gson.toJson(attachment);
        ScheduleHelper.createSchedule(fragment.getContext(), 1, content);
    }

    /**
     * Subject entries (types 3 and 4) always open the web page from getData, whatever the mode.
     * Other types go to openByMode, where mode 1 comes from onItemClick, mode 2 from
     * openDynamicWithReplies and mode 3 from openInfoDetail.
     */
    public final void openDynamic(final DynamicDataInfo dynamicInfo, final int mode) {
        int type = dynamicInfo.getType();
        if (type == 3 || type == 4) {
            DynamicSubject subject = dynamicInfo.getData();
            openSubjectPage(subject);
        } else {
            openByMode(dynamicInfo, mode);
        }
    }

    /**
     * Builds the launch for a topic (type 1) or note (type 2) in one of three modes; other modes
     * or types start nothing. Every launch sets the source key to SOURCE_RECOMMEND when getIsRecom
     * is 1 and to SOURCE_NORMAL otherwise. For topics, the "from" value given to TopicArgsBean and
     * the one placed in the bundle are kept equal in each mode: 5 to open, 9 for replies, 3 for
     * the last reply.
     */
    public final void openByMode(DynamicDataInfo dynamic, int mode) {
        int type = dynamic.getType();
        if (mode == 1) {
            if (type == 2) {
                NoteInfo mNote = dynamic.getNote();
                Intent intent = new Intent(fragment.getContext(), ShowNoteActivity.class);
                intent.putExtra("noteId", mNote.getCid());
                if (dynamic.getIsRecom() == 1) {
                    intent.putExtra(CommonConstants.SOURCE_KEY, CommonConstants.SOURCE_RECOMMEND);
                } else {
                    intent.putExtra(CommonConstants.SOURCE_KEY, CommonConstants.SOURCE_NORMAL);
                }
                intent.putExtra("isCooperateNoteNew", mNote.isCooperateNote());
                intent.putExtra("createrId", mNote.getCreaterId());
                intent.putExtra("createrPuId", mNote.getCreaterPuid());
                intent.putExtra("notebookCid", mNote.getNotebookCid());
                // An empty notebook name is replaced with the root-folder string and stored back
                // on the note before it is put in the intent.
                if (TextUtils.isEmpty(mNote.getNotebookName())) {
                    mNote.setNotebookName(fragment.getString(R.string.comment_root_folder));
                }
                intent.putExtra("notebookName", mNote.getNotebookName());
                fragment.startActivity(intent);
            } else if (type == 1) {
                Topic4Newest topic = dynamic.getTopic();
                // The circle's bbsid is copied only when the entry has a circle object. Without
                // one, the group and bundle carry only the circle id and name.
                Group group = new Group();
                group.setId(topic.getCircleId() + "");
                group.setName(topic.getCircleName());
                if (dynamic.getCircle() != null) {
                    group.setBbsid(dynamic.getCircle().getBbsid());
                }
                TopicArgsBean topicArgs = new TopicArgsBean(group, topic, 5);
                if (dynamic.getIsRecom() == 1) {
                    topicArgs.setExtraFrom(CommonConstants.SOURCE_RECOMMEND);
                } else {
                    topicArgs.setExtraFrom(CommonConstants.SOURCE_NORMAL);
                }
                TopicManager.getInstance().buildTopicIntent(fragment.getContext(), topicArgs);
                Bundle args = new Bundle();
                // The full topic object is stored in TempObjectCache under "topic", while only ids
                // and names go into the bundle.
                TempObjectCache.getInstance().putObject("topic", dynamic.getTopic());
                args.putLong("topicId", dynamic.getTopic().getId());
                args.putString("groupId", dynamic.getTopic().getCircleId() + "");
                args.putString("groupName", dynamic.getTopic().getCircleName());
                if (dynamic.getCircle() != null) {
                    args.putString("", dynamic.getCircle().getBbsid());
                }
                args.putInt("from", 5);
                if (dynamic.getIsRecom() == 1) {
                    args.putInt(CommonConstants.SOURCE_KEY, CommonConstants.SOURCE_RECOMMEND);
                } else {
                    args.putInt(CommonConstants.SOURCE_KEY, CommonConstants.SOURCE_NORMAL);
                }
                Intent intent = new Intent(fragment.getContext(), TopicBodyActivity.class);
                intent.putExtra("args", args);
                // Only this mode-1 topic launch uses startActivityForResult with request code 0.
                // Every other launch in this method uses startActivity.
                fragment.startActivityForResult(intent, 0);
            }
        } else if (mode == 2) {
            if (type == 1) {
                Topic4Newest topic = dynamic.getTopic();
                Group group = new Group();
                group.setId(topic.getCircleId() + "");
                group.setName(topic.getCircleName());
                if (dynamic.getCircle() != null) {
                    group.setBbsid(dynamic.getCircle().getBbsid());
                }
                TopicArgsBean topicArgs = new TopicArgsBean(group, topic, 9);
                if (dynamic.getIsRecom() == 1) {
                    topicArgs.setExtraFrom(CommonConstants.SOURCE_RECOMMEND);
                } else {
                    topicArgs.setExtraFrom(CommonConstants.SOURCE_NORMAL);
                }

                TopicManager.getInstance().buildTopicIntent(fragment.getContext(), topicArgs);
                Bundle args = new Bundle();
                TempObjectCache.getInstance().putObject("topic", dynamic.getTopic());
                args.putLong("topicId", dynamic.getTopic().getId());
                args.putString("groupId", dynamic.getTopic().getCircleId() + "");
                args.putString("groupName", dynamic.getTopic().getCircleName());
                if (dynamic.getCircle() != null) {
                    args.putString("", dynamic.getCircle().getBbsid());
                }
                args.putInt("from", 9);
                if (dynamic.getIsRecom() == 1) {
                    args.putInt(CommonConstants.SOURCE_KEY, CommonConstants.SOURCE_RECOMMEND);
                } else {
                    args.putInt(CommonConstants.SOURCE_KEY, CommonConstants.SOURCE_NORMAL);
                }
                Intent intent = new Intent(fragment.getContext(), TopicBodyActivity.class);
                intent.putExtra("args", args);
                fragment.startActivity(intent);
            } else if (type == 2) {
                NoteInfo mNote = dynamic.getNote();
                Intent intent = new Intent(fragment.getContext(), ShowNoteActivity.class);
                intent.putExtra("noteId", mNote.getCid());
                intent.putExtra("isCooperateNoteNew", mNote.isCooperateNote());
                if (dynamic.getIsRecom() == 1) {
                    intent.putExtra(CommonConstants.SOURCE_KEY, CommonConstants.SOURCE_RECOMMEND);
                } else {
                    intent.putExtra(CommonConstants.SOURCE_KEY, CommonConstants.SOURCE_NORMAL);
                }
                intent.putExtra("createrPuId", mNote.getCreaterPuid());
                intent.putExtra("createrId", mNote.getCreaterId());
                intent.putExtra("notebookCid", mNote.getNotebookCid());
                intent.putExtra("notebookName", mNote.getNotebookName());
                // The note screen is asked to scroll to the reply area, which is the only
                // difference from the mode-1 note launch apart from the notebook-name default.
                intent.putExtra("isScrollToReply", true);
                fragment.startActivity(intent);
            }
        } else if (mode == 3) {
            if (type == 1) {
                LogFacade.createWriter()
                        .getLogger()
                        .i(LOG_TAG, "openDynamicInfo...");
                // Mode 3 needs the topic's last reply. Without one it returns after building the
                // TopicArgsBean but before starting any screen.
                Topic4Newest topic = dynamic.getTopic();
                Group group = new Group();
                group.setId(topic.getCircleId() + "");
                group.setName(topic.getCircleName());
                if (dynamic.getCircle() != null) {
                    group.setBbsid(dynamic.getCircle().getBbsid());
                }
                TopicArgsBean topicArgs = new TopicArgsBean(group, topic, 3);
                if (dynamic.getIsRecom() == 1) {
                    topicArgs.setExtraFrom(CommonConstants.SOURCE_RECOMMEND);
                } else {
                    topicArgs.setExtraFrom(CommonConstants.SOURCE_NORMAL);
                }
                TopicManager.getInstance().buildTopicIntent(fragment.getContext(), topicArgs);
                Topic4Newest topic4Newest = dynamic.getTopic();
                LastReply lastReply = topic4Newest.getLastReply();
                if (lastReply == null) {
                    return;
                }
                Bundle args = new Bundle();
                TempObjectCache tempObjectCache = TempObjectCache.getInstance();
                tempObjectCache.putObject("topic", topic);
                args.putLong("topicId", topic4Newest.getId());
                args.putString("groupId", topic4Newest.getCircleId() + "");
                args.putString("groupName", topic4Newest.getCircleName());
                if (dynamic.getCircle() != null) {
                    args.putString("", dynamic.getCircle().getBbsid());
                }
                args.putInt("from", 3);
                // The last reply's id is passed so the topic screen can show that reply.
                args.putLong("replyId", lastReply.getReplyId());
                if (dynamic.getIsRecom() == 1) {
                    args.putInt(CommonConstants.SOURCE_KEY, CommonConstants.SOURCE_RECOMMEND);
                } else {
                    args.putInt(CommonConstants.SOURCE_KEY, CommonConstants.SOURCE_NORMAL);
                }
                Intent intent = new Intent(fragment.getContext(), TopicBodyActivity.class);
                intent.putExtra("args", args);
                fragment.startActivity(intent);
            } else if (type == 2) {
                NoteInfo mNote = dynamic.getNote();
                // A note with no last reply opens nothing. Otherwise the note screen gets
                // FROM_REPLY and the reply id.
                LastReply lastReply = mNote.getLastReply();
                if (lastReply == null) {
                    return;
                }
                Intent intent = new Intent(fragment.getContext(), ShowNoteActivity.class);
                intent.putExtra("noteId", mNote.getCid());
                intent.putExtra("isCooperateNoteNew", mNote.isCooperateNote());
                intent.putExtra("from", CommonConstants.FROM_REPLY);
                intent.putExtra("replyId", lastReply.getReplyId());
                if (dynamic.getIsRecom() == 1) {
                    intent.putExtra(CommonConstants.SOURCE_KEY, CommonConstants.SOURCE_RECOMMEND);
                } else {
                    intent.putExtra(CommonConstants.SOURCE_KEY, CommonConstants.SOURCE_NORMAL);
                }
                intent.putExtra("createrPuId", mNote.getCreaterPuid());
                intent.putExtra("createrId", mNote.getCreaterId());
                intent.putExtra("notebookCid", mNote.getNotebookCid());
                intent.putExtra("notebookName", mNote.getNotebookName());
                fragment.startActivity(intent);
            }

        }
    }

    /**
     * The record is keyed by the group's bbsid, not its numeric id, and keeps its name and last
     * update time.
     */
    public final GroupUnreadMessage createGroupUnreadMessage(Group model) {
        GroupUnreadMessage message = new GroupUnreadMessage();
        message.setGroupId(model.getBbsid());
        message.setGroupName(model.getName());
        message.setLastUpdateTime(model.getLastUpdateTime());
        return message;
    }

    /**
     * The unread-message DAO is fetched for the uid of the account that is signed in now, so
     * records stay per account.
     */
    public final GroupUnreadMessageDao getGroupDao() {
        return GroupUnreadMessageDao.getInstance(fragment.getContext(),
                AccountManager.getInstance().getAccount().getUid());
    }

    /**
     * For a topic, the circle's id, logo, name and check flag are copied into a new Group and
     * attached to the topic so the attachment carries them. A circle whose isCheck is 1 asks for
     * confirmation first.
     */
    public final void forwardDynamic(DynamicDataInfo dynamicInfo) {
        if (dynamicInfo == null) {
            return;
        }
        if (dynamicInfo.getType() == 1) {
            //forward topic
            Topic4Newest t = dynamicInfo.getTopic();
            Group4Newest circle = dynamicInfo.getCircle();
            Group group = new Group();
            group.setId(circle.getId());
            group.setLogo(circle.getLogo());
            group.setName(circle.getName());
            group.setIsCheck(circle.getIsCheck());
            t.setGroup(group);
            if (circle.getIsCheck() == 1) {
                shareTopicDialog(t);
            } else {
                forwardTopic(t);
            }
        } else {
            //forward note
            NoteInfo n = dynamicInfo.getNote();
            // A note is forwarded, possibly after a privacy prompt, unless its local copy has edit
            // status 5 or 3. In that case only a sync message is shown. A note with no local copy
            // is forwarded as well.
            Note localNote = noteDao.getNote(n.getCid());
            if (localNote == null || (localNote.getEditStatus() != 5 &&
                    localNote.getEditStatus() != 3)) {
                forwardNoteDialog(n);
            } else {
                CxToast.makeText(fragment.getContext(), R.string.forward_note_sync_message).show();
            }
        }
    }


    /**
     * Wraps the topic as a chat attachment with source type 9 and starts the single-target forward
     * flow from the fragment.
     */
    public final void forwardTopic(Topic t) {
        SourceData data = new SourceData();
        data.setSourceType(9);
        data.setChatAttachment(ForwardAttachmentFactory.createTopicAttachment(t));
        ForwardAttachmentFactory.startForwardFromFragmentSingle(fragment, data);
    }

    /**
     * Same forward flow as forwardTopic, with a note attachment built with the fragment's context.
     */
    public final void forwardNote(NoteInfo n) {
        SourceData data = new SourceData();
        data.setSourceType(9);
        data.setChatAttachment(ForwardAttachmentFactory.createNoteInfoAttachment(fragment.getContext(), n));
        ForwardAttachmentFactory.startForwardFromFragmentSingle(fragment, data);
    }

    /**
     * Forwards the topic only after the user confirms. Cancel closes the dialog and does nothing.
     */
    public final void shareTopicDialog(final Topic4Newest t) {
        CustomerDialog builder = new CustomerDialog(fragment.getContext());
        builder.addMessage(R.string.forward_topic_share_message);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        forwardTopic(t);
                    }
                });
        builder.show();
    }

    /**
     * The message depends on the note's opened state: 0 and 2 each have their own text.
     * forwardNoteDialog calls this only for those two states. Confirming forwards the note.
     */
    public final void confirmShareNote(final NoteInfo n) {
        CustomerDialog builder = new CustomerDialog(fragment.getContext());
        if (n.getOpenedState() == 0) {
            builder.addMessage(R.string.pcenter_notes_share_private_message);
        } else if (n.getOpenedState() == 2) {
            builder.addMessage(R.string.pcenter_notes_share_limit_message);
        }
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        forwardNote(n);
                    }
                });
        builder.show();
    }

    /**
     * A prompt is needed only when someone other than the signed-in user created the note and its
     * opened state is 0 or 2. Your own notes, and notes in other states, are forwarded at once.
     */
    public final void forwardNoteDialog(final NoteInfo mNote) {
        if (mNote == null) {
            return;
        }

        if (!StringUtils3.isEqual(mNote.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())
                && (mNote.getOpenedState() == 0
                || mNote.getOpenedState() == 2)) {
            // 隐私 或 受限
            confirmShareNote(mNote);
        } else {
            forwardNote(mNote);
        }
    }

    /**
     * Opens the note-list result fragment with empty arguments and request code 0.
     */
    public final void openNoteList() {
        Bundle args = new Bundle();
        FragmentLauncher.startFragmentForResultFromFragment(fragment, NoteListResultFragment.class, args, 0);
    }

    /**
     * Only topics and notes get the dialog, and other types return before it is shown. For a
     * topic, a followed circle shows one message and an unfollowed circle shows the other. For a
     * note, a creator with a top mark in contacts shows one message and any other creator shows
     * the other.
     */
    public final void showHideDialog(final DynamicDataInfo dataInfo) {
        CustomerDialog dialog = new CustomerDialog(fragment.getContext());
        int type = dataInfo.getType();
        if (type != 1 && type != 2) {
            return;
        }
        if (type == 1) {
            Group4Newest circle = dataInfo.getCircle();
            boolean isAttention = circle != null && circle.getAttention() == 1;
            if (isAttention) {
                dialog.addMessage(R.string.Timeline_Donotshowatta);
            } else {
                dialog.addMessage(R.string.Timeline_Donotshow);
            }
        } else if (type == 2) {
            if (contactManager.isTopByUid(dataInfo.getCreateId())) {
                dialog.addMessage(R.string.Timeline_Donotshowatta);
            } else {
                dialog.addMessage(R.string.Timeline_Donotshow);
            }
        }

        dialog.setNegativeButton(R.string.Timeline_code_Cancel, null);
        dialog.setPositiveButton(R.string.Timeline_code_Sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The same conditions are checked again when the user confirms. If they changed
                // while the dialog was open, the action follows the state at that moment.
                if (type == 1) {
                    Group4Newest circle = dataInfo.getCircle();
                    boolean isAttention = circle != null && circle.getAttention() == 1;
                    if (isAttention) {
                        //取消关注
                        requestCircleAttention(dataInfo, false);
                    } else {
                        // 隐藏圈子动态
                        hideCircleTopics(dataInfo);
                    }
                } else if (type == 2) {
                    if (contactManager.isTopByUid(dataInfo.getCreateId())) {
                        requestFollowUser(dataInfo.getCreateId(), false);
                    } else {
                        blockCreator(dataInfo);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Sends 1 to follow or 0 to unfollow the entry's circle for the current uid.
     * CircleAttentionCallback handles the answer.
     */
    public final void requestCircleAttention(DynamicDataInfo dataInfo, boolean isAdd) {
        loaderManager.destroyLoader(REQ_ATTENTION_CIRCLE);
        String url = ApiUrls.attentionCircleUrl(
                dataInfo.getCircle().getId(), AccountManager.getInstance().getAccount().getUid(), isAdd ? 1 : 0);
        Bundle args = new Bundle();
        args.putString("url", url);
        callback.setLoading(View.VISIBLE);
        loaderManager.initLoader(REQ_ATTENTION_CIRCLE, args, new CircleAttentionCallback(dataInfo, isAdd));
    }

    /**
     * The ContactPersonInfo carries the target uid and the requested top sign (1 to add, 0 to
     * remove). On success FollowUserCallback uses it to update the local contact manager.
     */
    public void requestFollowUser(String userId, boolean isAdd) {
        loaderManager.destroyLoader(REQ_TOP_CONTACT);
        String url = ApiUrls.getUpdateFollowTopSignUrl(
                AccountManager.getInstance().getAccount().getPuid(),
                AccountManager.getInstance().getAccount().getUid(),
                "",
                userId, isAdd ? 1 : 0);
        Bundle args = new Bundle();
        args.putString("url", url);
        callback.setLoading(View.VISIBLE);
        ContactPersonInfo item = new ContactPersonInfo();
        item.setUid(userId);
        item.setTopsign(isAdd ? 1 : 0);
        loaderManager.initLoader(REQ_TOP_CONTACT, args, new FollowUserCallback(item));
    }

    /**
     * Blocks the note's creator by puid, passing 1 as the open value. Entries without a note are
     * ignored.
     */
    public final void blockCreator(DynamicDataInfo dataInfo) {
        if (dataInfo.getNote() == null) {
            return;
        }
        requestBlockUser(dataInfo, dataInfo.getNote().getCreaterPuid(), 1);
    }

    /**
     * The entry is kept in BlockUserCallback so that, on success, every note by the same creator
     * puid can be removed from the list.
     */
    public final void requestBlockUser(DynamicDataInfo dataInfo, String puid, int open) {
        loaderManager.destroyLoader(REQ_DELETE_NOTE_DYNAMIC);
        callback.setLoading(View.VISIBLE);
        String url = ApiUrls.updateShieldingUserUrl(AccountManager.getInstance().getAccount().getPuid(), puid, open);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(REQ_DELETE_NOTE_DYNAMIC, args, new BlockUserCallback(dataInfo));
    }

    /**
     * Sends 0 as the show flag for the topic's circle, so its entries stop appearing. Exceptions
     * thrown while building or starting the request are caught and printed.
     */
    public final void hideCircleTopics(DynamicDataInfo dataInfo) {
        try {
            loaderManager.destroyLoader(REQ_DELETE_CIRCLE_DYNAMIC);
            callback.setLoading(View.VISIBLE);
            String url = ApiUrls.showCircleActivityUrl(dataInfo.getTopic()
                    .getCircleId(), AccountManager.getInstance().getAccount().getUid(), 0);
            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(REQ_DELETE_CIRCLE_DYNAMIC, args, new DeleteCircleCallback(dataInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The note's status is updated in the local database first. On failure only a toast appears
     * and the list is untouched.
     */
    public final void removeNoteItem(DynamicDataInfo info) {
        boolean updated = noteDao.updateNoteStatus(info.getNote());
        if (!updated) {
            CxToast.makeText(fragment.getContext(), "").show();
        } else {
            // The entry is found by reference (==), not by equals, so only that exact object is
            // removed. If it is not found, the database change stays but no event or upload
            // follows.
            int position = -1;
            int size = adapter.getItemCount();
            for (int i = 0; i < size; i++) {
                Object item = adapter.getItemProvider().getItem(i);
                if (item == info) {
                    position = i;
                    break;
                }
            }
            if (position >= 0) {
                adapter.getRemoveListener().removeItem(position);
                adapter.notifyItemRemoved(position);
                // After removing the row, a NoteHolder event is posted and the note is uploaded by
                // cid so the change reaches the server.
                EventBus.getDefault().post(new NoteHolder(info.getNote()));
                onItemsChanged();
                NoteDataManager.getInstance(fragment.getContext()).uploadNoteByCid(info.getNote().getCid(), null);
            }
        }
    }

    /**
     * Topics (type 1) are deleted on the server after confirmation. Notes (type 2) are removed
     * locally through removeNoteItem. Other types show no dialog.
     */
    public final void confirmDelete(final DynamicDataInfo dataInfo) {
        int type = dataInfo.getType();
        if (type == 1) {
            new CustomerDialog(fragment.getContext())
                    .addMessage("话题删除后将无法恢复！\n确认删除？")
                    .setNegativeButton(R.string.Timeline_code_Cancel, null)
                    .setPositiveButton(
                            R.string.gTimeline_Delete,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    deleteCircleTopic(dataInfo);
                                }
                            }).show();
        } else if (type == 2) {
            new CustomerDialog(fragment.getContext())
                    .addMessage(R.string.note_deletenoteinfo)
                    .setNegativeButton(R.string.Timeline_code_Cancel, null)
                    .setPositiveButton(R.string.gTimeline_Delete,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    removeNoteItem(dataInfo);
                                }
                            }).show();
        }
    }

    /**
     * Builds the delete URL from the account puid and the topic's circle id, bbsid, uuid and id.
     * Exceptions thrown while building or starting the request are caught and printed.
     */
    public final void deleteCircleTopic(DynamicDataInfo dataInfo) {
        try {
            loaderManager.destroyLoader(REQ_DELETE_TOPIC);
            callback.setLoading(View.VISIBLE);
            Topic4Newest topic = dataInfo.getTopic();
            String url = ApiUrls.deleteTopicUrl(AccountManager.getInstance().getAccount().getPuid(),
                    topic.getCircleId() + "", topic.getBbsid(), topic.getUuid(), topic.getId() + "");
            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(REQ_DELETE_TOPIC, args, new DeleteTopicCallback(dataInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a small popup of actions above the long-pressed row. For a topic it returns without
     * showing anything unless the signed-in user created it, matched by puid or by uid.
     */
    public final void showPopupMenu(final DynamicDataInfo info, final ShareDynamicItemView itemView, final int type) {
        if (info == null) {
            return;
        }

        if (type == 1) {
            Topic topic = info.getTopic();
            if (topic == null) {
                return;
            }
            if (!StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), (topic.getCreate_puid())) &&
                    !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), topic.getCreaterId() + "")) {
                return;
            }
        }
        // The row's cover view stays visible while the popup is open, and the dismiss listener
        // hides it again.
        itemView.coverView.setVisibility(View.VISIBLE);
        final View contentView = LayoutInflater.from(fragment.getContext()).inflate(
                R.layout.pw_toolbar_3, null);

        // The popup is focusable, and the transparent background lets outside touches reach the
        // popup so it can close.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(fragment.getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                itemView.coverView.setVisibility(View.GONE);
            }
        });


        final Button btnCopy = (Button) contentView.findViewById(R.id.btn0_0);
        btnCopy.setVisibility(View.VISIBLE);
        final View line1 = contentView.findViewById(R.id.line0_0);
        line1.setVisibility(View.VISIBLE);
        btnCopy.setText(R.string.forward_copy);
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                // Copy rebuilds the topic's Group from the circle, as forwardDynamic does, so the
                // copied attachment carries the circle details.
                if (type == 1) {
                    Topic topic = info.getTopic();
                    Group4Newest circle = info.getCircle();
                    Group group = new Group();
                    group.setId(circle.getId());
                    group.setLogo(circle.getLogo());
                    group.setName(circle.getName());
                    group.setIsCheck(circle.getIsCheck());
                    topic.setGroup(group);
                    Attachment attachment = ForwardAttachmentFactory.createTopicAttachment(topic);
                    AttachmentShareHelper.copyAttachment(fragment.getContext(), attachment);
                } else {
                    Attachment attachment = ForwardAttachmentFactory.createNoteInfoAttachment(fragment.getContext(), info.getNote());
                    AttachmentShareHelper.copyAttachment(fragment.getContext(), attachment);
                }
            }
        });

        final Button btnMove = (Button) contentView.findViewById(R.id.btn0);
        btnMove.setText(R.string.common_move);
        btnMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                moveNote(info);
            }
        });
        final View line2 = contentView.findViewById(R.id.line0);
        final View line3 = contentView.findViewById(R.id.line1);
        final Button btnEdit = (Button) contentView.findViewById(R.id.btn1);
        // This button deletes after confirmation, and its label comes from the library's own
        // resources.
        btnEdit.setText(com.gartetor.R.string.common_delete);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                confirmDelete(info);
            }
        });
        final Button btnImage = (Button) contentView.findViewById(R.id.btn2);
        btnImage.setText(R.string.pcenter_notice_daiban);
        btnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                sendNoteToSchedule(info.getNote());
            }
        });

        // Notes show copy, move and delete, and hide the schedule button. When both the puid and
        // the uid differ from the signed-in user's, only copy remains and every divider is hidden.
        if (type == 2) {
            btnMove.setVisibility(View.VISIBLE);
            btnEdit.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
            btnImage.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
            NoteInfo mNote = info.getNote();
            if (mNote != null &&
                    !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), mNote.getCreaterPuid()) &&
                    !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), mNote.getCreaterId())) {
                btnMove.setVisibility(View.GONE);
                btnEdit.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
                line3.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
            }
        } else if (type == 1) {
            btnMove.setVisibility(View.GONE);
            btnEdit.setVisibility(View.VISIBLE);
            line2.setVisibility(View.GONE);
            btnImage.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
        }

        // The row's on-screen bounds place the popup. A row that is not visible leaves the rect at
        // zero, and the clamp below then decides the position.
        Rect rect = new Rect();
        if (itemView.getVisibility() == View.VISIBLE) {
            itemView.getGlobalVisibleRect(rect);
        }
        NoteInfo note = info.getNote();
        // The content is measured with no constraints, so the width and height match its wrapped
        // size and can be used for hit tests and placement.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int measuredWidth = contentView.getMeasuredWidth();
        final int measuredHeight = contentView.getMeasuredHeight();

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int x = (int) event.getX();
                final int y = (int) event.getY();
                // A touch-down outside the measured bounds, or an outside event, closes the popup
                // and is consumed. Touches inside pass on to the buttons.
                if ((event.getAction() == MotionEvent.ACTION_DOWN)
                        && ((x < 0) || (x >= measuredWidth) || (y < 0) || (y >= measuredHeight))) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                }

                return false;
            }
        });

        // Places the popup's top edge one popup height above the row, but never closer than 30 dp
        // to the top. A row at 400 px with a 120 px popup gives 280. A row at 100 px gives -20,
        // which is raised to 30 dp, for example 90 px at density 3.
        int translateY = -measuredHeight + rect.top;
        int dy = (int) DimensionUtils.dpToPx(fragment.getContext(), 30.0F);
        if (!(translateY >= dy)) {
            translateY = dy;
        }
        popupWindow.showAtLocation(itemView, Gravity.TOP, 0, translateY);

        // The popup is registered with PopupManager after it is shown.
        PopupManager.getInstance().addPopupWindow(popupWindow);
    }

    /**
     * Handles the answer to requestBlockUser, keeping the entry whose note creator was blocked.
     */
    public class BlockUserCallback implements LoaderManager.LoaderCallbacks<TMsg<String>> {
        public DynamicDataInfo dynamicInfo;

        public BlockUserCallback(DynamicDataInfo dynamicInfo) {
            this.dynamicInfo = dynamicInfo;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(final int id, final Bundle args) {
            if (id == REQ_DELETE_NOTE_DYNAMIC) {
                return new MsgLoader<String>(fragment.getContext(), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> arg0,
                                   TMsg<String> dataTData) {
            // The loader is destroyed and the indicator hidden before the result is read, whatever
            // the result is.
            loaderManager.destroyLoader(REQ_DELETE_NOTE_DYNAMIC);
            callback.setLoading(View.GONE);
            // On success, every note entry whose creator puid matches the blocked entry's is
            // removed. i is decremented after each removal so that the entry that moved into slot
            // i is checked next.
            if (dataTData.getResult() == 1) {
                CxToast.makeText(fragment.getContext(),
                        dataTData.getMsg()).show();
                int size = adapter.getItemCount();
                for (int i = 0; i < size; i++) {
                    Object o = adapter.getItemProvider().getItem(i);
                    if (o instanceof DynamicDataInfo) {
                        DynamicDataInfo info = (DynamicDataInfo) o;
                        if (info.getType() == 2) {
                            String uid = info.getNote().getCreaterPuid();
                            if (StringUtils3.isEqual(uid, dynamicInfo.getNote().getCreaterPuid())) {
                                adapter.getRemoveListener().removeItem(i);
                                i--;
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                int count = adapter.getItemCount();
                // When the removals empty the list, the host is told through onEmpty.
                if (count == 0) {
                    callback.onEmpty();
                }
            } else {
                String msg = dataTData.getErrorMsg();
                if (StringUtils3.isBlank(msg)) {
                    // A failure with a blank server message falls back to a fixed message.
                    msg = "关闭失败了,请重试";
                }
                CxToast.makeText(fragment.getContext(), msg).show();
            }

        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> loader) {
        }

    }

    /**
     * Handles the answer to requestFollowUser, keeping the uid and the requested top sign.
     */
    public class FollowUserCallback implements LoaderManager.LoaderCallbacks<TMsg<String>> {

        public ContactPersonInfo personInfo;

        public FollowUserCallback(ContactPersonInfo item) {
            this.personInfo = item;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(final int id, final Bundle args) {
            if (id == REQ_TOP_CONTACT) {
                return new MsgLoader<String>(fragment.getContext(), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> arg0,
                                   TMsg<String> dataTData) {
            loaderManager.destroyLoader(REQ_TOP_CONTACT);
            callback.setLoading(View.GONE);
            // On success the contact manager's top mark is set or cleared to match the request,
            // and the rows are refreshed. Otherwise the server's error message is shown.
            if (dataTData.getResult() == 1) {
                if (personInfo.getTopsign() == 1) {
                    contactManager.markTop(personInfo.getUid());
                } else {
                    contactManager.clearTopSign(personInfo.getUid());
                }
                adapter.notifyDataSetChanged();

            } else {
                String msg = dataTData.getErrorMsg();
                if (StringUtils3.isBlank(msg)) {
                    msg = "";
                }
                CxToast.makeText(fragment.getContext(), msg).show();
            }

        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> loader) {
        }

    }

    /**
     * Handles the answer to requestCircleAttention, keeping the entry and whether it was a follow.
     */
    public class CircleAttentionCallback implements LoaderManager.LoaderCallbacks<TMsg<String>> {

        public DynamicDataInfo dynamicInfo;
        public Boolean add;

        public CircleAttentionCallback(DynamicDataInfo dynamicInfo, Boolean add) {
            this.dynamicInfo = dynamicInfo;
            this.add = add;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(final int id, final Bundle args) {
            if (id == REQ_ATTENTION_CIRCLE) {
                return new MsgLoader<String>(fragment.getContext(), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> arg0,
                                   TMsg<String> dataTData) {
            loaderManager.destroyLoader(REQ_ATTENTION_CIRCLE);
            callback.setLoading(View.GONE);
            if (dataTData.getResult() == 1) {
                // After a successful follow, every topic entry in the same circle, matched by
                // circle id, is marked as followed. Repeated entries from one circle therefore all
                // change together.
                if (add) {
                    for (int i = 0; i < adapter.getItemProvider().getTotalCount(); i++) {
                        Object o = adapter.getItemProvider().getItem(i);
                        if (o instanceof DynamicDataInfo) {
                            DynamicDataInfo info = (DynamicDataInfo) o;
                            if (info.getType() == 1) {
                                String groupId = info.getCircle().getId();
                                if (groupId.equals(dynamicInfo.getCircle().getId())) {
                                    info.getCircle().setAttention(1);
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    String msg = dataTData.getErrorMsg();
                    if (StringUtils3.isBlank(msg)) {
                        msg = "";
                    }
                    CxToast.makeText(fragment.getContext(), msg).show();
                }
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<TMsg<String>> loader) {

        }
    }

    /**
     * Handles the answer to hideCircleTopics with a TData result read by DepDataLoader.
     */
    public class DeleteCircleCallback implements LoaderManager.LoaderCallbacks<TData<String>> {

        public DynamicDataInfo dynamicInfo;

        public DeleteCircleCallback(DynamicDataInfo dynamicInfo) {
            this.dynamicInfo = dynamicInfo;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(final int id, final Bundle args) {
            if (id == REQ_DELETE_CIRCLE_DYNAMIC) {
                return new DepDataLoader<String>(fragment.getContext(), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> arg0,
                                   TData<String> dataTData) {
            loaderManager.destroyLoader(REQ_DELETE_CIRCLE_DYNAMIC);
            callback.setLoading(View.GONE);
            // On success, every topic entry whose circle id matches the hidden circle is removed,
            // stepping back one index after each removal. onEmpty is called when nothing is left.
            if (dataTData.getResult() == 1) {
                CxToast.makeText(fragment.getContext(),
                        dataTData.getMsg()).show();
                int size = adapter.getItemProvider().getTotalCount();
                for (int i = 0; i < size; i++) {
                    Parcelable p = (Parcelable) adapter.getItemProvider().getItem(i);
                    if (p instanceof DynamicDataInfo) {
                        DynamicDataInfo info = (DynamicDataInfo) p;
                        if (info.getType() == 1) {
                            String circleId = info.getCircle().getId();
                            if (StringUtils3.isEqual(circleId, dynamicInfo.getCircle().getId())) {
                                adapter.getRemoveListener().removeItem(i);
                                i--;
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                int count = adapter.getItemCount();
                if (count == 0) {
                    callback.onEmpty();
                }
            } else {
                String msg = dataTData.getErrorMsg();
                if (StringUtils3.isBlank(msg)) {
                    // A failure with a blank server message falls back to a fixed message.
                    msg = "抱歉，关闭动态中该内容失败~~(>_<)~~，请稍后再试";
                }
                CxToast.makeText(fragment.getContext(), msg).show();
            }

        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }

    }

    /**
     * Handles the answer to deleteCircleTopic and removes only the deleted entry.
     */
    public class DeleteTopicCallback implements LoaderManager.LoaderCallbacks<TData<String>> {

        public DynamicDataInfo dynamicInfo;

        public DeleteTopicCallback(DynamicDataInfo dynamicInfo) {
            this.dynamicInfo = dynamicInfo;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(final int id, final Bundle args) {
            if (id == REQ_DELETE_TOPIC) {
                return new DepDataLoader<String>(fragment.getContext(), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> arg0,
                                   TData<String> dataTData) {
            loaderManager.destroyLoader(REQ_DELETE_TOPIC);
            callback.setLoading(View.GONE);
            // On success, the group cache is cleared before the row is removed. The row is found
            // by reference, so an equal but separate object in the list stays.
            if (dataTData.getResult() == 1) {
                // 清空缓存
                GroupCacheManager.getInstance().clearCache();
                CxToast.makeText(fragment.getContext(), dataTData.getMsg()).show();
                int size = adapter.getItemCount();
                int position = -1;
                for (int i = 0; i < size; i++) {
                    Object item = adapter.getItemProvider().getItem(i);
                    if (item == this.dynamicInfo) {
                        position = i;
                        break;
                    }
                }
                if (position >= 0) {
                    adapter.getRemoveListener().removeItem(position);
                    adapter.notifyItemRemoved(position);
                    onItemsChanged();
                }
            } else {
                String msg = dataTData.getErrorMsg();
                if (StringUtils3.isBlank(msg)) {
                    msg = "";
                }
                CxToast.makeText(fragment.getContext(), msg).show();
            }

        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }

    }

    /**
     * A non-blank keyword makes onItemClick post a ContextHolder event after each handled click.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * The listener's onClosed runs after every click that is not on a recommendation list.
     */
    public void setListener(SearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Host hooks for server actions. setLoading receives View.VISIBLE when a request starts and
     * View.GONE when its result arrives. onEmpty follows bulk removals that leave no items.
     */
    public interface ListCallback {

        void setLoading(int loading);

        void onEmpty();
    }
}
