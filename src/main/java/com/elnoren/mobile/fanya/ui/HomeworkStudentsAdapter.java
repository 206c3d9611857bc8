/*
 * Backs a RecyclerView list of contact persons, one row per entry, showing name, an optional
 * school, a formatted read time and an avatar. When choice mode is on, each row shows a checkbox
 * whose drawable comes from two lists supplied by the caller: fixed persons get a distinct checked
 * drawable, persons in the selected list get the normal checked one, and the rest are unchecked.
 * Membership in both lists is decided by equal puid, not by object identity. The adapter only
 * reads these lists, and a row must be rebound to show a change.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeworkStudentsAdapter extends RecyclerView.Adapter {
    /**
     * Rows come from this list by position; a null list reports zero items, though getItem and
     * onBindViewHolder still index it directly.
     */
    public List<ContactPersonInfo> persons;
    public Context context;
    public boolean choiceMode;

    public SSImageLoader imageLoader;
    /**
     * Scanned by isSelected on every bind, and replaced as a whole by setSelectedItems rather than
     * copied.
     */
    public ArrayList<ContactPersonInfo> selectedItems = new ArrayList<>();
    // Members that are always selected and cannot be toggled
    public ArrayList<ContactPersonInfo> fixedItems = new ArrayList<>();
    /**
     * The list is kept by reference, so changes the caller makes to it show up at the next bind.
     */
    public HomeworkStudentsAdapter(Context mContext, List<ContactPersonInfo> persons) {
        imageLoader = SSImageLoader.getInstance();
        context = mContext;
        this.persons = persons;
    }

    public Object getItem(int position) {
        return persons.get(position);
    }

    @Override
    public int getItemCount() {
        return persons == null ? 0 : persons.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes for a row when entries are inserted or
        // removed above it.
        return position;
    }

    /**
     * Linear scan comparing puids, so a different instance with the same puid counts as selected;
     * every entry in selectedItems needs a non-null puid because its puid is the receiver of
     * equals.
     */
    public final boolean isSelected(ContactPersonInfo person) {
        for (ContactPersonInfo contactPersonInfo : selectedItems) {
            if (contactPersonInfo.getPuid().equals(person.getPuid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live list itself, so callers that add or remove entries change what the next
     * bind shows.
     */
    public ArrayList<ContactPersonInfo> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ContactPersonInfo person = persons.get(position);
        // Views are only bound for this adapter's ViewHolder, which onCreateViewHolder always
        // returns.
        if (holder instanceof ViewHolder) {
            bindPersonView(person, (ViewHolder) holder);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_notice_reader, null);
        return new ViewHolder(convertView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public CheckBox checkBox;
        public ImageView icon;
        public TextView nameText;
        public TextView deleteText;
        public ImageView arrowIcon;
        public TextView countText;
        public TextView schoolText;
        public TextView timeText;

        public ViewHolder(View convertView) {
            super(convertView);
            checkBox = (CheckBox) convertView.findViewById(R.id.cb_selected);
            icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            nameText = (TextView) convertView.findViewById(R.id.tv_name);
            deleteText = (TextView) convertView.findViewById(R.id.tvDelete);
            schoolText = (TextView) convertView.findViewById(R.id.tv_unit);
            timeText = (TextView) convertView.findViewById(R.id.tv_time);
            arrowIcon = (ImageView) convertView.findViewById(R.id.ivRightArrow);
            countText = (TextView) convertView.findViewById(R.id.tvCount);

        }
    }

    public boolean isChoiceMode() {
        return choiceMode;
    }

    /**
     * Unlike isSelected, this tolerates a null or empty fixed list, which setFixedItems may
     * install.
     */
    public boolean isFixedItem(ContactPersonInfo pContactPersonInfo) {
        if (fixedItems != null && !fixedItems.isEmpty()) {
            for (ContactPersonInfo contactPersonInfo : fixedItems) {
                if (contactPersonInfo.getPuid().equals(pContactPersonInfo.getPuid())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    public void setFixedItems(ArrayList<ContactPersonInfo> pSelectedfixedItemList) {
        fixedItems = pSelectedfixedItemList;
    }

    public final void bindPersonView(ContactPersonInfo person, ViewHolder holder) {
        if (choiceMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // Fixed takes precedence, so a person who is both fixed and selected gets the fixed
            // drawable.
            if (isFixedItem(person)) {
                holder.checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_mr_checked);
            } else if (isSelected(person)) {
                holder.checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_checked);
                holder.checkBox.setChecked(isSelected(person));
            } else {
                holder.checkBox.setButtonDrawable(com.gartetor.R.drawable.state_unchecked);
                holder.checkBox.setChecked(isSelected(person));
            }
        } else {
            // GONE rather than INVISIBLE, so the checkbox takes no space outside choice mode.
            holder.checkBox.setVisibility(View.GONE);
        }
        holder.nameText.setText(person.getShowName());
        // Visibility is set in both branches because holders are recycled, and a row without a
        // school must undo an earlier row's VISIBLE.
        if (StringUtils3.isEmpty(person.getSchoolname())) {
            holder.schoolText.setVisibility(View.GONE);
        } else {
            holder.schoolText.setVisibility(View.VISIBLE);
            holder.schoolText.setText(person.getSchoolname());
        }
        holder.timeText.setText(formatReadTime(person.getReaderTime()));

        String icon = person.getPic();
        int defaultId = com.gartetor.R.drawable.icon_user_head_portrait;
        // The same default portrait is passed for both drawable arguments of the loader.
        ImageLoader2.loadImage(context,icon, holder.icon, defaultId, defaultId);
    }

    public void setSelectedItems(ArrayList<ContactPersonInfo> mSelectedItemList) {
        selectedItems = mSelectedItemList;
    }

    /**
     * A zero timestamp means no read time and yields an empty string. Otherwise the year is
     * compared by formatting both now and the time with the yyyy pattern in the default time zone.
     * A time in the current year prints only month-day and 24-hour hour:minute, while one from
     * another year also gets the four-digit year and a hyphen in front.
     */
    public String formatReadTime(long time){
        if (time == 0){
            return "";
        }
        String dateColum = "yyyy";
        SimpleDateFormat sdfYear = new SimpleDateFormat(dateColum);
        String strYearNow = sdfYear.format(new Date()).toString();
        String strYearTime = sdfYear.format(new Date(time)).toString();
        // Omit the year when the time falls in the current year
        if(strYearNow.equals(strYearTime)){
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
            return sdf.format(new Date(time)).toString();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date(time)).toString();

    }

}
