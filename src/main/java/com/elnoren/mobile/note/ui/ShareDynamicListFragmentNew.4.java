package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TimeLogger;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicGroup;
import com.elnoren.mobile.group.DynamicNote;
import com.elnoren.mobile.group.DynamicPersonInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicSubject;
import com.elnoren.mobile.group.DynamicTopic;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.NoteBookInfo;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.TDynamicRecommendList;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteFinishListener;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.widget.DynamicListTitleBar;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.mobile.study.home.mainpage2.widget.ShareNotePageIndicator;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.ui.AllContactNewFragment2;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;
import selection.ContactSelectionCache;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ShareDynamicListFragmentNew extends BaseFragment
        implements View.OnClickListener,
        NoteListTitleBar.NoteGroupListener,
        NightModeHelper.NightModeListener,
        SearchPresenter,
        ShareDynamicRecommendItemView.OnRecommendItemClickListener,
        ShareDynamicRecommendItemProvider.OnLoadMoreListener,
        SwipeRecyclerView.g_2,
        NoteFinishListener,
        DynamicListTitleBar.NoteTypeListener,
        ShareNotePageIndicator.OnIndicatorCallback{

    public static String LATEST_INSERT_NOTE_KEY = "dynamic_lastest_insert_note";
    public ArrayList<DynamicDataInfo> dynamicList;
    public Activity activity;
    public SearchResultListener presenter;
    public List<Parcelable> dataList;
    public ShareDynamicListAdapterNew adapter;
    public NoteBookDao noteDao;
    public DynamicListTitleBar titleBar;
    public SqliteNoteDao noteDao2;
    public int listType = 1;
    public TDynamicRecommendList<DynamicRecommend> recommendList = null;
    public boolean isFirstLoad = false;
    public boolean isLoading = false;

    public final void loadLocalInsertedNotes(int requestPage) {
        if (listType != 12
                && null == presenter
                && requestPage == 1) {// 最新插入的笔记仅在第一页填充
            // In list type 3 the locally stored notes are shown only when the current user is a
            // grouped contact of the selected note group; with no selected group they are never
            // shown.
            if (listType == 3) {
                NoteGroup selNoteGroup = titleBar.getSelNoteGroup();
                //这里要查询当前用户是否在 这个笔记合集中，如果不在这个笔记合集中，则不要显示localstored信息。
                boolean uidInGroup = false;
                if (null != selNoteGroup) {
                    // Integer.parseInt throws NumberFormatException if the group id is not a
                    // decimal integer, so a non-numeric id aborts the whole load rather than
                    // hiding the local notes.
                    uidInGroup = PersonGroupDataManager.getInstance(activity)
                            .findGroupedContact(AccountManager.getInstance().getAccount().getPuid(),
                                    Integer.parseInt(selNoteGroup.getGroupId())) != null;
                }
                if (!uidInGroup) {
                    return;
                }
            }
            // The preference holds a comma-separated list of note ids, e.g. "a1,b2,"; the trailing
            // comma written below yields an empty last element, which the isEmpty check skips.
            String localInsttesNote = SharedPrefsUtils.getString(activity, LATEST_INSERT_NOTE_KEY, "");
            StringBuilder localNewInstesNote = new StringBuilder();
            // dynamicList is reused as a scratch buffer for this page; clearing it first keeps
            // local notes from an earlier load from being prepended twice.
            dynamicList.clear();
            if (!StringUtils3.isEmpty(localInsttesNote)) {
                String[] notes = localInsttesNote.split(",");
                for (int i = 0; i < notes.length; i++) {
                    String src = notes[i];
                    if (!StringUtils3.isEmpty(src)) {
                        Note note = noteDao2.getNote(src);
                        if (null != note) {
                            NoteInfo noteInfo2 = NoteInfo.convertFromNote(note);
                            // Notes already present in the loaded data are skipped so a note that
                            // has reached the server list is not shown twice; a skipped id is also
                            // not written back, so it drops out of the stored list.
                            if (containsNote(noteInfo2)) {
                                continue;
                            }
                            // The raw note content is parsed into images and plain text so the
                            // local entry renders like a server item.
                            ContentItems contentItems = new ContentItems(activity);
                            contentItems.setContentText(note.getContent());
                            noteInfo2.setImgs(contentItems.getNoteImages());
                            noteInfo2.setContent(contentItems.getTxtContentText());
                            // A locally inserted note is always the current user's own, so creator
                            // name, ids, school and picture come from the signed-in account.
                            noteInfo2.setCreaterName(AccountManager.getInstance().getAccount().getName());
                            noteInfo2.setCreaterId(AccountManager.getInstance().getAccount().getUid());
                            noteInfo2.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());

                            NoteBook noteBook = noteDao.getNoteBook(noteInfo2.getNotebookCid());
                            // A note whose notebook is not in the local store is treated as living
                            // in the root folder with opened state 0.
                            if (null == noteBook) {
                                noteInfo2.setOpenedState(0);
                                noteInfo2.setNotebookName(getString(R.string.comment_root_folder));
                            } else {
                                noteInfo2.setOpenedState(noteBook.getOpenedState());
                                noteInfo2.setNotebookName(noteBook.getName());
                            }
                            noteInfo2.setSchoolname(AccountManager.getInstance().getAccount().getSchoolname());
                            noteInfo2.setCreaterPic(AccountManager.getInstance().getAccount().getPic());

                            // Local entries get fixed permissions: the note itself cannot be
                            // deleted from here, while replies may be deleted, added and pinned
                            // but not updated.
                            UserAuth userAuth = new UserAuth();
                            OperationAuth operationAuth = new OperationAuth();
                            operationAuth.setDelete(0);
                            userAuth.setOperationAuth(operationAuth);
                            ReplyAuth replyAuth = new ReplyAuth();
                            replyAuth.setDelete(1);
                            replyAuth.setAdd(1);
                            replyAuth.setTopSet(1);
                            replyAuth.setUpdate(0);
                            userAuth.setReplyAuth(replyAuth);
                            noteInfo2.setUserAuth(userAuth);
                            noteInfo2.setReadPersonCount(1);

                            DynamicDataInfo dynamicDataInfo = new DynamicDataInfo();
                            // Type 2 marks the entry as a note, matching the type checks in
                            // openDynamicDetail.
                            dynamicDataInfo.setType(2);
                            dynamicDataInfo.setNote(noteInfo2);
                            dynamicList.add(dynamicDataInfo);

                            // Only notes still unsynced (version 0) and not in edit status 5 or 2
                            // stay in the stored list; any other note is dropped from it after
                            // this pass, so the list shrinks as notes reach the server.
                            if (note.getVersion() == 0
                                    && note.getEditStatus() != 5
                                    && note.getEditStatus() != 2) {
                                localNewInstesNote.append(src).append(",");
                            }
                        }
                    }
                }
            }
            String localInserttedNotes = localNewInstesNote.toString();
            // An empty result removes the key instead of storing an empty string, so the next read
            // takes the default path.
            if (StringUtils3.isEmpty(localInserttedNotes)) {
                SharedPrefsUtils.remove(activity, LATEST_INSERT_NOTE_KEY);
            } else {
                SharedPrefsUtils.putString(activity, LATEST_INSERT_NOTE_KEY, localInserttedNotes);
            }
            if (null != dynamicList && !dynamicList.isEmpty()) {
                // Local notes go in front of the server results so the newest local inserts appear
                // at the top of the first page.
                dataList.addAll(0, dynamicList);
            }
        }
    }

    /**
     * selViewTag chooses the target: 1 opens the item, 2 opens it scrolled to replies, 3 opens the
     * last reply; types 1 and 2 are topic and note, and other combinations do nothing.
     */
    public final void openDynamicDetail(DynamicDataInfo dynamicInfo, int selViewTag) {
        int type = dynamicInfo.getType();
        if (selViewTag == 1) {
            if (type == 2) {
                TimeLogger.logStep("openNote", "点击笔记，开始初始化页面");
                NoteInfo noteInfo = dynamicInfo.getNote();
                Intent intent = new Intent(activity, ShowNoteActivity.class);
                // The note screen gets identical base extras in every branch; a new extra must be
                // added to all three note branches to stay consistent.
                intent.putExtra("enterMarkType", 3);
                intent.putExtra("noteId", noteInfo.getCid());
                intent.putExtra("isCooperateNoteNew", noteInfo.isCooperateNote());
                if (dynamicInfo.getIsRecom() == 1) {
                    intent.putExtra(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_RECOMMEND);
                } else {
                    intent.putExtra(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_DYNAMIC);
                }
                intent.putExtra("createrId", noteInfo.getCreaterId());
                intent.putExtra("createrPuId", noteInfo.getCreaterPuid());
                intent.putExtra("notebookCid", noteInfo.getNotebookCid());
                // An empty notebook name is replaced by the root folder label before it is passed
                // on, and the change is written back into the list item.
                if(TextUtils.isEmpty(noteInfo.getNotebookName())){
                    noteInfo.setNotebookName(getString(R.string.comment_root_folder));
                }
                // Only list type 22 allows the note to be opened directly.
                intent.putExtra("canOpenDirect", listType == 22 ? true : false);
                if (listType == 3) {
                    intent.putExtra("showNoteDetail", true);
                    intent.putExtra("loadType", 3);
                }
                intent.putExtra("notebookName", noteInfo.getNotebookName());
                startActivity(intent);
            } else if (type == 1) {
                Topic4Newest topic = dynamicInfo.getTopic();
                Group group = new Group();
                // The circle id is sent as a string, so it is concatenated onto an empty string.
                group.setId("" + topic.getCircleId());
                group.setName(topic.getCircleName());
                // The bbs id is taken from the topic, but only when the item also carries a
                // circle.
                if (dynamicInfo.getCircle() != null) {
                    group.setBbsid(topic.getBbsid());
                }
                TopicArgsBean topicArgs = new TopicArgsBean(group,
                        topic, 5);
                if (dynamicInfo.getIsRecom() == 1) {
                    topicArgs.setExtraFrom(CommonConstants.SOURCE_RECOMMEND);
                } else {
                    topicArgs.setExtraFrom(CommonConstants.SOURCE_DYNAMIC);
                }
                TopicManager.getInstance().buildTopicIntent(getActivity(), topicArgs);
                Bundle args = new Bundle();
                // The full topic object goes through TempObjectCache under "topic" rather than the
                // bundle; the detail screen reads it from there, so this must happen before the
                // activity starts.
                TempObjectCache.getInstance().putObject("topic", dynamicInfo.getTopic());
                args.putLong("topicId", dynamicInfo.getTopic().getId());
                args.putString("groupId", "" + dynamicInfo.getTopic().getCircleId());
                args.putString("groupName", dynamicInfo.getTopic().getCircleName());
                if (dynamicInfo.getCircle() != null) {
                    args.putString("groupBBSId", dynamicInfo.getCircle().getBbsid());
                }
                args.putInt("from", 5);
                if (dynamicInfo.getIsRecom() == 1) {
                    args.putInt(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_RECOMMEND);
                } else {
                    args.putInt(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_DYNAMIC);
                }
                Intent intent = new Intent(activity, TopicBodyActivity.class);
                intent.putExtra("args", args);
                // Only this topic path waits for a result (request code 62228); the reply-oriented
                // paths below start the activity without one.
                startActivityForResult(intent, 62228);
            }
        } else if (selViewTag == 2) {
            if (type == 1) {
                Topic4Newest topic = dynamicInfo.getTopic();
                Group group = new Group();
                group.setId("" + topic.getCircleId());
                group.setName(topic.getCircleName());
                if (dynamicInfo.getCircle() != null) {
                    group.setBbsid(topic.getBbsid());
                }
                TopicArgsBean topicArgs = new TopicArgsBean(group,
                        topic, 9);
                if (dynamicInfo.getIsRecom() == 1) {
                    topicArgs.setExtraFrom(CommonConstants.SOURCE_RECOMMEND);
                } else {
                    topicArgs.setExtraFrom(CommonConstants.SOURCE_DYNAMIC);
                }
                TopicManager.getInstance().buildTopicIntent(getActivity(), topicArgs);

                Bundle args = new Bundle();
                TempObjectCache.getInstance().putObject("topic", dynamicInfo.getTopic());
                args.putLong("topicId", dynamicInfo.getTopic().getId());
                args.putString("groupId", "" + dynamicInfo.getTopic().getCircleId());
                args.putString("groupName", dynamicInfo.getTopic().getCircleName());
                if (dynamicInfo.getCircle() != null) {
                    args.putString("groupBBSId", dynamicInfo.getCircle().getBbsid());
                }
                args.putInt("from", 9);
                if (dynamicInfo.getIsRecom() == 1) {
                    args.putInt(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_RECOMMEND);
                } else {
                    args.putInt(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_DYNAMIC);
                }
                Intent intent = new Intent(activity, TopicBodyActivity.class);
                intent.putExtra("args", args);
                // These branches start through the host activity, so any result goes to the
                // activity and not to this fragment.
                activity.startActivity(intent);
            } else if (type == 2) {//笔记
                NoteInfo noteInfo = dynamicInfo.getNote();
                Intent intent = new Intent(activity, ShowNoteActivity.class);
                intent.putExtra("enterMarkType", 3);
                intent.putExtra("noteId", noteInfo.getCid());
                intent.putExtra("isCooperateNoteNew", noteInfo.isCooperateNote());
                if (dynamicInfo.getIsRecom() == 1) {
                    intent.putExtra(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_RECOMMEND);
                } else {
                    intent.putExtra(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_DYNAMIC);
                }
                intent.putExtra("canOpenDirect", listType == 22 ? true : false);
                if (listType == 3) {
                    intent.putExtra("showNoteDetail", true);
                    intent.putExtra("loadType", 3);
                }
                intent.putExtra("createrPuId", noteInfo.getCreaterPuid());
                intent.putExtra("createrId", noteInfo.getCreaterId());
                intent.putExtra("notebookCid", noteInfo.getNotebookCid());
                intent.putExtra("notebookName", noteInfo.getNotebookName());
                intent.putExtra("isScrollToReply", true);
                activity.startActivity(intent);
            }
        } else if (selViewTag == 3) {
            if (type == 1) {
                LogFacade.createWriter().logger().i("ShareDynamicListFragmentNew", "openDynamicInfo...");
                Topic4Newest topic4Newest = dynamicInfo.getTopic();
                LastReply lastReply = topic4Newest.getLastReply();
                // Without a last reply there is nothing to jump to, so the tap is ignored.
                if (lastReply == null) {
                    return;
                }
                Group group = new Group();
                group.setId("" + topic4Newest.getCircleId());
                group.setName(topic4Newest.getCircleName());
                if (dynamicInfo.getCircle() != null) {
                    group.setBbsid(topic4Newest.getBbsid());
                }
                TopicArgsBean topicArgs = new TopicArgsBean(group,
                        topic4Newest, 3);//回复
                // Reply mode uses the last reply id so the topic screen scrolls to that reply.
                topicArgs.setReplyId(lastReply.getReplyId());
                if (dynamicInfo.getIsRecom() == 1) {
                    topicArgs.setExtraFrom(CommonConstants.SOURCE_RECOMMEND);
                } else {
                    topicArgs.setExtraFrom(CommonConstants.SOURCE_DYNAMIC);
                }
                TopicManager.getInstance().buildTopicIntent(getActivity(), topicArgs);

                Topic4Newest topic = dynamicInfo.getTopic();
                LastReply lastReplies = topic.getLastReply();
                if (lastReplies == null) {
                    return;
                }
                Bundle args = new Bundle();
                TempObjectCache.getInstance().putObject("topic", dynamicInfo.getTopic());
                args.putLong("topicId", topic.getId());
                args.putString("groupId", "" + topic.getCircleId());
                args.putString("groupName", topic.getCircleName());
                if (dynamicInfo.getCircle() != null) {
                    args.putString("groupBBSId", dynamicInfo.getCircle().getBbsid());
                }
                args.putInt("from", 3);
                args.putLong("replyId", lastReplies.getReplyId());
                if (dynamicInfo.getIsRecom() == 1) {
                    args.putInt(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_RECOMMEND);
                } else {
                    args.putInt(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_DYNAMIC);
                }
                Intent intent = new Intent(activity, TopicBodyActivity.class);
                intent.putExtra("args", args);
                activity.startActivity(intent);
            } else if (type == 2) {
                NoteInfo noteInfo = dynamicInfo.getNote();
                LastReply noteLastReply = noteInfo.getLastReply();
                if (noteLastReply == null) {
                    return;
                }
                Intent intent = new Intent(activity, ShowNoteActivity.class);
                intent.putExtra("enterMarkType", 3);
                intent.putExtra("noteId", noteInfo.getCid());
                intent.putExtra("isCooperateNoteNew", noteInfo.isCooperateNote());
                // FROM_LAST_REPLY together with replyId tells the note screen to jump to that
                // reply.
                intent.putExtra("from", CommonConstants.FROM_LAST_REPLY);
                intent.putExtra("replyId", noteLastReply.getReplyId());
                if (dynamicInfo.getIsRecom() == 1) {
                    intent.putExtra(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_RECOMMEND);
                } else {
                    intent.putExtra(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_DYNAMIC);
                }
                intent.putExtra("canOpenDirect", listType == 22 ? true : false);
                if (listType == 3) {
                    intent.putExtra("showNoteDetail", true);
                    intent.putExtra("loadType", 3);
                }
                intent.putExtra("createrPuId", noteInfo.getCreaterPuid());
                intent.putExtra("createrId", noteInfo.getCreaterId());
                intent.putExtra("notebookCid", noteInfo.getNotebookCid());
                intent.putExtra("notebookName", noteInfo.getNotebookName());
                activity.startActivity(intent);
            }
        }
    }

    /**
     * 打开动态创建者的好友验证页面
     */
    public void checkCreaterFriend(DynamicDataInfo dynamicInfo, boolean hasFriendShip) {
        // A null item, a missing topic or note, or an unknown type ends quietly without opening
        // anything.
        if(null==dynamicInfo){
            return;
        }
        int type = dynamicInfo.getType();
        String puid;
        if (type == 1) {
            Topic tp = dynamicInfo.getTopic();
            if (null == tp) {
                return;
            }
            // The uid is built by concatenation, so it is never empty and the puid fallback below
            // is not reached for topics.
            String uid = "" + tp.getCreaterId();
            puid = tp.getCreate_puid();
            if (!StringUtils3.isEmpty(uid)) {
                // The last flag is the inverse of hasFriendShip; 65059 is the request code used
                // for every friend validation.
                ValidateFriendActivity.startValidateByUid(activity, 65059, uid, !hasFriendShip);
            } else if (!StringUtils3.isEmpty(puid)) {
                ValidateFriendActivity.startValidateByPuid(activity, 65059, puid, !hasFriendShip);
            }
        } else if (type == 2) {
            NoteInfo note = dynamicInfo.getNote();
            if (null == note) {
                return;
            }
            puid = note.getCreaterPuid();
            if (StringUtils3.isEmpty(puid)) {
                return;
            }
            // Notes carry only a puid, so validation goes by puid and is skipped when it is empty.
            ValidateFriendActivity.startValidateByPuid(activity, 65059, puid, !hasFriendShip);
        }
    }

    public final void openNotebookInfo(DynamicDataInfo dynamicInfo) {
        // The notebook is assumed non-null; a missing one throws before the screen opens.
        NoteBookInfo noteBook = dynamicInfo.getNotebook();
        Intent intent = new Intent(getContext(), NoteHeJiInfoActivity.class);
        // When the parent cid is missing but a parent object is present, it is filled from the
        // parent so the info screen has it.
        if (StringUtils3.isEmpty(noteBook.getPcid()) && null != noteBook.getParent()) {
            noteBook.setPcid(noteBook.getParent().getCid());
        }
        intent.putExtra("noteBook", noteBook);
        startActivityForResult(intent, 65289);
    }

    /**
     * A recommend result that arrived while the first load was running is kept in recommendList
     * and applied here once; clearing it afterwards prevents adding it twice.
     */
    public final void refreshPendingRecommend() {
        if (isFirstLoad && isLoading) {
            if (null != recommendList) {
                addRecommendResult(recommendList);
                adapter.notifyDataSetChanged();
                recommendList = null;
            }
        }
    }

    public final void openNoteListResult() {
        Bundle arg = new Bundle();
        // Results come back under request code 1085.
        FragmentLauncher.startFragmentForResultFromFragment(this, NoteListResultFragment.class, arg, 1085);
    }

    public void openContactPicker(PersonGroup personGroup) {
        Bundle args = new Bundle();
        args.putBoolean("showDeptList", true);
        args.putBoolean("showSearchHeader", true);
        // Removing "dept" from a new bundle has no effect; the bundle holds nothing yet.
        args.remove("dept");
        args.putInt(CommonConstants.KEY_CHOOSE_TYPE, CommonConstants.CHOOSE_TYPE_GROUP_MEMBER);
        args.putInt("newTeamDept", 2);
        args.putString("pid", "");
        args.putString("from", "addGroupMember");
        args.putInt(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_ADD_GROUP_MEMBER);
        args.putBoolean("onlyChoicePerson", true);
        args.putParcelableArrayList("selectedItems", new ArrayList<>());
        args.putParcelable("personGroup", personGroup);
        args.putInt("falg", 101);
        // The shared selection cache is reset to empty to match the empty selectedItems passed in,
        // so no earlier picks carry over.
        ContactSelectionCache.setSelectedItems(new ArrayList<>());
        FragmentLauncher.startFragmentForResultFromFragment(this, AllContactNewFragment2.class, args, 1004);
    }

    /**
     * Recommend types: 1 topic, 4 note, 5 group, 100000001 and 100000006 subject pages, 200000001
     * a person profile; other types are ignored.
     */
    public final void openRecommendItem(DynamicRecommend dynamicRecommend) {
        int recommendType = dynamicRecommend.getType();
        if (recommendType == 1) {
            DynamicTopic dynamicTopic = dynamicRecommend.getDynamicTopic();
            if (dynamicTopic == null) {
                return;
            }
            //id + circleId + circleName
            Topic topic = new Topic();
            topic.setId(dynamicTopic.getId());
            Group group = new Group();
            group.setId("" + dynamicTopic.getCircleId());
            group.setName(dynamicTopic.getCircleName());
            TopicArgsBean topicArgs = new TopicArgsBean(group,
                    topic, 5);
            topicArgs.setExtraFrom(CommonConstants.SOURCE_DYNAMIC);
            TopicManager.getInstance().buildTopicIntent(getActivity(), topicArgs);

            Bundle args = new Bundle();
            args.putLong("topicId", dynamicTopic.getId());
            args.putString("groupId", "" + dynamicTopic.getCircleId());
            args.putString("groupName", dynamicTopic.getCircleName());
            args.putInt("from", 5);
            args.putInt(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_DYNAMIC);
            Intent intent = new Intent(activity, TopicBodyActivity.class);
            intent.putExtra("args", args);
            startActivityForResult(intent, 62228);
        } else if (recommendType == 4) {
            DynamicNote dynamicNote = dynamicRecommend.getDynamicNote();
            if (dynamicNote == null) {
                return;
            }
            Intent intent = new Intent(activity, ShowNoteActivity.class);
            intent.putExtra("enterMarkType", 3);
            // The note cid is turned into a string, the form the note screen expects for noteId.
            intent.putExtra("noteId", "" + dynamicNote.getCid());
            intent.putExtra(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_DYNAMIC);
            intent.putExtra("createrPuId", dynamicRecommend.getPuid());
            intent.putExtra("notebookCid", dynamicNote.getNotebookCid());
            if(TextUtils.isEmpty(dynamicNote.getNotebookName())){
                dynamicNote.setNotebookName(getString(R.string.comment_root_folder));
            }
            if (listType == 3) {
                intent.putExtra("showNoteDetail", true);
            }
            intent.putExtra("notebookName", dynamicNote.getNotebookName());
            startActivity(intent);
        } else if (recommendType == 5) {
            DynamicGroup dynamicGroup = dynamicRecommend.getDynamicGroup();
            if (dynamicGroup == null) {
                return;
            }
            int groupId = dynamicGroup.getId();
            // Group ids of zero or below are not opened.
            if (groupId <= 0) {
                return;
            }
            GroupUtils.openGroupById(getActivity(), "" + groupId, null, dynamicGroup.getName());
        } else if (recommendType == 100000001) {
            DynamicSubject dynamicSubject = dynamicRecommend.getDynamicSubject();
            if (dynamicSubject == null) {
                return;
            }
            openSubjectWebPage(dynamicSubject);
        } else if (recommendType == 100000006) {
            DynamicSubject dynamicSubject = dynamicRecommend.getDynamicSubject();
            if (dynamicSubject == null) {
                return;
            }
            openSubjectWebPage(dynamicSubject);
        } else if (recommendType == 200000001) {
            DynamicPersonInfo dynamicPersonInfo = dynamicRecommend.getDynamicPersonInfo();
            // Unlike the other types, the person info is not null-checked; a missing one throws
            // here.
            Intent intent = ProfileIntents.createIntent(getContext(),
                    "" + dynamicPersonInfo.getPuid());
            startActivity(intent);
        }
    }
}
