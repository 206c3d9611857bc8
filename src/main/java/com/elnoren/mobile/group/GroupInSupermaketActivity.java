/*
 * Shows a two-page screen: a group list fragment on page 0 and a web group-market fragment on page
 * 1, inside a NoScrollViewPager that is switched only through a radio group. onCreate reads
 * WebViewerParams from the intent and then calls initView, initData and setupTabSwitching in that
 * order; if the params are missing, only the layout is set and none of these steps run. The right
 * toolbar button opens a popup menu whose entries depend on the folder currently shown in the
 * group list; its actions start other screens, and onActivityResult reloads the groups from the
 * server when they report a change. The network-agent calls bracket lifecycle and input events for
 * tracing.
 */
package com.elnoren.mobile.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.branch.GroupFolderEditorActivity;
import com.elnoren.mobile.group.branch.GroupId;
import com.elnoren.mobile.group.branch.GroupListEditorLauncher;
import com.elnoren.mobile.group.branch.GroupListFragment;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.group.ui.GroupCategoryFragment;
import com.elnoren.mobile.group.ui.NoScrollViewPager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppGroupSupermaketFragment;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ListPopupMenu;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import config.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@NBSInstrumented
public class GroupInSupermaketActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Page indexes of the two tabs, matching the order in which initData adds the fragments to the
     * fragments list.
     */
    public static final int TAB_GROUP_LIST = 0;
    public static final int TAB_WEB_SUPERMARKET = 1;
    public Button leftButton;
    public RadioButton leftRadioButton;
    public Button rightButton;
    public RadioButton rightRadioButton;
    /**
     * A snapshot, not a live value: each menu action reloads it from
     * groupListFragment.getCurrentFolder() before using it.
     */
    public Group selectedGroup;
    public RadioGroup radioGroup;
    public NoScrollViewPager viewPager;
    public GroupListFragment groupListFragment;
    public WebAppViewerFragment webAppFragment;
    public WebViewerParams webViewerParams;
    /**
     * Backing list for TabPagerAdapter; index 0 is the group list and index 1 is the web fragment,
     * and it must be filled before the adapter is set.
     */
    public List<Fragment> fragments = new ArrayList<>();
    public NBSTraceUnit _nbs_trace;

    /**
     * Chooses between two menu arrays: when no folder is current, or GroupUtils.parseGroupId
     * returns a non-zero value, the folder menu is used; the plain group-list menu is used only
     * when a folder exists and its parsed id is 0.
     */
    public final void showMoreMenu(View v) {
        List<String> menuItems = new ArrayList<>();
        this.selectedGroup = this.groupListFragment.getCurrentFolder();
        if (this.selectedGroup == null || GroupUtils.parseGroupId(this.selectedGroup) != 0) {
            menuItems.addAll(Arrays.asList(getResources().getStringArray(R.array.menu_groupfolder_list)));
        } else {
            menuItems.addAll(Arrays.asList(getResources().getStringArray(R.array.menu_group_list)));
        }
        // Items are removed by their localized label, so this works only while the array entry and
        // the string resource carry the same text; if they differ, the remove finds nothing and
        // the item stays in the menu.
        if (!AppConfig.groupCreationEnabled) {
            menuItems.remove(getString(R.string.menu_group_list_new_group));
        }
        final ListPopupMenu popupMenu = new ListPopupMenu();
        popupMenu.setItems(this, menuItems);
        popupMenu.showAtAnchor(v, Gravity.TOP | Gravity.RIGHT);
        popupMenu.setOnItemClickListener(new ListPopupMenu.OnItemClickListener() {
            public void onClickItem(String item) {
                popupMenu.dismiss();
                // Menu items are matched by their label text rather than by position; any label
                // that matches none of these four strings only dismisses the popup.
                if (StringUtils3.isEqual(item, GroupInSupermaketActivity.this.getString(R.string.menu_group_list_new_folder))) {
                    // Request code 1 makes onActivityResult reload the groups from the server
                    // whenever the folder editor returns RESULT_OK.
                    GroupInSupermaketActivity.this.startActivityForResult(GroupFolderEditorActivity.createIntent(GroupInSupermaketActivity.this, null), 1);
                } else if (StringUtils3.isEqual(item, GroupInSupermaketActivity.this.getString(R.string.menu_group_list_new_group))) {
                    GroupInSupermaketActivity.this.openCreateGroup();
                } else if (StringUtils3.isEqual(item, GroupInSupermaketActivity.this.getString(R.string.menu_group_list_join))) {
                    GroupInSupermaketActivity.this.openGroupCategory();
                } else if (StringUtils3.isEqual(item, GroupInSupermaketActivity.this.getString(R.string.menu_group_list_edit))) {
                    GroupInSupermaketActivity.this.openGroupEditor(0);
                }
            }
        });
    }

    /**
     * Copies the current folder's id, bbs id, folder flag and folder id into a GroupId for the
     * editor; with no current folder, nothing is launched.
     */
    public final void openGroupEditor(int editMode) {
        this.selectedGroup = this.groupListFragment.getCurrentFolder();
        if (this.selectedGroup != null) {
            GroupId groupId = new GroupId();
            groupId.setId(this.selectedGroup.getId());
            groupId.setBbsId(this.selectedGroup.getBbsid());
            groupId.setIsFolder(this.selectedGroup.getIsFolder());
            groupId.setFolderId(this.selectedGroup.getFolderId());
            GroupListEditorLauncher.openFolderEditor(this, groupId, editMode, 0);
        }
    }

    public final void setupTabSwitching() {
        this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // The listener reads the checked id straight from the group, so any id other than the
            // left button (including a cleared selection) lands on the web page.
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.getCheckedRadioButtonId() == R.id.rbtnLeft) {
                    GroupInSupermaketActivity.this.viewPager.setCurrentItem(0, false);
                    // The menu only applies to the group list.
                    GroupInSupermaketActivity.this.rightButton.setVisibility(View.VISIBLE);
                    // The group list is refreshed each time its tab is selected, not just once on
                    // creation.
                    GroupManager.getInstance(GroupInSupermaketActivity.this).refresh(GroupInSupermaketActivity.this);
                    return;
                }
                GroupInSupermaketActivity.this.viewPager.setCurrentItem(1, false);
                GroupInSupermaketActivity.this.rightButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The intent is started only when the list has a current folder, whose id is sent as the
     * "folderid" extra; otherwise the call does nothing.
     */
    public final void openCreateGroup() {
        Intent intent = new Intent(this, CreateNewGroupActivity.class);
        this.selectedGroup = this.groupListFragment.getCurrentFolder();
        if (this.selectedGroup != null) {
            intent.putExtra("folderid", this.selectedGroup == null ? "0" : this.selectedGroup.getId());
            startActivity(intent);
        }
    }

    /**
     * Opens the category browser through ContainerFragmentActivity: the fragment class name goes
     * under "class", and a bundle holding the category (public flag 0) and the top-bar flag goes
     * under "data".
     */
    public final void openGroupCategory() {
        GroupCate cate = new GroupCate();
        cate.setCateName("小组");
        cate.setIspublic(0);
        Intent intent = new Intent(this, ContainerFragmentActivity.class);
        intent.putExtra("class", GroupCategoryFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putSerializable("cate", cate);
        bundle.putBoolean("isShowTopBar", true);
        intent.putExtra("data", bundle);
        startActivity(intent);
    }

    /**
     * getCount and getItem read the activity's live fragments list, so the adapter sees two pages
     * only because initData fills the list before calling setAdapter.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public int getCount() {
            return GroupInSupermaketActivity.this.fragments.size();
        }

        public Fragment getItem(int position) {
            return GroupInSupermaketActivity.this.fragments.get(position);
        }
    }

    /**
     * Reports each touch to the gesture agent first, then runs normal dispatch, whose result is
     * returned unchanged.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupsupermaket_activity);
        // Uses the same "webViewerParams" extra key that GroupMarketFooter sets when it opens its
        // web screen.
        this.webViewerParams = (WebViewerParams) getIntent().getExtras().getParcelable("webViewerParams");
        if (this.webViewerParams == null) {
            // The instrumentation end call must also run on this early return, so each create
            // trace gets closed.
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        // initView must run first because initData and setupTabSwitching use the views it looks
        // up.
        initView();
        initData();
        setupTabSwitching();
        this.viewPager.setCurrentItem(1, false);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void initData() {
        Bundle args = new Bundle();
        // The group list receives the HIDE toolbar style, passed as the enum's ordinal, because
        // this activity supplies its own toolbar.
        args.putInt("toolbarStyle", GroupListFragment.ToolbarStyle.HIDE.ordinal());
        this.groupListFragment = GroupListFragment.newInstance(args);
        // These two setters change the params object taken from the intent before the web fragment
        // is built from it.
        this.webViewerParams.setIsOffline(2);
        this.webViewerParams.setLoadType(0);
        this.webAppFragment = WebAppGroupSupermaketFragment.newInstance(this.webViewerParams);
        this.fragments.add(this.groupListFragment);
        this.fragments.add(this.webAppFragment);
        this.viewPager.setCurrentItem(1, false);
        // Because initData runs after initView, this GONE overrides the VISIBLE set in initView,
        // so the menu button starts hidden while the web page is showing.
        this.rightButton.setVisibility(View.GONE);
        // Swiping is turned off, so pages change only through the radio-group listener.
        this.viewPager.setNoScroll(true);
        this.viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
    }

    public final void initView() {
        this.radioGroup = (RadioGroup) findViewById(R.id.rgContainer);
        this.leftRadioButton = (RadioButton) findViewById(R.id.rbtnLeft);
        this.rightRadioButton = (RadioButton) findViewById(R.id.rbtnRight);
        this.viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        this.leftButton = (Button) findViewById(R.id.btnLeft);
        this.rightButton = (Button) findViewById(R.id.btnRight);
        // Puts the menu icon on the left side of the right button; the three zeros mean no
        // drawable on the top, right or bottom.
        this.rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
        this.leftButton.setOnClickListener(this);
        this.rightButton.setOnClickListener(this);
        this.rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * Request 0 refreshes only when the result bundle reports "changed". Request 1 refreshes on
     * any RESULT_OK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            // A result that arrives without an Intent, or without a "result" bundle, is ignored.
            if (resultCode == RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("result");
                if (bundle != null && bundle.getBoolean("changed")) {
                    GroupManager.getInstance(this).loadGroupsFromServer(this, GroupManager.LoadMode.REFRESH);
                }
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            GroupManager.getInstance(this).loadGroupsFromServer(this, GroupManager.LoadMode.REFRESH);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void onBackPressed() {
        // The viewPager is null when onCreate returned early, and back then behaves normally; on
        // the web page it behaves normally as well.
        if (this.viewPager == null || this.viewPager.getCurrentItem() != 0) {
            super.onBackPressed();
        } else if (this.groupListFragment != null && !this.groupListFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    public void onClick(View v) {
        // Every path between the enter and exit calls returns normally, so the instrumentation
        // bracket is always closed.
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.btnLeft) {
            // The left toolbar button takes the same path as the system back key, including the
            // list page's folder handling.
            onBackPressed();
        } else if (id == R.id.btnRight) {
            showMoreMenu(v);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void onStart() {
        // The lifecycle overrides below only add agent notifications around the superclass calls
        // and change no behaviour.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
