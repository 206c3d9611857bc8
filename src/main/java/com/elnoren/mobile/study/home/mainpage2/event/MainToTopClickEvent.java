/*
 * Carries a tab-click event tagged with which of four sources raised it.
 */
package com.elnoren.mobile.study.home.mainpage2.event;

//tab点击事件
public class MainToTopClickEvent{
    public From from;
    public enum From{
        MicroRead,
        Attention,
        Record, //记录
        Future
    }

    public MainToTopClickEvent(From from) {
        this.from = from;
    }
}
