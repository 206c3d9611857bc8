/*
 * Ties one WebAppViewerFragment to a page id and to its neighbours as a node of the doubly linked
 * list that WebPageStack maintains. The factories assign a random UUID string when the given id is
 * null or blank. setPageId and setFragment return the node so calls can be chained.
 */
package com.elnoren.mobile.webapp;

import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import app.util4.CommonUtils2;

import java.util.UUID;

public class WebPageNode {

    public String pageId;
    public WebAppViewerFragment fragment;
    /**
     * prev and next are set by WebPageStack.pushPage and relinked by removePage when a neighbour
     * is removed.
     */
    public WebPageNode prev;
    public WebPageNode next;

    public static WebPageNode create(WebAppViewerFragment fragment) {
        return createWithId(fragment,null);
    }

    public static WebPageNode createWithId(WebAppViewerFragment fragment, String pageId) {
        String idStr = pageId;
        if(CommonUtils2.isBlank(pageId)) {
            idStr = UUID.randomUUID().toString();
        }
        return new WebPageNode().setPageId(idStr).setFragment(fragment);
    }

    public String getPageId() {
        return pageId;
    }

    public WebAppViewerFragment getFragment() {
        return fragment;
    }

    public WebPageNode getNext() {
        return next;
    }

    public void setNext(WebPageNode next) {
        this.next = next;
    }

    public WebPageNode getPrev() {
        return prev;
    }

    public void setPrev(WebPageNode prev) {
        this.prev = prev;
    }

    public WebPageNode setPageId(String pageId) {
        this.pageId = pageId;
        return this;
    }

    public WebPageNode setFragment(WebAppViewerFragment fragment) {
        this.fragment = fragment;
        return this;
    }
}
