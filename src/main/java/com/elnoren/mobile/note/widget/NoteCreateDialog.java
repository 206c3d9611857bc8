/*
 * Shows a dialog with two fixed entries (note and group) in a list header, above a list of recent
 * forward history. On create it builds the views, loads the history on a background job and
 * attaches an adapter. If the history is empty, it fetches the notebook list from the API, saves
 * each notebook to the local DB and the forward history, then reloads the history into the
 * adapter's list. Clicks go to the NoteCreateListener, and a container tap dismisses. Every job
 * and observer is bound to the fragment's lifecycle, or to the activity's when no fragment was
 * given.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.BaseDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.ForwardHistoryHelper;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.util.ForwardHistoryUtils;
import com.elnoren.mobile.note.util.NoteBookApi;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.to.TDataList;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

public class NoteCreateDialog extends BaseDialog {
    public TextView headerText;
    public ListView recentList;
    /**
     * Scratch list that parseGroups refills for each notebook row with open state 2 and no
     * introduce text. All rows share it, so it only holds the groups of the row parsed last.
     */
    public List<Group> groups = new ArrayList<>();
    public PersonGroupDataManager contactManager;
    public View noteItem;
    public View groupItem;
    public View container;
    public FragmentActivity activity;
    public Fragment fragment;
    /**
     * Set to 2 by setNoteBookCid.
     */
    public int source;
    public String noteBookCid;

    public NoteCreateListener listener;

    /**
     * A null or empty id is stored as "-1": "" gives "-1", and "abc" stays "abc".
     */
    public void setNoteBookCid(String notebook){
        source = 2;
        if (TextUtils.isEmpty(notebook)) {
            noteBookCid = "-1";
        }else {
            noteBookCid = notebook;
        }
    }

    public void setListener(NoteCreateListener listener) {
        this.listener = listener;
    }

    public NoteCreateDialog(@NonNull Context context, int theme, Fragment fragment, FragmentActivity activity) {
        super(context, theme);
        this.fragment = fragment;
        this.activity = activity;
    }

    /**
     * Places the dialog without dimming, full width, from the offset down to the bottom of the
     * screen. With a screen height of 2000 and top 300, the height is 1700 and y is 300. The
     * attributes are applied before show().
     */
    public void showAtPosition(int left, int top) {
        Window win = this.getWindow();
        win.setDimAmount(0f);
        WindowManager.LayoutParams params = win.getAttributes();
        win.setGravity(Gravity.TOP);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ScreenUtil.getScreenSize(getWindow().getWindowManager()).getHeight() - top;
        params.x = left;
        params.y = top;
        win.setAttributes(params);
        this.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_group_note_pop);
        recentList = findViewById(R.id.lvRecent);

        View header = LayoutInflater.from(getContext()).inflate(R.layout.select_group_note_recent_header, null);
        noteItem = header.findViewById(R.id.rlNote);
        groupItem = header.findViewById(R.id.rlGroup);
        headerText = header.findViewById(R.id.tvHead);
        container = findViewById(R.id.llcontainer);
        contactManager = PersonGroupDataManager.getInstance(getContext());

        // The header is added here, before the callback in loadRecentHistory sets the adapter.
        // Older ListView versions reject headers added after setAdapter.
        recentList.addHeaderView(header);

        loadRecentHistory();

        bindClickListeners();
    }

    public final void loadRecentHistory() {
        // Reads the saved history off the main thread. A null result becomes an empty list, so
        // onComplete can call isEmpty safely.
        JobFactory.createSimpleJob().submit(new BackgroundWork<List<ForwardHistory>>() {
            @Override
            public List<ForwardHistory> doInBackground() {
                List<ForwardHistory> forwardHistories = ForwardHistoryUtils.loadForwardHistory(getContext());

                if (forwardHistories == null) {
                    forwardHistories = new ArrayList<>();
                }

                return forwardHistories;
            }

        }).enqueueWithLifecycle(fragment == null ? activity : fragment, new TaskCallback<List<ForwardHistory>>() {
            @Override
            public void onComplete(final List<ForwardHistory> histories) {
                // Returns early when the context's activity is reported destroyed, so no views are
                // touched after that.
                if (ImageLoader2.isActivityDestroyed(getContext())) {
                    return;
                }

                ForwardHistoryAdapter historyAdapter = new ForwardHistoryAdapter(histories, getContext());
                recentList.setAdapter(historyAdapter);
                // Only an empty history starts the notebook fetch. The empty list passed on is the
                // same list the adapter holds, and syncNoteBooks later fills it.
                if (histories.isEmpty()) {
                    observeNoteBooks(historyAdapter, histories);
                }
            }

            @Override
            public void onError(Throwable cause) {
            }

        });
    }

    // 将笔记本添加到最近使用表中和本地DB
    public void observeNoteBooks(ForwardHistoryAdapter historyAdapter, List<ForwardHistory> histories) {
        // The owner is the fragment if there is one, otherwise the activity. If both are null,
        // observeNoteBookData fetches nothing.
        observeNoteBookData(fragment == null ? activity : fragment, new Observer<TDataList<NoteBook>>() {
            @Override
            public void onChanged(@Nullable TDataList<NoteBook> data) {
                if (ImageLoader2.isActivityDestroyed(getContext())) return;

                if (data == null) return;

                // A result of 1 takes the success path. If that success has no data, nothing
                // changes and headerText keeps its state. Any other result shows the server
                // message, or the default text when the message is empty.
                if (data.getResult() == 1) {
                    if (data.getData() != null) {
                        List<NoteBook> list = data.getData().getList();
                        if (list != null && !list.isEmpty()) {
                            // The header text is shown only when at least one notebook came back.
                            headerText.setVisibility(View.VISIBLE);
                            syncNoteBooks(list, historyAdapter, histories);
                        } else {
                            headerText.setVisibility(View.GONE);
                        }
                    }
                } else {
                    String errorMsg = data.getErrorMsg();
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = "获取默认最近使用失败！";
                    }
                    CxToast.makeText(getContext(), errorMsg).show();
                }
            }

        });
    }

    /**
     * Runs off the main thread. Each notebook is looked up by getPcid() and name. A missing one is
     * inserted and recorded in the forward history, while a found one is recorded as the stored
     * copy. A second notebook in the list with the same pcid and name finds the row just inserted
     * and is not inserted again.
     */
    public void syncNoteBooks(List<NoteBook> list, ForwardHistoryAdapter adapter, List<ForwardHistory> histories){
        JobFactory.createSimpleJob().submit(new BackgroundWork<List<ForwardHistory>>() {

            @Override
            public List<ForwardHistory> doInBackground() {
                ForwardHistoryHelper historyHelper = new ForwardHistoryHelper();

                for (NoteBook noteBook: list) {
                    NoteBook note = NoteBookDao.getInstance(getContext())
                            .findByName(noteBook.getPcid(), noteBook.getName());
                    if (null == note) {
                        NoteBookDao.getInstance(getContext()).insertBook(noteBook);
                        historyHelper.addNoteBook(getContext(), noteBook);
                    } else {
                        historyHelper.addNoteBook(getContext(), note);
                    }
                }
                // The reloaded entries are returned and appended on the main thread to the list the
                // adapter already holds. This is only reached when that list was empty, so the
                // reload does not duplicate entries.
                return ForwardHistoryUtils.loadForwardHistory(getContext());
            }

        }).enqueueWithLifecycle(fragment == null ? activity : fragment, new TaskCallback<List<ForwardHistory>>() {
            @Override
            public void onComplete(List<ForwardHistory> loaded) {
                // The adapter reads the shared list, so appending and then a notify is enough to
                // show the new entries.
                if (!ImageLoader2.isActivityDestroyed(getContext()) && adapter != null) {
                    if (loaded != null) {
                        histories.addAll(loaded);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable cause) {
            }
        });
    }

    /**
     * With a null owner nothing is requested, and the observer is never called.
     */
    public void observeNoteBookData(LifecycleOwner owner, Observer<TDataList<NoteBook>> observer){
        if (owner == null) return;
        NoteBookApi.getNoteBookList(owner, observer);
    }

    public final void bindClickListeners() {
        recentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each handler wraps its work in a matching enter/exit pair of instrumentation
                // calls.
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // The position counts the header row. Position 0 returns the header's data, which
                // is null because it was added without data, so the null check skips it. Position
                // 1 maps to the first history entry.
                ForwardHistory history = (ForwardHistory) recentList.getItemAtPosition(position);

                if (listener != null && history != null)
                    listener.onHistoryClick(history);
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        // Closes the dialog without calling the listener.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        noteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // The dialog does not dismiss itself on these clicks; that is left to the
                // listener.
                if (listener != null)
                    listener.onNoteClick();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        groupItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null)
                    listener.onGroupClick();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Holds the caller's list by reference, so appending to that list and notifying is enough to
     * refresh the rows.
     */
    public class ForwardHistoryAdapter extends BaseAdapter {
        public List<ForwardHistory> histories;
        public Context context;

        public ForwardHistoryAdapter(List<ForwardHistory> histories, Context context) {
            this.histories = histories;
            this.context = context;
        }

        @Override
        public int getCount() {
            return histories == null ? 0 : histories.size();
        }

        @Override
        public Object getItem(int position) {
            return histories == null ? null : histories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the click handler relies on the position, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row may still show another entry's type, icon or description. Each branch
            // below therefore sets every view it uses.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.select_group_note_recent_item, null);
            }
            TextView tvType = convertView.findViewById(R.id.tvType);
            TextView tvName = convertView.findViewById(R.id.tvName);
            TextView tvDescription = convertView.findViewById(R.id.tvDescription);
            ImageView ivIcon = convertView.findViewById(R.id.ivIcon);

            ForwardHistory history = histories.get(position);

            // 1: 小组, 2: 笔记本
            if (history.getTargetType() == 1) {
                tvType.setText("[小组]");
                Group group = history.getGroup();
                // An empty group name clears whatever name the recycled row showed before.
                if (!TextUtils.isEmpty(group.getName())) {
                    tvName.setText(group.getName());
                } else {
                    tvName.setText("");
                }
                // Group rows clear the icon and hide the description that a recycled notebook row
                // may have set.
                ivIcon.setImageDrawable(null);
                tvDescription.setVisibility(View.GONE);
            } else if (history.getTargetType() == 2) {
                NoteBook noteBook = history.getNoteBook();
                tvType.setText("[" + parent.getContext().getString(R.string.tab_note) + "]");
                if (!TextUtils.isEmpty(noteBook.getName())) {
                    tvName.setText(noteBook.getName());
                } else {
                    tvName.setText("");
                }
                // Made visible again because a row with a negative open state hides it.
                tvDescription.setVisibility(View.VISIBLE);

                // These private defaults remain for state 0 and any state above 3. A negative
                // state keeps the private icon but hides the description.
                String description = context.getString(R.string.note_private);
                int iconDrawable = com.gartetor.R.drawable.ic_folder_private_36dp;
                if (noteBook.getOpenedState() == 1) {
                    iconDrawable = com.gartetor.R.drawable.ic_cloud_share_folder_36dp;
                    description = context.getString(R.string.note_SharewithFriends);
                } else if (noteBook.getOpenedState() == 2) {
                    iconDrawable = com.gartetor.R.drawable.ic_cloud_share_folder_36dp;
                    description = context.getString(R.string.note_SharewithsomeFriends);

                    // Non-empty introduce text wins and is shown after the "share to" prefix.
                    // Otherwise the names come from the group info JSON and the comma-separated
                    // ids. If no names are produced, the "share with some friends" text stays.
                    String sharedGroup = noteBook.getIntroduce();
                    if (TextUtils.isEmpty(sharedGroup)) {
                        String friendsGroupIds = noteBook.getFriendsGroupIds();

                        // Must run before joinGroupNames, because it refills the shared groups
                        // list used for that lookup.
                        parseGroups(noteBook.getGroupInfos());
                        String[] split = null;
                        if (friendsGroupIds != null && !TextUtils.isEmpty(friendsGroupIds)) {
                            // For "12,34" the split gives ["12", "34"]. A null or empty id string
                            // passes null to joinGroupNames.
                            split = friendsGroupIds.split(",");
                        }
                        String joiningGroupName = contactManager.joinGroupNames(split, groups);
                        if (!TextUtils.isEmpty(joiningGroupName)) {
                            description = context.getString(R.string.note_Share_to) + joiningGroupName;
                        }
                    } else {
                        description = context.getString(R.string.note_Share_to) + sharedGroup;
                    }
                } else if (noteBook.getOpenedState() == 3) {
                    iconDrawable = com.gartetor.R.drawable.ic_cloud_share_folder_36dp;
                    description = context.getString(R.string.note_SharewithPublic);
                } else if (noteBook.getOpenedState() < 0){
                    tvDescription.setVisibility(View.GONE);
                    // setText(null) shows an empty description, while the private icon is still
                    // set below.
                    description = null;
                }
                ivIcon.setImageResource(iconDrawable);
                tvDescription.setText(description);
            }
            return convertView;
        }
    }

    /**
     * Clears the list first, so no groups from an earlier row remain. The input must be a JSON
     * object whose "circleGroup" array holds objects.
     * {"circleGroup":[{"groupId":"7","groupName":"A"}]} yields one Group with id "7" and name "A".
     * Missing keys become "" via optString. Null or empty input leaves the list empty. On
     * malformed JSON the exception is printed, and any groups added before it stay in the list.
     */
    public void parseGroups(String groupsInfo) {
        groups.clear();
        if (!TextUtils.isEmpty(groupsInfo)) {
            try {
                JSONObject jobj = new JSONObject(groupsInfo);
                JSONArray jarray = jobj.optJSONArray("circleGroup");
                if (jarray != null) {
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject jo = jarray.getJSONObject(i);
                        if (jo != null) {
                            Group group = new Group();
                            String id = jo.optString("groupId");
                            String name = jo.optString("groupName");
                            group.setId(id);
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


    /**
     * Receives the dialog's three click events. onHistoryClick gets the tapped history entry.
     */
    public interface NoteCreateListener {
        void onGroupClick();
        void onNoteClick();
        void onHistoryClick(ForwardHistory history);
    }
}
