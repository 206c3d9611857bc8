/*
 * Shows the contact groups as a list the user can drag to reorder and tap to select for deletion.
 * onCreateView wires the views and onActivityCreated builds an adapter over the shared `groups`
 * and `selectedGroups` lists. Each onResume refills `groups` from a copy held by
 * PersonGroupDataManager. A drop reorders `groups` in place and reveals the done button, which
 * sends that order through updateGroupOrder. The delete button sends the selection through
 * confirmDeleteGroups. Either task hides the progress view when it ends and then finishes the host
 * activity, showing a toast first when the result reports failure.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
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
 * 联系人分组排序Fragment
 */
@NBSInstrumented
public class PersonGroupSortFragment extends BaseFragment implements
        View.OnClickListener, DragSortListView.DropListener, AdapterView.OnItemClickListener {
    //当前对象的Activity引用
    public FragmentActivity hostActivity;

    // 持久化操作类
    public PersonGroupDataManager groupManager;

    // UI
    public DragSortListView listView;
    public TextView titleView;
    public Button leftButton;
    public Button rightButton;
    public View headerView;
    public TextView moveButton;
    public TextView deleteButton;
    public View loadingView;
    public View editContainer;
    public View progressView;

    // Data
    public List<PersonGroup> groups;
    /**
     * The selection is handed to the adapter in onActivityCreated, changed only by
     * toggleGroupSelection, and read by updateButtonState to enable or disable delete.
     */
    public ArrayList<PersonGroup> selectedGroups = new ArrayList<>();
    public static final int SORT_REQUEST_CODE = 662;
    public PersonGroupAdapter groupAdapter;
    /**
     * Read from the "Sort_Key" argument and passed to the adapter; it stays 0 until
     * onActivityCreated runs.
     */
    public int sortKey = 0;
    public NBSTraceUnit _nbs_trace;

    public PersonGroupSortFragment(){
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The adapter gets the same `groups` instance that onResume later clears and refills, so
        // the list starts empty here and is filled on resume. listView is already set because
        // onCreateView runs before this callback.
        super.onActivityCreated(savedInstanceState);

        groupManager = PersonGroupDataManager.getInstance(hostActivity);
        Bundle bundle = getArguments();
        sortKey = bundle.getInt("Sort_Key");
        groups = new ArrayList<>();
        groupAdapter = new PersonGroupAdapter(groups, hostActivity, sortKey);
        groupAdapter.setChoiceMode(true);
        groupAdapter.setSelectedGroups(selectedGroups);

        listView.setAdapter(groupAdapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Taken from getActivity() rather than the parameter; every later finish() and toast goes
        // through this reference.
        hostActivity = getActivity();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Buttons are matched by identity against the fields set in initViews; a click on
        // moveButton does nothing.
        if (v == leftButton) {
            hostActivity.finish();
        } else if (v == rightButton) {
            // Only reachable after drop has made the done button visible and clickable; it saves
            // the current in-memory order of `groups`.
            sortGroups(groups);
        } else if (v == moveButton) {
        } else if (v == deleteButton) {
            deleteSelectedGroups();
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
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.study.contacts.ui.PersonGroupSortFragment", container);

        View view = inflater.inflate(com.gartetor.R.layout.fragment_note_sort, null);
        initViews(view);

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.study.contacts.ui.PersonGroupSortFragment");

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view,position,this);
        toggleGroupSelection((PersonGroup) listView.getItemAtPosition(position));
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.study.contacts.ui.PersonGroupSortFragment");

        super.onResume();
        // 重新加载分组数据
        groups.clear();
        // Refilling the existing list keeps the adapter bound to it. Because this runs on every
        // resume, any reorder that was not saved is replaced by the manager's copy.
        groups.addAll(PersonGroupDataManager.getPersonGroupsCopy());
        groupAdapter.notifyDataSetChanged();

        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.study.contacts.ui.PersonGroupSortFragment");

    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
                "com.elnoren.study.contacts.ui.PersonGroupSortFragment", this);

        super.onStart();

        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.study.contacts.ui.PersonGroupSortFragment");

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());

        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void drop(int from, int to) {
        // A drop onto its own slot changes nothing, so the done button stays hidden and disabled.
        if (from == to)
            return;

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setTextColor(Color.parseColor("#0099ff"));
        rightButton.setClickable(true);
        rightButton.setFocusable(true);

        // Remove-then-insert gives the item its final index: dropping index 0 onto 2 in [A,B,C,D]
        // gives [B,C,D], then [B,C,A,D].
        PersonGroup group = groups.remove(from);
        groups.add(to, group);
        groupAdapter.notifyDataSetChanged();
    }

    public final void toggleGroupSelection(PersonGroup personGroup) {
        // Membership is decided by comparing getId(), not object identity, so another instance
        // with the same id counts as already selected.
        boolean exist = false;
        for (int i = 0; i < selectedGroups.size(); i++) {
            PersonGroup group = selectedGroups.get(i);
            if (personGroup.getId() == group.getId()) {
                exist = true;
                break;
            }
        }
        if (exist) {
            selectedGroups.remove(personGroup);
        } else {
            selectedGroups.add(personGroup);
        }

        groupAdapter.notifyDataSetChanged();
        // Refresh the delete button after every toggle so it matches the new selection size.
        updateButtonState();
    }

    public final void deleteSelectedGroups() {
        // Sends the whole current selection. Whatever the outcome, the activity finishes at the
        // end.
        groupManager.confirmDeleteGroups(hostActivity, "", selectedGroups, new TaskListener() {

            @Override
            public void onPreExecute() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUpdateProgress(Object pro) {
            }

            @Override
            public void onPostExecute(Object result) {
                progressView.setVisibility(View.GONE);

                // A null result is handled like success; any getResult() other than 1 shows the
                // task's error message, or the fixed text when it is empty, before finishing.
                if (result == null) {
                    hostActivity.finish();
                } else {
                    TData tData = (TData) result;
                    if (tData.getResult() == 1) {
                        hostActivity.finish();
                    } else {
                        String errorMsg = tData.getErrorMsg();
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = "抱歉，删除分组失败~~(>_<)~~，请稍后再试";
                        }
                        CxToast.makeText(hostActivity, errorMsg).show();
                        hostActivity.finish();
                    }
                }
            }
        });
    }

    /**
     * Must run before onActivityCreated and before any updateButtonState call, since both use the
     * views assigned here.
     */
    public final void initViews(View parent) {
        listView = (DragSortListView) parent.findViewById(R.id.listView);
        titleView = (TextView) parent.findViewById(R.id.tvTitle);
        leftButton = (Button) parent.findViewById(R.id.btnLeft);
        rightButton = (Button) parent.findViewById(R.id.btnRight);
        // The done button starts gray, unclickable and hidden; only drop turns it on.
        rightButton.setText(getString(com.gartetor.R.string.comment_done));
        rightButton.setTextColor(getResources().getColor(R.color.gray_color));
        rightButton.setClickable(false);
        rightButton.setFocusable(false);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.GONE);
        loadingView = parent.findViewById(R.id.vsWait);
        editContainer = parent.findViewById(R.id.edit_container);
        editContainer.setVisibility(View.VISIBLE);
        parent.findViewById(R.id.vDivider).setVisibility(View.VISIBLE);
        parent.findViewById(com.gartetor.R.id.line).setVisibility(View.GONE);
        moveButton = (TextView) parent.findViewById(R.id.tvMove);
        moveButton.setVisibility(View.GONE);
        deleteButton = (TextView) parent.findViewById(R.id.tvDelete);
        // Looks up the same id as loadingView, so both fields refer to one view.
        progressView = parent.findViewById(R.id.vsWait);
        titleView.setText(getString(com.gartetor.R.string.common_batch_edit));
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // Registering this fragment as drop listener is what routes drag results into drop().
        listView.setDropListener(this);
        // Called last because it needs deleteButton and editContainer, both assigned above; with
        // no selection it shows the disabled look.
        updateButtonState();
    }

    public final void sortGroups(List<PersonGroup> groups) {
        // Same completion rules as deleteSelectedGroups, with its own fallback message.
        groupManager.updateGroupOrder(groups, new TaskListener() {

            @Override
            public void onPreExecute() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUpdateProgress(Object pro) {
            }

            @Override
            public void onPostExecute(Object result) {
                progressView.setVisibility(View.GONE);

                if (result == null) {
                    hostActivity.finish();
                } else {
                    TData tData = (TData) result;
                    if (tData.getResult() == 1) {
                        hostActivity.finish();
                    } else {
                        String errorMsg = tData.getErrorMsg();
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = "排序失败!";
                        }
                        CxToast.makeText(hostActivity, errorMsg).show();
                        hostActivity.finish();
                    }
                }
            }
        });
    }

    public final void updateButtonState() {
        // Null or empty selection disables delete and gives the container a light background; any
        // selection enables it on a red one.
        if (selectedGroups == null || selectedGroups.isEmpty()) {
            deleteButton.setClickable(false);
            editContainer.setBackgroundColor(Color.rgb(249, 249, 249));
            deleteButton.setTextColor(getResources().getColor(com.gartetor.R.color.color_999999));
        } else {
            deleteButton.setClickable(true);
            editContainer.setBackgroundColor(Color.rgb(231, 74, 59));
            deleteButton.setTextColor(getResources().getColor(R.color.white));
        }
    }
}
