/*
 * Shows a list of classes passed in through the fragment arguments, narrows it by a search keyword
 * and returns the tapped class to the host activity. onCreateView runs loadClassInfos to fill
 * allClasses and then initView to build the list, so search works only after that view exists.
 * search stores the keyword and starts filterClasses, which scans allClasses on a worker thread
 * and posts the matches back to the main thread into matchedClasses, the list the adapter reads.
 * searchGeneration lets only the newest search replace the results, and highlightText colours
 * every case-insensitive occurrence of the keyword in each bound name.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.bean.BaseTopChooseClassItem;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择班级
 */
@NBSInstrumented
public class CourseGroupClassSearchFragment extends BaseFragment {

    /**
     * Full set of classes from the arguments; filled by loadClassInfos and afterwards only read,
     * including from the search thread.
     */
    public List<BaseTopChooseClassItem> allClasses = new ArrayList<>();

    /**
     * Rows the adapter shows; changed only on the main thread when a search result is applied, and
     * the adapter is notified right after.
     */
    public List<BaseTopChooseClassItem> matchedClasses = new ArrayList<>();


    public RecyclerView recyclerView;

    public View loadingView;

    public ClassSearchAdapter adapter;

    public View emptyView;

    /**
     * Read by the adapter at bind time, so rows bound after search updates it are highlighted with
     * the new keyword even before new results arrive.
     */
    public String keyword;

    /**
     * Counter bumped on each non-empty search; a finished search applies its result only if no
     * later search has started since.
     */
    private int searchGeneration;


    /**
     * Callers put the class list under the key "classInfos"; without any bundle onCreateView
     * returns no view.
     */
    public static CourseGroupClassSearchFragment newInstance(Bundle bundle){
        CourseGroupClassSearchFragment fragment = new CourseGroupClassSearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Both status views start hidden and the list starts empty, because matchedClasses holds
     * nothing until a search result is applied.
     */
    public final void initView(View view) {
        recyclerView = view.findViewById(R.id.rvClassList);
        loadingView = view.findViewById(R.id.mAdaptermAdapter);
        emptyView = view.findViewById(R.id.tvEmptyMEssage);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);


        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ClassSearchAdapter();
        recyclerView.setAdapter(adapter);
    }



    public class ClassItemHolder extends RecyclerView.ViewHolder{

        public TextView nameView;

        public View rootView;

