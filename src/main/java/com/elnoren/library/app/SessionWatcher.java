/*
 * Static list of reset callbacks that runAll invokes in insertion order.
 */
package com.elnoren.library.app;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionWatcher {
    public static CopyOnWriteArrayList<SessionResetListener> tasks = new CopyOnWriteArrayList<>();

    public static void addTask(SessionResetListener task){
        // Null and already-present tasks (by equals) are ignored, so each task runs at most once
        // per runAll.
        if(task != null && !tasks.contains(task)){
            tasks.add(task);
        }
    }

    public static void runAll(){
        Iterator<SessionResetListener> it = tasks.iterator();
        while (it.hasNext()){
            SessionResetListener task = it.next();
            // A throwing task is printed and skipped, and later tasks still run.
            try {
                task.execute();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void removeTask(SessionResetListener task){
        tasks.remove(task);
    }

}
