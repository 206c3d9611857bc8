/*
 * List adapter for choosing a notebook. Each row shows the highlighted name, an icon and a sharing
 * description chosen from the notebook's opened state, and a next button for notebooks that have
 * sub-notebooks. For a partly shared notebook with no introduce text, parseGroups refills the
 * shared groups list from the notebook's group-info JSON, and
 * PersonGroupDataManager.joinGroupNames matches it against the comma-separated friend group ids.
 * The row whose cid equals selectedCid is drawn in gray. That value is read on every bind, so a
 * change shows only after the list is redrawn.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 笔记本选择器适配器
 */
public class NoteBookSelectorAdapter extends com.gartetor.ui.BaseListAdapter<NoteBook> {

    /**
     * Read at click time; while it is null, the next button does nothing.
     */
    private NoteBookClickListener listener;

    private int selectedPosition;
    /**
     * Starts as "-1", so until setSelectedCid is called, only a notebook whose cid is "-1" is
     * drawn in gray.
     */
    private String selectedCid = "-1";
    private Context context;

    private PersonGroupDataManager contactManager;
    /**
     * A scratch list shared by all rows: parseGroups clears and refills it each time a row needs
     * group names, so it holds only the groups of the last notebook parsed.
     */
    private List<Group> groups = new ArrayList<>();

    public NoteBookSelectorAdapter(Context context, List<NoteBook> nbs) {
        super(context, nbs);
        this.context = context;
        contactManager = PersonGroupDataManager.getInstance(context);
    }

    /**
     * Treats null and empty as the same, so a null cid matches an empty one; otherwise the two
     * strings must be equal.
     */
    private boolean isSameCid(String cid1, String cid2) {
        if(TextUtils.isEmpty(cid1) && TextUtils.isEmpty(cid2))
            return true;
        if(TextUtils.equals(cid1, cid2))
            return true;
        return false;
    }

    /**
     * Expects an object whose circleGroup array holds objects with groupId and groupName. Missing
     * fields become empty strings through optString, and a missing array leaves the list empty.
     * Malformed JSON is printed, and the list keeps whatever was added before the failure.
     */
    public void parseGroups(String groupIds) {
        groups.clear();
        if (!TextUtils.isEmpty(groupIds)) {
            try {
                JSONObject jsonGroup = new JSONObject(groupIds);
                JSONArray array = jsonGroup.optJSONArray("circleGroup");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // getJSONObject throws when an element is not an object, which ends the
                        // loop through the catch below.
                        JSONObject jsonObject = array.getJSONObject(i);
                        if (jsonObject != null) {
                            Group group = new Group();
                            String id = jsonObject.optString("groupId");
                            String groupName = jsonObject.optString("groupName");
                            group.setId(id);
                            group.setName(groupName);
                            groups.add(group);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setListener(NoteBookClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedCid(String selectedCid) {
        this.selectedCid = selectedCid;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NoteBookViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.note_book_selector_item_layout, null);
            holder = new NoteBookViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.name = (TextView) convertView.findViewById(R.id.tvName);
            holder.nextButton = (Button) convertView.findViewById(R.id.btnNext);
            holder.introduction = (TextView) convertView.findViewById(R.id.tvIntroduction);
            convertView.setTag(holder);
        } else {
            holder = (NoteBookViewHolder) convertView.getTag();
        }

        final NoteBook noteBook = dataList.get(position);
        TextHighlightUtils.setHighlighted(holder.name, noteBook.getName());


        // Starts with the private icon and text; each opened state below overrides both.
        int resId = com.gartetor.R.drawable.ic_folder_private;
        String introduction = context.getString(R.string.note_private);
        // Opened states: 1 is shared with friends, 2 with selected friends, 3 public, and any
        // value below zero gets no icon or text; any other value, such as 0, keeps the private
        // defaults.
        if (noteBook.getOpenedState() == 1) {
            resId = com.gartetor.R.drawable.ic_cloud_share_folder;
            introduction = context.getString(R.string.note_SharewithFriends);
        } else if (noteBook.getOpenedState() == 2) {
            resId = com.gartetor.R.drawable.ic_cloud_share_folder;
            introduction = context.getString(R.string.note_SharewithsomeFriends);
            String introduce = noteBook.getIntroduce();
            // An introduce text wins over group names: introduce "Team" gives the note_Share_to
            // text followed by "Team".
            if (!TextUtils.isEmpty(introduce)) {
                introduction = context.getString(R.string.note_Share_to) + introduce;
            } else {
                String groupIds = noteBook.getFriendsGroupIds();
                parseGroups(noteBook.getGroupInfos());
                String[] ids = null;
                // When there are no group ids, ids stays null and is handed to joinGroupNames as
                // null.
                if (groupIds != null && !TextUtils.isEmpty(groupIds)) {
                    ids = groupIds.split(",");
                }
                String names = contactManager.joinGroupNames(ids, groups);
                // When no names come back, the generic note_SharewithsomeFriends text stays.
                if (!TextUtils.isEmpty(names)) {
                    introduction = context.getString(R.string.note_Share_to) + names;
                }
            }
        } else if (noteBook.getOpenedState() == 3) {
            resId = com.gartetor.R.drawable.ic_cloud_share_folder;
            introduction = context.getString(R.string.note_SharewithPublic);
        } else if(noteBook.getOpenedState() < 0){
            resId = 0;
            introduction = null;
        }

        // isShowIcon false hides the icon here and, further down, the description too.
        if (!noteBook.isShowIcon()){
            resId = 0;
        }

        // The button is shown only when there are sub-notebooks; its listener is set again on each
        // bind, so a recycled row opens the notebook it now shows.
        if (noteBook.getSubNoteBookCount() > 0) {
            holder.nextButton.setVisibility(View.VISIBLE);
            holder.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (listener != null) {
                        listener.onNoteBookClick(noteBook);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            holder.nextButton.setVisibility(View.GONE);
        }
        // resId is 0 for negative states or hidden icons, and both cases hide the ImageView.
        if (resId > 0) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(resId);
        } else {
            holder.icon.setVisibility(View.GONE);
        }


        if (!TextUtils.isEmpty(introduction) && noteBook.isShowIcon()) {
            holder.introduction.setVisibility(View.VISIBLE);
            holder.introduction.setText(introduction);
        } else {
            holder.introduction.setVisibility(View.GONE);
        }

        // The currently selected notebook is grayed; every other row is given the normal color, so
        // recycled rows never keep the gray.
        if(isSameCid(selectedCid, noteBook.getCid())){
            holder.name.setTextColor(context.getResources().getColor(R.color.gray_999999));
        } else {
            holder.name.setTextColor(context.getResources().getColor(R.color.color_333333));
        }


        return convertView;
    }

    class NoteBookViewHolder {
        ImageView icon;
        TextView name;
        Button nextButton;
        TextView introduction;
    }

    /**
     * Called with the row's notebook when its next button is tapped.
     */
    public interface NoteBookClickListener {
        void onNoteBookClick(NoteBook nb);

    }
}
