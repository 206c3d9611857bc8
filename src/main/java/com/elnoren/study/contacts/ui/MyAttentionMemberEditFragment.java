/*
 * Drives a batch-edit screen over one drag-sort list that shows person groups first and contacts
 * after them, both held in the shared items list that the adapter reads. onAttach stores the host
 * activity and onCreateView binds the views. onActivityCreated then reads the two keys from the
 * arguments, builds the adapter and calls refreshList, which fills items from a copy of the groups
 * and from the named contacts minus those already grouped. Dragging reorders groups and reveals
 * the confirm button, which submits the group order and then finishes the host. Tapping contacts
 * toggles them in selectedPersons, and the move button opens a page that moves them into a group.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.R;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 关注成员编辑
 */
@NBSInstrumented
public class MyAttentionMemberEditFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, DragSortListView.DropListener
{
    public TextView titleView;
    public RelativeLayout header;
    public TextView moveView;
    public Button cancelButton;
    public Button confirmButton;
    public DragSortListView listView;
    public ContactListAdapter adapter;
    /**
     * Rows shown by the adapter, in order: groups (unless personKey is 8), then persons; drop
     * rebuilds it and onClick reads the groups back out of it.
     */
    public ArrayList<Parcelable> items;
    public View progressView;
    public View waitView;
    public View editContainer;
    public View footerView;
    public TextView hintView;
    public FragmentActivity hostActivity;
    public PersonGroupDataManager dataManager;
    public List<ContactPersonInfo> persons;
    public List<PersonGroup> groups;
    public int sortKey = 0; //排序键值
    /**
     * A value of 8 hides the groups and the header.
     */
    public int personKey = 0; //人员键值
    /**
     * Request codes; on RESULT_OK for either one, onActivityResult passes the result to the host
     * and closes it.
     */
    public static final int REQUEST_SORT = 662;
    public static final int REQUEST_MOVE = 1001;
    /**
     * Contacts ticked in the list; the same list object is given to the adapter, and its emptiness
     * decides whether the move button is enabled.
     */
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    /**
     * Cleared by filterFlowerMembers when a loaded person has no flower data.
     */
    public List<FriendFlowerData> selectedFlowerData = new ArrayList<>();
    public NBSTraceUnit _nbs_trace;

    @Override
    public void drop(int from, int to) {
        // Same position means nothing moved, so the confirm button stays as it is.
        if (from == to) {
            return;
        }
        Parcelable parcelable = items.get(from);
        Parcelable parcelable1 = items.get(to);
        // The dragged row is checked first, so dragging a contact is refused even when the target
        // is also a contact.
        if (parcelable instanceof ContactPersonInfo) {
            CxToast.makeText(hostActivity, "人员不可手动排序哦").show();
            return;
        }

        if (parcelable1 instanceof ContactPersonInfo) {
            CxToast.makeText(hostActivity, "小组不可与人员混排哦").show();
            return;
        }

        PersonGroup temp = groups.remove(from);
        // initViews hides the confirm button; the first accepted reorder shows it and makes it
        // clickable in the accent colour.
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setTextColor(Color.parseColor("#0099ff"));
        confirmButton.setClickable(true);
        confirmButton.setFocusable(true);
        groups.add(to, temp);
        // Rebuilding instead of moving in place keeps every group ahead of every person in items.
        items.clear();
        if (this.personKey != 8) {
            items.addAll(groups);
        }
        items.addAll(persons);
        adapter.notifyDataSetChanged();
    }

    /**
     * Greys out and disables the move button while no contact is selected, and enables it in the
     * move colour otherwise; call it after every change to selectedPersons.
     */
    public final void updateMoveButton() {
        if (selectedPersons.isEmpty()) {
            moveView.setClickable(false);
            moveView.setTextColor(Color.parseColor("#666666"));
            moveView.setBackgroundColor(Color.parseColor("#F9F9F9"));
        } else {
            moveView.setClickable(true);
            moveView.setTextColor(Color.WHITE);
            moveView.setBackgroundColor(getResources().getColor(R.color.color_commen_move));
        }
    }

