/*
 * Shows the signed-in account's saved topic drafts for one group and lets the user reopen, delete
 * or clear them. onAttach reads the group argument and sets up the DAO and helpers, onCreateView
 * builds the toolbar, list and adapter, and onActivityCreated starts the first loadDrafts, so
 * these must run in that order. loadDrafts reads the drafts on a shared executor and turns each
 * into a Topic with its attachments, note images and labels. It then posts back through uiHandler
 * to refill the topics list and refresh the toolbar, footer and flower data. Deleting or clearing
 * updates both the list and the DAO and sets dataChanged, which makes leaving the screen set
 * result code 3.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import app.content.GsonHolder;
import attachment2.AttachmentParser;
import com.google.gson.reflect.TypeToken;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicHistory;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.dao.TopicHistoryDao;
import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.elnoren.mobile.group.ui.TopicSubListAdapter;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.resource.flower.FlowerLoader;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 话题草稿箱fragment
 */
@NBSInstrumented
public class TopicDraftListFragment extends BaseSearchFragment implements BackPressHandler,View.OnClickListener {

    public static final int REQUEST_NEW_TOPIC = 599;
    public static final int REQUEST_EDIT_TOPIC = 679;
    /**
     * Message code that RefreshHandler answers by refreshing the adapter.
     */
    public static final int MSG_REFRESH = 5;
    /**
     * Result code from the editor that onContentClick opens; onActivityResult reloads the drafts
     * when it sees this code.
     */
    public static final int RESULT_REFRESH = 80;
    /**
     * Static, so all instances share it; loadDrafts runs its database read and Topic conversion on
     * it.
     */
    public static Executor IO_EXECUTOR = ThreadPools.getExecutor();
    public PersonGroupDataManager contactManager;
    public LiveStatusManager2 dataChangeHelper;
    public LoaderManager loaderManager;

    public Group group;

    public Activity activity;
    public View loadingView;
    public SwipeListView listView;
    public AdapterChangeListener dataChangeListener = new AdapterChangeListener();
    public TopicSubListAdapter adapter;
    public int listItemWidth;
    public View emptyTipView;
    public View emptyArrowView;
    public TextView emptyTextView;
    public Bundle arguments;
    public int fromSource;
    public FlowerLoader flowerManager;

    /**
     * Set when a draft is deleted or the list is cleared, and reset each time initView runs; the
     * back action and onBackPressed read it to decide whether to set result code 3.
     */
    public boolean dataChanged = false;

    /**
     * Built when the fragment is constructed, so it posts to that thread's looper. loadDrafts uses
     * it to apply results away from the executor thread, and updateListStateDelayed uses it for
     * delayed footer changes.
     */
    public Handler uiHandler = new RefreshHandler(this);

    public CToolbar toolbar;
    public ActionView leftAction;
    public ActionView rightAction;
    public ActionView clearAction;
    public AppCompatTextView titleView;

    /**
     * Created empty in onAttach and passed to the adapter in initView; the load and delete paths
     * clear and refill this same list instead of replacing it.
     */
    public List<Topic> topics;


    /**
     * Both come from the group argument in onAttach and stay null when no group was passed; each
     * DAO query and delete is scoped by them together with the account uid.
     */
    public String groupId;
    public String bbsId;

    public TopicHistoryDao draftDao;

    public NBSTraceUnit _nbs_trace;

