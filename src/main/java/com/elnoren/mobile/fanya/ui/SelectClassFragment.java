/*
 * Lets the user pick one or more classes of a course and hands the picks back to the calling
 * activity as the "selectedClazz" parcelable list. onCreateView binds the views through initView,
 * and onViewCreated then reads the arguments, fills clazzList either from the arguments or through
 * loadClazzList, and builds the adapter in setupAdapter. clazzList and selectedClazzList are given
 * to SelectClassAdapter by reference, so every click, select-all or load changes them in place and
 * then calls notifyDataSetChanged and updateButtons. The confirm button ends the activity with
 * RESULT_OK, and the back button ends it with no result.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.fanya.aphone.CourseHelper;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;

@NBSInstrumented
public class SelectClassFragment extends BaseFragment {
    /**
     * All classes shown in the list. It is filled from the "clazzList" argument or from the loaded
     * course, and only ever appended to or cleared.
     */
    public ArrayList<Clazz> clazzList = new ArrayList<>();
    /**
     * Current selection, shared with the adapter. Entries are matched to clazzList by id in
     * findSelectedClazz and by size in the select-all checks.
     */
    public ArrayList<Clazz> selectedClazzList = new ArrayList<>();
    public String courseId;
    /**
     * Comes from the "selectedAll" argument. It only takes effect in loadClazzList's callback,
     * where it selects every loaded class, and the select-all button then keeps it in step.
     */
    public boolean selectedAll;
    /**
     * When true, the select-all button is hidden and a click replaces the selection, so at most
     * one class stays selected.
     */
    public boolean singleChoose;

    public TextView titleView;
    public Button leftButton;
    public Button selectAllButton;
    public Button confirmButton;
    public View loadingView;
    public RecyclerView classList;

    public SelectClassAdapter adapter;

    public NBSTraceUnit traceUnit;

    /**
     * Must run before setupAdapter and loadClazzList, because both use classList, loadingView and
     * the buttons found here. The loading view starts hidden until a load begins.
     */
    public final void initView(View view) {
        titleView = view.findViewById(R.id.tvTitle);
        titleView.setText(R.string.select_class);

        leftButton = view.findViewById(R.id.btnLeft);
        selectAllButton = view.findViewById(com.gartetor.R.id.bt_All);
        confirmButton = view.findViewById(R.id.btnRight);

        classList = view.findViewById(R.id.rvClassList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        classList.setLayoutManager(linearLayoutManager);

        leftButton.setVisibility(View.VISIBLE);
        selectAllButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setTextColor(Color.parseColor("#0099ff"));

        // One listener serves all three buttons and tells them apart by comparing the clicked view
        // with each field.
        ButtonClickListener listener = new ButtonClickListener();
        leftButton.setOnClickListener(listener);
        selectAllButton.setOnClickListener(listener);
        confirmButton.setOnClickListener(listener);

        loadingView = view.findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.GONE);
    }


    @NBSInstrumented
    public class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (v == leftButton) {
                // No result is set before finishing, so the caller receives the platform default
                // of RESULT_CANCELED.
                getActivity().finish();
            } else if (v == selectAllButton) {
                // Counts as all selected only if the selection is non-empty and the same size as
                // the list. For example, with 3 classes and 3 selected the click clears the
                // selection, but with 2 of 3 selected it is replaced by all 3. Sizes are compared,
                // not contents.
                boolean allSelected = !selectedClazzList.isEmpty() && selectedClazzList.size() == clazzList.size();
                if (allSelected) {
                    selectedClazzList.clear();
                } else {
                    selectedClazzList.clear();
                    selectedClazzList.addAll(clazzList);
                }
                adapter.notifyDataSetChanged();
                updateButtons();

                // The flag is set after the list change to the state the button just produced;
                // updateButtons reads the list, not this flag.
                selectedAll = !allSelected;
            } else if (v == confirmButton) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The same key is read from the arguments in onViewCreated, so the list handed
                // back has the same form as a preselection passed in.
                bundle.putParcelableArrayList("selectedClazz", selectedClazzList);
                intent.putExtras(bundle);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Rebuilds the button labels from the current lists and is called after every change to them.
     * The select-all label shows cancel-all exactly when the selection count is non-zero and
     * equals the list size, and the confirm label gets the count in parentheses, so two selected
     * give the OK text followed by (2).
     */
    public final void updateButtons() {
        if (singleChoose) {
            selectAllButton.setVisibility(View.GONE);
        } else {
            selectAllButton.setVisibility(View.VISIBLE);
        }

        int count = selectedClazzList == null ? 0 : selectedClazzList.size();
        if (count > 0 && count == clazzList.size()) {
            selectAllButton.setText(R.string.grouplist_CancelAll);
        } else {
            selectAllButton.setText(R.string.grouplist_SelectAll);
        }

        if (count > 0) {
            confirmButton.setText(getString(R.string.btn_ok) + "(" + count + ")");
        } else {
            confirmButton.setText(R.string.btn_ok);
        }
    }

    /**
     * Looks up by id rather than by instance, because the selection may hold objects from the
     * arguments that are not the ones in clazzList. It calls equals on the clicked class's id, so
     * that id must not be null, and it returns null when nothing matches.
     */
    public final Clazz findSelectedClazz(Clazz clazz) {
        for (Clazz selectClazz : selectedClazzList) {
            if (clazz.id.equals(selectClazz.id)) {
                return selectClazz;
            }
        }

        return null;
    }

    public final void setupAdapter() {
        adapter = new SelectClassAdapter(getContext(), clazzList, selectedClazzList);
        adapter.setItemClickListener(new SelectClassAdapter.OnClazzClickListener() {
            @Override
            public void onClazzClick(int position, Clazz clazz) {
                // Toggles the clicked class. If it is already selected, the stored entry is
                // removed. Otherwise it is added, and in single-choice mode the selection is first
                // cleared, so picking B while A is selected leaves only B.
                Clazz toRemove = findSelectedClazz(clazz);
                if (toRemove == null) {
                    if (singleChoose) {
                        selectedClazzList.clear();
                    }
                    selectedClazzList.add(clazz);
                } else {
                    selectedClazzList.remove(toRemove);
                }
                adapter.notifyDataSetChanged();
                updateButtons();
            }
        });
        // The adapter gets the single-choice flag as well, and updateButtons runs once here so the
        // labels match any preselection from the arguments.
        adapter.setSingleChoice(singleChoose);
        classList.setAdapter(adapter);
        updateButtons();
    }

    /**
     * Shows the loading view until the course arrives. The callback appends the course's classes,
     * so calling this twice without a clear would list them twice. A null course still hides the
     * loading view and refreshes the list and buttons. The callback uses adapter, which
     * setupAdapter creates right after the load is started in onViewCreated.
     */
    public final void loadClazzList() {
        loadingView.setVisibility(View.VISIBLE);
        CourseHelper.loadCourseDetail(getContext(), courseId, this, new Observer<Course>() {
            @Override
            public void onChanged(@Nullable Course course) {
                loadingView.setVisibility(View.GONE);
                if (course != null) {
                    clazzList.addAll(course.clazzList);
                    // The "selectedAll" argument only applies to classes that are loaded here, not
                    // to a "clazzList" passed in the arguments.
                    if (selectedAll) {
                        selectedClazzList.clear();
                        selectedClazzList.addAll(clazzList);
                    }
                }
                adapter.notifyDataSetChanged();
                updateButtons();
            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.SelectClassFragment", container);
        // Inflating with a null parent means the root's layout attributes are not resolved against
        // container.
        View view = inflater.inflate(R.layout.layout_select_class, null);
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.SelectClassFragment");
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here keeps a recreated view from appending the same classes and starting
        // selection again on top of the old ones.
        clazzList.clear();
        selectedClazzList.clear();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.SelectClassFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.SelectClassFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.fanya.ui.SelectClassFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.SelectClassFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must be present, because the first getString call dereferences the bundle.
        // A missing "selectedAll" defaults to false.
        Bundle bundle = getArguments();

        courseId = bundle.getString("courseId");
        singleChoose = bundle.getBoolean("singleChoose");
        selectedAll = bundle.getBoolean("selectedAll", false);

        ArrayList tmpSelectList = bundle.getParcelableArrayList("selectedClazz");
        ArrayList tmpClazzList = bundle.getParcelableArrayList("clazzList");
        // A null or empty preselection leaves selectedClazzList as it is. A non-empty "clazzList"
        // argument skips the network load.
        if (tmpSelectList != null && !tmpSelectList.isEmpty()) {
            selectedClazzList.addAll(tmpSelectList);
        }
        if (tmpClazzList != null && !tmpClazzList.isEmpty()) {
            clazzList.addAll(tmpClazzList);
        } else {
            loadClazzList();
        }

        if (clazzList == null) {
            return;
        }

        setupAdapter();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
