/*
 * Turns the fetch task's messages into list updates and paging state by writing the fragment's
 * public fields directly. Message 0 refreshes the adapter. Message 1 carries page info that either
 * re-enables scroll loading or, on the last page, removes the "more" footer.
 */
package com.elnoren.mobile.contentcenter.newspaper.ui;

import android.os.Handler;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.rss.PageInfo2;

/**
 * Handles load progress messages of the channel fetch task and updates paging state.
 */
@NBSInstrumented
class NPCommonListFragmentHandler extends Handler {
    final NPCommonListFragmentActivity.NPCommonListFragment fragment;

    NPCommonListFragmentHandler(NPCommonListFragmentActivity.NPCommonListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        NBSRunnableInstrumentation.preRunMethod(this);
        super.handleMessage(msg);

        switch (msg.what) {
            case 0:
                fragment.listAdapter.notifyDataSetChanged();
                break;
            case 1:
                if (msg.obj != null) {
                    PageInfo2 pageInfo = (PageInfo2) msg.obj;
                    // Example: with 5 total pages, curPage 2 allows another load; with curPage 5
                    // the footer is dropped and isLoading stays true, so scrolling requests no
                    // more pages. The arguments record the removal so a recreated view skips the
                    // footer.
                    if (pageInfo.getTotalPage() > fragment.curPage) {
                        fragment.isLoading = false;
                    } else if (pageInfo.getTotalPage() > 0
                            && pageInfo.getTotalPage() == fragment.curPage) {
                        fragment.getArguments().putBoolean("footerViewRemoved", true);
                        if (fragment.isVisible()) {
                            fragment.getListView().removeFooterView(fragment.footerView);
                        }
                    }
                    // Kept for the fragment's bottom-of-list test in onScroll.
                    fragment.lastItemCount = pageInfo.getNumPerPage();
                }
                break;
            default:
                break;
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
