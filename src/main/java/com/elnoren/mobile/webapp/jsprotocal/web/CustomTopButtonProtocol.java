/*
 * Lets the page turn the toolbar title into a menu: a JSON menu arrives, and tapping the title
 * opens a dialog for picking an entry. setRootView must run before execute, because execute
 * attaches the click handler only when the title view was found then. execute parses the menu into
 * spinnerMenu, numbers its children in initChildren, shows the active entry as the title and wires
 * the tap. A pick in the dialog becomes selectedChild, replaces the title and sends that entry's
 * option back through triggerJsBridge. Search results from onActivityResult go to the open dialog.
 */
package com.elnoren.mobile.webapp.jsprotocal.web;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.elnoren.mobile.group.widget.CourseTopicListTitleBarDialog;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.mobile.webapp.jsprotocal.PopupMenu2;
import com.elnoren.mobile.webapp.jsprotocal.SpinnerMenu;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;
import com.gartetor.R;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.content.GsonHolder;

import java.util.List;

@Protocol(name = "CLIENT_CUSTOM_TOPBTN")
public class CustomTopButtonProtocol extends BaseJsExecutor {
    /**
     * The dialog is given this as its search request code, and onActivityResult only accepts
     * results that carry it.
     */
    public static final int REQUEST_CODE = 0XAC00;

    private SpinnerMenu spinnerMenu;
    /**
     * Kept across execute calls: initChildren overwrites it only when the active index is valid,
     * so a later menu with a bad index keeps the old selection.
     */
    private SpinnerMenu.SpinnerChild selectedChild;
    private View titleView;

    private CourseTopicListTitleBarDialog titleBarDialog;
    private PopupMenu2 host;
    private WebToolbar toolbar;

    public CustomTopButtonProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    private CourseTopicListTitleBarDialog.OnClassSelectListener<SpinnerMenu.SpinnerChild> childSelectListener
            = new CourseTopicListTitleBarDialog.OnClassSelectListener<SpinnerMenu.SpinnerChild>() {
        @Override
        public void onClassSelected(SpinnerMenu.SpinnerChild course) {
            // The dialog is dismissed before the null check, so even an empty pick closes it.
            if (titleBarDialog != null) {
                titleBarDialog.dismiss();
            }
            if (course == null) {
                return;
            }
            selectedChild = course;
            setViewerTitle(course.getMenu());
            triggerJsBridge(getProtocolName(), course.getOption());
        }
    };

    /**
     * Gives each non-null child its list position as bId and its menu text as bName for the
     * dialog. With three children the ids are 0, 1 and 2, and an activeIndex of 1 selects the
     * second one. An activeIndex of -1 or 3 leaves selectedChild unchanged.
     */
    private void initChildren() {
        List<SpinnerMenu.SpinnerChild> list = spinnerMenu.getChildren();
        for (int i = 0; i < list.size(); i++) {
            SpinnerMenu.SpinnerChild spinnerChild = list.get(i);
            if (spinnerChild != null) {
                spinnerChild.setbId(i);
                spinnerChild.setbName(spinnerChild.getMenu());
            }
        }

        int activeIndex = spinnerMenu.getActiveIndex();
        if (activeIndex >= 0 && activeIndex < list.size()) {
            selectedChild = list.get(spinnerMenu.getActiveIndex());
        }
    }

    private void setViewerTitle(String title) {
        if (webAppListener != null) {
            webAppListener.setTitle(title);
        }
    }

    private void showTitleBarDialog() {
        // A new dialog is built on every title tap, and the field points at the newest one, so
        // search results go only to it.
        titleBarDialog = new CourseTopicListTitleBarDialog<>(activity, android.R.style.Theme_Translucent_NoTitleBar);
        titleBarDialog.setOnClassSelectListener(childSelectListener);
        titleBarDialog.setCanceledOnTouchOutside(true);
        titleBarDialog.setOnDismissListener(dismissListener);
        titleBarDialog.setClasses(spinnerMenu.getChildren());
        titleBarDialog.setSearchRequestCode(REQUEST_CODE);
        titleBarDialog.selectItem(selectedChild);
        // The search bar shows only when enableSearchbar is exactly 1.
        titleBarDialog.setShowSearch(spinnerMenu.getEnableSearchbar() == 1);
        titleBarDialog.setSearchKeyword(spinnerMenu.getSearchbarTipMsg());
        titleBarDialog.show();
    }

    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (webAppListener != null) {
                // On dismiss the listener gets 0, while a title tap passes 1 before the dialog
                // opens.
                webAppListener.setActionBarVisibility(0);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results with REQUEST_CODE are forwarded, and they are dropped if no
        // dialog was ever built.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (titleBarDialog != null) {
                titleBarDialog.handleSearchResult(data);
            }
        }
    }

    @Override
    public void execute(String json) {
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        try {
            spinnerMenu = GsonHolder.gson()
                    .fromJson(json, SpinnerMenu.class);
            // Visibility is applied before the children check, so a menu with no entries still
            // shows or hides the bar: 1 gives View.VISIBLE, anything else gives -1.
            if (webAppListener != null) {
                if (spinnerMenu.getShow() == 1) {
                    webAppListener.setActionBarVisibility(View.VISIBLE);
                } else {
                    webAppListener.setActionBarVisibility(-1);
                }
            }

            // A menu with a missing or empty child list leaves the title and any earlier click
            // handler untouched.
            if (spinnerMenu == null || spinnerMenu.getChildren() == null || spinnerMenu.getChildren().isEmpty()) {
                return;
            }
            initChildren();
            // Stops when no valid active entry was found and nothing was selected by an earlier
            // call.
            if (selectedChild == null) {
                return;
            }

            setViewerTitle(spinnerMenu.getActiveMenu());
            // The handler is attached only when the toolbar title exists and show is 1. Otherwise
            // a handler set by an earlier call stays in place.
            if (titleView == null || spinnerMenu.getShow() != 1) return;
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (webAppListener != null) {
                        // Reads spinnerMenu when the tap happens, so a tap acts on the menu most
                        // recently parsed.
                        if (spinnerMenu.getShow() == 1) {
                            webAppListener.setActionBarVisibility(1);
                        } else {
                            webAppListener.setActionBarVisibility(-1);
                        }
                    }
                    showTitleBarDialog();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void setRootView(View rootView) {
        super.setRootView(rootView);
        // If the layout has no such toolbar, titleView stays null and execute never makes the
        // title tappable.
        toolbar = (WebToolbar) rootView.findViewById(R.id.web_view_fragment_toolbar);
        if (toolbar != null) {
            titleView = toolbar.getTitleView();
        }
    }
}
