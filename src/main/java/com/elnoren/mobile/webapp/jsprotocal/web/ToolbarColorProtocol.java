/*
 * Recolours the toolbar background, its bottom line and the title from colour strings in the
 * page's JSON. setRootView must find the toolbar first, or the colour setters do nothing. execute
 * applies the colours only when both keys are present. SafeRunner.runQuietly swallows JSON and
 * number parse errors.
 */
package com.elnoren.mobile.webapp.jsprotocal.web;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;
import com.gartetor.R;
import com.gartetor.ui.WebClient;

import app.util4.CommonUtils2;
import app.util4.SafeRunner;
import app.util4.ThrowingRunnable;

import org.json.JSONObject;

@Protocol(name = "CLIENT_TOOLBAR_COLOR")
public class ToolbarColorProtocol extends BaseJsExecutor {
    private WebToolbar toolbar;

    public ToolbarColorProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    private void setBarColor(int color) {
        // ORing with 0xFF000000 forces full opacity and overwrites any alpha in the input, so
        // 0x3366CC becomes 0xFF3366CC.
        int barColor = 0XFF000000 | color;
        if (toolbar != null) {
            toolbar.setBackgroundColor(barColor);
            // The bottom line shows only when AppContext.getBottomLineMode() returns 1; otherwise
            // it is hidden.
            if (AppContext.getBottomLineMode() == 1) {
                // A white bar, given as 0xFFFFFF or as opaque white, gets a light grey line
                // instead of a line matching the bar.
                if (barColor != 0XFFFFFFFF && color != 0xFFFFFF) {
                    toolbar.getBottomLine().setBackgroundColor(barColor);
                } else {
                    toolbar.getBottomLine().setBackgroundColor(Color.parseColor("#FFEBEBEB"));
                }
                toolbar.getBottomLine().setVisibility(View.VISIBLE);
            } else {
                toolbar.getBottomLine().setVisibility(View.GONE);
            }
        }
    }

    private void setTitleTextColor(int titleColor) {
        int color = 0xff000000 | titleColor;
        if (toolbar != null) {
            toolbar.setTitleColor(color);
        }
    }

    @Override
    public void execute(String value) {
        SafeRunner.runQuietly(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                JSONObject json = new JSONObject(value);
                String barColor = json.optString("barBgColor");
                String titleColor = json.optString("titleColor");
                // Both keys must be non-blank; a payload with only one colour changes nothing.
                if (CommonUtils2.isNotBlank(titleColor) && CommonUtils2.isNotBlank(barColor)) {
                    // Integer.decode accepts "0x", "#" or decimal, so "#FF0000" gives 0xFF0000. A
                    // value above 0x7FFFFFFF, such as "0xFF000000", throws, and nothing is
                    // applied.
                    int barColorInt = Integer.decode(barColor);
                    int titleColorint = Integer.decode(titleColor);
                    setBarColor(barColorInt);
                    setTitleTextColor(titleColorint);
                }
            }
        });
    }

    @Override
    public void setRootView(View rootView) {
        super.setRootView(rootView);
        toolbar = (WebToolbar) rootView.findViewById(R.id.web_view_fragment_toolbar);
    }

}
