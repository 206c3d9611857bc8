/*
 * Shows a search over class items passed in through the fragment arguments and returns the tapped
 * item to the hosting activity. onCreateView first copies the "classInfos" list into allClasses
 * and only then wires up the views. search stores the keyword and filters titles on a worker
 * thread, which posts its matches back to the UI thread. There they replace filteredClasses, the
 * list the adapter, the click listener and the row binding all read by position. Rows highlight
 * every case-insensitive occurrence of the stored keyword in their title.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.elnoren.mobile.fanya.view.ClazzItem;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import com.yanzhenjie.recyclerview.OnItemClickListener;

/**
 * 搜索结果
 */
@NBSInstrumented
public class CourseClassWindowSearchFragment extends BaseFragment {
    /**
     * Set by search and read by the adapter at bind time, so rows bound after a new search
     * highlight the new keyword.
     */
    public String keyword;
    public SwipeRecyclerView classList;
    public View loadingView;
    public View emptyView;
    public ClassAdapter adapter;
    public NBSTraceUnit traceUnit;
    /**
     * Filled once from the arguments and only read afterwards, including by the filtering worker
     * thread.
     */
    public List<ClazzItem> allClasses = new ArrayList<>();
    /**
     * Backs the adapter count, row binding and click lookup; it is changed only inside the
     * runnable posted to the list, so all three see the same contents.
     */
    public List<ClazzItem> filteredClasses = new ArrayList<>();

