/*
 * Drives a multi-type RecyclerView list of Parcelable items: reward headers, top-level replies,
 * sub-replies and load-more rows. getViewType maps each item's class to one of the four TYPE
 * constants, and registerItemProvider creates and registers the four providers that draw the rows.
 * The other setters only forward topic, group, search, reward and listener settings to one or more
 * providers, so they work only once the providers exist.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupViewCallback;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyAdapter;
import com.elnoren.mobile.group.TopicReplyCallback;
import com.elnoren.mobile.group.TopicRewardAdapter;
import com.elnoren.mobile.group.TopicSubReplyAdapter;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.IaskInfo;
import com.elnoren.mobile.group.bean.TopicRewardHeader;
import com.elnoren.mobile.note.bean.NoteReplyMoreBean;
import com.elnoren.mobile.note.ui.NoteReplyMoreAdapter;
import com.chaychan.adapter.MultipleItemRvAdapter;

import java.util.List;

public class TopicReplyAdapterNew extends MultipleItemRvAdapter<Parcelable, BaseViewHolder> {

    public  final static int TYPE_REWARD        =0;  //打赏回复
    public  final static int TYPE_REPLY         =1;  //正常回复
    public final static  int TYPE_SUB_REPLY     =2;  //子回复
    public final static  int TYPE_MORE         =3;   //更多回复

    /**
     * replyHeaderHelper holds the TopicReplyAdapter provider, replyBodyHelper the
     * TopicRewardAdapter, replyUserHelper the TopicSubReplyAdapter and replyMoreHelper the
     * NoteReplyMoreAdapter. All four are null until registerItemProvider runs.
     */
    public  TopicReplyAdapter       replyHeaderHelper;
    public  TopicRewardAdapter         replyBodyHelper;
    public  TopicSubReplyAdapter          replyUserHelper;
    public NoteReplyMoreAdapter           replyMoreHelper;

    public List<TopicReply> replies;
    public Context context;




    public TopicReplyAdapterNew(@Nullable List<Parcelable> data) {
        super(data);
        finishInitialize();
    }


    /**
     * Each provider is kept in a field as well as registered, so the setters below can reach it
     * directly.
     */
    @Override
    public void registerItemProvider() {
        replyHeaderHelper = new TopicReplyAdapter();
        mProviderDelegate.registerProvider(replyHeaderHelper);
        replyUserHelper = new TopicSubReplyAdapter();
        mProviderDelegate.registerProvider(replyUserHelper);
        replyBodyHelper = new TopicRewardAdapter();
        mProviderDelegate.registerProvider(replyBodyHelper);
        replyMoreHelper = new NoteReplyMoreAdapter();
        mProviderDelegate.registerProvider(replyMoreHelper);
    }

    @Override
    public int getViewType(Parcelable parcelable) {
        // TopicRewardHeader is tested first. A TopicReply whose parent_id is -1 is a top-level
        // reply (TYPE_REPLY), while any other parent id, say 42, makes it a sub-reply. Items of
        // any unlisted class fall back to TYPE_REPLY.
        if(parcelable instanceof TopicRewardHeader){
             return  TYPE_REWARD;
        }else if(parcelable instanceof TopicReply){
             if(((TopicReply)parcelable).getParent_id()==-1l){
                  return TYPE_REPLY;
             }else {
                  return TYPE_SUB_REPLY;
             }
        }else if(parcelable instanceof NoteReplyMoreBean){
              return TYPE_MORE;
        }else {
             return TYPE_REPLY;
        }

    }

    public int getHeaderCount() {
        // Returns whatever findCheckedIndex reports from the TopicReplyAdapter provider.
        return replyHeaderHelper.findCheckedIndex();
    }

    public void setShowFlag(boolean showFlag) {
        // This makes the same call as setBodyShown.
        replyBodyHelper.setShowReward(showFlag);
    }

    public void setBodyVisibility(int visibility) {
        replyBodyHelper.setBottomPaddingVisibility(visibility);
    }

    public void setClassInfo(String classInfo) {
        replyBodyHelper.setClazzInfo(classInfo);
    }

    public void setFrom(int from) {
        replyBodyHelper.setFrom(from);
    }

    public void setGroupInfo(Group pGroupInfo) {
        replyHeaderHelper.setGroup(pGroupInfo);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public void setIaskInfo(IaskInfo pIaskInfo) {
        replyBodyHelper.setIaskInfo(pIaskInfo);
    }

    /**
     * 关键字查找
     * @param isFlag
     */
    public void setReplyContentFlag(boolean isFlag){
        replyBodyHelper.setKeyWordEnabled(isFlag);
    }

    public void setExtraVisibility(int visibility) {
        replyBodyHelper.setLoadAllVisibility(visibility);
    }

    public void setScore(double pScore) {
        replyBodyHelper.setScore(pScore);
    }

    public void setRewardVisibility(int visibility) {
        replyBodyHelper.setHeaderVisibility(visibility);
    }

    public void setCount(int count) {
        replyBodyHelper.setCount(count);
    }

    public void setReplyId(long replyId) {
        replyUserHelper.setReplyMeId(replyId);
    }

    /**
     * The reply, sub-reply and load-more providers share one callback; the reward provider gets
     * its listener through setTopicBodyListener instead.
     */
    public void setReplyListener(TopicReplyCallback replyListener) {
        replyHeaderHelper.setReplyListener(replyListener);
        replyUserHelper.setReplyListener(replyListener);
        replyMoreHelper.setReplyListener(replyListener);
    }

    public void setReplyOrder(int order) {
        replyBodyHelper.setOrder(order);
    }

    public void setEnableFlag(boolean isEnable) {
        replyBodyHelper.setReplyEnabled(isEnable);
    }

    public void setPersonText(String personText,int personcount) {
        replyBodyHelper.setRewardText(personText,personcount);
    }

    public void setScreenVisible(boolean screenShowOrHide) {
        replyHeaderHelper.setScreenShown(screenShowOrHide);
    }

    /**
     * The checked state is passed with the reply id to the TopicReplyAdapter provider, and
     * getHeaderCount reads it back through findCheckedIndex.
     */
    public void setReplyChecked(long id, boolean isCheck) {
        replyHeaderHelper.setCheckedState(id, isCheck);
    }

    public void setKeyword(String searchKeyWord) {
        // The keyword goes only to the reply and sub-reply providers.
        replyHeaderHelper.setSearchKeyword(searchKeyWord);
        replyUserHelper.setSearchContent(searchKeyWord);
    }

    public void setTopic(Topic pTopic) {
        // The topic goes to both the reply and the reward providers.
        replyHeaderHelper.setTopic(pTopic);
        replyBodyHelper.setTopic(pTopic);
    }

    public void setTopicBodyListener(GroupViewCallback pTopicBodyListener) {
        replyBodyHelper.setRewardListener(pTopicBodyListener);
    }

    public void setUserAuth(UserAuth pUserAuth) {
        replyUserHelper.setUserAuth(pUserAuth);
    }

    public void setBodyShown(boolean showBody) {
        replyBodyHelper.setShowReward(showBody);
    }

}
