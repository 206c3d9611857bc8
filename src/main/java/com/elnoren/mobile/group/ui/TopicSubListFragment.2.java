package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.loader.app.LoaderManager;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.libhtmleditor.bean.LinkedObjectList;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAnnouncement;
import com.elnoren.mobile.group.GroupPraise;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.dao.TopicListInfoCacheDao;
import com.elnoren.mobile.group.viewmodel.TopicListViewModel;
import com.elnoren.mobile.group.widget.TopicListFooter;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import chat.listener2.SearchView;
import app.util4.CommonUtils2;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class TopicSubListFragment extends ChangeAvatarBaseFragmet implements BackPressHandler, SearchView {
    public static final int REQUEST_CODE_EDIT_TOPIC = 65447;
    public TopicListViewModel topicViewModel;
    /**
     * -1 means no list position has been updated yet.
     */
    public int lastUpdatePosition = -1;

    public Topic selectedTopic;

    public ArrayList<Topic> topics = new ArrayList<>();
    public int sortOrder = 0;
    public int pageIndex = 0;
    public TopicReplyOrder replyOrder = new TopicReplyOrder();

    public int listType;

    public TopicListInfoCacheDao cacheDao;
    public Bundle arguments;
    public Group group;
    public CourseGroupClassItem courseClassItem;
    public GroupPraise groupPraise;
    public UserAuth userAuth;

    public ImageView imageView;
    public boolean groupInfoLoaded;
    public TextView titleText;
    public Button rightButton;
    public PopupWindow popupWindow;

    public boolean isRefreshing;
    public long lastUpdateTime;

    public Activity activity;
    public LoaderManager loaderManager;

    public TopicListFooter listFooter;
    public View emptyView2;

    public TopicSubListAdapter adapter;
    public List<Topic> topicList = new ArrayList<>();
    public List<Topic> topicList2 = new ArrayList<>();

    public PullToRefreshListView listView;
    public boolean batchEditing;
    public LinkedObjectList<Parcelable> editorBeans;

    public String keyword;

    public TopicFolder currentFolder;

    public static void toggleSoftInput2(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With flag 0 and HIDE_NOT_ALWAYS, this shows the keyboard if it is hidden and hides it if
        // it was not forced open. activity must be non-null.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    public View loadingView;

    public DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {

        @Override
        public void onCompleteInBackground(Context context, int loaderId, Result result) {
            // Loader ids pick the parser. This runs on a background thread, so the parsers must
            // not touch views. Ids with no case are ignored here.
            switch (loaderId) {
                case 1:
                    parseTopicOffsetData(result);
                    break;
                case 2:
                    parseTopTopics(result);
                    break;
                case 3:
                    DataParser.parseObject(context, result, Group.class);
                    break;
                case 6:
                    parseSimpleResult(context, result);
                    break;
                case 9:
                    parseActiveResult(result);
                    break;
                case 65313:
                    // This calls getActivity(), while the other branches use the context argument
                    // or the activity field. getActivity() is null once the fragment is detached,
                    // even if the load finishes afterwards.
                    DataParser.parseObject(getActivity(), result, GroupAnnouncement.class);
                    // The same Result is handed to parseActiveResult after the announcement parse,
                    // so it sees whatever state DataParser left in it.
                    parseActiveResult(result);
                    break;
                case 65315:
                    DataParser.parseResultStatus(activity, result);
                    break;
                case 65316:
                    DataParser.parseResultStatus(activity, result);
                    break;
                default:
                    break;
            }

        }
    };

    public TopicSubListAdapter.TopicItemListener topicItemListener = new TopicSubListAdapter.TopicItemListener() {

        @Override
        public void onAttachmentLongClick(View parentView, final Topic mTopic, final Attachment attachment) {
            showAttachmentMenu(parentView, mTopic, attachment);
        }

        @Override
        public void onShareClick(Topic mTopic) {
            forwardTopic(mTopic);
        }

        @Override
        public void onTopicCollect(Topic mTopic) {
            // The creator id is turned into a string by concatenation, so a null boxed id would
            // become the text "null".
            openValidateFriend("" + mTopic.getCreaterId(), false);
        }

        @Override
        public void onContentClick(Topic topic, View mView) {
            // In batch mode a tap toggles the row's checkbox and does not open the topic. The tap
            // is dropped when the row view carries no holder tag.
            if (batchEditing) {
                if (mView.getTag() == null) return;
                TopicSubListAdapter.TopicViewHolder holder = (TopicSubListAdapter.TopicViewHolder) mView.getTag();
                holder.selectorBox.setChecked(!holder.selectorBox.isChecked());
                holder.selectorBox.isChecked();
            } else {
                // ignore repeated fast clicks
                if (CommonUtils2.isClickThrottled()) {
                    return;
                }
                openTopicDetail(topic);
            }
        }

        @Override
        public void onTopicCheckedChange(Topic editorBean, boolean checked) {
            if (checked) {
                if (editorBean != null) {
                    // The topic goes into both selectedTopics2 and editorBeans, and the unchecked
                    // branch removes it from both, so the two stay in step. editorBeans has no
                    // initializer here and must be set before batch editing begins, or this add
                    // throws.
                    selectedTopics2.add(editorBean);
                    editorBeans.add(editorBean);
                }
            } else {
                // Removing while iterating forward skips the element that shifts into slot i, so a
                // second entry with the same id directly after a match stays selected. Ids are
                // compared with ==, so an id held as a boxed type would compare references rather
                // than values.
                if (editorBean != null && selectedTopics2 != null && selectedTopics2.size() > 0) {
                    for (int i = 0; i < selectedTopics2.size(); i++) {
                        if (selectedTopics2.get(i).getId() == editorBean.getId()) {
                            Topic check_fileBean = selectedTopics2.get(i);
                            selectedTopics2.remove(check_fileBean);
                            editorBeans.remove(check_fileBean);
                        }
                    }
                }
            }
            updateDoneButton();
        }

        @Override
        public void onLastReplyClick(Topic mTopic) {
            openTopic(mTopic, true);
        }

        @Override
        public void onReplyClick(Topic mTopic) {
            openTopic(mTopic, true);
        }

        @Override
        public void onPraiseClick(Topic mTopic) {
            praiseTopic(mTopic);
        }

        @Override
        public void onTopicMenuLongClick(View mView, View v, Topic mTopic) {
            showTopicToolbar(mView, v, mTopic);
        }

        @Override
        public void onUserClick(String puid) {
            openPersonalSpace(puid);
        }

        @Override
        public UserFlower getUserFlower(Topic topic) {
            return TopicSubListFragment.this.getUserFlower(topic.getCreate_puid());
        }

        @Override
        public CourseGroupClassItem getCourseGroupClass() {
            return courseClassItem;
        }

        @Override
        public boolean isTopicChecked(Topic topicItem) {
            boolean isChecked = false;
            // This checks selectedTopics, matching by id, while isTopicSelected uses
            // selectedTopics2 and Topic.equals. The two lists are separate, so a topic can be
            // checked in one and not the other.
            if (selectedTopics != null && selectedTopics.size() > 0
                    && topicItem != null) {
                for (int i = 0; i < selectedTopics.size(); i++) {
                    if (selectedTopics.get(i).getId() == topicItem.getId()) {
                        isChecked = true;
                        break;
                    }
                }
            }
            return isChecked;
        }

        @Override
        public boolean isTopicSelected(Topic editorBean) {
            // This uses List.contains, so the result depends on Topic.equals and not on id. A
            // fresh Topic with the same id matches only if equals is overridden that way.
            return selectedTopics2.contains(editorBean);
        }
    };

    /**
     * Wraps a single attachment in a new Topic that copies the source topic's id, author, counts
     * and images. Its text, title and share URL are cleared, so views built from it show only that
     * attachment. The body type is fixed at 1, while the outer topic keeps the source's type.
     */
    public final Topic buildAttachmentTopic(Topic mTopic, Attachment attachment) {
        Topic topic = new Topic();
        TopicBody topicBody = new TopicBody();
        List<Attachment> aList = new ArrayList<Attachment>();
        aList.add(attachment);
        topicBody.setImg_data(mTopic.getContent_imgs());
        topicBody.setText_content("");
        topicBody.setTitle("");
        topicBody.setType(1);
        topicBody.setChoice(mTopic.getChoice());
        topicBody.setCreate_time(mTopic.getCreate_time());
        topicBody.setCreaterFacility(mTopic.getCreaterFacility());
        topicBody.setCreaterName(mTopic.getCreaterName());
        topicBody.setCreaterId(mTopic.getCreaterId());
        topicBody.setId(mTopic.getId());
        topicBody.setIsPraise(mTopic.getIsPraise());
        topicBody.setIsRepost(mTopic.getIsRepost());
        topicBody.setPhoto(mTopic.getPhoto());
        topicBody.setPraise_count(mTopic.getPraise_count());
        topicBody.setReadPersonCount(mTopic.getReadPersonCount());
        topicBody.setShareUrl("");
        topicBody.setReply_count(mTopic.getReply_count());
        topic.setAttachment(aList);
        topic.setTopicBody(topicBody);
        topic.setChoice(mTopic.getChoice());
        topic.setContent("");
        topic.setContent_imgs(mTopic.getContent_imgs());
        topic.setCreaterId(mTopic.getCreaterId());
        topic.setCreaterName(mTopic.getCreaterName());
        topic.setCreate_time(mTopic.getCreate_time());
        topic.setId(mTopic.getId());
        topic.setIsPraise(mTopic.getIsPraise());
        topic.setPhoto(mTopic.getPhoto());
        topic.setPraise_count(mTopic.getPraise_count());
        topic.setReply_count(mTopic.getReply_count());
        topic.setTitle("");
        topic.setTop(mTopic.getTop());
        topic.setCreaterFacility(mTopic.getCreaterFacility());
        topic.setIsRepost(mTopic.getIsRepost());
        topic.setType(mTopic.getType());
        topic.setReadPersonCount(mTopic.getReadPersonCount());
        topic.setShareUrl("");
        topic.setGroup(mTopic.getGroup());
        return topic;
    }

    public TopicManager.TopicStatusListener groupPicListener = new TopicManager.TopicStatusListener() {

        @Override
        public void onGroupStatusChanged(String groupId, int status) {
            // The status callback can arrive after the fragment is detached, and refreshIntroImage
            // needs a live view, so the event is dropped then. group must already be set, or getId
            // throws.
            if (!isAdded()) return;

            // StringUtils3.isEqual compares the ids as strings, so a change for another group
            // leaves this screen alone.
            if (StringUtils3.isEqual(groupId, group.getId())) {
                group.setShowPic(status);
                refreshIntroImage();
            }
        }
    };

    public List<Topic> selectedTopics = new ArrayList<Topic>();
    public List<TopicFolder> selectedFolders = new ArrayList<TopicFolder>();
    public List<Topic> selectedTopics2 = new ArrayList<Topic>();
    public List<TopicFolder> checkedFolders = new ArrayList<>();

    /**
     * The arguments go through setArguments, so they are restored when the system recreates the
     * fragment. Use this rather than setting fields directly.
     */
    public static TopicSubListFragment newInstance(Bundle args) {
        TopicSubListFragment fragment = new TopicSubListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public final boolean isGroupChecked(Group group) {
        // A null group counts as unchecked. Only an isCheck value of exactly 1 counts as checked.
        return group != null && group.getIsCheck() == 1;
    }
}
