/*
 * Shows toolbar items as pages of up to eight grid cells inside a ViewPager, with a circle
 * indicator underneath. AttachmentItemFactory builds the items from toolIds and showRecord.
 * buildPages slices them into one GridView per page and forwards a clicked item's text resource to
 * operationListener.onPageSelected. onCreateView finds the pager and indicator, then
 * onActivityCreated reads the arguments and builds the first pages. setToolIds rebuilds when the
 * fragment is attached, and scheduleLayout rebuilds after 100 ms with a height used to spread the
 * rows out. The NBS calls wrap the lifecycle methods for tracing.
 */
package com.elnoren.libhtmleditor.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.ContextHelper;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.libhtmleditor.manager.AttachmentItemFactory;
import com.elnoren.libhtmleditor.widget.GridPagerAdapter;
import com.elnoren.mobile.chat.ChatToolbarItem;
import com.elnoren.mobile.chat.ui.ChatExpressionCallback;
import com.elnoren.mobile.chat.ui.ItemAdapter;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑器工具条
 */
@NBSInstrumented
public class EditorOperationFragment extends BaseFragment {

    /**
     * Ids handed to the item factory; set from the "list_tools" argument or through setToolIds.
     */
    public int[] toolIds;
    public ViewPager viewPager;
    public CirclePageIndicator pageIndicator;

    public ChatExpressionCallback operationListener;
    public List<ChatToolbarItem> items;
    public NBSTraceUnit traceUnit;

    /**
     * Created along with the fragment, so it posts to the Looper of the thread that constructs it;
     * scheduleLayout's runnable runs there.
     */
    public Handler delayHandler = new Handler();
    public boolean canRecord = true;
    /**
     * Passed to the item factory with toolIds; read from the "showRecord" argument, which defaults
     * to true.
     */
    public boolean showRecord = true;

    /**
     * 返回当前页码
     */
    public int getCurrentPage() {
        // Returns 0 before onCreateView has found the pager.
        return viewPager != null ? viewPager.getCurrentItem() : 0;
    }

    /**
     * 获取显示的item内容
     */
    public List<ChatToolbarItem> loadItems() {
        // Assigns the field and also returns the new list, so callers can use either.
        return items = AttachmentItemFactory.getInstance().createAttachItems(toolIds, showRecord);
    }

    /**
     * 重新构建viewPager
     */
    public final void rebuildPages() {
        // Height 0 skips the spacing calculation, so the grids keep their layout padding.
        buildPages(0);
    }

