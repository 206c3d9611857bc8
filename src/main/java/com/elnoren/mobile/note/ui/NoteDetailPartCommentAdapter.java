/*
 * Shows one flat list of mixed items as three kinds of row: a quoted passage of the note, a
 * top-level comment on it, and a reply under a comment. The caller supplies the list already in
 * display order. Each item's class and parent id choose its row kind. The user rights and reply
 * callback set beforehand are handed to each comment row when it binds.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.CooperateNoteReply;
import com.elnoren.mobile.group.CooperateReplyListener;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.note.bean.NotePartReplyContent;
import com.elnoren.mobile.note.views.NoteMainPartReplyViewHolder;
import com.elnoren.mobile.note.views.NoteSubReplyViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The paragraph comments of a cooperative note: each quoted passage, then the comments on it and
 * their replies, in the order of the items given.
 */
public class NoteDetailPartCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_PART = 0;
    public static final int TYPE_REPLY = 1;
    public static final int TYPE_SUB_REPLY = 2;

    public Context context;
    public List<Parcelable> items = new ArrayList<>();
    public UserAuth userAuth;
    public CooperateReplyListener replyListener;

    public NoteDetailPartCommentAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself and does not notify, so the caller must call a notify method
     * after setting or changing it.
     */
    public void setItems(List<Parcelable> items) {
        this.items = items;
    }

    /**
     * Read only at bind time, so set this and the listener before rows bind; rows already bound
     * keep the earlier values until they rebind.
     */
    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public void setReplyListener(CooperateReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows a slot in the list and not a given
        // comment.
        return position;
    }

    /** A top-level comment has parent id -1; any other comment is a reply under one. */
    @Override
    public int getItemViewType(int position) {
        // Any item that is not a CooperateNoteReply, such as a NotePartReplyContent, becomes a
        // passage row; a reply with parent id 7 becomes a sub-reply row, one with -1 a top-level
        // comment.
        Parcelable item = items.get(position);
        if (item instanceof CooperateNoteReply) {
            return ((CooperateNoteReply) item).getParent_id() == -1 ? TYPE_REPLY : TYPE_SUB_REPLY;
        }
        return TYPE_PART;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_REPLY) {
            return new NoteMainPartReplyViewHolder(inflater.inflate(R.layout.item_note_main_part_reply, parent, false));
        } else if (viewType == TYPE_SUB_REPLY) {
            return new NoteSubReplyViewHolder(inflater.inflate(R.layout.item_topic_sub_reply, parent, false));
        }
        return new PartViewHolder(inflater.inflate(R.layout.item_note_part_content, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Parcelable item = items.get(position);
        // Picks the branch by the holder's class rather than the view type; the last branch casts
        // the item to NotePartReplyContent, so every non-comment item in the list must be one.
        if (holder instanceof NoteMainPartReplyViewHolder) {
            NoteMainPartReplyViewHolder replyHolder = (NoteMainPartReplyViewHolder) holder;
            replyHolder.setUserAuth(userAuth);
            replyHolder.setListener(replyListener);
            replyHolder.bind((CooperateNoteReply) item, position);
        } else if (holder instanceof NoteSubReplyViewHolder) {
            NoteSubReplyViewHolder subHolder = (NoteSubReplyViewHolder) holder;
            subHolder.setUserAuth(userAuth);
            subHolder.setReplyListener(replyListener);
            subHolder.bindReply((CooperateNoteReply) item, position);
        } else {
            ((PartViewHolder) holder).contentView.setText(((NotePartReplyContent) item).getContent());
        }
    }

    public static class PartViewHolder extends RecyclerView.ViewHolder {
        public TextView contentView;

        public PartViewHolder(@NonNull View itemView) {
            super(itemView);
            // The passage layout must contain tv_part_content, which onBindViewHolder fills with
            // the passage text.
            contentView = itemView.findViewById(R.id.tv_part_content);
        }
    }
}
