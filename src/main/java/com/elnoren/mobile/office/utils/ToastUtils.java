/*
 * Shows the office module's dialogs (rules info, group choice, hints, statistics filter and punch
 * result) and records each one so that dismissAll can close them together. One shared instance
 * comes from the nested holder class. Each show method builds the dialog, shows it and then adds
 * it to the list. Dialogs stay in the list, even after the user closes them, until dismissAll
 * clears it.
 */
package com.elnoren.mobile.office.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.apiresponse.AttendanceRulesBean;
import com.elnoren.mobile.office.bean.AttendanceRules;
import com.elnoren.mobile.office.bean.StatisticsFilterBean;
import com.elnoren.mobile.office.widget.AttendanceGroupChooseDialog;
import com.elnoren.mobile.office.widget.AttendanceGroupInfoDialog;
import com.elnoren.mobile.office.widget.AttendanceGroupSelectLayout;
import com.elnoren.mobile.office.widget.DailyFilterDialog;
import com.elnoren.mobile.office.widget.HintDialog;
import com.elnoren.mobile.office.widget.PunchResultDialog;

import java.util.ArrayList;
import java.util.List;

public class ToastUtils {
    /**
     * Every dialog shown by this instance is added here; entries are removed only by dismissAll.
     */
    public final List<Dialog> dialogs = new ArrayList<>();

    /**
     * INSTANCE is created when this holder class is first initialized, on the first getInstance
     * call, and class initialization makes that happen once.
     */
    public static final class DialogManagerHolder {
        public static final ToastUtils INSTANCE = new ToastUtils();

        public static ToastUtils getInstance() {
            return INSTANCE;
        }
    }

    public static ToastUtils getInstance() {
        return DialogManagerHolder.getInstance();
    }

    public void dismissAll() {
        // Only dialogs still showing are dismissed. The list is cleared after the loop so it is
        // not changed while being iterated.
        for (Dialog dialog : dialogs) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialogs.clear();
    }

    public void showAttendanceRulesDialog(Context context, AttendanceRulesBean rulesBean) {
        final Dialog confirmDialog = new AttendanceGroupInfoDialog.AttendanceGroupDialogBuilder(context)
                .setRulesBean(rulesBean)
                .build();
        confirmDialog.show();
        dialogs.add(confirmDialog);
    }

    public void showAttendanceGroupDialog(Context context, List<AttendanceRules> rules, int currentGroup, AttendanceGroupSelectLayout.OnAttendanceGroupSelectListener listener) {
        final Dialog chooseDialog = new AttendanceGroupChooseDialog(context, rules, currentGroup, listener);
        chooseDialog.show();
        dialogs.add(chooseDialog);
    }

    public void showGoToCollectDialog(Context context, String content, View.OnClickListener listener) {
        final Dialog confirmDialog = new HintDialog.Builder(context)
                .setMessage(content)
                .setShowConfirm(true)
                .setConfirmText(context.getResources().getString(R.string.go_to_collect))
                .setConfirmListener(listener)
                .build();
        confirmDialog.show();
        dialogs.add(confirmDialog);
    }

    public void showMessageDialog(Context context, String message, View.OnClickListener listener) {
        final Dialog confirmDialog = new HintDialog.Builder(context)
                .setMessage(message)
                .setShowConfirm(true)
                .setConfirmListener(listener)
                .build();
        confirmDialog.show();
        dialogs.add(confirmDialog);
    }

    public void showStatisticsFilterDialog(Context context, List<StatisticsFilterBean> filterBeans) {
        final Dialog filterDialog = new DailyFilterDialog(context, filterBeans);
        filterDialog.show();
        dialogs.add(filterDialog);
    }

    /**
     * Unlike showMessageDialog, no confirm button or listener is set here.
     */
    public void showSimpleMessage(Context context, String message) {
        final Dialog confirmDialog = new HintDialog.Builder(context)
                .setMessage(message)
                .build();
        confirmDialog.show();
        dialogs.add(confirmDialog);
    }

    /**
     * A duty of 1 marks the result as a punch card; any other value does not. The name is null
     * here, while showNamedPunchDialog passes one.
     */
    public void showPunchDialog(Context context, int duty, long clockinTime) {
        final Dialog confirmDialog = new PunchResultDialog.Builder(context)
                .setTimeText(DateTimeUtils.formatHourMinute(clockinTime))
                .setPunchCard(duty == 1)
                .setPunchName(null)
                .build();
        confirmDialog.show();
        dialogs.add(confirmDialog);
    }

    public void showNamedPunchDialog(Context context, int duty, long clockinTime, String clockinName) {
        final Dialog confirmDialog = new PunchResultDialog.Builder(context)
                .setTimeText(DateTimeUtils.formatHourMinute(clockinTime))
                .setPunchCard(duty == 1)
                .setPunchName(clockinName)
                .build();
        confirmDialog.show();
        dialogs.add(confirmDialog);
    }

    public void showUncancelableMessage(Context context, String message) {
        // Differs from showSimpleMessage only by setForceQuit(true).
        final Dialog confirmDialog = new HintDialog.Builder(context)
                .setMessage(message)
                .setForceQuit(true)
                .build();
        confirmDialog.show();
        dialogs.add(confirmDialog);
    }
}