        public ClassItemHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            rootView = itemView.findViewById(R.id.llRootView);
        }
    }


    /**
     * Binds matchedClasses by position, so the row count and contents always follow the list
     * swapped in by filterClasses.
     */
    public class ClassSearchAdapter extends RecyclerView.Adapter<ClassItemHolder> {

        public ClassSearchAdapter() {
        }

        @Override
        public int getItemCount() {
            return matchedClasses.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ClassItemHolder holder, int position) {
            final BaseTopChooseClassItem item = matchedClasses.get(position);
            // Rows with no item or no name get no text and no click listener from this call.
            if(item == null || StringUtils3.isEmpty(item.getbName())){//没有数据
                return;
            }
            SpannableString stringBuilder = new SpannableString(item.getbName());
            highlightText(item.getbName(),keyword,stringBuilder);
            holder.nameView.setText(stringBuilder);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    //选择班级
                    Intent intent = new Intent();
                    // The whole item goes back as the "selectClass" extra; it is Parcelable, since
                    // it was read from a parcelable list.
                    intent.putExtra("selectClass", item);
                    // Returning RESULT_OK and finishing hands the chosen class to whoever started
                    // the host activity for a result.
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }



        @NonNull
        @Override
        public ClassItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_group_class_search, null);
            return new ClassItemHolder(v);
        }
    }





    //search countent
    public final void filterClasses(String searchText) {
        // An empty keyword changes nothing: the previous matches stay and the loading view is not
        // shown.
        if(StringUtils3.isEmpty(searchText)) return;
        loadingView.setVisibility(View.VISIBLE);
        // Captured before the thread starts, so each worker carries the number of its own search
        // for the check when its results arrive.
        final int generation = ++searchGeneration;
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // Matches are gathered in a new list so matchedClasses is never modified off the
                // main thread.
                final List<BaseTopChooseClassItem> result = new ArrayList<>();
                for(BaseTopChooseClassItem allClass : allClasses){
                    if(allClass == null) continue;
                    String bname = allClass.getbName();
                    // Selection is a plain case-sensitive substring test with spaces kept, unlike
                    // highlighting, which ignores case and spaces: keyword "b" does not select a
                    // class named "B2".
                    if (!StringUtils3.isEmpty(bname) && bname.contains(searchText)) {
                        result.add(allClass);
                    }
                }

                // Posting to the list view runs the update on the main thread, where the views and
                // the adapter's list may be changed.
                recyclerView.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        // Stale results are dropped: searches "a" then "ab" get generations 1 and
                        // 2, so if the result for "a" lands after the second search began, 1 != 2
                        // and it is ignored while the loading view stays up for result 2.
                        if (generation == searchGeneration) {
                            matchedClasses.clear();
                            matchedClasses.addAll(result);
                            if(matchedClasses.isEmpty()){
                                emptyView.setVisibility(View.VISIBLE);
                            }else{
                                emptyView.setVisibility(View.GONE);
                            }
                            loadingView.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }




    //高亮字体处理
    public final void highlightText(String origin, String keyword, SpannableString spanBuilder) {
        // A null name is treated as empty, which yields no matches.
        if (origin == null) {
            origin = "";
        }
        // A blank keyword leaves the text without any coloured span.
        if(StringUtils3.isBlank(keyword)) return;
        List<Integer> keywordIndex = new ArrayList<>();
        keywordIndex = findMatchIndices(origin, keyword, 0, keywordIndex);
        for (Integer i : keywordIndex){
            // Each span starts at a match and runs for the keyword's length with spaces removed,
            // the same text findMatchIndices searched for.
            spanBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")),
                    i, i + keyword.replaceAll(" ","").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    //递归 高亮文字所在位置
    public static List<Integer> findMatchIndices(String origin, String keyword, int startIndex, List<Integer> targetList) {
        // Finds every start of the keyword in origin, ignoring case and the keyword's spaces, by
        // searching again from one past the last hit, so overlapping hits are kept. Example:
        // "abab" with "ab" finds 0, then from 1 finds 2, then from 3 finds nothing, giving [0, 2];
        // "aaa" with "aa" gives [0, 1].
        keyword = keyword.replaceAll(" ","");
        keyword = keyword.toUpperCase();
        String upperOrigin = origin.toUpperCase();
        int keywordStartIndex = upperOrigin.indexOf(keyword, startIndex);
        if (keywordStartIndex >= 0) {
            targetList.add(keywordStartIndex);
        }
        // Recursion stops when nothing is found or a hit starts at the last character, where no
        // later start remains.
        if (keywordStartIndex >= 0 && keywordStartIndex != origin.length() - 1) {
            startIndex = keywordStartIndex + 1;
            // The uppercased text is passed on, so the recursive calls search the same uppercased
            // string.
            return findMatchIndices(upperOrigin, keyword, startIndex, targetList);
        }
        return targetList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fragment tracing starts before the base class creation runs.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.group.ui.CourseGroupClassSearchFragment", container);
        View rootView = inflater.inflate(R.layout.fragment_course_group_class_search, null);
        // Arguments are read before the list is built; with no arguments the fragment returns no
        // view and initView never runs.
        boolean isContinue = loadClassInfos();
        if (!isContinue) {
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.ui.CourseGroupClassSearchFragment");
            return null;
        }

        initView(rootView);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.ui.CourseGroupClassSearchFragment");
        return rootView;
    }

    public NBSTraceUnit _nbs_trace;
    @Override
    public void onPause() {
        // This and the other lifecycle overrides only wrap the base call in the monitoring agent's
        // session calls.
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }


    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(),
        "com.elnoren.mobile.group.ui.CourseGroupClassSearchFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.CourseGroupClassSearchFragment");
    }



    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.ui.CourseGroupClassSearchFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.group.ui.CourseGroupClassSearchFragment");
    }



    @SuppressWarnings("unchecked")
    public final boolean loadClassInfos() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return false;
        }
        ArrayList<BaseTopChooseClassItem> tempClassInfos = bundle.getParcelableArrayList("classInfos");
        // A missing list becomes an empty one, so the fragment still shows, but no search can
        // match anything.
        if (tempClassInfos == null) {
            tempClassInfos = new ArrayList<>();
        }
        // Appends rather than replaces, so each call adds the argument list again.
        allClasses.addAll(tempClassInfos);
        return true;
    }

    public void search(String searchKeyWord) {
        keyword = searchKeyWord;
        filterClasses(searchKeyWord);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