    /**
     * The bundle should carry a "classInfos" parcelable list; with no bundle at all, onCreateView
     * returns a null view.
     */
    public static CourseClassWindowSearchFragment newInstance(Bundle args) {
        Bundle bundle = args;
        CourseClassWindowSearchFragment fragment = new CourseClassWindowSearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Loading and empty views start hidden, so they only appear once a search runs. A tap puts the
     * item under "selectClass" with RESULT_OK and finishes the hosting activity.
     */
    public final void initView(View view) {
        classList = view.findViewById(R.id.rvClassList);
        loadingView = view.findViewById(R.id.mAdaptermAdapter);
        emptyView = view.findViewById(R.id.tvEmptyMEssage);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        classList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ClassAdapter();
        classList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The position indexes filteredClasses, the same list whose size the adapter
                // reports.
                ClazzItem item = filteredClasses.get(position);
                Intent intent = new Intent();
                intent.putExtra("selectClass", item);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
        classList.setAdapter(adapter);

    }

    /**
     * Returns false only when there are no arguments; a missing list counts as empty and still
     * returns true. Items are appended, so a second call would duplicate them.
     */
    public final boolean loadClassInfos() {
        Bundle bundle = getArguments();
        if (bundle == null) return false;
        ArrayList<ClazzItem> clazzItems = bundle.getParcelableArrayList("classInfos");
        if (clazzItems == null) clazzItems = new ArrayList<>();
        allClasses.addAll(clazzItems);
        return true;
    }

    public void search(String keyword) {
        this.keyword = keyword;
        filterClasses(keyword);
    }

    /**
     * 过滤班级列表
     *
     * @param kw 搜索关键字
     */
    public final void filterClasses(final String kw) {
        // An empty keyword returns at once, leaving the previous results, keyword highlighting and
        // view visibility as they were.
        if (StringUtils3.isEmpty(kw)) {
            return;
        }
        // Shown before the worker starts and hidden again in the posted runnable once the results
        // are in place.
        loadingView.setVisibility(View.VISIBLE);
        Thread thread = new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // Matches are gathered in a local list so the worker thread never writes to
                // filteredClasses.
                final List<ClazzItem> found = new ArrayList<>();
                for (ClazzItem classItem : allClasses) {
                    if (classItem == null) continue;
                    String title = classItem.getTitle();
                    // Case-sensitive substring test on the title, with null items and empty titles
                    // skipped; for example, kw "Math" keeps "Math 101" but drops "math 101".
                    if (!StringUtils3.isEmpty(title) && title.contains(kw)) {
                        found.add(classItem);
                    }
                }
                // The adapter's list, the view changes and notifyDataSetChanged are posted to the list so they
                // run on the UI thread rather than on this worker thread (a list changed here met a layout pass).
                classList.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        // Cleared and refilled in place, so the adapter keeps the same list
                        // reference.
                        filteredClasses.clear();
                        filteredClasses.addAll(found);
                        if (filteredClasses.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                        loadingView.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
        thread.start();
    }

    /**
     * 利用Spannable设置文字的颜色
     */
    public final void highlightKeyword(String text, String keyword, SpannableString spannableString) {
        // spannableString must wrap this same text so the match indexes line up with it. A null
        // text becomes "" so the search below has a string to uppercase.
        if (text == null) text = "";

        if (StringUtils3.isBlank(keyword)) {
            return;
        }

        List<Integer> integerList = new ArrayList<>();
        // For example, text "abcab" and keyword "a b" give indexes [0, 3].
        findMatchIndexes(text, keyword, 0, integerList);
        // Each match gets its own span covering keyword's spaceless length from the match start.
        for (int index : integerList) {
            //创建前景颜色对象
            ForegroundColorSpan backgroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF0099FF"));
            // The span length drops the keyword's spaces because the search ignored them: "a b"
            // colours 2 characters, spanning 0–2 and 3–5 in "abcab".
            spannableString.setSpan(backgroundColorSpan, index, index + keyword.replaceAll(" ", "").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Matches case-insensitively after stripping spaces from keyword and appends each hit to
     * indexes, recursing once per match. Every call searches from one past the previous hit, so
     * overlapping hits count: "AAA" with "AA" yields 0, then 1, then stops when indexOf returns
     * -1. The recursive call passes the already uppercased text and word, so uppercasing them
     * again changes nothing.
     */
    public static List<Integer> findMatchIndexes(String text, String keyword, int fromIndex, List<Integer> indexes) {
        String word = keyword.replaceAll(" ", "").toUpperCase();//去除空格
        String upperText = text.toUpperCase();//转换大写
        int index = upperText.indexOf(word, fromIndex);
        if (index >= 0) {
            indexes.add(index); //每循环找到一次字符，将其存放进indexes集合中.
        }
        // Recursion stops when nothing is found or the hit starts at the last character, where no
        // further search could match.
        if (index >= 0 && index != text.length() - 1) {
            return findMatchIndexes(upperText, word, index + 1, indexes);
        }
        return indexes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the base class's setup falls inside the trace.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.CourseClassWindowSearchFragment", container);
        View view = inflater.inflate(R.layout.fragment_course_class_window_search, null);
        // Without arguments, the inflated view is discarded and initView never runs, so the view
        // fields stay null.
        if (!loadClassInfos()) {
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.CourseClassWindowSearchFragment");
            return null;
        }
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.CourseClassWindowSearchFragment");
        return view;
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.fanya.ui.CourseClassWindowSearchFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.CourseClassWindowSearchFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.CourseClassWindowSearchFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.CourseClassWindowSearchFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Reads filteredClasses directly, so changes to it show only after notifyDataSetChanged.
     */
    public class ClassAdapter extends RecyclerView.Adapter<ClassViewHolder> {

        public ClassAdapter() {
        }

        @Override
        public int getItemCount() {
            return filteredClasses.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ClassViewHolder holder, int position) {
            ClazzItem item = filteredClasses.get(position);
            // A null item or empty title returns without setting text, so the holder keeps what it
            // last showed.
            if (item == null || StringUtils3.isEmpty(item.getTitle())) return;
            SpannableString spannableString = new SpannableString(item.getTitle());
            // Uses the fragment's current keyword, not the one in effect when the item was
            // matched.
            highlightKeyword(item.getTitle(), keyword, spannableString);
            holder.titleView.setText(spannableString);
            holder.subtitleView.setText(item.getSubtitle());
        }

        @NonNull
        @Override
        public ClassViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_list_class, null);
            return new ClassViewHolder(view);
        }
    }

    public class ClassViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView subtitleView;

        public ClassViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tvTitle);
            subtitleView = view.findViewById(R.id.tvSubtitle);
        }
    }
}
