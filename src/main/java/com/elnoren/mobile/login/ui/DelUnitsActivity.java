/*
 * Shows the user's deleted units in a swipeable list and lets each one be restored through a
 * single right-side swipe action. On create, the views and adapter are built first, then the view
 * model is obtained, and then the deleted units are loaded into `units`, the list the adapter
 * displays. Each successful recovery moves a unit from `units` to `recoveredUnits`, and the screen
 * closes itself once `units` is empty. `finish` returns the recovered units to the caller, but
 * only if at least one was restored.
 */
package com.elnoren.mobile.login.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.personalInfo.UnitItem;
import com.elnoren.mobile.login.viewmodel.PersonViewModel;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

@NBSInstrumented
public class DelUnitsActivity extends BaseActivity {
    /**
     * The adapter holds this same list instance, so it is changed in place (clear, addAll, remove)
     * and then the adapter is notified. Assigning a new list here would leave the adapter showing
     * the old one.
     */
    public List<UnitItem> units = new ArrayList<>();
    /**
     * Declared as ArrayList because Bundle.putParcelableArrayList in finish needs that type. It
     * collects every unit restored while this screen is open.
     */
    public ArrayList<UnitItem> recoveredUnits = new ArrayList<>();
    public DelUnitAdapter adapter;
    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    public PersonViewModel viewModel;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_delete_unit);
        initView();

        // Assigned after initView but before loadDeletedUnits, which dereferences it immediately.
        viewModel = new ViewModelProvider(this).get(PersonViewModel.class);
        loadDeletedUnits();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    public final void initView() {
        toolbar = findViewById(R.id.topBar);
        toolbar.setTitle(R.string.persioninfo_del_unit);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View action) {
                finish();
            }
        });
        recyclerView = findViewById(R.id.rvUnit);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplication()));
        // The creator gives each row exactly one right-menu item, so menu position 0 always means
        // "recover" in menuItemClickListener.
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(menuItemClickListener);
        adapter = new DelUnitAdapter(getApplication(), units);
        recyclerView.setAdapter(adapter);
    }

    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // The label and red background come from resources. Width is computed per label by
            // buildMenuItem.
            rightMenu.addMenuItem(buildMenuItem(getString(R.string.recover), getResources().getColor(R.color.public_swipe_menu_red)
            ));
        }
    };

    /**
     * Used only to measure label width, never to draw.
     */
    public Paint textPaint = new Paint();

    public final SwipeMenuItem buildMenuItem(String text, int bgColor) {
        SwipeMenuItem swipeMenuItem;
        // The paint is sized to the same 16sp the menu item renders with, so the measured width
        // matches the shown text. For example, a label measuring 64px plus 24dp of padding (72px
        // at 3x density) gives a width of 136px.
        textPaint.setTextSize(DimensionUtils.spToPx(DelUnitsActivity.this, 16.0F));

        int textWidth = (int) textPaint.measureText(text);
        // 文字宽度加上两侧各12dp的内边距
        int width = (int) (textWidth + DimensionUtils.dpToPx(DelUnitsActivity.this, 24.0F));

        swipeMenuItem = new SwipeMenuItem(DelUnitsActivity.this)
                .
                        setBackgroundColor(bgColor)
                .setText(text)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        return swipeMenuItem;

    }

    public OnItemMenuClickListener menuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {

            int menuPosition = menuBridge.getPosition();

            // The row is looked up by its adapter position at the time of the click.
            UnitItem unit = (UnitItem) adapter.getItem(position);
            if (menuPosition == 0) {
                //恢复单位
                recoverUnitRequest(unit);
            }
            // The menu closes right away. The row itself is removed later, only if the
            // asynchronous recovery succeeds.
            menuBridge.closeMenu();
        }
    };

    /**
     * 请求已删除单位
     */
    public final void loadDeletedUnits() {
        viewModel.getDeletedUnits(DelUnitsActivity.this)
                .observe(DelUnitsActivity.this, new Observer<ResponseResult>() {
                    @Override
                    public void onChanged(@Nullable ResponseResult responseResult) {
                        // Only result code 1 with non-null data replaces the list. Any other
                        // response leaves the current contents as they are.
                        if (responseResult.getResult() == 1 && responseResult.getData() != null) {
                            // Clearing before addAll makes each new emission replace the list
                            // instead of appending to it.
                            units.clear();
                            List<UnitItem> unitItems = (List<UnitItem>) responseResult.getData();
                            if (unitItems != null) {
                                units.addAll(unitItems);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    /**
     * 恢复单位
     *
     * @param unit 要恢复的单位
     */
    public final void recoverUnitRequest(UnitItem unit) {
        // The recover id is turned into a String by concatenating it with an empty string.
        viewModel.recoverUnit(DelUnitsActivity.this, unit.getRecoverId() + "")
                .observe(DelUnitsActivity.this, new Observer<ResponseResult>() {
                    @Override
                    public void onChanged(@Nullable ResponseResult responseResult) {
                        if (responseResult.getResult() == 1) {
                            // Removal goes through the list's remove(Object), which matches by
                            // equals. The adapter is then fully refreshed.
                            units.remove(unit);
                            adapter.notifyDataSetChanged();

                            recoveredUnits.add(unit);
                            // Recovering the last unit closes the screen, so finish reports
                            // isRecoverdAllUnit as true.
                            if (units.isEmpty()) {
                                finish();
                            }
                        } else {
                            // On failure, the server's message is shown as a toast and both lists
                            // stay unchanged.
                            CxToast.makeText(DelUnitsActivity.this, responseResult.getMsg()).show();
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        // Each lifecycle override wraps the super call between tracing begin and end hooks without
        // changing behaviour.
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void finish() {
        // With nothing recovered no result is set, so the caller receives the platform default,
        // RESULT_CANCELED.
        if (!recoveredUnits.isEmpty()) {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            // True only when every listed unit was recovered. Both key strings must match,
            // spelling included, what the calling screen reads.
            bundle.putBoolean("isRecoverdAllUnit", units.isEmpty());
            bundle.putParcelableArrayList("recoverdUnits", recoveredUnits);
            data.putExtras(bundle);
            setResult(RESULT_OK, data);
        }
        // The result must be set before super.finish for the caller to receive it.
        super.finish();
    }
}
