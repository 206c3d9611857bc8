/*
 * Builds a full-screen popup for choosing where to forward content: a header with a notebook entry
 * and a group entry sits above a list of recent forward targets, and choices go to an
 * OnRecentSelectListener. The recent list comes from ForwardHistoryUtils. When it is empty,
 * buildPopup asks NoteBookApi for the notebook list, records each notebook through
 * ForwardHistoryHelper and reloads the history into the same list the adapter reads.
 * RecentHistoryAdapter renders group and notebook rows, and for partly shared notebooks it uses
 * the popup's circleGroups and contactsManager, which buildPopup sets first.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.ForwardHistoryHelper;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.util.ForwardHistoryUtils;
import com.elnoren.mobile.note.util.NoteBookApi;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.to.TDataList;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectNoteGroupPopup {
    public OnRecentSelectListener listener;
    public int targetType;
    public String targetId;
    /**
     * A scratch list that parseCircleGroups refills for each partly shared notebook row just
     * before its names are joined, so it only ever describes the row drawn last.
     */
    public List<Group> circleGroups = new ArrayList<Group>();
    public PersonGroupDataManager contactsManager;
    public static Executor executor = ThreadPools.getExecutor();

    /**
     * Each call creates a new window and adapter and replaces contactsManager; listener is read at
     * click time, so it may be set before or after this call.
     */
    public PopupWindow buildPopup(final Context context) {
        contactsManager = PersonGroupDataManager.getInstance(context);
        final View pupBtnView = LayoutInflater.from(context).inflate(R.layout.select_group_note_pop, null);
        // The popup fills the screen and the outer
        // container acts as the tap-to-dismiss area.
        final PopupWindow popupWindow = new PopupWindow(pupBtnView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable dw = new ColorDrawable(0x80cccccc);
        popupWindow.setBackgroundDrawable(dw);

        View container = pupBtnView.findViewById(R.id.llcontainer);
        final ListView listView = (ListView) pupBtnView.findViewById(R.id.lvRecent);
        final View recentHeader = LayoutInflater.from(context).inflate(R.layout.select_group_note_recent_header, null);
        View noteRecent = recentHeader.findViewById(R.id.rlNote);//选择分享到笔记
        View groupRecent = recentHeader.findViewById(R.id.rlGroup);//选择分享到群组
        final TextView tvHead = (TextView) recentHeader.findViewById(R.id.tvHead);
        // The header takes list position 0, shifting every history row down by one in click
        // positions.
        listView.addHeaderView(recentHeader);

        // The adapter holds this same list object, so entries appended to it later appear after
        // notifyDataSetChanged.
        final List<ForwardHistory> recent = ForwardHistoryUtils.loadForwardHistory(context);
        final RecentHistoryAdapter adapter = new RecentHistoryAdapter(recent, context);
        listView.setAdapter(adapter);
        // Only an empty history triggers the notebook request.
        if (recent.isEmpty()) {
            loadNoteBooks(context, new Observer<TDataList<NoteBook>>() {
                @Override
                public void onChanged(@Nullable TDataList<NoteBook> noteBookTDataList) {
                    // The result can arrive after the screen is gone, so the callback stops
                    // without touching views once the activity is destroyed.
                    if (ImageLoader2.isActivityDestroyed(context)) {
                        return;
                    }
                    if (null == noteBookTDataList) {
                        return;
                    }
                    // A result of 1 with notebooks records each one and then appends the reloaded
                    // history to the still-empty list; an empty notebook list only hides the
                    // heading, and null data changes nothing.
                    if (noteBookTDataList.getResult() == 1) {
                        if (noteBookTDataList.getData() != null) {
                            List<NoteBook> noteBooks = noteBookTDataList.getData().getList();
                            if (noteBooks != null && !noteBooks.isEmpty()) {
                                tvHead.setVisibility(View.VISIBLE);
                                ForwardHistoryHelper historyHelper = new ForwardHistoryHelper();
                                for (NoteBook noteBook : noteBooks) {
                                    historyHelper.addNoteBook(context, noteBook);
                                }
                                recent.addAll(ForwardHistoryUtils.loadForwardHistory(context));
                                adapter.notifyDataSetChanged();
                            } else {
                                tvHead.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Any other result shows the server's message, or a fixed fallback when
                        // that message is empty.
                        String errorMsg = noteBookTDataList.getErrorMsg();
                        String toastMsg = TextUtils.isEmpty(errorMsg) ? "获取默认最近使用失败！" : errorMsg;
                        CxToast.makeText(context, toastMsg).show();
                    }
                }
            });
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);

                // getItemAtPosition accounts for the header, whose data is null, so a header tap
                // reaches no listener; picking a history row leaves the popup open.
                ForwardHistory history = (ForwardHistory) listView.getItemAtPosition(position);
                if (listener != null && history != null) {
                    listener.onHistorySelected(history);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        // Tapping the full-screen container is what dismisses from inside; the two header entries
        // only notify the listener and leave the popup open.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        noteRecent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) listener.onNoteBookChosen();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        groupRecent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onGroupChosen();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // This replaces the ColorDrawable set earlier; a non-null background together with outside
        // touch and focus lets the window dismiss on outside touches and receive key events.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    public void loadNoteBooks(Context context, Observer<TDataList<NoteBook>> observer) {
        // The cast ties the request to the caller's lifecycle and throws ClassCastException for a
        // Context that is not a LifecycleOwner.
        NoteBookApi.getNoteBookList((LifecycleOwner) context, observer);
    }

    /**
     * Always clears circleGroups first, so empty or missing input leaves it empty. Each object in
     * the circleGroup array becomes a Group, with optString giving "" for a missing groupId or
     * groupName; malformed JSON is logged and keeps whatever groups were parsed before the
     * failure.
     */
    public void parseCircleGroups(String groupInfo) {
        circleGroups.clear();
        if (!TextUtils.isEmpty(groupInfo)) {
            try {
                JSONObject object = new JSONObject(groupInfo);
                JSONArray groups = object.optJSONArray("circleGroup");
                if (groups != null) {
                    for (int i = 0; i < groups.length(); i++) {
                        JSONObject obj = groups.getJSONObject(i);
                        if (obj != null) {
                            Group g = new Group();
                            String groupId = obj.optString("groupId");
                            String groupName = obj.optString("groupName");
                            g.setId(groupId);
                            g.setName(groupName);
                            circleGroups.add(g);
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Keeps the list it is given without copying, and getItemId reports 0 for every row.
     */
    public class RecentHistoryAdapter extends BaseAdapter {
        public List<ForwardHistory> history;
        public Context context;

        public RecentHistoryAdapter(List<ForwardHistory> history, Context context) {
            super();
            this.history = history;
            this.context = context;
        }

        @Override
        public int getCount() {
            return history == null ? 0 : history.size();
        }

        @Override
        public Object getItem(int position) {
            return history == null ? null : history.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row keeps the previous row's text, icon and visibility, so each branch
            // resets them.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.select_group_note_recent_item, null);
            }
            TextView typeText = (TextView) convertView.findViewById(R.id.tvType);
            TextView nameText = (TextView) convertView.findViewById(R.id.tvName);
            TextView contentText = (TextView) convertView.findViewById(R.id.tvDescription);
            ImageView iconImage = (ImageView) convertView.findViewById(R.id.ivIcon);
            ForwardHistory hs = history.get(position);
            // targetType 1 draws a group row without icon or description; 2 draws a notebook row.
            if (hs.getTargetType() == 1) {
                typeText.setText("[小组]");
                Group mGroup = hs.getGroup();
                // An empty group name clears whatever name the recycled view showed before.
                if (!TextUtils.isEmpty(mGroup.getName())) {
                    nameText.setText(mGroup.getName());
                } else {
                    nameText.setText("");
                }
                iconImage.setImageDrawable(null);
                contentText.setVisibility(View.GONE);
            } else if (hs.getTargetType() == 2) {
                NoteBook noteBook = hs.getNoteBook();
                typeText.setText("[" + parent.getContext().getString(R.string.tab_note) + "]");
                if (!TextUtils.isEmpty(noteBook.getName())) {
                    nameText.setText(noteBook.getName());
                } else {
                    nameText.setText("");
                }
                contentText.setVisibility(View.VISIBLE);
                String description = null;
                String folderText = context.getString(R.string.note_private);
                int iconRes = com.gartetor.R.drawable.ic_folder_private;
                // The opened state picks icon and description: 1 and 3 use the share icon with a
                // fixed text, 2 builds a sharing summary, a negative state hides the description,
                // and any other state, such as 0, shows the private folder text with the private
                // icon.
                if (noteBook.getOpenedState() == 1) {
                    iconRes = com.gartetor.R.drawable.ic_cloud_share_folder;
                    description = context.getString(R.string.note_SharewithFriends);
                } else if (noteBook.getOpenedState() == 2) {
                    iconRes = com.gartetor.R.drawable.ic_cloud_share_folder;
                    folderText = context.getString(R.string.note_SharewithsomeFriends);
                    // An introduce text takes precedence, giving note_Share_to followed by it.
                    // Otherwise the friend group ids, split on commas ("12,34" gives {"12","34"}),
                    // and the circle groups parsed from getGroupInfos are joined into names; if
                    // that yields nothing, the description stays the note_SharewithsomeFriends
                    // text.
                    String introduce = noteBook.getIntroduce();
                    if (!TextUtils.isEmpty(introduce)) {
                        description = context.getString(R.string.note_Share_to) + introduce;
                    } else {
                        String[] groupIds = null;
                        String friendsGroupIds = noteBook.getFriendsGroupIds();
                        parseCircleGroups(noteBook.getGroupInfos());
                        if (friendsGroupIds != null && !TextUtils.isEmpty(friendsGroupIds)) {
                            groupIds = friendsGroupIds.split(",");
                        }
                        String groupNames = contactsManager.joinGroupNames(groupIds, circleGroups);
                        if (!(TextUtils.isEmpty(groupNames))) {
                            folderText = context.getString(R.string.note_Share_to) + groupNames;
                        }
                        description = folderText;
                    }

                } else if (noteBook.getOpenedState() == 3) {
                    iconRes = com.gartetor.R.drawable.ic_cloud_share_folder;
                    description = context.getString(R.string.note_SharewithPublic);
                } else if (noteBook.getOpenedState() < 0) {
                    contentText.setVisibility(View.GONE);
                } else {
                    description = folderText;
                }
                iconImage.setImageResource(iconRes);
                contentText.setText(description);
            }
            return convertView;
        }

    }

    /**
     * onHistorySelected comes from a list row, onNoteBookChosen and onGroupChosen from the two
     * header entries; none of them dismisses the popup.
     */
    public static interface OnRecentSelectListener {
        void onHistorySelected(ForwardHistory history);

        void onNoteBookChosen();

        void onGroupChosen();
    }


    /**
     * 1 and 2 are the same targetType values that getView uses for group and notebook rows.
     */
    public void setGroupTarget(String target) {
        this.targetType = 1;
        this.targetId = target;
    }

    /**
     * A null or empty id is stored as "-1" rather than left empty.
     */
    public void setNoteBookTarget(String targetId) {
        this.targetType = 2;
        if (TextUtils.isEmpty(targetId)) {
            this.targetId = "-1";
        } else {
            this.targetId = targetId;
        }

    }


    public void setListener(OnRecentSelectListener listener) {
        this.listener = listener;
    }
}
