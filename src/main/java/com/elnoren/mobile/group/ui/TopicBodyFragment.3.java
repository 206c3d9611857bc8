package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import app.group.ui.HeaderViewAdapter;
import app.content.GsonHolder;
import app.net2.Resource2;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.course.bean.DiscussionDetail;
import com.elnoren.mobile.course.persistence.ActiveRepository;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.forward.ForwardHeader;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyCache;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.dao.TopicReplyCacheDao;
import com.elnoren.mobile.group.topic.CourseClassTags;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.group.widget.TopicListView;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.gartetor.common.AlbumItem;
import com.gartetor.loader.Result;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class TopicBodyFragment extends BaseFragment2 implements BackPressHandler, BaseReplyEditorFragment.ReplyCompletedListener {
    public final static int EDITOR_REQUEST_CODE = 14;
    public static final int REQUEST_CODE_ADMIN = 0xFFA8;
    public final static int LOADER_TOPIC_BODY = 1;

    public Bundle arguments;
    public ViewTopicBody topicBodyView;
    public TextView commentText;
    public TextView imageCountView;

    public int replyListPosition;
    public int listMode;

    public Activity activity10;
    public LoaderManager loaderManager;
    public Group group;
    public Topic topic;
    public CourseGroupClassItem classItem;
    public TopicBody topicBody;
    public TopicListView topicListView;
    public ViewTopicReplyListFooter footerView;
    public ImageView scrollTopButton;
    public List<TopicReply> replies = new ArrayList<>();
    public ReplySearchHelper replyAdapter; //需要显示的回复的数据，包括过滤
    public HeaderViewAdapter replyAdapter2; //头部信息加上需要显示的数据
    public TopicReplyCacheDao dao;
    public TopicReplyOrder replyOrder;
    public TopicDetailViewModel detailViewModel;
    public LiveData<TDataList<TopicReply>> replyData;
    public String searchKeyword;
    public String circleId;
    public int replyCount;
    public long activeTime;
    public AppCompatTextView titleView;
    public TopicReply parentReply;  //该值为空，为回复主题，若不为空为回复评论
    public View loadingView;
    public View emptyView;
    public boolean canLoadMore = false;
    public boolean fromMessage = false;
    public boolean isRefreshing2 = false;
    public LiveStatusManager2 attachmentHelper;
    public String activeId = "";
    public View errorView;
    public String lastValue = "";
    public String lastAuxValue = "";
    public boolean isRefreshing;

    public static final int DEFAULT_PAGE_SIZE = 6;


    /**
     * Reply-order switching stays disabled while the order and the paging cursor are reset, so the
     * user can't pick another order halfway through. Clearing lastValue and lastAuxValue makes the
     * next load start again from the first page.
     */
    public final synchronized void resetReplyOrder() {
        topicBodyView.setReplyOrderEnable(false);
        topicBodyView.setReplyOrder(replyOrder.getOrders());
        lastValue = "";
        lastAuxValue = "";
        canLoadMore = true;
        footerView.setLoadMoreEnable(true);
        footerView.showLoading();
        topicBodyView.setReplyOrderEnable(true);
    }

    /**
     * activeId is read from the topic body's transInfo JSON only when it is still empty. A parse
     * failure leaves it empty, and the method then returns without querying a status.
     */
    public final void loadDiscussionStatus() {
        if (StringUtils3.isEmpty(activeId)) {
            try {
                String transInfo = topicBody.getTransInfo();
                JSONObject jsonObject = new JSONObject(transInfo);
                activeId = jsonObject.optString("activeId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (StringUtils3.isEmpty(activeId)) return;
        ActiveRepository.getInstance().getActiveStatus(activeId).observe(getViewLifecycleOwner(), new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                // Loading emissions are ignored, so only a final success or error result is
                // handled.
                if (apiResponse.isLoading()) return;

                if (apiResponse.isSuccess()) {
                    if (apiResponse.data != null) {
                        DiscussionDetail detail = (DiscussionDetail) apiResponse.data.getData();
                        // Status is applied only when both the response data and its nested detail
                        // are present. Otherwise the screen stays as it was.
                        if (detail != null && detail.getDetail() != null) {
                            TopicBodyFragment.setPendingRequestCode(TopicBodyFragment.this, detail.getDetail().getStatus());
                            TopicBodyFragment.handleEditDone(TopicBodyFragment.this);
                        }
                    }
                } else {
                    apiResponse.isError();
                }
            }
        });
    }

    /**
     * replyCount selects how the screen is filled. Most modes fetch the group first, mode 14 uses
     * a topic body handed over through TempObjectCache, and mode 3 restores a saved list position.
     */
    public final void loadByMode() {
        switch (replyCount) {
            case 2:
            case 4:
            case 1:
            case 5:
            case 7:
            case 8:
            case 6:
            case 9:
            case 10:
            case 11:
                loadGroupTopic();
                break;
            case 14:
                // The cached topic body is removed once it is taken, so a later screen can't pick
                // up the same object by mistake.
                Object object = TempObjectCache.getInstance().getObject("topicBody");
                if (object != null) {
                    topicBody = (TopicBody) object;
                    TempObjectCache.getInstance().removeObject("topicBody");
                }
                int orderType = arguments.getInt("orderType");
                replyOrder.setOrders(orderType);
                bindTopicContent();
                break;
            case 3:
                listMode = arguments.getInt("record");
                replyListPosition = arguments.getInt("allCount");
                activeTime = arguments.getLong("root_id");
                reloadReplies();
                break;
            default:
                Object object1 = TempObjectCache.getInstance().getObject("topicBody");
                if (object1 != null) {
                    topicBody = (TopicBody) object1;
                    TempObjectCache.getInstance().removeObject("topicBody");
                }
                showTopicBody(topicBody, 1);
                showCachedReply();
        }
    }

    public final void scrollToTop() {
        if (topicListView != null) {
            int firstVisiblePosition = topicListView.getFirstVisiblePosition();
            int lastVisiblePosition = topicListView.getLastVisiblePosition();
            if (firstVisiblePosition != 0) {
                //当前回复为空时，不可滑动到顶部
                if (replyAdapter2.getCount() == 0) return;
                isRefreshing2 = true;
                // When the list is far down, it jumps to row DEFAULT_PAGE_SIZE (6) first. The
                // smooth scroll then covers at most that many rows instead of the whole list.
                if (lastVisiblePosition > DEFAULT_PAGE_SIZE) {
                    topicListView.setAdapter(replyAdapter2);
                    topicListView.setSelection(DEFAULT_PAGE_SIZE);
                }
                topicListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed scroll runs 20 ms later, so it checks that the fragment is
                        // still attached before touching the list.
                        if (!isAdded() || isDetached()) return;
                        TopicBodyFragment.getTopicListView(TopicBodyFragment.this).smoothScrollToPosition(0);
                    }
                }, 20L);
                if (scrollTopButton.getVisibility() == View.VISIBLE) {
                    scrollTopButton.setVisibility(View.GONE);
                }
            }
        }
    }

    public final void loadTopicAttachments(final Topic topic) {
        if (topic == null) return;
        attachmentHelper.updateLiveIdsFromAttachments(topic.getAttachment());
    }

    public final void showCachedReply() {
        // No draft is shown for a group with a null id or the id "0".
        if (group == null || group.getId() == null || group.getId().equals("0")) return;
        TopicReplyCache data = null;
        if (topic != null) {
            data = dao.queryByTopicId(String.valueOf(topic.getId()));
        }
        if (data == null) {
            ViewHelper.setHintText(commentText, getString(R.string.topiclist_code_Comments));
            ViewHelper.setVisibility(imageCountView, View.GONE);
            ViewHelper.setTextString(imageCountView, "");
            return;
        }
        // The cached parent reply is restored only when the draft belongs to this topic and has a
        // positive parent id. Otherwise the draft counts as a reply to the topic itself.
        if (data.getTopicId() == topic.getId() && data.getParentId() > 0) {
            parentReply = new TopicReply();
            parentReply.setId(data.getParentId());
            parentReply.setCreater_name(data.getParentName());
        }
        String cacheContent = data.getContent();
        String cacheImages = data.getImages();
        // Hint priority: draft text first, then a plain comment prompt, then "reply to" plus the
        // parent's name.
        if (!StringUtils3.isBlank(cacheContent)) {
            Spannable spannable = SmileUtils.getSmiledText(getActivity(), cacheContent, 0);
            ViewHelper.setHintText(commentText, spannable);
        } else if (parentReply == null) {
            ViewHelper.setHintText(commentText, getString(R.string.topiclist_code_Comments));
        } else {
            ViewHelper.setHintText(commentText, getString(R.string.topiclist_code_Reply) + parentReply.getCreater_name());
        }
        int imagesCount = 0;
        if (!StringUtils3.isBlank(cacheImages)) {
            try {
                // Drafted images may be stored as a list of AlbumItem or as a list of URI strings.
                // The AlbumItem form is tried first, and the string form only if that parse
                // throws. Null items and blank URIs are not counted.
                ArrayList<AlbumItem> images = (ArrayList<AlbumItem>) GsonHolder.gson().fromJson(cacheImages, new com.google.gson.reflect.TypeToken<ArrayList<AlbumItem>>() {
                }.getType());
                if (images != null && !images.isEmpty()) {
                    for (AlbumItem item : images) {
                        if (item == null) continue;
                        imagesCount++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    List<String> lstUri = (List<String>) GsonHolder.gson().fromJson(cacheImages, new com.google.gson.reflect.TypeToken<List<String>>() {
                    }.getType());
                    if (lstUri != null && !lstUri.isEmpty()) {
                        for (String imageUri : lstUri) {
                            if (StringUtils3.isBlank(imageUri)) continue;
                            imagesCount++;
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        // With zero images, the badge is hidden and cleared so no stale count stays visible.
        if (imagesCount > 0) {
            ViewHelper.setVisibility(imageCountView, View.VISIBLE);
            ViewHelper.setTextString(imageCountView, String.valueOf(imagesCount));
        } else {
            ViewHelper.setVisibility(imageCountView, View.GONE);
            ViewHelper.setTextString(imageCountView, "");
        }

    }

    public final Resource buildTopicResource(Group group, TopicBody topicBody) {
        ResTopic topic = new ResTopic();
        topic.setCircleId(group.getId());
        topic.setBbsid(group.getBbsid());
        topic.setCircleName(group.getName());
        topic.setId(topicBody.getId() + "");
        topic.setUuid(topicBody.getUuid());
        List<TopicImage> img_data = topicBody.getImg_data();
        List<String> imgs = new ArrayList<>();
        if (img_data != null) {
            // Only the small image of each topic image is forwarded.
            for (TopicImage image : img_data) {
                String litImg = image.getLitimg();
                imgs.add(litImg);
            }
        }
        // At most five images are forwarded. For example, eight images keep indices 0 to 4.
        if (!imgs.isEmpty() && imgs.size() > 5) {
            topic.setImgs(imgs.subList(0, 5));
        } else {
            topic.setImgs(imgs);
        }
        String title = topicBody.getTitle();
        // A blank title falls back to the truncated text content. If that is also blank, a fixed
        // placeholder title is used.
        if (StringUtils3.isBlank(title)) {
            title = ForwardHeader.truncateTitle(topicBody.getText_content());
        }
        topic.setTitle(StringUtils3.isBlank(title) ? "未命名话题" : title);
        topic.setShareUrl(topicBody.getShareUrl());
        topic.setCreaterId(topicBody.getCreaterId() + "");
        topic.setCreaterName(topicBody.getCreaterName());
        Resource resource = new Resource();
        resource.setKey(topicBody.getId() + "");
        resource.setCataid("100000020");
        resource.setContent(GsonHolder.gson().toJson(topic));
        return resource;
    }

    public final void validateFriend(String uid, boolean remove) {
        ValidateFriendActivity.startByUid(activity10, 65446, uid, remove);
    }

    public final void loadGroupTopic() {
        // initLoader reuses an existing loader with the same id and ignores new arguments.
        // Destroying loader 10 first makes each call run with the freshly built URL.
        loaderManager.destroyLoader(10);
        ViewHelper.setVisibility(errorView, View.GONE);
        ViewHelper.setOnClick(errorView, null);
        ViewHelper.setVisibility(loadingView, View.VISIBLE);
        // Without a circleId, the URL is built from the group id, bbsid and the account puid. With
        // one, it is built from the account uid and circleId.
        String url = StringUtils3.isEmpty(circleId) ?
                ApiUrls.getCircleUrl(group.getId(), group.getBbsid(), AccountManager.getInstance().getAccount().getPuid(),
                        256) :
                ApiUrls.buildCircleUrl(AccountManager.getInstance().getAccount().getUid(), 256, circleId);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(10, args, new GroupLoader());
    }

    /**
     * 将TopicBody中的数据填充到Topic上
     *
     * @param topicBody 数据来源
     * @param topic     待填充的话题
     */
    public final void fillTopicFromBody(TopicBody topicBody, Topic topic) {
        topic.setTopicBody(topicBody);
        topic.setChoice(topicBody.getChoice());
        topic.setContent(topicBody.getText_content());
        topic.setContent_imgs(topicBody.getImg_data());
        topic.setCreaterId(topicBody.getCreaterId());
        topic.setCreaterName(topicBody.getCreaterName());
        topic.setCreate_time(topicBody.getCreate_time());
        topic.setId(topicBody.getId());
        topic.setIsPraise(topicBody.getIsPraise());
        topic.setPhoto(topicBody.getPhoto());
        topic.setPraise_count(topicBody.getPraise_count());
        topic.setReply_count(topicBody.getReply_count());
        topic.setTitle(topicBody.getTitle());
        topic.setTop(topicBody.getTop());
        topic.setCreaterFacility(topicBody.getCreaterFacility());
        topic.setIsRepost(topicBody.getIsRepost());
        topic.setType(topicBody.getType());
        topic.setAttachment(topicBody.getAttachment());
        topic.setReadPersonCount(topicBody.getReadPersonCount());
        topic.setShareUrl(topicBody.getShareUrl());
        topic.setUserAuth(topicBody.getUserAuth());
        topic.setScore(topicBody.getScore());
        topic.setUuid(topicBody.getUuid());
        topic.setMyReplysCount(topicBody.getMyReplysCount());
    }

    public final void loadReplyAttachments(final List<TopicReply> newReplies) {
        if (newReplies == null) return;
        for (TopicReply reply : newReplies) {
            attachmentHelper.updateLiveIdsFromAttachments(reply.getAttachment());
        }
    }

    /**
     * A new keyword restarts paging from the first page and empties the current replies before
     * loading again.
     */
    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
        lastValue = "";
        lastAuxValue = "";
        if (replyAdapter != null) {
            replyAdapter.setKeyword(searchKeyword);
        }
        replies.clear();
        ViewHelper.setVisibility(emptyView, View.VISIBLE);
        enableLoadMore();
    }

    /**
     * 取消置顶
     */
    public final void cancelTopTopic() {
        // While a cancel request is running, further taps only show a toast, so no second request
        // is started.
        if (isRefreshing) {
            CxToast.makeText(activity10, "正在取消置顶中...").show();
            return;
        }
        isRefreshing = true;
        // Loader 8 is destroyed before it is started again, so the new URL argument takes effect.
        loaderManager.destroyLoader(8);
        Bundle b = new Bundle();
        b.putString("url", ApiUrls.topCancelUrl(topicBody.getUuid(), topicBody.getId()));
        loaderManager.initLoader(8, b, new TopicTopLoader());
    }

    // 根据记录位置计算其所在页的起始偏移，每页20条
    public final int getPageOffset() {
        // Pages hold 20 records. In ascending order (orders 0), listMode 45 gives (44 / 20) * 20 =
        // 40, and listMode 1 or less gives 0. In the other order the position is counted from the
        // end: replyListPosition 100 and listMode 30 give (71 / 20) * 20 = 60. When listMode + 1
        // exceeds replyListPosition, the offset is 0.
        if (replyOrder.getOrders() == 0) {
            return listMode - 1 <= 0 ? 0 : ((listMode - 1) / 20) * 20;
        } else {
            return (listMode + 1) > replyListPosition ? 0 : ((replyListPosition - listMode + 1) / 20) * 20;
        }
    }

    public final void loadReplies() {
        // In mode 14, replies are fetched only while a search keyword is set.
        if (replyCount == 14 && TextUtils.isEmpty(searchKeyword)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Paging is cursor based. The server returns lastValue and lastAuxValue, which are sent
        // back to fetch the next page. Empty values request the first page.
        params.put("lastValue", lastValue);
        params.put("lastAuxValue", lastAuxValue == null ? "" : lastAuxValue);
        /**
         * 投屏状态下的讨论组，加载回复列表时固定使用 order=0
         * */
        if (ClassCastScreenManager.getInstance().getStatus() == 1 && isDiscussGroup(group)) {
            params.put("order", "0");
        } else {
            params.put("order", replyOrder.getOrders() + "");
        }

        if (!StringUtils3.isEmpty(searchKeyword)) {
            params.put("kw", searchKeyword);
        }

        // Replies are filtered by class only when the group shows replies by class, the topic
        // carries the class tag, and a class item is known.
        if (group != null && group.getGroupAuth() != null && group.getGroupAuth().getShowReplyByClass() == 1) {
            if (topic != null && TextUtils.equals(topic.getTags(), "classId0000001") && classItem != null) {
                params.put("tag", CourseClassTags.getClassIdTag(classItem) + "");
            }
        }
        // Observers of the previous request are removed first, so a late result from an older
        // query can't overwrite the list.
        if (replyData != null) {
            replyData.removeObservers(this);
        }
        replyData = detailViewModel.loadTopicRepliesByTopic(topic, 0x02D0, params);
        replyData.observe(this, new Observer<TDataList<TopicReply>>() {
            @Override
            public void onChanged(@Nullable TDataList<TopicReply> result) {
                ViewHelper.setVisibility(TopicBodyFragment.getEmptyView(TopicBodyFragment.this), View.GONE);
                // Failed or empty results skip all list updates, but the footer and load handler
                // below are still reset.
                if (result.getResult() == 1 && result.getData() != null) {
                    // Without a keyword the list is rebuilt from this response. With a keyword,
                    // results are appended across pages.
                    if (StringUtils3.isEmpty(TopicBodyFragment.getReplyKeyword(TopicBodyFragment.this))) {
                        TopicBodyFragment.getReplies(TopicBodyFragment.this).clear();
                    }
                    TList<TopicReply> postData = result.getData();
                    int isLastPage = postData.getLastPage();
                    // A cursor is replaced only when the server returns a non-empty value, so a
                    // missing value keeps the previous one.
                    if (!StringUtils3.isEmpty(postData.getLastValue())) {
                        TopicBodyFragment.setReplyKeyword(TopicBodyFragment.this, postData.getLastValue());
                    }
                    if (!StringUtils3.isEmpty(postData.getLastAuxValue())) {
                        TopicBodyFragment.setUuid(TopicBodyFragment.this, postData.getLastAuxValue());
                    }
                    List<TopicReply> newReplies = postData.getList();
                    if (newReplies != null) {
                        if (!newReplies.isEmpty() && TopicBodyFragment.getTopicBodyView(TopicBodyFragment.this) != null
                                && TopicBodyFragment.getTopic(TopicBodyFragment.this) != null) {
                            TopicBodyFragment.getTopicBodyView(TopicBodyFragment.this)
                                    .updateKeyWords(true, TopicBodyFragment.getTopic(TopicBodyFragment.this));
                        }
                        // A reply already in the list only gets its score and second-level data
                        // refreshed. Its copy is removed from the new page, and the loop breaks
                        // right away so index j stays valid after the removal.
                        for (int i = 0; i < TopicBodyFragment.getReplies(TopicBodyFragment.this).size(); i++) {
                            TopicReply r2 = (TopicReply) TopicBodyFragment.getReplies(TopicBodyFragment.this).get(i);
                            for (int j = 0; j < newReplies.size(); j++) {
                                TopicReply r1 = newReplies.get(j);
                                if (r2.getId() == r1.getId()) {
                                    r2.setScore(r1.getScore());
                                    r2.setSecond_data(r1.getSecond_data());
                                    //加载条目有重复时只更新评分和二级数据，不再重复加到列表
                                    newReplies.remove(j);
                                    break;
                                }
                            }
                        }
                        TopicBodyFragment.setReplies(TopicBodyFragment.this, newReplies);
                        if (newReplies.size() > 0) {
                            TopicBodyFragment.getReplies(TopicBodyFragment.this).addAll(postData.getList());
                        }
                    }

                    // The "no search result" toast in mode 14 shows at most once every 3000 ms.
                    // elapsedRealtime is used because it is not affected by clock changes.
                    if (TopicBodyFragment.getReplyCount(TopicBodyFragment.this) == 14
                            && TopicBodyFragment.getReplies(TopicBodyFragment.this).isEmpty()
                            && SystemClock.elapsedRealtime() - TopicBodyFragment.getLastTopicId(TopicBodyFragment.this) > 3000) {
                        CxToast.makeText(TopicBodyFragment.this.getActivity(),
                                TopicBodyFragment.this.getString(R.string.topicbody_notopicsearch_text)).setGravity(Gravity.CENTER, 0, 0).show();
                        TopicBodyFragment.setLastTopicId(TopicBodyFragment.this, SystemClock.elapsedRealtime());
                    }
                    TopicBodyFragment.sortRepliesOf(TopicBodyFragment.this);
                    TopicBodyFragment.showEmptyState(TopicBodyFragment.this);
                    TopicBodyFragment.hideLoading(TopicBodyFragment.this);
                    TopicBodyFragment.getReplyAdapter(TopicBodyFragment.this).notifyDataSetChanged();

                    // lastPage 0 means the server has more pages, so the load-more footer stays
                    // enabled.
                    if (isLastPage == 0) {
                        // 有下一页
                        TopicBodyFragment.setReplyPosted(TopicBodyFragment.this, true);
                        TopicBodyFragment.getListFooter(TopicBodyFragment.this).setLoadMoreEnable(true);
                        TopicBodyFragment.getListFooter(TopicBodyFragment.this)
                                .setLoadMoreText(TopicBodyFragment.this.getString(R.string.topiclist_code_load_more));
                    } else {
                        // 没有下一页
                        TopicBodyFragment.setReplyPosted(TopicBodyFragment.this, false);
                        TopicBodyFragment.getListFooter(TopicBodyFragment.this).setLoadMoreEnable(false);
                        // An empty list gets blank footer text instead of an "that's all" line.
                        if (TopicBodyFragment.getReplies(TopicBodyFragment.this).size() == 0) {// 无内容
                            TopicBodyFragment.getListFooter(TopicBodyFragment.this).setNoMoreText("");
                        } else {// 有内容
                            TopicBodyFragment.getListFooter(TopicBodyFragment.this)
                                    .setNoMoreText(TopicBodyFragment.this.getString(R.string.topiclist_code_thatall));
                        }
                    }
                    if (TopicBodyFragment.isBodyFlagB1(TopicBodyFragment.this)) {
                        TopicBodyFragment.setBodyFlagB1(TopicBodyFragment.this, false);
                        TopicBodyFragment.getTopicListView(TopicBodyFragment.this).onRefreshComplete();
                    }

                    TopicBodyFragment.resetPaging(TopicBodyFragment.this);
                    // The list jumps to its last row only when it has rows beyond the header views
                    // and adapter headers.
                    if (TopicBodyFragment.isLoadingFlag(TopicBodyFragment.this)
                            && TopicBodyFragment.getReplies(TopicBodyFragment.this).size() > 0) {
                        int size = TopicBodyFragment.getTopicListView(TopicBodyFragment.this).getHeaderViewsCount()
                                + TopicBodyFragment.getReplyAdapter(TopicBodyFragment.this).getHeaderCount();
                        if (TopicBodyFragment.getTopicListView(TopicBodyFragment.this).getCount() > size) {
                            TopicBodyFragment.getTopicListView(TopicBodyFragment.this)
                                    .setSelection(TopicBodyFragment.getTopicListView(TopicBodyFragment.this).getCount() - 1);
                        }
                    }
                }
                // These always run, even on failure, so the footer and loading state never stay
                // stuck.
                TopicBodyFragment.getListFooter(TopicBodyFragment.this).resetState();
                TopicBodyFragment.getReplyHandler(TopicBodyFragment.this).loadComplete();
            }
        });
    }

}
