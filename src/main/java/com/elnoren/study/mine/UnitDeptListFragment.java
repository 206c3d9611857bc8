/*
 * Screen listing the signed-in user's units, each with its department and classes, built from a
 * PersonalInfoViewModel shared through the activity. onCreateView inflates the layout inside a
 * swipe-to-go-back wrapper, and onViewCreated sets up the toolbar and an empty adapter.
 * onActivityCreated then hooks up window insets, obtains the view model, observes the unit classes
 * and requests them only if none are cached. Each emission rebuilds the whole list in
 * loadDeptList, reading the unit, profile and class LiveData values directly. The toolbar and
 * adapter must therefore exist before those observers fire.
 */
package com.elnoren.study.mine;

import com.elnoren.mobile.group.DeptDesc;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.branch.model.Unit;
import com.elnoren.mobile.main.branch.model.UserUnit;
import com.elnoren.mobile.main.branch.model.UserUnitItem;
import com.elnoren.study.account.AccountManager;
import com.gartetor.widget.SwipeBackLayout;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.tabs.UserUnitFilter;

import insets.InsetsProvider;

@NBSInstrumented
public class UnitDeptListFragment extends BaseFragment {

    public CToolbar toolbar;
    public RecyclerView recyclerView;
    public UnitDeptAdapter adapter;
    public PersonalInfoViewModel viewModel;
    /**
     * Both paddings are captured once in setupInsets before any inset arrives, so each inset
     * update is added to the layout's own padding instead of piling up on earlier insets.
     */
    public int toolbarPaddingTop;
    public int viewPaddingBottom;

