/*
 * Renders a list that mixes section headers with notification history records. String entries
 * become header rows built from item_notice_history_tag, and NotifyHistory entries become record
 * rows whose child views are cached in a ViewHolder kept in the view tag. For each record, getView
 * first calls fillMissingData, which parses the record's JSON into the object for its target type
 * and stores it on the record. It then calls bindIcon, bindActions and bindTypeLabel, which read
 * those stored objects. Stick and delete taps are passed to the ActionListener given to the
 * constructor.
 */
package com.elnoren.mobile.notify;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.content.GsonHolder;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知历史记录Adapter
 */
public class NotifyHistoryAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    /**
     * Holds the caller's list reference, with String headers and NotifyHistory records in one
     * sequence; a null list counts as empty in getCount and getItem.
     */
    public List histories;
    /**
     * May be null, in which case stick and delete taps do nothing.
     */
    public ActionListener listener;

    /**
     * The ordinals serve as view type ids, with 0 for headers and 1 for records, and
     * getViewTypeCount returns the number of constants.
     */
    public enum ItemType {
        TYPE_TAG,
        TYPE_ITEM
    }

    /**
     * Caches the child views of item_notify_history so that a recycled record row skips
     * findViewById; header rows do not use it.
     */
    public static class ViewHolder {
        public ViewGroup iconContainer;
        public ImageView noteIcon;
        public GroupAvatar groupAvatar;
        public TextView historyText;
        public TextView tagText;
        public TextView stickText;
        public TextView deleteText;
    }

    public NotifyHistoryAdapter(Context context, List allHistories, ActionListener onStickListener) {
        this.context = context;
        this.histories = allHistories;
        this.inflater = LayoutInflater.from(context);
        this.listener = onStickListener;
    }

    @Override
    public int getCount() {
        return histories == null ? 0 : histories.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return ItemType.values().length;
    }

    /**
     * A String gives TYPE_TAG and a NotifyHistory gives TYPE_ITEM; any other element gives -1, and
     * getView then binds nothing and returns the view it was passed.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof String) {
            return ItemType.TYPE_TAG.ordinal();
        } else if (item instanceof NotifyHistory) {
            return ItemType.TYPE_ITEM.ordinal();
        }
        return -1;
    }

    @Override
    public Object getItem(int position) {
        return histories == null ? null : histories.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        int itemViewType = getItemViewType(position);

        if (itemViewType == ItemType.TYPE_TAG.ordinal()) {
            // Header rows inflate a new view on every call and do not reuse the passed view.
            view = inflater.inflate(R.layout.item_notice_history_tag, viewGroup, false);
            String tag = (String) getItem(position);
            TextView textView = view.findViewById(R.id.tv_tag);
            textView.setText(tag);
        } else if (itemViewType == ItemType.TYPE_ITEM.ordinal()) {
            ViewHolder holder;
            // ListView recycles views by view type, so a non-null view here was inflated by this
            // branch and already carries a ViewHolder tag.
            if (view == null) {
                view = inflater.inflate(R.layout.item_notify_history, viewGroup, false);

                holder = new ViewHolder();
                holder.noteIcon = view.findViewById(R.id.ivNote);
                holder.iconContainer = view.findViewById(R.id.flIcon);
                holder.groupAvatar = view.findViewById(R.id.ivGroup);
                holder.historyText = view.findViewById(R.id.tvHistory);
                holder.tagText = view.findViewById(R.id.tvTag);
                holder.stickText = view.findViewById(R.id.tvStick);
                holder.deleteText = view.findViewById(R.id.tvDelete);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            NotifyHistory history = (NotifyHistory) getItem(position);
            // This call must come first because bindIcon only reads objects already stored on the
            // record and never parses JSON. For example, a type 3 record with no cached person
            // gets its avatar only after this call parses one.
            fillMissingData(history);
            bindIcon(holder, history);
            bindActions(holder, history);
            bindTypeLabel(holder, history);
        }

        return view;
    }

    /**
     * For target types 1 to 5, the JSON is parsed into the matching class only when no object is
     * cached yet, and the result is stored back so later binds of the same record skip parsing.
     * Type 6 parses the JSON as a list of NotifyHistory receivers. Types 7, 8 and any other value
     * are left unchanged.
     */
    public final void fillMissingData(NotifyHistory history) {
        int targetType = history.getTargetType();
        if (targetType == 1) {
            Group group = history.getGroup();
            if (group == null) {
                // If the JSON is null or does not parse to an object, the field stays null and
                // bindIcon sets no group image for type 1.
                group = GsonHolder.gson().fromJson(history.getJson(), Group.class);
            }
            history.setGroup(group);
        } else if (targetType == 2) {
            ContactsDepartmentInfo info = history.getContactsDepartmentInfo();
            if (info == null) {
                info = GsonHolder.gson().fromJson(history.getJson(), ContactsDepartmentInfo.class);
            }
            history.setContactsDepartmentInfo(info);
        } else if (targetType == 3) {
            ContactPersonInfo person = history.getContactPersonInfo();
            if (person == null) {
                person = GsonHolder.gson().fromJson(history.getJson(), ContactPersonInfo.class);
            }
            history.setContactPersonInfo(person);
        } else if (targetType == 4) {
            Clazz clazz = history.getClazz();
            if (clazz == null) {
                clazz = GsonHolder.gson().fromJson(history.getJson(), Clazz.class);
            }
            history.setClazz(clazz);
        } else if (targetType == 5) {
            AttChatGroup group = history.getAttChatGroup();
            if (group == null) {
                group = GsonHolder.gson().fromJson(history.getJson(), AttChatGroup.class);
            }
            history.setAttChatGroup(group);
        } else if (targetType == 6) {
            if (history.getListReceverGroup() == null) {
                // The TypeToken keeps the generic element type, so Gson builds NotifyHistory
                // elements instead of plain maps.
                history.setListReceverGroup((List) GsonHolder.gson().fromJson(history.getJson(), new com.google.gson.reflect.TypeToken<ArrayList<NotifyHistory>>() {
                }.getType()));
            }
        }
    }

    /**
     * Sets the record name and the stick label: useType 1 selects the first label and any other
     * value the second. New click listeners are created on each bind and capture this record, so a
     * recycled row's buttons act on the record it currently shows.
     */
    public final void bindActions(ViewHolder holder, NotifyHistory history) {
        holder.historyText.setText(history.getName());
        holder.stickText.setText(history.getUseType() == 1 ? "取消常用" : "添加常用");
        holder.stickText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instrumentation enter and exit calls bracket the listener call on each tap.
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onStick(history);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onDelete(history);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * First resets the visibilities to container shown, note icon hidden and avatar shown, because
     * a recycled row keeps the previous row's settings; each branch then overrides them. Types 2,
     * 4, 6, 7 and 8 show the fixed drawable and hide the avatar, while types 1, 3 and 5 load an
     * image into the avatar.
     */
    public final void bindIcon(ViewHolder holder, NotifyHistory history) {
        int targetType = history.getTargetType();
        holder.iconContainer.setVisibility(View.VISIBLE);
        holder.noteIcon.setVisibility(View.GONE);
        holder.groupAvatar.setVisibility(View.VISIBLE);

        if (targetType == 1) {//小组
            Group group = history.getGroup();
            if (group == null) {
                // No parsed group, so there is no image to set.
            } else if (group.getLogo_img() == null) {
                // A group without a logo falls back to its photo list.
                holder.groupAvatar.setImage(group.getPhotoList());
            } else {
                holder.groupAvatar.setImage(group.getLogo_img().getLitimg());
            }
            holder.groupAvatar.setVisibility(View.VISIBLE);
        } else if (targetType == 2
                || targetType == 7
                || targetType == 8) {//部门、单位
            holder.iconContainer.setVisibility(View.VISIBLE);
            holder.noteIcon.setVisibility(View.VISIBLE);
            holder.noteIcon.setImageResource(R.drawable.icon_notice_group);
            holder.groupAvatar.setVisibility(View.GONE);
        } else if (targetType == 3) {//个人
            ContactPersonInfo person = history.getContactPersonInfo();
            if (person != null) {
                String avatar = person.getPic();
                holder.groupAvatar.setImage(avatar);
            }
        } else if (targetType == 4) {//班级
            holder.iconContainer.setVisibility(View.VISIBLE);
            holder.noteIcon.setVisibility(View.VISIBLE);
            holder.noteIcon.setImageResource(R.drawable.icon_notice_group);
            holder.groupAvatar.setVisibility(View.GONE);
        } else if (targetType == 5) {//群聊
            AttChatGroup group = history.getAttChatGroup();
            if (group != null) {
                if (group.getListPic() != null) {
                    holder.groupAvatar.setImage(group.getListPic());
                }
                holder.groupAvatar.setVisibility(View.VISIBLE);
            }
        } else if (targetType == 6) {//混合
            holder.noteIcon.setVisibility(View.VISIBLE);
            holder.noteIcon.setImageResource(R.drawable.icon_notice_group);
            holder.groupAvatar.setVisibility(View.GONE);
        }
    }

    /**
     * The label text depends on the target type. Type 6 uses white text and every other handled
     * type uses gray. Values outside 1 to 8 set neither text nor color.
     */
    public final void bindTypeLabel(ViewHolder holder, NotifyHistory history) {
        int targetType = history.getTargetType();
        if (targetType == 1) {//小组
            holder.tagText.setTextColor(Color.parseColor("#999999"));
            holder.tagText.setText("小组");
        } else if (targetType == 2) {//部门
            ContactsDepartmentInfo info = history.getContactsDepartmentInfo();
            // When getView runs fillMissingData first, the cached info is already present, so this
            // parse only happens for other callers.
            if (info == null) {
                info = GsonHolder.gson().fromJson(history.getJson(), ContactsDepartmentInfo.class);
            }
            holder.tagText.setTextColor(Color.parseColor("#999999"));
            // open == 2 selects the fixed functional-department text. Missing or unparsable info,
            // or any other open value, falls back to the string resource.
            if (info != null && info.getOpen() == 2) {
                holder.tagText.setText("职能部门");
            } else {
                holder.tagText.setText(context.getString(R.string.pcenter_contents_Department));
            }
        } else if (targetType == 3) {//个人
            holder.tagText.setTextColor(Color.parseColor("#999999"));
            holder.tagText.setText(R.string.forward_personal);
        } else if (targetType == 4) {//班级
            holder.tagText.setTextColor(Color.parseColor("#999999"));
            holder.tagText.setText("班级");
        } else if (targetType == 5) {//群聊
            holder.tagText.setTextColor(Color.parseColor("#999999"));
            holder.tagText.setText("群聊");
        } else if (targetType == 6) {//混合
            holder.tagText.setTextColor(Color.parseColor("#FFFFFF"));
            holder.tagText.setText("混合");
        } else if (targetType == 7) {
            holder.tagText.setTextColor(Color.parseColor("#999999"));
            holder.tagText.setText("单位");
        } else if (targetType == 8) {
            holder.tagText.setTextColor(Color.parseColor("#999999"));
            holder.tagText.setText("部门");
        }
    }

    public interface ActionListener {
        public void onStick(NotifyHistory notifyHistory);

        public void onDelete(NotifyHistory notifyHistory);
    }
}
