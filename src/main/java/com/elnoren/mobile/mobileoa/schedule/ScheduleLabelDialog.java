/*
 * Full-screen picker for a schedule label. It lists the current account's labels from ScheduleDao
 * behind a first row that stands for no label. Tapping a row reports its id and name through
 * LabelCheckedListener and closes the dialog, while swiping a row offers delete, which removes the
 * label through ScheduleSyncHelper and from the list. The add icon opens AddLabelDialog, whose
 * saved label is reported and inserted. The checked id, the checked name and the listener must be
 * set before show(), because onCreate builds the list from them.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ScheduleLabelDialog extends Dialog implements View.OnClickListener, OnItemClickListener, OnItemMenuClickListener, AddLabelDialog.AddLabelListener {

    public Context context;

    public TextView backIcon;
    public ImageView addLabelIcon;
    public SwipeRecyclerView labelRecyclerView;

    public String uid;

    /**
     * Label id highlighted in the list, where 0 is the no-label row.
     */
    public int checkedLabelId = 0;
    /**
     * Compared by name on delete to tell whether the checked label is the one being removed.
     */
    public String checkedLabelName;

    public LabelCheckedListener labelCheckedListener;
    /**
     * initLabels puts the no-label row at index 0, so saved labels start at index 1.
     */
    public List<ScheduleLabelInfo> labels;
    public ScheduleSwipeLabelRvAdapter adapter;


    public interface LabelCheckedListener {
        void onLabelChecked(int id, String content);
    }

    @Override
    public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
        menuBridge.closeMenu();
        int direction = menuBridge.getDirection();
        if (direction == 0) {
            ScheduleSyncHelper.deleteLabel(context, labels.get(adapterPosition));
            if (StringUtils3.isEqual(checkedLabelName, labels.get(adapterPosition).getLabelname())) {
                labelCheckedListener.onLabelChecked(0, "");
                labels.remove(adapterPosition);
                adapter = new ScheduleSwipeLabelRvAdapter(getContext(), labels);
                adapter.setSelectedLabelId(0);
                adapter.setFilterLabelName("");
                labelRecyclerView.setAdapter(adapter);
            } else {
                labels.remove(adapterPosition);
                adapter.notifyItemRemoved(adapterPosition);
            }
        }

    }

    @Override
    public void onItemClick(View itemView, int position) {
        // A row with cid 0, such as the no-label row, reports id 0 and an empty name. Any other
        // row reports its sid and name.
        if (labels.get(position).getCid() == 0) {
            labelCheckedListener.onLabelChecked(0, "");
        } else {
            labelCheckedListener.onLabelChecked(labels.get(position).getSid(), labels.get(position).getLabelname());
        }
        this.dismiss();
    }

    /**
     * Adds a delete item on one side of each row whose adapter view type is not 0, so rows of type
     * 0 cannot be swiped away.
     */
    public SwipeMenuCreator swipeMenuCreator = (swipeLeftMenu, swipeRightMenu, position) -> {
        if (adapter.getItemViewType(position) != 0) {
            swipeRightMenu.addMenuItem(new SwipeMenuItem(context).setBackgroundColor(Color.parseColor("")).
                    setText(context.getResources().getString(R.string.schedule_delete_text)).
                    setTextColor(Color.WHITE).
                    setTextSize((int) DimensionUtils.pxToSp(context, 34)).setWidth((int) DimensionUtils.dpToPx(context, 60f)).
                    setHeight((int) DimensionUtils.dpToPx(context, 50f)));
        }
    };

    public ScheduleLabelDialog(Context context) {
        this(context, R.style.schedule_label_list_style);
    }

    /**
     * Inflates and binds the views here, before onCreate, so the list can be filled there.
     * FEATURE_NO_TITLE is requested before setContentView, as Android requires.
     */
    public ScheduleLabelDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        View view = getLayoutInflater().inflate(R.layout.dialog_scheduel_label_check_layout, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        initViews(view);
        // uid is read after the views are bound; it is used for the no-label row built in
        // initLabels.
        uid = AccountManager.getInstance().getAccount().getUid();
    }

    public void initViews(View view) {

        backIcon = view.findViewById(R.id.label_check_back_icon);

        addLabelIcon = view.findViewById(R.id.add_label_icon);

        labelRecyclerView = view.findViewById(R.id.schedule_label_rv);

        backIcon.setOnClickListener(this);
        addLabelIcon.setOnClickListener(this);
    }

    public void setCheckedLabelId(int id) {
        this.checkedLabelId = id;
    }

    public void setCheckedLabelName(String content) {
        this.checkedLabelName = content;
    }

    /**
     * Stretches the window to the full screen and lets a touch outside cancel it.
     */
    public void setFullScreen() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(layoutParams);
        this.setCanceledOnTouchOutside(true);
    }

    public void setLabelCheckedListener(LabelCheckedListener listener) {
        this.labelCheckedListener = listener;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int i = v.getId();
        if (i == R.id.label_check_back_icon) {
            this.dismiss();
        } else if (i == R.id.add_label_icon) {
            AddLabelDialog addLabelDialog = new AddLabelDialog(context);
            addLabelDialog.show();
            addLabelDialog.setLabelListener(this);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs at the first show, so the setters called before show() are already in effect.
        setFullScreen();
        initLabels();
    }

    public void initLabels() {
        // Placeholder row with id 0 and the none text. It is prepended to the stored labels, or
        // becomes the only row when there are none.
        ScheduleLabelInfo labelInfo = new ScheduleLabelInfo(0, context.getResources().getString(R.string.schedule_tip_none), 0L, uid);
        labels = ScheduleDao.getInstance(context).getLabelList(AccountManager.getInstance().getAccount().getUid());
        if (CollectionUtils.isEmpty(labels)) {
            labels = new ArrayList<>();
            labels.add(labelInfo);
        } else {
            labels.add(0, labelInfo);
        }

        adapter = new ScheduleSwipeLabelRvAdapter(this.getContext(), labels);
        adapter.setSelectedLabelId(checkedLabelId);
        adapter.setFilterLabelName(checkedLabelName);

        labelRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        labelRecyclerView.addItemDecoration(new DefaultItemDecoration(Color.parseColor("")));
        labelRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        labelRecyclerView.setOnItemMenuClickListener(this);
        labelRecyclerView.setOnItemClickListener(this);
        labelRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onLabelSaved(ScheduleLabelInfo info, boolean isHas) {
        // Reports the new label as checked, inserts it right after the no-label row and closes the
        // dialog.
        labelCheckedListener.onLabelChecked(info.getSid(), info.getLabelname());
        labels.add(1, info);
        adapter.notifyDataSetChanged();
        this.dismiss();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * On Android M and later, adds the translucent status flag and reapplies the decor view's
     * current system UI flags.
     */
    public final void setTransparentStatusBar() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility());
        }
    }
}
