package adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyAdapter;
import com.elnoren.mobile.group.TopicReplyCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The replies under a topic in the list-view topic screen (TopicBodyFragment): the pinned replies first, then the
 * others, each row bound by the group's reply binder (TopicReplyAdapter) on its layout.
 */
public class TopicReplyListAdapter extends BaseAdapter {
    public final TopicReplyAdapter binder = new TopicReplyAdapter();
    public final List<TopicReply> replies;
    public final List<TopicReply> topReplies;
    public boolean superMan;
    public long lastReplyId;

    public TopicReplyListAdapter(Context context, List<TopicReply> replies, List<TopicReply> topReplies,
                                 OperationAuth operationAuth) {
        this.replies = replies;
        this.topReplies = topReplies;
        binder.context = context;
        binder.operationAuth = operationAuth;
        binder.data = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return topReplies.size() + replies.size();
    }

    @Override
    public Object getItem(int position) {
        return position < topReplies.size() ? topReplies.get(position) : replies.get(position - topReplies.size());
    }

    @Override
    public long getItemId(int position) {
        return ((TopicReply) getItem(position)).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic_main_reply, parent, false);
            holder = new BaseViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BaseViewHolder) convertView.getTag();
        }
        syncRows();
        binder.convert(holder, (TopicReply) getItem(position), position); // as its list provider calls it: the menus' inflater is set there
        return convertView;
    }

    /** The binder reads the rows (first and last reply lines, the checked reply) from its data. */
    private void syncRows() {
        List<Parcelable> rows = binder.data;
        rows.clear();
        rows.addAll(topReplies);
        rows.addAll(replies);
    }

    public void setSuperMan(boolean superMan) {
        this.superMan = superMan;
    }

    public void setLastReplyId(long lastReplyId) {
        this.lastReplyId = lastReplyId;
    }

    public void setSearchKeyword(String keyword) {
        binder.setSearchKeyword(keyword);
    }

    public void setKeyword(String keyword) {
        binder.setSearchKeyword(keyword);
    }

    public void setTopic(Topic topic) {
        binder.setTopic(topic);
    }

    public void setGroup(Group group) {
        binder.setGroup(group);
    }

    public void setCastScreen(boolean castScreen) {
        binder.setScreenShown(castScreen);
    }

    public void setReplyCallback(TopicReplyCallback callback) {
        binder.setReplyListener(callback);
    }

    /** The reply shown on the cast screen; only one at a time. */
    public void setSelected(long replyId, boolean selected) {
        binder.setCheckedState(replyId, selected);
    }

    /** Leaving the choosing mode drops the chosen reply. */
    public void setSelectMode(boolean selectMode) {
        if (!selectMode) {
            binder.checkedStates.clear();
        }
    }

    /** The position of the reply chosen for the cast screen, or -1. */
    public int getSelectedPosition() {
        syncRows();
        return binder.findCheckedIndex();
    }
}
