/*
 * Shows the expressions of the first expression group as swipeable pages of ten-item grids and
 * passes a tapped item to a callback. onCreateView binds the pager and indicator and reads the
 * expression list, and onActivityCreated then picks the callback and calls initPages, which needs
 * both of those already set. initPages inflates every page up front and hands the list of views to
 * SmilePagerAdapter, which only attaches and detaches them. The remaining lifecycle overrides add
 * tracing hooks around the superclass calls.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.manager.ExpressionManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import chat.model.ExpressionGroup;

@NBSInstrumented
public class ElnoRenSmileFragment extends BaseFragment {
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private ExpressionManager expressionManager;

    /**
     * Filled in onCreateView and split into pages by initPages, so it must hold the items before
     * onActivityCreated runs.
     */
    private List<ExpressionInfo> expressions;
    private List<View> pageViews;
    /**
     * Receiver for taps; stays null when neither the host activity nor setItemClickListener
     * provides one.
     */
    private ChatExpressionCallback expressionCallback;
    public NBSTraceUnit traceUnit;

    public void setItemClickListener(ChatExpressionCallback expressionCallback) {
        this.expressionCallback = expressionCallback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A host activity that implements ChatExpressionCallback replaces any listener passed
        // earlier through setItemClickListener; otherwise that earlier listener stays in place.
        if (getActivity() instanceof ChatExpressionCallback) {
            expressionCallback = (ChatExpressionCallback) getActivity();
        }
        initPages();
    }

    private void initPages() {
        pageViews = new ArrayList<View>();
        // Ceiling division into pages of ten: 23 items give 22/10+1 = 3 pages holding 10, 10 and 3
        // items. With no items, -1/10 truncates to 0 in Java, so the result is one empty page.
        int pages = (expressions.size() - 1) / 10 + 1;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < pages; i++) {
            View root = inflater.inflate(R.layout.fra_elnoren_smile_sub, null);
            GridView gvSmile = (GridView) AndroidUtil.findChildView(root, R.id.gv_smile);
            // Each page gets a subList view of expressions running from i*10 to the smaller of the
            // list size and the next page's start, e.g. the third page of 23 items covers indexes
            // 20 to 22.
            CataAdapter adapter = new CataAdapter(getActivity(), 1, expressions.subList(i * 10,
                    Math.min(expressions.size(), (i + 1) * 10)));
            gvSmile.setAdapter(adapter);
            gvSmile.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSActionInstrumentation.onItemClickEnter(view, position, this);
                    ExpressionInfo ei = (ExpressionInfo) parent.getItemAtPosition(position);
                    // Taps on a cell with no item, or before any callback is set, are ignored.
                    if (ei != null && expressionCallback != null) {
                        expressionCallback.onExpressionSelected(ei);
                    }
                    NBSActionInstrumentation.onItemClickExit();
                }
            });

            pageViews.add(root);
        }
        SmilePagerAdapter pagerAdapter = new SmilePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
        // A single page needs no indicator; INVISIBLE rather than GONE keeps its space in the
        // layout.
        if (pages == 1) {
            pageIndicator.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.chat.ui.ElnoRenSmileFragment", container);
        View root = inflater.inflate(R.layout.fra_elnoren_smile, null);
        viewPager = (ViewPager) AndroidUtil.findChildView(root, R.id.viewPager);
        pageIndicator = (CirclePageIndicator) AndroidUtil.findChildView(root, R.id.vIndicator);
        expressionManager = ExpressionManager.getInstance(getActivity());
        // Only the first group is shown, and get(0) throws if getExpressionGroups returns an empty
        // list.
        ExpressionGroup eg = expressionManager.getExpressionGroups().get(0);
        expressions = eg.getExpressions();
        View obtain = root;
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.chat.ui.ElnoRenSmileFragment");
        return obtain;
    }

    /**
     * Pages are built once in initPages and reused: instantiateItem attaches the stored view and
     * returns it as the page key, destroyItem detaches that same view, and isViewFromObject
     * matches them by identity.
     */
    class SmilePagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = pageViews.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.chat.ui.ElnoRenSmileFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.chat.ui.ElnoRenSmileFragment");
    }

    @Override
    public void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(bundle);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.chat.ui.ElnoRenSmileFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.chat.ui.ElnoRenSmileFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    /**
     * Does nothing before onCreateView has set pageIndicator, and the requested page is not stored
     * for later.
     */
    public void setCurrentItem(int page) {
        if (pageIndicator != null) {
            pageIndicator.setCurrentItem(page);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