    /**
     * Only the left toolbar action is handled, and it acts like the back key.
     */
    public CToolbar.OnActionClickListener actionClickListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            if (action == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            }
        }
    };

    public static UnitDeptListFragment newInstance() {
        return new UnitDeptListFragment();
    }

    public static void dispatchInsets(UnitDeptListFragment fragment, InsetsProvider.Insets2 insets) {
        fragment.applyInsets(insets);
    }

    /**
     * The top inset goes on the toolbar and the bottom inset on the root view. For example, base
     * toolbar padding 8 with a top inset of 24 gives 32, and it stays 32 however often the same
     * insets arrive.
     */
    public final void applyInsets(InsetsProvider.Insets2 insets) {
        toolbar.setPadding(toolbar.getPaddingLeft(), toolbarPaddingTop + insets.padding.top, toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        getView().setPadding(getView().getPaddingLeft(), getView().getPaddingTop(), getView().getPaddingRight(), viewPaddingBottom + insets.padding.bottom);
    }

    public static void refreshDepts(UnitDeptListFragment fragment) {
        fragment.loadDeptList();
    }

    /**
     * Observing with the view lifecycle owner drops the observer when the view is destroyed. The
     * emitted list itself is ignored, because loadDeptList reads the current LiveData values
     * again, so a null emission also triggers a rebuild.
     */
    public final void observeDepts() {
        viewModel.getUnitClassesLive().observe(getViewLifecycleOwner(), new Observer<List<UserUnitClass>>() {
            @Override
            public void onChanged(@Nullable List<UserUnitClass> userUnitClasses) {
                refreshDepts(UnitDeptListFragment.this);
            }
        });
    }

    /**
     * The light-status-bar flag asks for dark status icons. Insets are applied only when the
     * hosting activity implements InsetsProvider; otherwise the paddings stay as laid out.
     */
    public final void setupInsets() {
        getView().setSystemUiVisibility(getView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        toolbarPaddingTop = toolbar.getPaddingTop();
        viewPaddingBottom = getView().getPaddingBottom();
        if (getActivity() instanceof InsetsProvider) {
            ((InsetsProvider) getActivity()).getInsetsLiveData()
                    .observe(this, new Observer<InsetsProvider.Insets2>() {
                        @Override
                        public void onChanged(@Nullable InsetsProvider.Insets2 insets) {
                            dispatchInsets(UnitDeptListFragment.this, insets);
                        }
                    });
        }
    }

    /**
     * Builds one UnitDept row per unit. Admins get rows of type 1 from the UserUnit's fid detail
     * list, always carrying that unit's classes. Everyone else gets rows of type 0 from the
     * filtered unit items, carrying classes only when the item allows it. Both branches sort by
     * fid and move the user's own unit to the top. The profile LiveData must already hold a value,
     * since its getValue() result is dereferenced without a null check.
     */
    public final void loadDeptList() {
        List<UnitDept> result = new ArrayList<>();
        if (viewModel.isAdminRole()) {
            UserUnit uu = viewModel.getUserUnitLive().getValue();
            // A missing UserUnit or detail list becomes an empty list, so the steps below still
            // run and produce no rows.
            List<Unit> unitList = uu != null ? uu.getFidDetailList() : null;
            unitList = unitList == null ? new ArrayList<Unit>() : unitList;
            //按从小到大排序
            Collections.sort(unitList, new Comparator<Unit>() {
                @Override
                public int compare(Unit o1, Unit o2) {
                    return Integer.compare(o1.getFid(), o2.getFid());
                }
            });
            // The user's own fid comes from the profile first and falls back to the account. A
            // parse failure is caught and leaves 0; for example, profile fid "x1" fails, then
            // account fid "1234" yields 1234.
            int myFid = 0;
            if (viewModel.getProfileLive().getValue().getFid() != null) {
                try {
                    myFid = Integer.parseInt(viewModel.getProfileLive().getValue().getFid());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (myFid == 0 && AccountManager.getInstance().getAccount().getFid() != null) {
                try {
                    myFid = Integer.parseInt(AccountManager.getInstance().getAccount().getFid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Moves the user's unit to the front: with sorted fids [100, 205, 310] and myFid 310
            // the result is [310, 100, 205]. If no fid matches, or myFid is 0, the order stays
            // unchanged.
            if (myFid != 0) {
                Unit theUnit = null;
                for (Iterator<Unit> iterator = unitList.iterator(); iterator.hasNext(); ) {
                    Unit unit = iterator.next();
                    if (unit.getFid() == myFid) {
                        iterator.remove();
                        theUnit = unit;
                        break;
                    }
                }
                if (theUnit != null) {
                    unitList.add(0, theUnit);
                }
            }
            List<DeptDesc> deptDesc = viewModel.getProfileLive().getValue().getDeptDesc();
            // The grouping is keyed by fid as a string, so lookups below build the key with fid +
            // "" to match the decimal form.
            Map<String, List<UserUnitClass>> map = UserUnitFilter.groupByUnit(viewModel.getUnitClassesLive().getValue());
            for (Unit unit : unitList) {
                UnitDept unitDept = new UnitDept();
                unitDept.setUnit(unit);
                unitDept.setType(1);//单位

                //单位的部门信息
                DeptDesc dept = viewModel.findDeptDesc(unit.getFid() + "", deptDesc);//获取单位的部门信息
                unitDept.setDept(dept);
                List<UserUnitClass> clazzes = map.get(unit.getFid() + "");
                // Units with no grouped classes get an empty list, so the row never holds a null
                // class list.
                clazzes = clazzes != null ? clazzes : new ArrayList<UserUnitClass>();
                unitDept.setClazzList(clazzes);//单位的所有班级
                result.add(unitDept);
            }
        } else {
            // The non-admin path repeats the same sort, own-fid lookup and move-to-front steps on
            // the filtered UserUnitItem list.
            List<UserUnitItem> unitItems = UserUnitFilter.filterUnitItems(viewModel.getUserUnitLive().getValue());
            Collections.sort(unitItems, new Comparator<UserUnitItem>() {
                @Override
                public int compare(UserUnitItem o1, UserUnitItem o2) {
                    return Integer.compare(o1.getFid(), o2.getFid());
                }
            });
            int myFid = 0;
            if (viewModel.getProfileLive().getValue().getFid() != null) {
                try {
                    myFid = Integer.parseInt(viewModel.getProfileLive().getValue().getFid());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (myFid == 0 && AccountManager.getInstance().getAccount().getFid() != null) {
                try {
                    myFid = Integer.parseInt(AccountManager.getInstance().getAccount().getFid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (myFid != 0) {
                UserUnitItem theUnit = null;
                for (Iterator<UserUnitItem> iterator = unitItems.iterator(); iterator.hasNext(); ) {
                    UserUnitItem unit = iterator.next();
                    if (unit.getFid() == myFid) {
                        iterator.remove();
                        theUnit = unit;
                        break;
                    }
                }
                if (theUnit != null) {
                    unitItems.add(0, theUnit);
                }
            }
            List<DeptDesc> deptDesc = viewModel.getProfileLive().getValue().getDeptDesc();
            Map<String, List<UserUnitClass>> map = UserUnitFilter.groupByUnit(viewModel.getUnitClassesLive().getValue());
            for (UserUnitItem item : unitItems) {
                UnitDept unitDept = new UnitDept();
                unitDept.setUserUnit(item);
                unitDept.setType(0);

                DeptDesc dept = viewModel.findDeptDesc(item.getFid() + "", deptDesc);//获取单位的部门信息
                unitDept.setDept(dept);
                // Classes are attached only when getShowCollegeClass() is 0; for any other value
                // the row's class list is left unset.
                if (item.getShowCollegeClass() == 0) {//是否显示部门下的班级信息
                    List<UserUnitClass> clazzes = map.get(item.getFid() + "");
                    clazzes = clazzes != null ? clazzes : new ArrayList<UserUnitClass>();
                    unitDept.setClazzList(clazzes);//部门下的班级
                }

                result.add(unitDept);
            }
        }
        // The adapter's data is replaced wholesale, so notifyDataSetChanged redraws every row
        // instead of animating changes.
        adapter.replaceData(result);
        adapter.notifyDataSetChanged();
    }

    /**
     * Order matters here. setupInsets needs the toolbar and the view from onViewCreated, and the
     * view model comes from the activity, so its data is shared with other fragments. Observing
     * before loading ensures the result is seen, and a cached value is delivered to the new
     * observer without fetching again.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupInsets();
        viewModel = new ViewModelProvider(getActivity()).get(PersonalInfoViewModel.class);
        observeDepts();
        if (viewModel.getUnitClassesLive().getValue() == null) {
            viewModel.loadUnitClasses();
        }
    }

    public NBSTraceUnit _nbs_trace;

    public UnitDeptListFragment() {
    }
    /**
     * Tracing starts before super.onCreate so that the fragment's own creation is included in the
     * trace.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }




    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),"com.elnoren.study.mine.UnitDeptListFragment", container);
        View v = inflater.inflate(R.layout.fragment_unit_dept_list, container, false);
        SwipeBackLayout swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.makeTransparent();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        View view= swipeBackLayout.wrapInLayout(v);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),"com.elnoren.study.mine.UnitDeptListFragment");
        return view;
    }


    /**
     * The adapter starts with an empty list; rows appear once loadDeptList runs from the
     * unit-class observer.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.personal_info_unit_list);
        toolbar.setOnActionClickListener(actionClickListener);
        recyclerView = view.findViewById(R.id.rv_unit_dept);
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(lm);
        adapter = new UnitDeptAdapter(new ArrayList<UnitDept>());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        // The lifecycle overrides below only bracket the framework calls with the tracing session
        // hooks and add no screen behaviour.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"com.elnoren.study.mine.UnitDeptListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"com.elnoren.study.mine.UnitDeptListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.study.mine.UnitDeptListFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.study.mine.UnitDeptListFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);
        super.onPause();

    }




    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