    public static TopicDraftListFragment newInstance(Bundle args) {
        TopicDraftListFragment fragment = new TopicDraftListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 删除单个草稿箱草稿
     *
     * @param data
     */
    public final void removeDraft(Topic data) {
        if (topics != null && !topics.isEmpty()) {
            // Scans from the end and stops at the first match, so if two drafts share a uuid only
            // the later one leaves the list.
            for (int i = topics.size() - 1; i >= 0; i--) {
                if (TextUtils.equals(topics.get(i).getUuid(), data.getUuid())) {
                    topics.remove(i);
                    break;
                }
            }
        }
        // The in-memory list, toolbar and footer are updated first; the stored draft is then
        // deleted by account uid, groupId, bbsId and uuid.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateToolbarState();
        updateListStateDelayed();
        dataChanged = true;
        draftDao.deleteByUuid(AccountManager.getInstance().getAccount().getUid(), groupId, bbsId, data.getUuid());
    }


    /**
     * 清空草稿
     */
    public final void clearDrafts() {
        // Relies on topics and adapter already existing, which onAttach and initView create; every
        // stored draft for this account, group and bbs id is deleted before the list is emptied.
        dataChanged = true;
        draftDao.deleteByGroup(AccountManager.getInstance().getAccount().getUid(), groupId, bbsId);
        topics.clear();
        adapter.notifyDataSetChanged();
        updateListStateDelayed();
    }


    /**
     * 获取草稿创建者的puid列表
     *
     * @return
     */
    public final List<String> collectCreatorPuids() {
        // Returns one entry per topic, in list order, with duplicates kept; loadDrafts gives every
        // draft the signed-in account's puid, so all entries are that same puid. Returns an empty
        // list when topics is null.
        List<String> puids = new ArrayList<>();
        if (topics == null) {
            return puids;
        }
        for (Topic topic : topics) {
            puids.add(topic.getCreate_puid());
        }
        return puids;
    }


    /**
     * 获取语音model
     *
     * @param data
     * @return
     */
    public final Attachment loadVoiceAttachment(TopicHistory data) {
        Attachment attachment = null;
        // Returns null when the draft has no temporary attachment string; otherwise it returns the
        // parsed attachment, whether or not its type is 26.
        if (!StringUtils3.isEmpty(data.getTempAttachment_str())) {
            attachment = GsonHolder.gson().fromJson(
                    data.getTempAttachment_str(), Attachment.class);
            // Only type 26 gets its voice data refreshed, and only when the local file exists and
            // is not empty; then the file's byte length and its duration in seconds are stored.
            if (attachment.getAttachmentType() == 26) {
                String local_Path = attachment.getAtt_voice().getLocal_Path();
                if (!StringUtils3.isEmpty(local_Path)) {
                    File voiceFile = new File(local_Path);
                    if (voiceFile.exists() && voiceFile.length() > 0) {
                        attachment.getAtt_voice().setFileLength(voiceFile.length());
                        attachment.getAtt_voice().setVoiceLength(
                                readVoiceDuration(voiceFile));
                    }
                }
            }
        }
        return attachment;
    }

    public final UserFlower findFlower(String puid) {
        if (flowerManager == null) {
            return null;
        }
        return flowerManager.findFlower(puid);
    }

    public final long readVoiceDuration(File file) {
        // Duration is the player's millisecond value divided by 1000 with integer division, e.g.
        // 65400 ms gives 65; an IOException leaves it at 0. The player is released in finally in
        // every case.
        MediaPlayer mediaPlayer = new MediaPlayer();
        int recordTime = 0;
        try {
            mediaPlayer.setDataSource(file.getPath());
            mediaPlayer.prepare();
            recordTime = mediaPlayer.getDuration() / 1000;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mediaPlayer.release();
        }
        return recordTime;
    }

    @Override
    public void onQueryChanged(String query) {
        super.onQueryChanged(query);
        // Every query change reloads the full draft list; loadDrafts does not use the query.
        loadDrafts();
    }

    public final void loadDrafts() {
        // Shown on the calling thread and hidden again only inside the runnables that are posted
        // with the results.
        loadingView.setVisibility(View.VISIBLE);
        IO_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on IO_EXECUTOR; the DAO lookup is scoped by the account uid plus groupId
                // and bbsId.
                List<TopicHistory> drafts = draftDao.listByGroup(AccountManager.getInstance().getAccount().getUid(), groupId, bbsId);
                final List<Topic> topicList = new ArrayList<>();

                if (drafts != null && !drafts.isEmpty()) {
                    for (TopicHistory item : drafts) {
                        Topic topic = new Topic();
                        topic.setUuid(item.getUuid());
                        topic.setBbsid(bbsId);
                        topic.setTitle(item.getTitle());
                        // A new Group per topic carries only the id and bbs id. This local name
                        // shadows the fragment's group field, which is used further down through
                        // TopicDraftListFragment.this.
                        Group group = new Group();
                        group.setId(groupId);
                        group.setBbsid(bbsId);
                        topic.setGroup(group);
                        // Creator puid, id, photo and name all come from the signed-in account,
                        // not from the draft record.
                        topic.setCreate_puid(AccountManager.getInstance().getAccount().getPuid());
                        // The uid is parsed as an int only when it is not empty; otherwise the
                        // creator id keeps its default.
                        if (!TextUtils.isEmpty(AccountManager.getInstance().getAccount().getUid())) {
                            topic.setCreaterId(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
                        }

                        topic.setPhoto(AccountManager.getInstance().getAccount().getPic());
                        topic.setCreate_time(item.getCreateTime());
                        topic.setUpdate_time(item.getUpdateTime());
                        topic.setContent(item.getContent());

                        topic.setCreaterName(AccountManager.getInstance().getAccount().getName());
                        if (item.getIsRtf() == 1) {// 富文本
                            // Only drafts flagged as rich text get EditorData, and onContentClick
                            // opens the editor only for topics that have it.
                            EditorData editorData = new EditorData();
                            editorData.setId(item.getUuid());
                            editorData.setContent(item.getRtfContent());
                            editorData.setTitle(item.getTitle());
                            editorData.setNoteContent(item.getNoteContent());
                            topic.setEditorData(editorData);
                        }

                        // Parsed only when the stored string is not empty, so attachments stays
                        // null for drafts that have none.
                        String attachmentString = item.getAttachments();
                        ArrayList<Attachment> attachments = null;
                        if (!TextUtils.isEmpty(attachmentString)) {
                            attachments = AttachmentParser.parseAttachmentList(attachmentString);
                        }
                        // When attachments is not null, mergeAttachment has already appended the
                        // voice attachment to it, so only a null list needs to be built here. For
                        // drafts that are not rich text, the merge also rewrites the draft record
                        // and saves it.
                        Attachment att = mergeAttachment(attachments, item);
                        if (att != null) {
                            if (attachments == null) {
                                attachments = new ArrayList<>();
                                attachments.add(att);
                            }
                        }

                        // 笔记内容中的图片转为话题图片
                        if (!TextUtils.isEmpty(item.getNoteContent())) {
                            // Note images are found by parsing the note content with ContentItems
                            // and are copied field by field into TopicImage objects; a draft with
                            // no images leaves content_imgs unset.
                            ContentItems contentItems = new ContentItems(activity);
                            contentItems.setContentText(item.getNoteContent());
                            List<NoteImage> noteImageList = contentItems.getAllNoteImages();
                            if (noteImageList != null && !noteImageList.isEmpty()) {
                                List<TopicImage> contentImgList = new ArrayList<>();
                                for (NoteImage noteImage : noteImageList) {
                                    TopicImage topicImage = new TopicImage();
                                    topicImage.setLocalPath(noteImage.getLocalPath());
                                    topicImage.setImgUrl(noteImage.getImgUrl());
                                    topicImage.setHeight(noteImage.getHeight());
                                    topicImage.setWidth(noteImage.getWidth());
                                    topicImage.setCode(noteImage.getCode());
                                    topicImage.setPosition(noteImage.getPosition());
                                    topicImage.setLitimg(noteImage.getLitimg());
                                    topicImage.setLitWidth(noteImage.getLitWidth());
                                    topicImage.setLitHeight(noteImage.getLitHeight());
                                    topicImage.setUploadOriginal(noteImage.isUploadOriginal());
                                    contentImgList.add(topicImage);
                                }
                                topic.setContent_imgs(contentImgList);
                            }
                        }

                        topic.setTags(item.getTags());
                        topic.setAttachment(attachments);
                        topic.setAlreadlyRead(0);

                        // Labels change only when the draft stored a label string; otherwise the
                        // topic's labels stay unset.
                        String label_str = item.getLabel_list();
                        if (!TextUtils.isEmpty(label_str)) {
                            List<TopicTagsInfo> tags = GsonHolder.gson().fromJson(label_str, new TypeToken<List<TopicTagsInfo>>() {
                            }.getType());
                            // Reads the fragment's group field, not the local Group built above,
                            // so this step needs the group argument to have been present in
                            // onAttach.
                            List<TopicTagsInfo> circleLabels = TopicDraftListFragment.this.group.getCircleLabel();
                            List<TopicTagsInfo> temps = new ArrayList<>();
                            // Keeps only the draft tags whose uuid matches a current circle label,
                            // in circle-label order; e.g. circle labels [A, B] and draft tags [B,
                            // C] give [B]. A tag uuid listed twice in the draft is added twice.
                            if (circleLabels != null && !circleLabels.isEmpty()) {

                                for (int i = 0; i < circleLabels.size(); i++) {
                                    TopicTagsInfo circleLabel = circleLabels.get(i);
                                    if (tags != null && !tags.isEmpty()) {
                                        for (int t = 0; t < tags.size(); t++) {
                                            TopicTagsInfo tag = tags.get(t);
                                            // topic里面的标签 和圈子里面的标签取交集
                                            if (TextUtils.equals(circleLabel.getUuid(), tag.getUuid())) {
                                                temps.add(tag);
                                            }
                                        }
                                    }
                                }
                                topic.setLabel(temps);
                            } else {
                                // 清除掉之前圈子所拥有的标签
                                topic.setLabel(new ArrayList<>());
                            }
                        }

                        topicList.add(topic);
                    }

                    // Posted through uiHandler so the views and the topics list change away from
                    // the executor thread. topics is cleared and refilled in place, then the
                    // flowers, toolbar and footer are refreshed.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                            loadingView.setVisibility(View.GONE);
                            topics.clear();
                            topics.addAll(topicList);
                            adapter.notifyDataSetChanged();
                            loadFlowers();
                            updateToolbarState();
                            updateListStateDelayed();
                        }
                    });
                } else {
                    // With no drafts, the list is emptied the same way, but no flower lookup
                    // starts.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                            loadingView.setVisibility(View.GONE);
                            topics.clear();
                            adapter.notifyDataSetChanged();
                            updateToolbarState();
                            updateListStateDelayed();
                        }
                    });
                }
            }
        });
    }

    /**
     * 更新点赞信息
     */
    public final void loadFlowers() {
        // The loader is built once and reused. Its nothing-to-load callback still refreshes the
        // adapter, so rows are redrawn even when no request is made. Each call passes the creator
        // puids of the current topics.
        if (flowerManager == null) {
            flowerManager = new FlowerLoader(getActivity(), loaderManager);
            flowerManager.setLoadListener(new FlowerLoader.FlowerLoadListener() {
                @Override
                public void onNothingToLoad() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        flowerManager.fetchMissingFlowers(TopicDraftListFragment.this, collectCreatorPuids());
    }

    /**
     * 显示item菜单
     *
     * @param topic
     */
    public final void showItemMenu(final Topic topic, final View viewParent, final View viewCover) {
        // Does nothing for a null topic; otherwise the cover view stays visible until the popup is
        // dismissed.
        if (topic == null) return;
        viewCover.setVisibility(View.VISIBLE);
        final View popupView = LayoutInflater.from(activity).inflate(R.layout.pw_toolbar_3_2, null);
        // The last argument makes the popup focusable; a background that is not null, together
        // with outside-touchable, lets a touch outside dismiss it.
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                viewCover.setVisibility(View.GONE);
            }
        });

        Button btn0 = (Button) popupView.findViewById(R.id.btn0);
        View line0 = popupView.findViewById(R.id.line0);
        View line1 = popupView.findViewById(R.id.line1);
        View line2 = popupView.findViewById(R.id.line2);
        Button btn1 = (Button) popupView.findViewById(R.id.btn1);
        Button btn2 = (Button) popupView.findViewById(R.id.btn2);
        // Only this button gets a handler; it closes the popup before opening the delete
        // confirmation.
        btn2.setText(getString(com.gartetor.R.string.common_delete));
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                showDeleteDialog(topic);
            }
        });
        Button btn3 = (Button) popupView.findViewById(R.id.btn3);
        // 显示
        btn0.setVisibility(View.VISIBLE);
        btn1.setVisibility(View.VISIBLE);
        btn2.setVisibility(View.VISIBLE);
        line0.setVisibility(View.VISIBLE);
        line1.setVisibility(View.VISIBLE);
        btn3.setVisibility(View.VISIBLE);
        line2.setVisibility(View.VISIBLE);

        // 隐藏menu
        btn0.setVisibility(View.GONE);
        btn1.setVisibility(View.GONE);
        line0.setVisibility(View.GONE);
        line1.setVisibility(View.GONE);
        btn3.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);

        // Measured with UNSPECIFIED specs before it is shown, so its size is known for the touch
        // bounds and the vertical offset. By this point only btn2 is visible, so the menu is a
        // single delete button.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int measuredWidth = popupView.getMeasuredWidth();
        final int measuredHeight = popupView.getMeasuredHeight();
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // A down event outside the measured popup bounds, or an ACTION_OUTSIDE event,
                // dismisses the popup and is consumed; every other touch is passed on.
                if ((event.getAction() == MotionEvent.ACTION_DOWN)
                        && ((x < 0) || (x >= measuredWidth) || (y < 0) || (y >= measuredHeight))) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });

        // The rect stays all zeros when viewParent is not visible, so the offset falls back to the
        // minimum below.
        Rect rect = new Rect();
        if (viewParent.getVisibility() == View.VISIBLE) {
            viewParent.getGlobalVisibleRect(rect);
        }
        // Places the popup just above the row: e.g. a row top of 200 px and a popup height of 150
        // px give 50. At 3 px per dp the 30dp minimum is 90 px, so 90 is used.
        int x = rect.top - measuredHeight;
        // 弹窗距顶部不小于30dp
        int minY = (int) DimensionUtils.dpToPx(getContext(), 30);
        if (x < minY) {
            x = minY;
        }

        popupWindow.showAtLocation(viewParent, Gravity.TOP, 0, x);
        PopupManager.getInstance().addPopupWindow(popupWindow);
    }

    /**
     * Adds the voice attachment, if any, to the given list and returns it. Because the list may be
     * created locally here, a caller that passed no list adds the returned attachment itself.
     */
    public final Attachment mergeAttachment(ArrayList<Attachment> list_attachment, TopicHistory data) {
        // A rich-text draft only gets the voice attachment in memory. For any other draft, the
        // merged list is also written back as JSON, the temporary attachment is cleared and the
        // record is saved, so later loads find the voice item in the stored attachment list.
        Attachment att = loadVoiceAttachment(data);
        if (data.getIsRtf() == 1) {
            if (att != null) {
                if (list_attachment == null) {
                    list_attachment = new ArrayList<Attachment>();
                }
                list_attachment.add(att);
            }
        } else {
            if (att != null) {
                if (list_attachment == null) {
                    list_attachment = new ArrayList<Attachment>();
                }
                list_attachment.add(att);
                data.setTempAttachment_str(null);
                data.setTempAttachment(null);
                data.setAttachments(GsonHolder.gson().toJson(list_attachment));
                draftDao.save(data);
            }
        }

        return att;
    }

    public final void setupListListeners() {
        // Pull to refresh reloads the drafts from the database.
        listView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadDrafts();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Touch scrolling brings the floating audio player window back.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    AudioPlayerUiClient.showMusicWindowForAll();
                }

                // The keyboard is hidden during any scroll that is not idle, but only when the
                // base class listener is set.
                if (listener != null && scrollState != SCROLL_STATE_IDLE) {
                    KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * 清空弹窗
     */
    public final void showClearDialog() {
        // Confirming deletes every stored draft for this group and then refreshes the toolbar and
        // footer.
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.addMessage(R.string.note_draft_clear_notice)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.comment_clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearDrafts();
                        updateToolbarState();
                        updateListStateDelayed();
                    }
                })
                .show();
    }

    /**
     * 删除确认弹窗
     *
     * @param data
     */
    public void showDeleteDialog(final Topic data) {
        // Deletion happens only on the positive button; cancel just closes the dialog.
        String message = getString(R.string.note_draft_deletenoteinfo);
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.addMessage(message)
                .setNegativeButton(R.string.comment_cancle, null)
                .setPositiveButton(com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDraft(data);
                    }
                })
                .show();
    }

    public final void scrollToTop() {
        if (listView != null) {
            // Does nothing when the list is already at the top. Beyond position 10 it first jumps
            // to 10, so the smooth scroll covers at most ten rows; e.g. from 40 it jumps to 10 and
            // then animates to 0.
            final int firstVisiblePosition = listView.getFirstVisiblePosition();
            if (firstVisiblePosition == 0) {
                return;
            } else {
                if (firstVisiblePosition > 10) {
                    // 首先快速滚动到第10个item位置
                    listView.setSelection(10);
                }
                // Runs 20 ms later, after the jump above.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.smoothScrollToPosition(0);
                    }
                }, 20);
            }
        }
    }

    /**
     * 更新列表
     */
    public final void updateListStateDelayed() {
        // The choice is made from topics at call time, and the footer changes one second later: a
        // list that is not empty shows the footer tip with empty text, and an empty list hides it.
        if (!topics.isEmpty()) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.updateFooterTip(true, "");
                }
            }, 1000);

        } else {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.hideFooterTip();
                }
            }, 1000);
        }
    }

    /**
     * 更新toolbar状态信息
     */
    public final void updateToolbarState() {
        // A list that is not empty enables the clear action with the active text color and hides
        // the empty tip. An empty list disables it with the other color and shows the tip without
        // its arrow.
        if (topics.size() > 0) {
            clearAction.setTextColor(0xFF0099FF);
            clearAction.setClickable(true);
            emptyTipView.setVisibility(View.GONE);
        } else {
            emptyArrowView.setVisibility(View.GONE);
            clearAction.setTextColor(0xFF666666);
            clearAction.setClickable(false);
            emptyTipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void clearResults() {

    }

    @Override
    public void updateSubmitButton(Button btnSubmit, int selCount) {
        super.updateSubmitButton(btnSubmit, selCount);
    }

    public void openPersonalSpace(String puid) {
        // The puid is turned into a string for the profile intent. When the fragment arguments
        // carry clazzData, the intent is marked as coming from a class and carries that data
        // along.
        Intent intent = ProfileIntents.createIntent(getContext(), "" + puid);
        ChatCourseInfo clazzData = (ChatCourseInfo) getArguments().getParcelable("clazzData");
        if (clazzData != null) {
            intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_CLASS);
            intent.putExtra("clazzData", clazzData);
        }
        startActivity(intent);
    }

    @Override
    public boolean hasPrevious() {
        // Returns true in every case.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.getBackStackEntryCount();
        }
        return true;
    }


    /**
     * Adapter callbacks for each row; in the draft list most of them do nothing, and no topic is
     * ever reported as checked or selected.
     */
    public TopicSubListAdapter.TopicItemListener itemActionListener = new TopicSubListAdapter.TopicItemListener() {
        @Override
        public void onTopicMenuLongClick(View view, View viewCover, Topic topic) {
            showItemMenu(topic, view, viewCover);
        }

        @Override
        public boolean isTopicChecked(Topic topic) {
            return false;
        }

        @Override
        public void onTopicCheckedChange(Topic data, boolean isChecked) {

        }

        @Override
        public void onContentClick(Topic data, View v) {
            // Only rich-text drafts open the editor. The topic is passed through TempObjectCache
            // under the key topic rather than in the bundle, and 65298 is the request code that
            // onActivityResult checks.
            if (data.getEditorData() != null) {
                Intent intent = new Intent(getActivity(), CreateTopicActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("groupInfo", group);
                TempObjectCache.getInstance().putObject("topic", data);
                bundle.putInt("from", CommonConstants.FROM_TOPIC_DRAFT);
                intent.putExtra("args", bundle);
                startActivityForResult(intent, 65298);
            }
        }

        @Override
        public void onPraiseClick(Topic topic) {

        }

        @Override
        public void onTopicCollect(Topic topic) {

        }

        @Override
        public void onReplyClick(Topic topic) {

        }

        @Override
        public void onLastReplyClick(Topic topic) {

        }

        @Override
        public void onShareClick(Topic topic) {

        }

        @Override
        public void onAttachmentLongClick(View view, Topic topic, Attachment att) {
        }

        @Override
        public UserFlower getUserFlower(Topic topic) {
            // Looks up flower data by creator puid; returns null until loadFlowers has created the
            // loader.
            return findFlower(topic.getCreate_puid());
        }

        @Override
        public void onUserClick(String puid) {
            openPersonalSpace(puid);
        }

        @Override
        public CourseGroupClassItem getCourseGroupClass() {
            return null;
        }

        @Override
        public boolean isTopicSelected(Topic topic) {
            return false;
        }
    };

    /**
     * Needs onAttach to have run first, since it uses activity, topics, group, contactManager and
     * dataChangeHelper.
     */
    public final void initView(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        titleView = toolbar.getTitleView();
        leftAction = toolbar.getLeftAction();
        rightAction = toolbar.getRightAction();
        // The visibility of the right action and the clear action is set here and changed again
        // further down; in the end the right action is hidden and the clear action is shown.
        rightAction.setVisibility(View.VISIBLE);
        clearAction = toolbar.getRightAction2();
        clearAction.setVisibility(View.GONE);
        toolbar.setOnActionClickListener(toolbarListener);
        // Tapping the toolbar itself scrolls the list back to the top.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });

        // The toolbar is shown only when the base class has no listener set.
        if (!hasListener) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        loadingView = view.findViewById(R.id.viewLoading);
        emptyTipView = view.findViewById(R.id.vg_no_list_tip);
        emptyArrowView = view.findViewById(R.id.tv_no_data_arrow);

        rightAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_new_topic, 0, 0, 0);
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        clearAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        rightAction.setVisibility(View.GONE);
        clearAction.setVisibility(View.VISIBLE);
        clearAction.setText(R.string.common_clear);
        titleView.setText(getString(R.string.comment_draftbox));

        listView = (SwipeListView) view.findViewById(R.id.lvTopic);
        listView.setFooterBackground(0xfff5f6f8);
        listView.setFooterPaddingBottom((int) DimensionUtils.dpToPx(activity, 8));
        listView.attachHeader();
        listView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadDrafts();
            }
        });
        setupListListeners();


        // Each new view starts with no changes recorded, so result code 3 reflects only the
        // deletions made since this view was built.
        dataChanged = false;
        // The adapter gets topics, the list that loadDrafts and removeDraft change in place, plus
        // two empty lists and a null last argument.
        adapter = new TopicSubListAdapter(activity,
                new ArrayList<>(),
                topics,
                new ArrayList<>(),
                contactManager, dataChangeHelper, null);
        adapter.setGroup(group);
        adapter.setSourceType(CommonConstants.FROM_TOPIC_DRAFT);
        adapter.setTopicListener(itemActionListener);
        listView.setAdapter(adapter);
        emptyTextView = (TextView) view.findViewById(R.id.tvNoDataTip);
        emptyTextView.setText(getString(R.string.comment_draftbox_emptyhint));
        listView.setOpenLongClickMod(true);
    }

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar bar, View target) {
            // The back arrow sets result code 3 when drafts were deleted or cleared, then passes
            // the back press to the activity. The second right action is clearAction, which opens
            // the clear dialog.
            if (target == toolbar.getLeftAction()) {
                if (dataChanged) {
                    activity.setResult(3);
                }
                activity.onBackPressed();
            } else if (target == toolbar.getRightAction2()) {
                showClearDialog();
            }
        }
    };

    //region fragment lifecycle

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here, after onCreateView has created loadingView, listView and the
        // adapter that loadDrafts uses.
        loadDrafts();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only on a return from the editor started by onContentClick with RESULT_REFRESH;
        // any other result leaves the list as it is.
        if (requestCode == 65298 && resultCode == RESULT_REFRESH) {
            loadDrafts();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // A new list on each attach; initView later passes it to the adapter.
        this.topics = new ArrayList<>();
        arguments = getArguments();
        loaderManager = getLoaderManager();
        dataChangeHelper = new LiveStatusManager2(this.activity, dataChangeListener);
        draftDao = TopicHistoryDao.getInstance(this.activity);
        contactManager = PersonGroupDataManager.getInstance(this.activity);
        // Arguments must be present, as newInstance sets them; groupId and bbsId stay null when no
        // groupInfo was passed.
        fromSource = arguments.getInt(CommonConstants.ARG_FROM);
        group = (Group) arguments.getParcelable("groupInfo");
        if (group != null) {
            groupId = group.getId();
            bbsId = group.getBbsid();
        }
        int screenWidth = ScreenUtil.getDisplaySize(activity).getWidth();
        // The screen width minus 36dp, split into three columns; e.g. 1080 px at 3 px per dp gives
        // (1080 - 108) / 3 = 324.
        listItemWidth = (int) ((screenWidth - DimensionUtils.dpToPx(activity, 36)) / 3.0f);
    }

    @Override
    public boolean onBackPressed() {
        // Sets result code 3 when drafts changed, and returns false in every case.
        if (dataChanged) {
            activity.setResult(3);
        }
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Tracing calls bracket view creation. With no container, null is returned and initView
        // never runs.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.group.branch.TopicDraftListFragment", container);
        if(container == null){
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.branch.TopicDraftListFragment");
            return null;
        }
        // The layout must contain toolbar, viewLoading, vg_no_list_tip, tv_no_data_arrow, lvTopic
        // and tvNoDataTip, which initView looks up.
        View view = inflater.inflate(R.layout.fragment_notebook_result_list, container, false);
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.branch.TopicDraftListFragment");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.group.branch.TopicDraftListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.group.branch.TopicDraftListFragment");
    }

    @Override
    public void onStart() {
        // Session tracing calls wrap the base lifecycle methods for start, resume, pause and
        // visibility changes.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.branch.TopicDraftListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.group.branch.TopicDraftListFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    //endregion fragment lifecycle


    //region Brief classes

    public class AdapterChangeListener implements LiveStatusManager2.StatusUpdateListener {
        @Override
        public void onUpdate() {
            // Called when LiveStatusManager2 reports an update; it redraws the list through the
            // adapter.
            adapter.notifyDataSetChanged();
        }
    }

    //endregion Brief classes
}
