/*
 * Base callback that ListenerRegistry invokes with an integer event type and arbitrary arguments.
 */
package com.elnoren.core.util;

/**
 * 进行事件传播的监听器。
 */
public abstract class EventListener2 {
    
    public EventListener2(){
    }

    public abstract void onEvent(int eventType, Object... args);

}
