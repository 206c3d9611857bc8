/*
 * Feeds a RecyclerView with cooperative-note members. Each row is either a member of type 0, shown
 * with avatar, name and a creator label, or, for any other type, an add-member tile.
 * onBindViewHolder hands each item to MemberViewHolder.bind and then sets the row's top margin by
 * position. When a member has no name yet, bind shows its puid and observePersonInfo loads the
 * contact once through UserLoadManager, writing the name and picture back into the member so later
 * binds skip the lookup. The context must be a LifecycleOwner because every observer is tied to
 * it.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.bean.CooperateNoteMember;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.UserLoadManager;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件名：AddCooperateNoteMemberListAdapter
 * 描  述：协作笔记添加成员Adapter
 */
public class AddCooperateNoteMemberListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used both for inflation and as the LifecycleOwner of every person observer, so it must be an
     * activity or another LifecycleOwner or the cast in observePersonInfo fails.
     */
    public Context context;
    public List<CooperateNoteMember> members;
    /**
     * Puid of the note creator. bind shows the role label only on the row whose puid equals it, so
     * it must be set before rows are bound.
     */
    public String createPuid;
    public boolean choiceMode;
    public boolean searchMode = false;
    public int itemState = 0;

    public AddCooperateNoteMemberListAdapter(Context context) {
        this.context = context;
        members = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root's layout_* attributes are not applied against
        // the RecyclerView.
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_note_add_cooperate_member_list, null);
        return new MemberViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CooperateNoteMember item = members.get(position);
        MemberViewHolder h = (MemberViewHolder) holder;
        h.bind(item);
        // Rows 0 to 4 get no top margin and every later row gets 10dp. For example, position 4
        // gets 0 and position 5 gets 10dp. Both branches write the margin because a recycled
        // holder would otherwise keep the value from its previous position.
        if (position >= 5) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) h.coverView.getLayoutParams();
            if (params != null) params.topMargin = (int) DimensionUtils.dpToPx(context, 10.0F);
        } else {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) h.coverView.getLayoutParams();
            if (params != null)
                params.topMargin = 0;
        }
    }

    public enum ItemType {
        CONTACTPERSON
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the same view type, 0, the ordinal of the enum's single constant.
        return ItemType.CONTACTPERSON.ordinal();
    }

    /**
     * Only swaps the list reference and does not notify, so callers must call notifyDataSetChanged
     * afterwards for the change to show.
     */
    public void setMembers(List<CooperateNoteMember> objList) {
        this.members = objList;
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView avatarView;
        public TextView nameView;
        public TextView roleView;
        public ImageView addView;
        public CooperateNoteMember member;
        public RelativeLayout coverView;
        public LiveData<ContactPersonInfo> personLiveData;

        public MemberViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.tvName);
            this.avatarView = itemView.findViewById(R.id.ivAvatar);
            this.roleView = itemView.findViewById(R.id.tvRole);
            this.addView = itemView.findViewById(R.id.ivAdd);
            this.coverView = itemView.findViewById(R.id.rl_cover);
        }

        /**
         * One-shot lookup of the bound member's contact info. Observers left on the previous
         * LiveData are removed first, so a recycled holder does not react to an earlier member's
         * result.
         */
        public final void observePersonInfo() {
            if (personLiveData != null) {
                personLiveData.removeObservers((LifecycleOwner) context);
            }
            if (member == null) {
                return;
            }
            personLiveData = UserLoadManager.getInstance(context).loadPersonLiveData(member.getPuid());
            personLiveData.observe((LifecycleOwner) context, new Observer<ContactPersonInfo>() {
                @Override
                public void onChanged(@Nullable ContactPersonInfo personInfo) {
                    // The observer removes itself after its first call, whether or not data
                    // arrived. A puid mismatch means the holder was rebound to another member in
                    // the meantime, so the result is dropped rather than written into that row.
                    if (personInfo != null && member != null) {
                        if (!TextUtils.equals(personInfo.getPuid(), member.getPuid())) {
                            personLiveData.removeObserver(this);
                            return;
                        }
                        // Writing the name and picture back into the member makes the next bind of
                        // this item take the non-empty-name branch and skip the lookup.
                        member.setName(personInfo.getName());
                        member.setPic(personInfo.getPic());
                        nameView.setText(personInfo.getName());
                        ImageLoader2.loadImage(context, personInfo.getPic(), avatarView, com.gartetor.R.drawable.icon_user_head_portrait);
                    }
                    personLiveData.removeObserver(this);
                }
            });
        }

        public void bind(CooperateNoteMember personInfo) {
            this.member = personInfo; //绑定数据
            // Type 0 is a real member row; a null item or any other type renders the add-member
            // tile.
            if (personInfo != null && personInfo.getType() == 0) {
                if (TextUtils.isEmpty(personInfo.getName())) {
                    // Shows the puid until observePersonInfo replaces it with the looked-up name.
                    nameView.setText(personInfo.getPuid());
                    observePersonInfo();
                } else {
                    nameView.setText(personInfo.getName());
                }

                if (TextUtils.equals(personInfo.getPuid(), createPuid)) {
                    roleView.setVisibility(View.VISIBLE);
                } else {
                    roleView.setVisibility(View.GONE);
                }
                addView.setVisibility(View.GONE);
                avatarView.setVisibility(View.VISIBLE);
                // Clears the add tile's background, which a recycled holder may still carry.
                coverView.setBackgroundResource(0);
                ImageLoader2.loadImage(context, personInfo.getPic(), avatarView, com.gartetor.R.drawable.icon_user_head_portrait);
            } else {
                addView.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.GONE);
                nameView.setText(R.string.add_group_merber);
                coverView.setBackgroundResource(R.drawable.bg_f5f6f8_circle_4);
            }
        }

    }


    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获取某项数据
     */
    public CooperateNoteMember getMember(int position) {
        // Returns null for any position outside 0 to size-1 instead of throwing.
        int itemCount = getItemCount();
        if (position < 0 || position >= itemCount) {
            return null;
        } else {
            return members.get(position);
        }
    }

    /**
     * 是不是选择状态
     *
     * @param choiceModel 结果
     */
    public void setChoiceMode(boolean choiceModel) {
        this.choiceMode = choiceModel;
    }

    public void setCreatePuid(String createPuid) {
        this.createPuid = createPuid;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }
}
