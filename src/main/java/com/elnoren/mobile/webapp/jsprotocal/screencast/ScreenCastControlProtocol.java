/*
 * Shows a native ScreenCastController panel over the page while screen sharing is active, and
 * wires its buttons. setRootView must run first: it finds a ScreenCastController among the root's
 * direct children or adds a hidden one that fills the root. execute passes the JSON to
 * applyEnabled, which shows the panel and sets its option listener only when "enabled" is 1 and
 * ClassCastScreenManager reports status 1; otherwise it hides the panel. panelEnabled is shared
 * with the keyboard listener, which hides the panel while the soft keyboard is up and restores it
 * only if the panel is enabled.
 */
package com.elnoren.mobile.webapp.jsprotocal.screencast;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.gartetor.ui.WebClient;
import screencast.classroom.ScreenCastStarter;

import org.json.JSONObject;

/**
 * 共享屏幕的时候，在Android原生端显示控制面板【退出共享】等
 */
@Protocol(name = "CLIENT_SCREEN_CAST_CONTROL")
public class ScreenCastControlProtocol extends BaseJsExecutor {

    /**
     * Stays null until setRootView runs, and applyEnabled does nothing while it is null.
     */
    public ScreenCastController castController;

    /**
     * Holds the last decision of applyEnabled, so a closing keyboard does not bring back a panel
     * that was turned off.
     */
    private boolean panelEnabled;

    public ScreenCastControlProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Registered only from applyEnabled after castController is known to be non-null. The callback
     * always returns false.
     */
    public KeyboardUtils.KeyboardListener visibilityListener = new KeyboardUtils.KeyboardListener() {
        @Override
        public boolean onKeyboardVisibilityChanged(Activity activity, boolean isVisible, int keyboardMaxHeight) {
            if (isVisible) {
                castController.setVisibility(View.GONE);
            } else if (panelEnabled) {
                castController.setVisibility(View.VISIBLE);
            }
            return false;
        }
    };

    /**
     * {"enabled":0}
     */
    public void applyEnabled(String message) {
        try {
            JSONObject object = new JSONObject(message);
            int enabled = object.optInt("enabled");
            if (castController != null) {
                ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
                // Both checks are needed: an enable request while the manager's status is anything
                // but 1 hides the panel, the same as a disable.
                if (enabled == 1 && manager.getStatus() == 1) {
                    panelEnabled = true;
                    // observeKeyboard is called on every enable request. The option listener below
                    // is replaced each time and captures this message for later sends.
                    KeyboardUtils.observeKeyboard(activity, visibilityListener);
                    castController.setVisibility(View.VISIBLE);
                    castController.setOnOptionListener(new ScreenCastController.OptionListener() {
                        @Override
                        public void onRelease() {
                            // Each non-pointer option first dispatches mode 0, then forwards the
                            // enable message to sendJsonDataMap. Release sends -1 with 2; down
                            // sends 0 and up sends 1, each with the given slideContent.
                            ScreenCastStarter.getInstance().dispatchMode(0);
                            manager.sendJsonDataMap(message, -1, 2);
                        }

                        @Override
                        public void onLaserSelected(int slideContent) {
                            // A slideContent of 2 selects mode 1 for laser (and mode 2 for
                            // spotlight below); any other value falls back to mode 0.
                            if (slideContent == 2) {
                                ScreenCastStarter.getInstance().dispatchMode(1);
                            } else {
                                ScreenCastStarter.getInstance().dispatchMode(0);
                            }
                        }

                        @Override
                        public void onSpotlightSelected(int slideContent) {
                            if (slideContent == 2) {
                                ScreenCastStarter.getInstance().dispatchMode(2);
                            } else {
                                ScreenCastStarter.getInstance().dispatchMode(0);
                            }
                        }

                        @Override
                        public void onDownSelected(int slideContent) {
                            ScreenCastStarter.getInstance().dispatchMode(0);
                            manager.sendJsonDataMap(message, 0, slideContent);
                        }

                        @Override
                        public void onUpSelected(int slideContent) {
                            ScreenCastStarter.getInstance().dispatchMode(0);
                            manager.sendJsonDataMap(message, 1, slideContent);
                        }
                    });
                } else {
                    panelEnabled = false;
                    castController.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute(String message) {
        try {
            applyEnabled(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setRootView(View rootView) {
        super.setRootView(rootView);
        ViewGroup contentView = (ViewGroup) rootView;
        int childCount = contentView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = contentView.getChildAt(i);
            // Needs an exact class match, so subclasses are not picked up; if several children
            // match, the last one wins.
            if (child.getClass() == ScreenCastController.class) {
                castController = (ScreenCastController) child;
            }
        }
        if (castController == null) {
            castController = new ScreenCastController(contentView.getContext());
            // -1 is MATCH_PARENT for both width and height. The new panel stays hidden until
            // applyEnabled enables it.
            contentView.addView(castController, -1, -1);
            castController.setVisibility(View.GONE);
        }
    }
}
