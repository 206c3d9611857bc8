package com.elnoren.mobile.webapp;

import android.webkit.WebBackForwardList;

import com.gartetor.ui.WebClient;

public class WebBackNavigator {

    public static final String INNER_TAG = "#INNER";

    public static final String NEXT_FUNC_TAG = "#NEXTFUNC";

    public WebClient webClient;

    public WebBackNavigator(WebClient webClient) {
        this.webClient = webClient;
    }

    /**
     * 跳过当前连续的#INNER页回退，回退偏移小于0时返回true
     */
    public boolean goBack() {
        //是否只有INNER页
        if(onlyInnerPages()) {
            return false;
        }
        int currentIndex = countInnerPages() - 1;
        webClient.goBackOrForward(currentIndex);
        return currentIndex < 0 ? true : false;
    }

    public boolean isAtRoot() {
        int currentIndex = countInnerPages() - 1;
        return currentIndex < 0 && !onlyInnerPages();
    }

    /**
     * 计算当前页起连续#INNER页的数量，以负值返回
     */
    public final int countInnerPages() {
        WebBackForwardList list = webClient.getWebView().copyBackForwardList();
        String currentUrl = null;
        if(list != null && list.getCurrentItem() != null) {
            currentUrl = list.getCurrentItem().getUrl();
        }
        int innerCount = 0;
        if(currentUrl != null && currentUrl.contains(INNER_TAG)) {
            int currentIndex = list.getCurrentIndex();
            while (currentIndex >= 0) {
                currentUrl = list.getItemAtIndex(currentIndex).getUrl();
                if(currentUrl.contains(INNER_TAG)) {
                    innerCount--;
                    currentIndex--;
                } else {
                    break;
                }
            }
        }
        return innerCount;
    }

    /**
     * 判断之前的链表中是否只有#INNER页
     */
    public boolean onlyInnerPages() {
        WebBackForwardList list = webClient.getWebView().copyBackForwardList();
        for(int i = 1; i <= list.getCurrentIndex(); i++) {
            String currentUrl = list.getItemAtIndex(i).getUrl();
            if(currentUrl != null && !currentUrl.contains(INNER_TAG)) {
                return false;
            }
        }
        return true;
    }
}
