package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.CircleImageView;
import com.hyphenate.chat.EMGroup;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊@联系人弹窗
 */
@NBSInstrumented
public class AtPersonPopup extends PopupWindow implements View.OnClickListener {

    public Context context;
    public List<ContactPersonInfo> persons;
    public boolean multiSelectMode;
    public List<ContactPersonInfo> selectedPersons = new ArrayList<>();
    public boolean showTag = true;
    public boolean isAdmin;
    public boolean isCourse;
    public List<String> groupPhotoList;
    public PersonSelectListener listener;
    public RecyclerView personList;
    public TextView actionButton;
    public PersonAdapter adapter;

    public AtPersonPopup(Context context, EMGroup emGroup, List<String> groupPhotoList) {
        this.context = context;
        this.isAdmin = ChatManager.isGroupAdmin(emGroup);
        this.isCourse = ChatManager.isCourseGroup(emGroup);
        this.groupPhotoList = groupPhotoList;
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_at_person_popup, null);
        initViews(contentView);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public final void initViews(View contentView) {
        actionButton = contentView.findViewById(R.id.tv_right);
        actionButton.setOnClickListener(this);
        personList = contentView.findViewById(R.id.rv_person);
        personList.setLayoutManager(new LinearLayoutManager(context));
        adapter = new PersonAdapter();
        personList.setAdapter(adapter);
    }

    public void removePerson(String personName) {
        for (ContactPersonInfo selectedPerson : selectedPersons) {
            if (android.text.TextUtils.equals(selectedPerson.getShowName(), personName)) {
                selectedPersons.remove(selectedPerson);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void resetSelection() {
        selectedPersons.clear();
        multiSelectMode = false;
        actionButton.setText(context.getString(R.string.multi_select));
        adapter.notifyDataSetChanged();
    }

    public void setOnPersonSelectListener(PersonSelectListener listener) {
        this.listener = listener;
    }

    public void setShowTag(boolean showTag) {
        this.showTag = showTag;
    }

    public void setPersons(List<ContactPersonInfo> persons) {
        this.persons = persons;
        List<ContactPersonInfo> newSelectedPersons = new ArrayList<>();
        for (ContactPersonInfo selectedPerson : selectedPersons) {
            if (persons.contains(selectedPerson)) {
                newSelectedPersons.add(selectedPerson);
            }
        }
        selectedPersons = newSelectedPersons;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.equals(actionButton)) {
            if (multiSelectMode) {
                dismiss();
            } else {
                actionButton.setText(context.getString(R.string.finish));
                adapter.notifyDataSetChanged();
            }
            multiSelectMode = !multiSelectMode;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void showAtAnchor(View anchorView, int y) {
        ViewGroup decorView = ScreenUtil.getDecorView(ScreenUtil.getActivity(context));
        int maxHeight = (int) (decorView.getHeight() - y - DimensionUtils.dpToPx(context, 48));
        int realHeight = (int) (DimensionUtils.dpToPx(context, 45) * persons.size() + DimensionUtils.dpToPx(context, 40));
        realHeight = realHeight > maxHeight ? maxHeight : realHeight;
        update(anchorView, 0, 0, getWidth(), realHeight);
    }

    public class PersonAdapter extends RecyclerView.Adapter<PersonViewHolder> {
        @NonNull
        @Override
        public PersonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PersonViewHolder(LayoutInflater.from(context).inflate(R.layout.item_at_person, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PersonViewHolder holder, int position) {
            holder.bind(persons.get(position));
        }

        @Override
        public int getItemCount() {
            return persons == null ? 0 : persons.size();
        }
    }

    @NBSInstrumented
    public class PersonViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public CircleImageView avatar;
        public ConversationAvatar2 avatarIcon;
        public TextView tagText;
        public CheckBox checkBox;

        public PersonViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkBox);
            avatarIcon = itemView.findViewById(R.id.iv_icon);
            avatar = itemView.findViewById(R.id.ivAvatar);
            nameText = itemView.findViewById(R.id.tvMemberName);
            tagText = itemView.findViewById(R.id.tvMemberTag);
        }

        public void bind(ContactPersonInfo person) {
            if (multiSelectMode) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(selectedPersons.contains(person));
                checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        selectedPersons.add(person);
                    } else {
                        selectedPersons.remove(person);
                    }
                    if (listener != null) {
                        listener.onPersonChecked(person, isChecked);
                    }
                });
            } else {
                checkBox.setVisibility(View.GONE);
            }

            if (android.text.TextUtils.equals(person.getUid(), "-1")) {
                avatarIcon.setVisibility(View.VISIBLE);
                avatar.setVisibility(View.GONE);
                if (isAdmin) {
                    avatarIcon.setImageResource(R.drawable.resource_course_logo);
                } else if (isCourse) {
                    avatarIcon.setImageResource(R.drawable.icon_class_chat);
                } else {
                    avatarIcon.setImage(groupPhotoList);
                }
            } else {
                avatar.setVisibility(View.VISIBLE);
                avatarIcon.setVisibility(View.GONE);
                ImageLoader2.loadImage(context, person.getPic(), avatar, com.gartetor.R.drawable.icon_user_head_portrait);
            }

            nameText.setText(person.getShowName(context));
            if (person.getManager() == 5) {
                tagText.setText(context.getString(R.string.pcenter_wechat_Owner));
                tagText.setBackgroundResource(R.drawable.bg_circular_bead_ff0099ff);
                tagText.setVisibility(View.VISIBLE);
            } else if (person.getManager() == 1) {
                tagText.setText(isCourse ? context.getString(R.string.teacher) : context.getString(R.string.topiclist_code_Admin));
                tagText.setBackgroundResource(R.drawable.bg_circular_bead_ffecab2e);
                tagText.setVisibility(View.VISIBLE);
            } else if (person.getManager() == 3) {
                tagText.setText(context.getString(R.string.pcenter_wechat_customer_service));
                tagText.setBackgroundResource(R.drawable.bg_validate_wechat);
                tagText.setVisibility(View.VISIBLE);
                avatar.setImageResource(R.drawable.ic_chat_customer_service_header);
            } else {
                tagText.setVisibility(View.GONE);
            }

            if (!showTag) {
                tagText.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (multiSelectMode) {
                    checkBox.setChecked(!checkBox.isChecked());
                } else {
                    if (listener != null) {
                        listener.onPersonChecked(person, true);
                    }
                    dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            });
        }
    }

    public interface PersonSelectListener {
        void onPersonChecked(ContactPersonInfo person, boolean isChecked);
    }
}