    /**
     * Binds views from the inflated layout and wires the listeners; it runs from onCreateView,
     * before onActivityCreated sets the adapter.
     */
    public final void initViews(View view) {
        listView = view.findViewById(R.id.listView);
        titleView = view.findViewById(R.id.tvTitle);
        cancelButton = view.findViewById(R.id.btnLeft);
        confirmButton = view.findViewById(R.id.btnRight);
        header = view.findViewById(R.id.header);

        confirmButton.setText("确定");
        confirmButton.setTextColor(getResources().getColor(R.color.gray_color));
        confirmButton.setClickable(false);
        confirmButton.setFocusable(false);
        confirmButton.setOnClickListener(this);
        confirmButton.setVisibility(View.GONE);
        // waitView and progressView both point to the view with the id vsWait.
        waitView = view.findViewById(R.id.vsWait);
        editContainer = view.findViewById(R.id.edit_container);
        moveView = view.findViewById(R.id.tvMove);
        progressView = view.findViewById(R.id.vsWait);
        titleView.setText(getString(com.gartetor.R.string.common_batch_edit));
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(this);
        moveView.setOnClickListener(this);
        listView.setDragEnabled(true);
        listView.setOnItemClickListener(this);
        listView.setDropListener(this);
    }

    /**
     * Drops from persons every contact whose puid also appears in the grouped-contacts copy. Each
     * match also removes the copy's entry, so one grouped entry cancels one person. Example:
     * persons [a,b,c] with grouped [b] leaves [a,c].
     */
    public final void removeDuplicatePersons() {
        List<ContactPersonInfo> groupedContactsCopy = PersonGroupDataManager.getGroupedContactsCopy();
        // Nothing happens when either list is null or empty.
        if (groupedContactsCopy != null && groupedContactsCopy.size() > 0 && persons != null && persons.size() > 0) {
            for (int i = 0; i < persons.size(); i++) {
                ContactPersonInfo temp = persons.get(i);
                String tempPuid = temp.getPuid();
                for (int j = 0; j < groupedContactsCopy.size(); j++) {
                    ContactPersonInfo temp2 = groupedContactsCopy.get(j);
                    if (TextUtils.equals(tempPuid, temp2.getPuid())) {
                        groupedContactsCopy.remove(j);
                        persons.remove(temp);
                        // Step back, because the removal shifted the next person into index i.
                        i--;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds items from scratch: groups first (unless hidden), then persons, the same order that
     * drop rebuilds.
     */
    public final void refreshList() {
        items.clear();
        //personKey 为 8 时不显示分组
        if (this.personKey != 8) {
            loadGroups();
        } else {
            header.setVisibility(View.GONE);
        }
        loadPersons();
    }

    /**
     * 若存在没有送花数据的人员，清空已选的送花数据
     */
    public void filterFlowerMembers(List<ContactPersonInfo> list)
    {
        // Works on a copy so the caller's list stays intact; every person with flower data is
        // removed from the copy, so what remains is the people without it. Example: three persons,
        // one without data, leaves one entry, and selectedFlowerData is cleared.
        List<ContactPersonInfo> listTemp = new ArrayList<>(list);
        for (int i = 0; i < listTemp.size(); i++)
        {
            ContactPersonInfo info = listTemp.get(i);
            UserFlowerData data = info.getUserFlowerData();
            if (data != null)
            {
                listTemp.remove(i);
                // Step back, because the removal shifted the next entry into index i.
                i--;
            }
        }
        if (listTemp.isEmpty()) return;
        selectedFlowerData.clear();
    }

    /**
     * Replaces groups with a fresh copy from the data manager and appends it to items; refreshList
     * clears items first, and drop later reorders this copy.
     */
    public final void loadGroups() {
        groups.clear();
        groups = PersonGroupDataManager.getPersonGroupsCopy();
        items.addAll(groups);
        adapter.notifyDataSetChanged();
    }

    /**
     * Fills persons with the named contacts for argument 1, removes those already in a group,
     * checks their flower data, then appends them after any groups in items.
     */
    public void loadPersons() {
        persons.clear();
        persons.addAll(dataManager.getNamedContacts(1));
        removeDuplicatePersons();
        filterFlowerMembers(persons);
        items.addAll(persons);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends the selected contacts under list_person to the move activity, or shows a toast when
     * none is selected; a RESULT_OK reply closes the host through onActivityResult.
     */
    public final void openMovePage() {
        if (selectedPersons.isEmpty()) {
            CxToast.makeText(hostActivity, "请选择要分组的人员").show();
        } else {
            Intent intent = new Intent(getActivity(), MovePersonToPersonGroupActivity.class);
            intent.putParcelableArrayListExtra("list_person", selectedPersons);
            startActivityForResult(intent, REQUEST_MOVE);
        }
    }

    /**
     * Sends the given group order to the data manager with a listener that shows the progress view
     * while the task runs and finishes the host activity on every outcome.
     */
    public final void submitSort(final List<PersonGroup> groups) {
        TaskListener listener = new TaskListener() {
            @Override
            public void onPreExecute() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUpdateProgress(Object progress) {

            }

            @Override
            public void onPostExecute(Object result) {
                progressView.setVisibility(View.GONE);
                // A null result is handled like success and closes the screen.
                if (result == null) {
                    hostActivity.finish();
                } else {
                    TData data = (TData) result;
                    if (data.getResult() == 1) {
                        hostActivity.finish();
                    } else {
                        // A result other than 1 shows the server's message, or the default text
                        // when that is empty, before closing.
                        String errMsg = data.getErrorMsg();
                        if (TextUtils.isEmpty(errMsg)) {
                            errMsg = "排序失败!";
                        }
                        CxToast.makeText(hostActivity, errMsg).show();
                        hostActivity.finish();
                    }
                }
            }
        };
        dataManager.updateGroupOrder(groups, listener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        // Order matters: the lists must exist before the adapter takes items, and the adapter must
        // be on the list before refreshList notifies it.
        super.onActivityCreated(savedInstanceState);
        dataManager = PersonGroupDataManager.getInstance(hostActivity);
        items = new ArrayList<>();
        persons = new ArrayList<>();
        groups = new ArrayList<>();
        Bundle bundle = getArguments();
        // getArguments must not be null here; both keys default to 0, sortKey goes to the adapter,
        // and personKey 8 hides the groups.
        sortKey = bundle.getInt("Sort_Key", 0);
        personKey = bundle.getInt("person_key", 0);
        adapter = new ContactListAdapter(hostActivity, sortKey);
        adapter.setItems(items);
        adapter.setPersons(selectedPersons);
        listView.setAdapter(adapter);
        refreshList();
        updateMoveButton();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SORT)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // The move or sort result is handed on unchanged to whoever started the host.
                hostActivity.setResult(resultCode, data);
                hostActivity.finish();
            }
        } else if (requestCode == REQUEST_MOVE)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                hostActivity.setResult(resultCode, data);
                hostActivity.finish();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached so later callbacks can use it; onActivityCreated passes it to the data manager
        // and the adapter.
        hostActivity = getActivity();
    }

    @Override
    public void onClick(View view) {
        // Tracing hooks wrap the handler, with the exit call after every branch.
        NBSActionInstrumentation.onClickEventEnter(view);
        if (view == cancelButton)
        {
            hostActivity.finish();
        } else if (view == confirmButton)
        {
            // Collects the groups from items in their on-screen order, which drop keeps in step,
            // and submits that order.
            List<PersonGroup> groups = new ArrayList<>();
            for (Object item : items)
            {
                if (item != null && item instanceof PersonGroup)
                {
                    groups.add((PersonGroup) item);
                }
            }
            submitSort(groups);
        } else if (view == moveView)
        {
            openMovePage();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),"com.elnoren.study.contacts.ui.MyAttentionMemberEditFragment",container);
        View root = inflater.inflate(R.layout.fragment_my_attention_edit, null);
        initViews(root);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),"com.elnoren.study.contacts.ui.MyAttentionMemberEditFragment");
        return  root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        Object object = parent.getItemAtPosition(position);
        // Taps on group rows are ignored; any other row is cast to a contact and toggled in
        // selectedPersons, which the adapter shares for drawing the selection.
        if (!(object instanceof PersonGroup)) {
            ContactPersonInfo item = (ContactPersonInfo) object;
            if (selectedPersons.contains(item)) {
                selectedPersons.remove(item);
            } else {
                selectedPersons.add(item);
            }
            updateMoveButton();
            adapter.notifyDataSetChanged();
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onPause() {
        // Lifecycle callbacks report to the tracing session, with begin and end hooks around the
        // super call where both exist.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"com.elnoren.study.contacts.ui.MyAttentionMemberEditFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"com.elnoren.study.contacts.ui.MyAttentionMemberEditFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),"com.elnoren.study.contacts.ui.MyAttentionMemberEditFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),"com.elnoren.study.contacts.ui.MyAttentionMemberEditFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);

    }
}
