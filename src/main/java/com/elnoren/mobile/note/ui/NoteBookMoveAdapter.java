/*
 * Lists notebooks as rows for picking a destination folder, showing each one's name, pinned
 * marker, sharing summary, icon and a button that opens its sub-notebooks. A map of notebook ids,
 * filled by setSelectedNoteBook or setSingleSelected, marks the rows that are grayed out. Its
 * Boolean value decides whether such a row may still be opened. For partial sharing, getView
 * builds the summary from group ids resolved against groups parsed from the notebook's JSON.
 * Sub-notebook taps go to the ItemListener.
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
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.ui.BaseListAdapter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteBookMoveAdapter extends BaseListAdapter<NoteBook> {
    public Context context;
    //选中的文件夹item不可用
    public Map<String, Boolean> selectedItems;
    /**
     * Stored and returned by getSelectedPosition; nothing in this adapter reads it while drawing.
     */
    public int selectedItem;
    public PersonGroupDataManager contactHelper;
    /**
     * Reused on every parseCircleGroups call, so it holds only the groups of the row bound most
     * recently.
     */
    public List<Group> groups = new ArrayList<>();

    public NoteBookMoveAdapter(Context context, List<NoteBook> dateList) {
        super(context, dateList);
        this.context = context;
        contactHelper = PersonGroupDataManager.getInstance(context);
    }

    /**
     * A row is enabled unless the map holds the notebook's id. A null or empty map enables every
     * row, and a null id is looked up as the empty string.
     */
    public boolean isItemEnabled(NoteBook NoteBook) {
        if (selectedItems == null || selectedItems.isEmpty())
            return true;
        String cid = NoteBook.getCid() == null ? "" : NoteBook.getCid();
        if (selectedItems.containsKey(cid))
            return false;
        else
            return true;
    }

    /**
     * Treats null and "" as equal: (null, "") gives true, while ("a", "A") gives false.
     */
    public final boolean equalsOrBothEmpty(String str1, String str2) {
        if (TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2)) {
            return true;
        }
        return TextUtils.equals(str1, str2);
    }

    //解析文件夹群组信息
    public void parseCircleGroups(String groupInfos) {
        // Cleared first, so a blank string or JSON without a circleGroup array leaves the list
        // empty.
        groups.clear();
        if (!TextUtils.isEmpty(groupInfos)) {
            JSONObject groupObj = null;
            try {
                groupObj = new JSONObject(groupInfos);
                JSONArray jsonArray = groupObj.optJSONArray("circleGroup");
                if (jsonArray != null) {
                    // Expects an object whose circleGroup array holds groupId and groupName
                    // entries; optString turns a missing key into "". On malformed JSON the catch
                    // keeps the groups added before the failure.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject != null) {
                            Group group = new Group();
                            String cid = jsonObject.optString("groupId");
                            String name = jsonObject.optString("groupName");
                            group.setId(cid);
                            group.setName(name);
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
        return selectedItem;
    }

    public void setSelectedItems(Map<String, Boolean> mapSelItem) {
        selectedItems = mapSelItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Rows are recycled, so every view below is set on each bind, including hiding views that
        // a previous notebook made visible.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.move_notebook_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.nextButton = (Button) convertView.findViewById(R.id.btnNext);
            viewHolder.topView = (TextView) convertView.findViewById(R.id.tv_top);
            viewHolder.introductionView = (TextView) convertView.findViewById(R.id.tvIntroduction);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final NoteBook noteBook = dataList.get(position);
        TextHighlightUtils.setHighlighted(viewHolder.name, noteBook.getName());
        viewHolder.icon.setVisibility(View.VISIBLE);
        if (noteBook.getTop() == 1) {
            viewHolder.topView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.topView.setVisibility(View.GONE);
        }
        // The private text stays for state 0 and for any state above 3.
        String introduction = context.getString(R.string.note_private);
        if (noteBook.getOpenedState() == 1) {
            introduction = context.getString(R.string.note_SharewithFriends);
        } else if (noteBook.getOpenedState() == 2) {
            introduction = context.getString(R.string.note_SharewithsomeFriends);
            // For partial sharing a non-empty introduce value wins: "Team" yields the share-to
            // text followed by "Team".
            String creatorName = noteBook.getIntroduce();
            if (!TextUtils.isEmpty(creatorName)) {
                introduction = context.getString(R.string.note_Share_to) + creatorName;
            } else {
                String groupIdStr = noteBook.getFriendsGroupIds();
                // Otherwise comma-separated ids such as "3,7" are split and named through
                // contactHelper, using the groups parsed from this notebook. If no names come
                // back, the generic partial-sharing text stays.
                parseCircleGroups(noteBook.getGroupInfos());
                String[] groupIds = null;
                if (groupIdStr != null && !TextUtils.isEmpty(groupIdStr)) {
                    groupIds = groupIdStr.split(",");
                }
                String groupNames = contactHelper.joinGroupNames(groupIds, groups);
                if (!TextUtils.isEmpty(groupNames)) {
                    introduction = context.getString(R.string.note_Share_to) + groupNames;
                }
            }
        } else if (noteBook.getOpenedState() == 3) {
            introduction = context.getString(R.string.note_SharewithPublic);
        } else if (noteBook.getOpenedState() < 0) {
            // A negative state clears the text, which hides the summary below.
            introduction = null;
        }
        //别人的笔记本不给显示
        if (!TextUtils.isEmpty(introduction) 
                && (TextUtils.isEmpty(noteBook.getCreaterPuid()) || TextUtils.equals(AccountManager.getInstance().getAccount().getPuid(), noteBook.getCreaterPuid()))) {
            // An empty creator id counts as the user's own notebook, so its summary is shown too.
            viewHolder.introductionView.setText(introduction);
            viewHolder.introductionView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.introductionView.setVisibility(View.GONE);
        }
        int iconResId = 0;
        if (noteBook.isShowIcon()) {
            //图标显示
            iconResId = com.gartetor.R.drawable.ic_folder_private;
            if (noteBook.getOpenedState() == 1) {
                iconResId = com.gartetor.R.drawable.ic_cloud_share_folder;
            } else if (noteBook.getOpenedState() == 2) {
                iconResId = com.gartetor.R.drawable.ic_cloud_share_folder;
            } else if (noteBook.getOpenedState() == 3) {
                iconResId = com.gartetor.R.drawable.ic_cloud_share_folder;
            }
        } else {
            // Without an icon the summary is hidden as well, overriding the choice made above.
            viewHolder.icon.setVisibility(View.GONE);
            viewHolder.introductionView.setVisibility(View.GONE);
        }
        // The listener is reattached on each bind so the recycled button reports this row's
        // notebook. itemListener is read at click time.
        if (noteBook.getSubNoteBookCount() > 0) {
            viewHolder.nextButton.setVisibility(View.VISIBLE);
            viewHolder.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (itemListener != null) {
                        itemListener.onSubNoteBookClick(noteBook);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            viewHolder.nextButton.setVisibility(View.GONE);
        }
        viewHolder.icon.setImageResource(iconResId);
        // Uses the same null-to-empty key rule as isItemEnabled, so the lookup below finds the
        // entry that disabled the row.
        String cid = noteBook.getCid() == null ? "" : noteBook.getCid();
        if (isItemEnabled(noteBook)) {
            viewHolder.name.setTextColor(context.getResources().getColor(R.color.color_333333));
        } else {
            viewHolder.name.setTextColor(context.getResources().getColor(R.color.gray_999999));
            // A false entry, as for the notebook being moved, also hides the next button. A true
            // entry, such as its parent, stays grayed but can still be opened.
            if (!selectedItems.get(cid)) {
                viewHolder.nextButton.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Replaces any earlier selection: the notebook's own id maps to false and its parent id to
     * true. Book "a" with parent "p" grays both rows, but only "p" keeps its next button. A null
     * notebook leaves an empty map, which enables every row.
     */
    public void setSelectedNoteBook(NoteBook noteBook) {
        selectedItems = new HashMap<String, Boolean>();
        if (noteBook != null) {
            selectedItems.put(noteBook.getCid(), false);
            noteBook.getPcid();
            selectedItems.put(noteBook.getPcid(), true);
        }
    }

    public void setSelectedPosition(int position) {
        selectedItem = position;
    }

    public class ViewHolder {
        public ImageView icon;
        public TextView name;
        public Button nextButton;
        private TextView topView;
        private TextView introductionView;
    }

    public interface ItemListener {
        void onSubNoteBookClick(NoteBook noteBook);
    }

    public ItemListener itemListener;

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Replaces the selection with one id mapped to true, so that row is grayed but still openable;
     * null is stored as "".
     */
    public void setSingleSelected(String cid) {
        cid = cid == null ? "" : cid;
        selectedItems = new HashMap<String, Boolean>();
        selectedItems.put(cid, true);

    }
}
