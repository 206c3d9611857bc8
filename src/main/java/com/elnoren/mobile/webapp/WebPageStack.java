/*
 * Tracks open WebAppViewerFragment pages in a single process-wide stack, each wrapped in a
 * WebPageNode with a page id. pushPage links the new node after the current top before pushing it.
 * removePage unlinks a node from its neighbours before dropping it, so prev links skip removed
 * pages. Lookups by fragment compare by identity, lookups by id use Objects.equals, and every
 * lookup scans from the oldest page to the newest.
 */
package com.elnoren.mobile.webapp;

import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import java.util.Objects;
import java.util.Stack;

public class WebPageStack {

    public final Stack<WebPageNode> pages = new Stack<>();

    public static WebPageStack instance;

    /**
     * Created on first use; the second null check inside the synchronized block stops two threads
     * from each creating an instance.
     */
    public static WebPageStack getInstance() {
        if(instance == null) {
            synchronized (WebPageStack.class) {
                if(instance == null) {
                    instance = new WebPageStack();
                }
            }
        }
        return instance;
    }

    /**
     * 入栈
     */
    public void push(WebAppViewerFragment fragment) {
        pushPage(fragment,null);
    }

    /**
     * 入栈
     */
    public void pushPage(WebAppViewerFragment fragment,String pageId) {
        //构造WebPageNode
        WebPageNode currentNode = WebPageNode.createWithId(fragment,pageId);
        WebPageNode lastNode = null;
        if(!pages.isEmpty()) {
            // The top is read before pushing so the new node can be linked after it; pushing C
            // onto [A, B] sets B.next to C and C.prev to B.
            lastNode = pages.peek();
        }
        if(lastNode != null) {
            lastNode.setNext(currentNode);
            currentNode.setPrev(lastNode);
        }
        //本节点入栈
        pages.push(currentNode);
    }

    /**
     * 根据pageId找到WebAppViewerFragment
     */
    public WebAppViewerFragment findFragmentById(String pageId) {
        for(WebPageNode node : pages) {
            // If the same id was pushed twice, the oldest match is returned.
            if(Objects.equals(node.getPageId(),pageId)) {
                return node.getFragment();
            }
        }
        return null;
    }

    /**
     * 根据fragment找到pageId
     */
    public String findPageId(WebAppViewerFragment fragment) {
        for(WebPageNode node : pages) {
            if(node.getFragment() == fragment) {
                return node.getPageId();
            }
        }
        return null;
    }

    /**
     * Follows the prev link rather than the stack position; after B is removed from [A, B, C], C's
     * previous fragment is A.
     */
    public WebAppViewerFragment findPrevFragment(WebAppViewerFragment fragment) {
        for(WebPageNode node : pages) {
            if(node.getFragment() == fragment) {
                return node.getPrev() == null ? null : node.getPrev().getFragment();
            }
        }
        return null;
    }

    /**
     * Performs the same prev-link lookup as findPrevFragment.
     */
    public WebAppViewerFragment findPreviousFragment(WebAppViewerFragment fragment) {
        for(WebPageNode node : pages) {
            if(node.getFragment() == fragment) {
                return node.getPrev() == null ? null : node.getPrev().getFragment();
            }
        }
        return null;
    }

    public void removePage(WebAppViewerFragment fragment) {
        for(WebPageNode node : pages) {
            if(node.getFragment() == fragment) {
                WebPageNode prev = node.getPrev();
                WebPageNode next = node.getNext();
                node.setPrev(null);
                node.setNext(null);
                if(prev != null) {
                    prev.setNext(next);
                }
                if(next != null){
                    next.setPrev(prev);
                }
                // Clearing the fragment drops the node's reference to it. The break right after
                // remove stops iterating the changed Stack, whose iterator would otherwise throw
                // ConcurrentModificationException.
                node.setFragment(null);
                pages.remove(node);
                break;
            }
        }
    }
}
