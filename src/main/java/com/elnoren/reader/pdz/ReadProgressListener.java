/*
 * Handles read-progress dialog actions for PdzActivity: a progress change either jumps to a page
 * or previews it in the bottom bar, and a go-to request opens a page selector whose choice is
 * routed through PageSelectListener.
 */
package com.elnoren.reader.pdz;

import reader.model.PageInfo2;

import popup.PageSelectDialog;
import popup.ReadProcessDialog;

class ReadProgressListener implements ReadProcessDialog.OnReadProgressActionListener {

    final PdzActivity activity;
    final ReadProcessDialog readProcessDialog;

    ReadProgressListener(PdzActivity activity, ReadProcessDialog readProcessDialog) {
        this.activity = activity;
        this.readProcessDialog = readProcessDialog;
    }

    @Override
    public void onProgressChange(int currentPage, boolean gotoPage) {
        // The dialog value is an offset from the view model's current position; for example, 3
        // with position 10 gives page 13, shown as "13/200" when the book has 200 pages.
        int pageIndex = currentPage + activity.bookViewModel.getCurrentPosition();
        if (gotoPage) {
            PageInfo2 pageInfo = new PageInfo2();
            pageInfo.setPageType(6);
            pageInfo.setPageNo(pageIndex);
            activity.jumpToPageInfo(pageInfo);
        } else {
            int pageNums = activity.bookViewModel.getBookStorage().getPageNums();
            activity.bottomToolbar.setReadTip(String.format("%d/%d", pageIndex, pageNums));
        }
    }

    @Override
    public void onGotoPageClick() {
        PageSelectDialog pageSelectDialog = new PageSelectDialog(activity);
        pageSelectDialog.setOnGotoPageListener(new PageSelectListener(this));
        pageSelectDialog.showForBook(activity.bookViewModel.getBookStorage());
    }
}
