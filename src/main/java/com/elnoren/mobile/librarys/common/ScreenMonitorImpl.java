/*
 * Implements NoteAnalysisCallback by forwarding each of the four monitor calls to one static
 * NotePageLogger method; it keeps no state.
 */
package com.elnoren.mobile.librarys.common;

import app.callbacks.NoteAnalysisCallback;

import app.cloudlog.NotePageLogger;

public class ScreenMonitorImpl implements NoteAnalysisCallback {

    @Override
    public void startMonitor() {
        NotePageLogger.logAddGroupMembersPage();
    }

    @Override
    public void stopMonitor() {
        NotePageLogger.logGroupSpecialFollowPage();
    }

    @Override
    public void pauseMonitor() {
        NotePageLogger.logGroupManagementPage();
    }

    @Override
    public void resumeMonitor() {
        NotePageLogger.logCreateGroupPage();
    }
}
