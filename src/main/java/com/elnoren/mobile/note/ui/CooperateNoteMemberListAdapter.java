/*
 * A list of the members of a shared note, with one row per member showing a name, an avatar, and a
 * role label that appears only when the member's puid equals createPuid. When a member has no
 * name, the row first shows the puid. It then observes UserLoadManager's LiveData for that puid
 * once and writes the name and picture it gets back into the member, so later binds show them
 * straight away. The adapter's context is used both to inflate rows and as the LifecycleOwner for
 * that lookup, so it must be a LifecycleOwner.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.bean.CooperateNoteMember;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.UserLoadManager;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CooperateNoteMemberListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * setMembers keeps the caller's list object itself and does not notify, so the rows change
     * only when the caller notifies the adapter.
     */
    public List<CooperateNoteMember> members;
    public boolean searchMode = false;
    public int defaultMode = 0;
    public boolean choiceModel; //是否是选择模式
    /**
     * Each bind compares a member's puid with this value to decide whether roleView is shown. Rows
     * bound before it is set keep their old visibility until they are bound again.
     */
    public String createPuid;

    public void setCreatePuid(String createPuid) {
        this.createPuid = createPuid;
    }

    /**
     * This is the only view type: getItemViewType returns its ordinal, 0, for every row, and
     * onCreateViewHolder ignores viewType.
     */
    public enum ItemType {
        CONTACTPERSON
    }

    public CooperateNoteMemberListAdapter(Context context) {
        this.context = context;
        members = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated without attaching it to a parent; RecyclerView adds it to the list
        // itself.
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_note_cooperate_member_list_item, null);
        return new CooperateNoteMemberListAdapter.MemberViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CooperateNoteMember member = members.get(position);
        // The cast always succeeds because onCreateViewHolder creates only MemberViewHolder.
        CooperateNoteMemberListAdapter.MemberViewHolder memberViewHolder = (CooperateNoteMemberListAdapter.MemberViewHolder) holder;
        memberViewHolder.bind(member);
    }

    @Override
    public int getItemViewType(int position) {
        return ItemType.CONTACTPERSON.ordinal();
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so it follows the place and not the member: whatever
        // member sits at position 3 has id 3.
        return position;
    }

    public void setMembers(List<CooperateNoteMember> objList) {
        members = objList;
    }

    public CooperateNoteMember getMember(int position) {
        // Out-of-range positions give null instead of throwing; for example, -1 or members.size()
        // both return null.
        return position >= 0 && position < members.size() ? members.get(position) : null;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }


    public class MemberViewHolder extends RecyclerView.ViewHolder {
        public CooperateNoteMember member;
        public CircleImageView avatarView;
        public TextView nameView;
        public TextView roleView;
        /**
         * The LiveData from the last lookup is kept so that a rebind of this recycled row can drop
         * its observers before starting a new one.
         */
        public LiveData<ContactPersonInfo> personLiveData;

        public MemberViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            avatarView = itemView.findViewById(R.id.ivAvatar);
            roleView = itemView.findViewById(R.id.tvRole);
        }

        public final void observePersonInfo() {
            if (personLiveData != null) {
                // Old observers are removed first, so a recycled row does not receive the info of
                // the member it showed before.
                personLiveData.removeObservers((LifecycleOwner) context);
            }
            if (member == null) {
                return;
            }
            // Both here and in observe, context is cast to LifecycleOwner; a context that is not
            // one throws ClassCastException.
            personLiveData = UserLoadManager.getInstance(context).loadPersonLiveData(member.getPuid());
            personLiveData.observe((LifecycleOwner) context, new Observer<ContactPersonInfo>() {
                @Override
                public void onChanged(@Nullable ContactPersonInfo personInfo) {
                    if (personInfo != null && member != null) {
                        // The holder may have been rebound to another member before the result
                        // arrived. A result whose puid doesn't match the current member is dropped
                        // without touching the views.
                        if (!TextUtils.equals(personInfo.getPuid(), member.getPuid())) {
                            personLiveData.removeObserver(this);
                            return;
                        }
                        // The name and picture are stored in the member, so its next bind takes
                        // the non-empty-name branch and needs no lookup.
                        member.setName(personInfo.getName());
                        member.setPic(personInfo.getPic());
                        nameView.setText(personInfo.getName());
                        ImageLoader2.loadImage(context, personInfo.getPic(), avatarView, com.gartetor.R.drawable.icon_user_head_portrait);
                    }
                    // The observer is one-shot: it removes itself after the first callback, even
                    // when personInfo is null, so only the first value is ever applied.
                    personLiveData.removeObserver(this);
                }
            });
        }

        public void bind(CooperateNoteMember member) {
            this.member = member;
            // A null member leaves every view as it was from the row's previous bind.
            if (member != null) {
                // A null or "" name shows the puid as a placeholder until the lookup fills in the
                // name.
                if (TextUtils.isEmpty(member.getName())) {
                    nameView.setText(member.getPuid());
                    observePersonInfo();
                } else {
                    nameView.setText(member.getName());
                }

                // TextUtils.equals is also true when both values are null, so a member with no
                // puid shows the role while createPuid is unset.
                if (TextUtils.equals(member.getPuid(), createPuid)) {
                    roleView.setVisibility(View.VISIBLE);
                } else {
                    roleView.setVisibility(View.GONE);
                }

                // Until the lookup fills it in, member.getPic() may be empty, in which case the
                // default head portrait shows. The observer reloads the avatar once the info
                // arrives.
                ImageLoader2.loadImage(context, member.getPic(), avatarView, com.gartetor.R.drawable.icon_user_head_portrait);
            }
        }

    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }
}