    /**
     * 构建viewPager
     */
    public final void buildPages(int height) {
        // Skips the rebuild once the hosting activity is gone, for example when a delayed
        // scheduleLayout call fires late.
        if (ImageLoader2.isActivityDestroyed(getActivity())) {
            return;
        }
        List<View> pages = new ArrayList<>();
        // Ceiling of size/8: 8 items give 7/8+1 = 1 page and 9 give 8/8+1 = 2. Because Java
        // division truncates toward zero, 0 items give -1/8+1 = 1 empty page.
        int count = (items.size() - 1) / 8 + 1;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        int extraPadding = 0;
        int verticalSpace = 0;

        //计算格子高度、间距和填充距离
        if (height > 0) {
            int itemHeight = (int) DimensionUtils.dpToPx(getContext(), 77);
            int itemPadding = (int) DimensionUtils.dpToPx(getContext(), 7);
            int numColumns = 2;
            // Leftover height after two rows of 77dp cells with 7dp padding on each side is split
            // into six shares. At 1px per dp and height 300: (300 - 91*2) / 6 = 19. A height below
            // 182dp makes this zero or negative, and the grids are then left unchanged.
            extraPadding = ((height) - (itemHeight + (itemPadding * 2)) * 2) / (2 + numColumns * 2);
            verticalSpace = itemPadding * 2;
        }

        for (int i = 0; i < count; i++) {
            View panel = inflater.inflate(R.layout.fra_operation_sub, null);
            GridView gvPanel = (GridView) AndroidUtil.findChildView(panel, R.id.gv_operation);

            //设置格子高度、间距和填充距离
            if (extraPadding > 0) {
                // The six shares are spent as one for row spacing, two on top and three on the
                // bottom. With 19: spacing 14+19 = 33, top 38+7 = 45 and bottom 57+7 = 64.
                gvPanel.setVerticalSpacing(verticalSpace + extraPadding);
                gvPanel.setPadding(gvPanel.getPaddingLeft(), extraPadding * 2 + verticalSpace / 2, gvPanel.getPaddingRight(), extraPadding * 3 + verticalSpace / 2);
            }

            // Page i shows items 8i up to 8i+8, capped at the list size; for example, 10 items
            // give page 1 the two items at indices 8 and 9.
            final ItemAdapter itemAdapter = new ItemAdapter(getActivity(), 1, items.subList(8 * i, Math.min(items.size(), 8 * (i + 1))));
            gvPanel.setAdapter(itemAdapter);
            gvPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSActionInstrumentation.onItemClickEnter(view, position, this);
                    // Reads the item through this page's adapter, so the position is relative to
                    // the page and not to the full list.
                    ChatToolbarItem item = itemAdapter.getItem(position);
                    if (operationListener != null) {
                        operationListener.onPageSelected(item.getTextRes());
                    }
                    NBSActionInstrumentation.onItemClickExit();
                }
            });
            pages.add(panel);
        }

        // The page is captured before the new adapter is installed and restored below through the
        // indicator, so a rebuild keeps the user's page.
        int currentPage = getCurrentPage();
        GridPagerAdapter pagerAdapter = new GridPagerAdapter(pages);
        // Keeps up to ten pages on each side of the current one alive, so built grids are not torn
        // down while swiping.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setAdapter(pagerAdapter);

        //ViewPager添加监听
        pageIndicator.setViewPager(viewPager);

        //设置页码
        setCurrentItem(currentPage);
        // A single page hides the indicator but keeps its space; it is shown again when the count
        // grows.
        if (count == 1) {
           pageIndicator.setVisibility(View.INVISIBLE);
        } else {
           pageIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置操作监听
     */
    public void setOperationListener(ChatExpressionCallback operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * 设置工具条按钮
     */
    public void setToolIds(int[] ids) {
        // Items are reloaded at once, but pages are rebuilt only when attached. Whenever arguments
        // exist, onActivityCreated overwrites toolIds with the "list_tools" argument.
        toolIds = ids;
        loadItems();
        if (isAdded()) {
            rebuildPages();
        }
    }

    /**
     * 计划执行布局
     */
    public void scheduleLayout(final int height) {
        // After 100 ms the pages are rebuilt with the given height minus 20dp; for example, 400px
        // at 2px per dp becomes 360.
        delayHandler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                int computedHeight = (int) (height - DimensionUtils.dpToPx(ContextHelper.getContext(), 20));
                buildPages(computedHeight);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 100);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();

        if (arguments != null) {
            // Missing boolean keys default to true; a missing "list_tools" key yields null.
            toolIds = arguments.getIntArray("list_tools");
            canRecord = arguments.getBoolean("canRecord", true);
            showRecord = arguments.getBoolean("showRecord", true);
        }

        // loadItems has already set the field; this assignment stores the same list again.
        items = loadItems();
        rebuildPages();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.libhtmleditor.ui.EditorOperationFragment", container);
        // Inflating with a null parent means the root's layout_* attributes are not applied by the
        // inflater.
        View panel = inflater.inflate(R.layout.fra_editor_operation, null);
        viewPager = (ViewPager) AndroidUtil.findChildView(panel, R.id.viewPager);
        pageIndicator = (CirclePageIndicator) AndroidUtil.findChildView(panel, R.id.vIndicator);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.libhtmleditor.ui.EditorOperationFragment");
        return panel;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.libhtmleditor.ui.EditorOperationFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.libhtmleditor.ui.EditorOperationFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.elnoren.libhtmleditor.ui.EditorOperationFragment",
                this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.libhtmleditor.ui.EditorOperationFragment");
    }

    /**
     * The null check makes this a no-op before onCreateView has found the indicator.
     */
    public void setCurrentItem(int currentPage) {
        if(pageIndicator != null) {
            pageIndicator.setCurrentItem(currentPage);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
