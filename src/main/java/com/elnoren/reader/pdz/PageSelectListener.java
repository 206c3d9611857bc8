/*
 * Sends a page picked in the page-select dialog to PdzActivity as a type-6 jump, then refreshes
 * the read-progress dialog's book storage.
 */
package com.elnoren.reader.pdz;

import reader.model.PageInfo2;

import popup.PageSelectDialog;

class PageSelectListener implements PageSelectDialog.OnGotoPageListener {

    /**
     * Gives access to the activity and the progress dialog that opened this page selector.
     */
    private final ReadProgressListener readProgressListener;

    PageSelectListener(ReadProgressListener readProgressListener) {
        this.readProgressListener = readProgressListener;
    }

    @Override
    public void onGotoPage(int page) {
        PageInfo2 pageInfo = new PageInfo2();
        pageInfo.setPageType(6);
        pageInfo.setPageNo(page);
        readProgressListener.activity.jumpToPageInfo(pageInfo);
        readProgressListener.readProcessDialog.setBookStorage(readProgressListener.activity.bookViewModel.getBookStorage());
    }
}
