/*
 * Opens an invite code's web page in a WebAppViewerFragment inside a single container, titled with
 * the code's display name. start packs the InviteCode and the grid flag into the Intent, and
 * onCreate reads them back. From then on the grid flag lives in the activity: setGridApp changes
 * it and onSaveInstanceState keeps it across recreation.
 */
package com.elnoren.mobile.study.home.mainpage.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

/**
 * A custom micro app of a unit (an invite code): its home page, the code's web page, under the unit's name.
 * The page tells through CLIENT_HOMEPAGE_PARAMS (HomepageParamsExecutor) whether it shows its apps as a grid.
 */
public class HomeMicroAppActivity extends BaseActivity {
    public static final String EXTRA_INVITE_CODE = "inviteCode";
    public static final String EXTRA_GRID_APP = "gridApp";

    public InviteCode inviteCode;
    public boolean gridApp;
    public WebAppViewerFragment webAppFragment;

    /**
     * inviteCode must be set, because onCreate builds the page from its web url and display name.
     */
    public static void start(AppCompatActivity activity, InviteCode inviteCode, boolean gridApp) {
        Intent intent = new Intent(activity, HomeMicroAppActivity.class);
        intent.putExtra(EXTRA_INVITE_CODE, inviteCode);
        intent.putExtra(EXTRA_GRID_APP, gridApp);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        inviteCode = getIntent().getParcelableExtra(EXTRA_INVITE_CODE);
        // After recreation the saved value wins over the launch extra, so a flag changed through
        // setGridApp after launch is kept. On a first start, a missing extra means false.
        gridApp = savedInstanceState != null ? savedInstanceState.getBoolean(EXTRA_GRID_APP)
                : getIntent().getBooleanExtra(EXTRA_GRID_APP, false);
        // On recreation the fragment manager has already restored the fragment, so it is only
        // looked up again. Building a new one here would replace it and load the page a second
        // time.
        if (savedInstanceState != null && getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof WebAppViewerFragment) {
            webAppFragment = (WebAppViewerFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(inviteCode.getWeburl());
        params.setTitle(inviteCode.getDisplayname());
        params.setUseClientTool(0);
        params.setCanPull(true);
        webAppFragment = WebAppViewerFragment.newInstance(params);
        // commitAllowingStateLoss lets the replace go through even after the activity's state has
        // been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, webAppFragment).commitAllowingStateLoss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by the savedInstanceState branch in onCreate.
        outState.putBoolean(EXTRA_GRID_APP, gridApp);
    }

    /** Whether the home page shows its apps as a grid, as the page last said. */
    public boolean isGridApp() {
        return gridApp;
    }

    public void setGridApp(boolean gridApp) {
        this.gridApp = gridApp;
    }
}
