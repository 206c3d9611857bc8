/*
 * Shows a list of units in a swipeable list whose first entry is treated as the default, and lets
 * the user make another unit the default, delete a unit, bring back deleted units from a separate
 * page, or open a web page to add one. The list lives in unitItems, which the adapter holds by
 * reference, so each change to it is followed by notifyDataSetChanged. Data comes from the
 * "unitList" extra or, when that is missing or empty, from viewModel.fetchUnitAccount, and a
 * message whose typeflag is CX_BINDUNIT reloads it. Successful deletes, recoveries and default
 * changes set flags that finish() turns into a RESULT_OK result carrying isRefresh.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.login.personalInfo.UnitItem;
import com.elnoren.mobile.login.viewmodel.PersonViewModel;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.cloudlog.MinePageLogger;
import app.net2.Resource2;
import app.text.span.SpanString;
import app.text.span.SpannableBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

@NBSInstrumented
public class UnitListActivity extends BaseActivity {
    /**
     * Request code used both to start DelUnitsActivity and to recognise its answer in
     * onActivityResult.
     */
    public static final int REQUEST_DELETE_UNITS = 39312;
    public NBSTraceUnit nbsTraceUnit;
    // 控件
    private CToolbar toolbar;
    private SwipeRecyclerView recyclerView;
    private TextView addUnitButton;
    private TextView unboundTipsView;
    //
    private UnitListAdapter adapter;
    //
    private List<UnitItem> unitItems = new ArrayList<>();
    private PersonViewModel viewModel;
    /**
     * Set only after a delete request returns result 1; together with the next two flags it
     * decides in finish() whether the caller is told to refresh.
     */
    private boolean unitDeleted = false;
    private boolean unitRecovered = false;
    private boolean unitDefaultChanged = false;

    /**
     * Builds the swipe menu for each row; the order of items it adds fixes the menu indexes that
     * menuItemClickListener reads.
     */
    SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        // One Paint is kept and reused only to measure menu text widths, so no new Paint is made
        // per row.
        Paint paint = new Paint();
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {

            // With a single unit no menu is built, so that unit can be neither deleted nor made
            // default by swiping.
            if (adapter.getItemCount() == 1) {
                return;
            }


            // Row 0 is already the default, so it only gets Delete at index 0; other rows get Set
            // default at index 0 and Delete at index 1.
            if (position > 0) {
                SwipeMenuItem defaultItem = createMenuItem(getString(R.string.personinfo_unit_default),
                        getResources().getColor(R.color.common_stick));
                rightMenu.addMenuItem(defaultItem);
            }
            SwipeMenuItem deleteItem = createMenuItem(getString(R.string.common_menu_delete),
                    getResources().getColor(R.color.common_delete));
            rightMenu.addMenuItem(deleteItem);
        }

        // Sizes each item to its text: the text is measured at 14sp and 24dp of padding is added,
        // for example 60 px of text plus 72 px (24dp at 3x density) gives a width of 132 px.
        public final SwipeMenuItem createMenuItem(String menu, int color) {
            paint.setTextSize(DimensionUtils.spToPx(getApplicationContext(), 14));
            // 菜单宽度 = 文字宽度 + 24dp
            int width = (int) ((int) paint.measureText(menu) + DimensionUtils.dpToPx(getApplicationContext(), 24));
            SwipeMenuItem item = new SwipeMenuItem(getApplicationContext())
                    .setBackgroundColor(color)
                    .setText(menu)
                    .setTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            return item;
        }
    };

    /**
     * Turns a tap on a swipe-menu item into a set-default or delete action for the row at
     * adapterPosition.
     */
    OnItemMenuClickListener menuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            // Rapid repeated taps are dropped so one tap does not send two requests.
            if (CommonUtils.isFastClick()) {
                return;
            }
            Object tag = adapter.getItem(adapterPosition);
            if (tag == null) {
                return;
            }
            UnitItem unit = (UnitItem) tag;
            // On row 0 the only item is Delete, so any index there means delete; on other rows
            // index 0 is set-default and index 1 is delete, matching onCreateMenu.
            if (adapterPosition == 0) {
                if (tag instanceof UnitItem) {
                    showDeleteDialog((UnitItem) tag);
                }
            } else {
                if (menuBridge.getPosition() == 0) {
                    requestSetDefaultUnit(unit);
                } else if (menuBridge.getPosition() == 1) {
                    showDeleteDialog(unit);
                }
            }
            // The menu is closed after every handled tap so the row slides back.
            menuBridge.closeMenu(); // 关闭被点击的菜单。
        }
    };

    /**
     * Offers the same actions as the swipe menu through a popup on long press, with the same
     * rules: nothing for a lone unit and no Set default on row 0.
     */
    final OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View v, int adapterPosition) {
            if (adapter.getItemCount() == 1) {
                return;
            }
            UnitItem unitItem = (UnitItem) adapter.getItem(adapterPosition);
            if (unitItem == null) {
                return;
            }
            PopupMenu pop = new PopupMenu(UnitListActivity.this, v);
            if (adapterPosition > 0) {
                pop.getMenu().add(R.string.personinfo_unit_default);
            }
            pop.getMenu().add(R.string.common_menu_delete);
            pop.setGravity(Gravity.END);
            // The row's unit is captured here so the popup acts on it even if the list changes
            // before an item is chosen.
            pop.setOnMenuItemClickListener(menuItem -> onLongClickMenuItemClicked(unitItem, menuItem));
            pop.show();
        }


        private boolean onLongClickMenuItemClicked(final UnitItem unitItem, MenuItem item) {
            // Items are matched by their title text, so these strings must stay the same as the
            // ones added in onItemLongClick.
            if (Objects.equals(item.getTitle(), getString(R.string.personinfo_unit_default))) {
                requestSetDefaultUnit(unitItem);
                return true;
            } else if (Objects.equals(item.getTitle(), getString(R.string.common_menu_delete))) {
                showDeleteDialog(unitItem);
                return true;
            }
            // Returning false lets any other menu item fall through unhandled.
            return false;
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Each touch is reported to the tracing agent before normal dispatch runs.
        NBSGestureInstrument.dispatchTouchEvent(motionEvent);

        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation time is measured;
        // activityCreateEndIns closes it at the end.
        NBSTraceEngine.startTracing(getClass().getName());


        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_unit);

        // initView must run before initData, because initData calls notifyDataSetChanged on the
        // adapter that initView creates.
        initView();
        viewModel = new ViewModelProvider(this).get(PersonViewModel.class);
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onReceiveMessage(int sourceId, Bundle bundle) {
        // Only source 14720 with a bundle is handled: its "value" string is parsed as JSON and a
        // typeflag of CX_BINDUNIT reloads the list. Blank values and parse errors are ignored, and
        // every path returns true.
        if (sourceId == 14720 && bundle != null) {
            try {
                String result = bundle.getString("value");
                if (StringUtils3.isBlank(result)) {
                    return true;
                }
                JSONObject object = new JSONObject(result);
                String flag = object.optString("typeflag");
                if (StringUtils3.isEqual("CX_BINDUNIT", flag)) loadUnitList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Static entry used by the toolbar's right action; it only forwards to the instance method.
     */
    public static void launchDelUnits(UnitListActivity activity) {
        activity.startDelUnitsActivity();
    }

    /**
     * Static entry shared by the add button and the clickable tip text.
     */
    public static void openAddUnit(UnitListActivity activity) {
        activity.openAddUnitPage();
    }

    /**
     * Logs the visit and opens the add-unit web page with the client tool flag set to 1 and
     * scaling off. It uses startActivity, so no result comes back here; a reload comes through
     * onReceiveMessage.
     */
    private void openAddUnitPage() {
        MinePageLogger.logAddUnitPage();
        String url = ApiUrls.importCourseUrl2();
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setScalability(false);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Sends the delete through updateUnitInfo and, only when the result code is 1, removes the
     * unit from the shared list and marks the change for finish(). Each call adds a new observer
     * bound to this activity's lifecycle.
     */
    private void requestDeleteUnit(UnitItem item) {
        viewModel.updateUnitInfo(this, item).observe(this, new Observer<ResponseResult>() {
            @Override
            public void onChanged(@Nullable ResponseResult responseResult) {
                if (responseResult != null && responseResult.getResult() == 1) {
                    unitItems.remove(item);
                    adapter.notifyDataSetChanged();
                    unitDeleted = true;
                }
            }
        });

    }

    /**
     * Fetches the unit account; on result 1 with data, the list is emptied and refilled from
     * getFids.
     */
    private void loadUnitList() {
        viewModel.fetchUnitAccount().observe(this, new Observer<ResponseResult<UnitAccountData>>() {
            @Override
            public void onChanged(@Nullable ResponseResult<UnitAccountData> responseResult) {
                if (responseResult.getResult() == 1 && responseResult.getData() != null) {
                    unitItems.clear();
                    List<UnitItem> fids = responseResult.getData().getFids();
                    if (fids != null) {
                        unitItems.addAll(fids);
                        adapter.notifyDataSetChanged();
                    }
                }

                // The empty-list tip is refreshed after every response, whatever the result.
                updateUnboundTips();

            }
        });
    }

    @Override
    public void finish() {
        // A result is set only when something changed; if nothing changed, no result is set before
        // finishing.
        if (unitDeleted || unitRecovered || unitDefaultChanged) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isRefresh", true);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    private void startDelUnitsActivity() {
        Intent intent = new Intent(this, DelUnitsActivity.class);
        startActivityForResult(intent, REQUEST_DELETE_UNITS);
    }

    /**
     * Asks the server to make this unit the default. On success with result 1 it opens the login
     * page with type 3 and moves the unit to the front so the adapter labels it as default: [A, B,
     * C] with C chosen becomes [C, A, B].
     */
    private void requestSetDefaultUnit(UnitItem item) {
        viewModel.fetchUnitById(item).observe(this, new Observer<Resource2<ResponseResult>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult> responseResultResource2) {

                if (responseResultResource2.isSuccess()) {
                    if (responseResultResource2.data != null && responseResultResource2.data.getResult() == 1) {
                        AccountManager.getInstance().openLoginPageWithType("https://sso.example/apis/login/userLogin4Uname.do", 3);
                        // The contains check skips the reorder when the unit has left the list,
                        // for example after a delete finished meanwhile, but the change flag is
                        // still set.
                        if (unitItems != null && !unitItems.isEmpty() && unitItems.contains(item)) {
                            unitItems.remove(item);
                            unitItems.add(0, item);
                            adapter.notifyDataSetChanged();
                        }
                        unitDefaultChanged = true;
                    }
                } else {
                    responseResultResource2.isError();
                }
            }
        });
    }

    /**
     * Uses the units passed in the "unitList" extra when there are some; otherwise fetches them
     * from the server.
     */
    private void initData() {
        List<UnitItem> list = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            list = bundle.getParcelableArrayList("unitList");
        }
        // An empty extra list is handled the same as a missing one, so an empty list always leads
        // to a server fetch.
        if (list == null || list.isEmpty()) {
            loadUnitList();
        } else {
            unitItems.addAll(list);
            adapter.notifyDataSetChanged();
            updateUnboundTips();
        }
    }

    /**
     * Finds and sets up the views; it must run before any code that touches the adapter or the tip
     * view.
     */
    private void initView() {
        toolbar = findViewById(R.id.topBar);
        toolbar.setTitle(R.string.persioninfo_unit_my);
        toolbar.getRightAction().setText(R.string.unit_delete_record);
        toolbar.getRightAction().setTextSize(15);
        toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View action) {
                // The left action calls finish(), so leaving this way still returns the refresh
                // result.
                if (toolbar.getLeftAction() == action) {
                    finish();
                } else if (toolbar.getRightAction() == action) {
                    launchDelUnits(UnitListActivity.this);
                }
            }
        });
        recyclerView = findViewById(R.id.rvUnit);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplication()));
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(menuItemClickListener);
        recyclerView.setOnItemLongClickListener(itemLongClickListener);

        // The adapter gets the same list instance, which is why later edits to unitItems only need
        // a notify call.
        adapter = new UnitListAdapter(this, unitItems);
        recyclerView.setAdapter(adapter);

        addUnitButton = findViewById(R.id.tvAddUnit);
        addUnitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                openAddUnit(UnitListActivity.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        unboundTipsView = findViewById(R.id.tvTipsUnboundUnits);
        // The tip stays hidden until updateUnboundTips knows whether the list is empty.
        unboundTipsView.setVisibility(View.GONE);
    }

    /**
     * Builds the tip text with a tappable "add unit" tail that opens the add page, and shows it
     * only when there are no units.
     */
    private void updateUnboundTips() {
        SpannableString sequence = SpannableBuilder.create()
                .appendText(getString(R.string.person_unbound_units))
                .appendSpanString(SpanString
                        .createBuilder(getString(R.string.person_unbound_units_add_unit))
                        .addSpanWithFlags(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                NBSActionInstrumentation.onClickEventEnter(widget);
                                openAddUnit(UnitListActivity.this);
                                NBSActionInstrumentation.onClickEventExit();
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                super.updateDrawState(ds);
                                // The link is drawn in a fixed blue without an underline, after
                                // the default span styling is applied.
                                ds.setColor(0xFF0099FF);
                                ds.setUnderlineText(false);
                            }
                        }, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        .build())
                .build();
        unboundTipsView.setText(sequence);
        // LinkMovementMethod is what lets the ClickableSpan receive taps, and the transparent
        // highlight hides the tint a tapped span would otherwise show.
        unboundTipsView.setMovementMethod(LinkMovementMethod.getInstance());
        unboundTipsView.setHighlightColor(Color.TRANSPARENT);

        unboundTipsView.setVisibility(unitItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks for confirmation first; the delete request is sent only from the positive button, and
     * the negative button has no listener so it just closes the dialog.
     */
    private void showDeleteDialog(UnitItem unitItem) {

        new CustomerDialog(this).addMessage(R.string.person_delUnit_tip)
                .setPositiveButton(R.string.comment_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestDeleteUnit(unitItem);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * When DelUnitsActivity returns RESULT_OK, the units in "recoverdUnits" are appended to the
     * end, so the default unit at row 0 stays the same.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DELETE_UNITS) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    ArrayList<UnitItem> units = bundle.getParcelableArrayList("recoverdUnits");
                    if (units != null && !units.isEmpty()) {
                        unitItems.addAll(units);
                        adapter.notifyDataSetChanged();
                        unitRecovered = true;
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {

        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Each lifecycle hook below brackets the super call with tracing-agent calls and changes no
     * screen state.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());

        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());

        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
