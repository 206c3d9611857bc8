/*
 * Shows a bottom-anchored dialog where the user types a schedule title and can pick a date and
 * reminder, a priority and a label before saving it through ScheduleAlarmManager. The constructor
 * inflates the layout and calls bindViews, which wires every listener and then loads the current
 * account's labels, so the label list exists before the dialog is first shown. Each pick writes
 * straight into the scheduleInfo field, and saveSchedule sends that object on. After a save,
 * resetForm replaces scheduleInfo with a fresh object and restores the default icons. The label
 * panel and the priority panel are kept mutually exclusive: opening one hides the other.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.util4.CommonUtils2;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

import java.util.List;

/**
 * 日程添加弹窗
 */

public class ScheduleEditDialog extends Dialog implements View.OnClickListener {
    public EditText labelEdit;
    public Button addLabelOkButton;
    public SwipeRecyclerView labelRecycler;
    /**
     * Shared by the adapter and by both recycler listeners, which read this field at click time.
     * When the label icon reassigns it, the listeners therefore index into the reloaded list.
     */
    public List<ScheduleLabelInfo> labels;
    public ScheduleLabelRVAdapter labelAdapter;
    public ImageView calendarIcon;
    public ImageView priorityIcon;
    public ImageView labelIcon;
    public ImageView deleteLabelIcon;
    public EditText titleEdit;
    public TextView okText;
    public RelativeLayout priorityHighZone;
    public RelativeLayout priorityMidZone;
    public RelativeLayout priorityNoZone;
    public RelativeLayout labelZone;
    public LinearLayout priorityZone;
    public CheckBox priorityHighCb;
    public CheckBox priorityMidCb;
    public CheckBox priorityNoCb;
    public TextView labelTipText;

    /**
     * Holds the schedule being built. Every pick in onClick writes into it, and resetForm swaps it
     * for a new instance after each save.
     */
    public ScheduleInfo scheduleInfo = new ScheduleInfo();
    public Context context;
    public AddStateListener addStateListener;

    public ScheduleEditDialog(Context context) {
        this(context, R.style.schedule_new_instance_style);

    }

    public ScheduleEditDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_schedule_edit_pop, null);
        setContentView(contentView);
        // Views must be bound before onCreate runs, because bindViews also fills the label
        // recycler.
        bindViews(contentView);

    }

    // 设置为底部弹窗
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window attributes are applied here rather than in the constructor, once the dialog's
        // window is being created.
        setupWindow();
    }

    //填充数据
    public void initLabelList() {
        // Labels are scoped to the uid of the logged-in account.
        labels = ScheduleDao.getInstance(context).getLabelList(AccountManager.getInstance().getAccount().getUid());
        labelAdapter = new ScheduleLabelRVAdapter(context, labels);
        labelRecycler.setLayoutManager(new LinearLayoutManager(context));
        labelRecycler.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                // Every row gets exactly one right-side swipe item, so a menu position of 0 always
                // means the delete action.
                SwipeMenuItem swipeRightItem = new SwipeMenuItem(context)
                        .setBackgroundColor(Color.parseColor("#F6362D"))
                        .setText(context.getResources().getString(R.string.schedule_delete_text))
                        .setTextColor(Color.WHITE)
                        .setTextSize((int) DimensionUtils.pxToSp(context, 34))
                        .setWidth((int) DimensionUtils.dpToPx(context, 50.0F))
                        .setHeight((int) DimensionUtils.dpToPx(context, 30.0F));
                rightMenu.addMenuItem(swipeRightItem); // 最底部添加菜单
            }
        });
        labelRecycler.setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int position) {
                menuBridge.closeMenu();
                // menuBridge.getPosition() is the index of the tapped menu item, while position is
                // the adapter row being deleted.
                if (menuBridge.getPosition() == 0) {
                    //删除标签
                    ScheduleSyncHelper.deleteLabel(context, labels.get(position));
                    // The row is removed locally right after the sync call, and the adapter is
                    // notified so the item animates out instead of the whole list redrawing.
                    labels.remove(position);
                    labelAdapter.notifyItemRemoved(position);
                }
            }
        });
        labelRecycler.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                //标签的点击事件
                scheduleInfo.setLable(labels.get(position).getLabelname());
                // Only the label's sid is stored here, whereas creating a new label in onClick
                // stores the local cid.
                scheduleInfo.setLableId(labels.get(position).getSid());
                //修改点击以后的 图标和显示
                labelTipText.setText(labels.get(position).getLabelname());
                labelTipText.setVisibility(View.VISIBLE);
                labelIcon.setImageResource(R.drawable.schedule_lab_icon_checked);
                labelZone.setVisibility(View.GONE);
            }
        });
        labelRecycler.setAdapter(labelAdapter);
        // Scrolls to the newest label, which sits at the end of the list.
        labelRecycler.scrollToPosition(labelAdapter.getItemCount() - 1);
    }

    public void setupWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Both dimensions are MATCH_PARENT, so the window covers the screen and its close zone can
        // catch taps outside the form.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);

    }

    public void bindViews(View rootView) {
        LinearLayout edit_close_zone = rootView.findViewById(R.id.edit_close_zone);
        titleEdit = rootView.findViewById(R.id.et_schedule_title);
        okText = rootView.findViewById(R.id.bt_schedule_ok);
        calendarIcon = rootView.findViewById(R.id.schedule_calendar_icon);
        priorityIcon = rootView.findViewById(R.id.schedule_priority_icon);
        labelIcon = rootView.findViewById(R.id.schedule_lab_icon);
        labelTipText = rootView.findViewById(R.id.edit_label_tip);
        priorityHighZone = rootView.findViewById(R.id.schedule_priority_high);
        priorityMidZone = rootView.findViewById(R.id.schedule_priority_mid);
        priorityNoZone = rootView.findViewById(R.id.schedule_priority_no);
        labelZone = rootView.findViewById(R.id.schedule_label_zone);
        labelEdit = rootView.findViewById(R.id.et_add_schedule_label);
        addLabelOkButton = rootView.findViewById(R.id.add_schedule_label_ok);
        labelRecycler = rootView.findViewById(R.id.schedule_label_lv);
        priorityZone = rootView.findViewById(R.id.schedule_priority_zone);
        priorityHighCb = rootView.findViewById(R.id.priority_high_cb);
        priorityMidCb = rootView.findViewById(R.id.priority_mid_cb);
        priorityNoCb = rootView.findViewById(R.id.priority_no_cb);
        deleteLabelIcon = rootView.findViewById(R.id.edit_delete_label);

        //添加事件
        okText.setOnClickListener(this);
        titleEdit.addTextChangedListener(new TitleWatcher());
        labelEdit.addTextChangedListener(new LabelLengthWatcher());
        // One tap closes only the innermost open layer: the label panel first, then the priority
        // panel, and only when neither is visible the whole dialog.
        edit_close_zone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //优先关闭小窗口
                if (labelZone.getVisibility() == View.VISIBLE) {
                    labelZone.setVisibility(View.GONE);
                } else if (priorityZone.getVisibility() == View.VISIBLE) {
                    priorityZone.setVisibility(View.GONE);
                } else {
                    dismiss();
                }
            }
        });
        calendarIcon.setOnClickListener(this);
        priorityIcon.setOnClickListener(this);
        labelIcon.setOnClickListener(this);
        addLabelOkButton.setOnClickListener(this);
        priorityHighZone.setOnClickListener(this);
        priorityMidZone.setOnClickListener(this);
        priorityNoZone.setOnClickListener(this);
        deleteLabelIcon.setOnClickListener(this);
        labelTipText.setOnClickListener(this);

        // Long click is enabled so the title field offers the usual copy and paste actions.
        titleEdit.setLongClickable(true);

        //初始化标签列表
        initLabelList();

        //输入焦点设置在输入框上
        titleEdit.requestFocus();
    }

    /**
     * Clears the title, priority boxes, icons and label chip, then replaces scheduleInfo so
     * earlier picks do not leak into the next schedule. The label input text is left as it is.
     */
    public void resetForm(){
        titleEdit.setText("");
        priorityHighCb.setChecked(false);//高优先级
        priorityMidCb.setChecked(false);//中优先级
        priorityNoCb.setChecked(false);//低优先级
        priorityIcon.setImageResource(R.drawable.schedule_priority_icon_normal);
        calendarIcon.setImageResource(R.drawable.schedule_edit_calendar_icon_normal);
        labelIcon.setImageResource(R.drawable.schedule_lab_icon_normal);
        labelTipText.setVisibility(View.GONE);
        deleteLabelIcon.setVisibility(View.GONE);
        labelTipText.setTextColor(Color.BLACK);
        labelTipText.setBackgroundResource(R.drawable.shape_schedule_label_bg_normal);
        scheduleInfo = new ScheduleInfo();
    }

    public void saveSchedule() {
        // The title is trimmed, so a title made only of spaces counts as empty and the save is
        // refused with a toast.
        String title = titleEdit.getText().toString().trim();
        if (StringUtils3.isEmpty(title)) {
            CxToast.makeText(context, getContext().getResources().getString(R.string.schedule_title_empty_tip)).show();
            return;
        }
        scheduleInfo.setCreattime(System.currentTimeMillis());
        scheduleInfo.setAccount(AccountManager.getInstance().getAccount().getUid());
        scheduleInfo.setTitle(title);
        scheduleInfo.setContent("");
        //解析日程的时间
        if (scheduleInfo.getHappentime() == 0) {
            try {
                scheduleInfo.setHappentime(ScheduleTimeFormatter.parseTime(title));
            } catch (Exception e) {
                //如果无法解析成时间，就当做是就一件普通的事情
                scheduleInfo.setHappentime(0);
            }
        }
        ScheduleAlarmManager.create(context).addSchedule(context, scheduleInfo);
        //通知界面刷新
        if (null != addStateListener) addStateListener.onScheduleAdded();
        resetForm();
        CxToast.makeText(context, context.getResources().getString(R.string.schedule_add_success)).show();
        this.dismiss();
    }

    public void setAddStateListener(AddStateListener addStateListener) {
        this.addStateListener = addStateListener;
    }

    public interface AddStateListener {
        void onScheduleAdded();
    }

    //切换软键盘
    public void showKeyboard(final boolean show, final EditText edt) {
        // The Handler is created on the calling thread's looper, so this must be called from a
        // thread that has one, such as the UI thread. After 100 ms it toggles the soft keyboard's
        // current state.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_schedule_ok) {
            //点击完成，保存日程的信息
            //友盟统计
            MobclickAgent.onEvent(context.getApplicationContext(), "addTODO");

            saveSchedule();

        } else if (v.getId() == R.id.schedule_calendar_icon) {
            //选择时间日历
            labelZone.setVisibility(View.GONE);
            priorityZone.setVisibility(View.GONE);

            // The calendar dialog receives the current scheduleInfo, so it can show what was
            // already picked.
            ScheduleCalendarDialog scheduleCalendarDialog = new ScheduleCalendarDialog(context, scheduleInfo);
            scheduleCalendarDialog.show();
            // The callback runs when the user confirms in the calendar dialog. It stores the time,
            // stores the reminder flag as 1 or 0, and marks the calendar icon as set. A nonzero
            // happentime later stops saveSchedule from parsing the title.
            scheduleCalendarDialog.setTimeInfoListener((happentime, remindstate, remindtime) -> {
                scheduleInfo.setHappentime(happentime);
                scheduleInfo.setRemindState(remindstate ? 1 : 0);
                scheduleInfo.setRemindtime(remindtime);
                calendarIcon.setImageResource(R.drawable.schedule_edit_calendar_icon_checked);
            });

        } else if (v.getId() == R.id.schedule_priority_icon) {
            //优先级的弹窗
            priorityZone.setVisibility(priorityZone.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            labelZone.setVisibility(View.GONE);
        } else if (v.getId() == R.id.schedule_lab_icon) {
            //标签的弹窗
            labels = ScheduleDao.getInstance(context).getLabelList(AccountManager.getInstance().getAccount().getUid());
            labelAdapter.updateLabels(labels);
            labelRecycler.setAdapter(labelAdapter);

            labelZone.setVisibility(labelZone.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            priorityZone.setVisibility(View.GONE);
        } else if (v.getId() == R.id.schedule_priority_high) {
            //高优先级
            priorityHighCb.setChecked(true);
            priorityMidCb.setChecked(false);
            priorityNoCb.setChecked(false);
            // Each priority branch checks one box, clears the other two, and writes the same value
            // to both priority fields: 2 for high, 1 for mid, 0 for none.
            scheduleInfo.setPriority(2);
            scheduleInfo.setPrioritynew(2);
            scheduleInfo.setPriorityname("高优先级");
            priorityZone.setVisibility(View.GONE);
            priorityIcon.setImageResource(R.drawable.schedule_edit_priority_high);
        } else if (v.getId() == R.id.schedule_priority_mid) {
            //中优先级
            priorityMidCb.setChecked(true);
            priorityNoCb.setChecked(false);
            priorityHighCb.setChecked(false);
            scheduleInfo.setPriority(1);
            scheduleInfo.setPrioritynew(1);
            scheduleInfo.setPriorityname("中优先级");
            priorityZone.setVisibility(View.GONE);
            priorityIcon.setImageResource(R.drawable.schedule_edit_priority_mid);
        } else if (v.getId() == R.id.schedule_priority_no) {
            //低优先级
            priorityNoCb.setChecked(true);
            priorityHighCb.setChecked(false);
            priorityMidCb.setChecked(false);
            scheduleInfo.setPriority(0);
            scheduleInfo.setPrioritynew(0);
            scheduleInfo.setPriorityname("低优先级");
            priorityZone.setVisibility(View.GONE);
            // The no-priority choice reuses the default icon that resetForm also uses.
            priorityIcon.setImageResource(R.drawable.schedule_priority_icon_normal);
        } else if (v.getId() == R.id.add_schedule_label_ok) {
            //点击按钮 创建标签
            String labelName = labelEdit.getText().toString();
            if (StringUtils3.isEmpty(labelName)) {
                //不允许标签名是空的
                CxToast.makeText(context, context.getResources().getString(R.string.schedule_empty_label)).show();
                return;
            }

            //点击以后先查询有没有重复的 再进行操作
            ScheduleLabelInfo toastLabelInfo = ScheduleDao.getInstance(context).getLabelByName(labelName, AccountManager.getInstance().getAccount().getUid());
            if (toastLabelInfo == null) {
                //不重复的话就可以 直接操作，先生成一条本地的，然后通知发网络请求
                ScheduleLabelInfo info = new ScheduleLabelInfo(labelName);
                info.setCreattime(System.currentTimeMillis());
                info.setAccount(AccountManager.getInstance().getAccount().getUid());
                // A sid of 0 marks a label that exists only locally. The insert returns the local
                // row id, which is kept as cid.
                info.setSid(0);
                int cid = ScheduleDao.getInstance(context).insertLabel(info);
                info.setCid(cid);
                if (CommonUtils2.isNetworkAvailable(context)) {
                    // Upload is only attempted while online. Its onSelected callback, when
                    // invoked, writes the server sid into the schedule's label id.
                    ScheduleSyncHelper.uploadLabel(getContext(), info, new ScheduleSelectionListener() {
                        @Override
                        public void onChanged() {

                        }

                        @Override
                        public void onSelected(int sid) {
                            scheduleInfo.setLableId(sid);
                        }
                    });
                }

                // The schedule refers to the new label by its local cid.
                scheduleInfo.setLableId(cid);
                scheduleInfo.setLable(labelName);
                // A new list entry is appended instead of reusing info, so the list row carries
                // the cid, the name, a fresh timestamp and the uid. The full refresh plus scroll
                // then brings that new last row into view.
                labels.add(new ScheduleLabelInfo(cid, labelEdit.getText().toString(), System.currentTimeMillis(), AccountManager.getInstance().getAccount().getUid()));
                labelAdapter.notifyDataSetChanged();
                labelRecycler.scrollToPosition(labelAdapter.getItemCount() - 1);
                labelTipText.setText(labelName);
                labelTipText.setVisibility(View.VISIBLE);
                labelEdit.setText("");
                labelIcon.setImageResource(R.drawable.schedule_lab_icon_checked);
                labelZone.setVisibility(View.GONE);
            } else {
                //如果有，就选择使用这个 不能再重复添加

                //本地标签的操作状态为3时，按是否已有sid修正其操作状态
                int opeStat = ScheduleDao.getInstance(getContext()).getLabelDoType(toastLabelInfo.getCid());
                // Only a stored operation state of 3 is changed. A label that has a server sid
                // moves to 0, and a label without one moves to 1. For example, cid 5 with state 3
                // and sid 0 is set to 1. Any other state is left untouched.
                if ((opeStat == 3) && (toastLabelInfo.getSid() != 0)) {
                    ScheduleDao.getInstance(getContext()).updateLabelDoType(toastLabelInfo.getCid(), 0);
                } else if ((opeStat == 3) && (toastLabelInfo.getSid() == 0)) {
                    ScheduleDao.getInstance(getContext()).updateLabelDoType(toastLabelInfo.getCid(), 1);
                }
                // The existing label is referenced by its sid, which is 0 if it never reached the
                // server.
                scheduleInfo.setLableId(toastLabelInfo.getSid());
                scheduleInfo.setLable(toastLabelInfo.getLabelname());
                // The duplicate is selected instead of inserted, so the chip shows it and the
                // panel closes just as for a new label.
                labelTipText.setText(labelName);
                labelTipText.setVisibility(View.VISIBLE);
                labelEdit.setText("");
                labelIcon.setImageResource(R.drawable.schedule_lab_icon_checked);
                labelZone.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.edit_label_tip) {
            //点击了上面的标签提示
            if (deleteLabelIcon.getVisibility() == View.GONE) {
                deleteLabelIcon.setVisibility(View.VISIBLE);
                labelTipText.setTextColor(Color.WHITE);
                labelTipText.setBackgroundResource(R.drawable.shape_schedule_label_bg_edit);
            } else {
                deleteLabelIcon.setVisibility(View.GONE);
                labelTipText.setTextColor(Color.BLACK);
                labelTipText.setBackgroundResource(R.drawable.shape_schedule_label_bg_normal);
            }
        } else if (v.getId() == R.id.edit_delete_label) {
            //删除标签
            scheduleInfo.setLable("");
            scheduleInfo.setLableId(0);
            labelTipText.setVisibility(View.GONE);
            labelTipText.setTextColor(Color.BLACK);
            labelTipText.setBackgroundResource(R.drawable.shape_schedule_label_bg_normal);
            deleteLabelIcon.setVisibility(View.GONE);
            labelIcon.setImageResource(R.drawable.schedule_lab_icon_normal);
        }
    }

    /**
     * 根据标题是否为空切换完成按钮的样式
     */
    public class TitleWatcher implements TextWatcher {

        public TitleWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The button style is chosen from the title field's current text. It is bordered with
            // gray text while the title is empty, and filled with white text once it holds
            // anything. The filled background comes from another module's R class.
            okText.setBackgroundResource(StringUtils3.isEmpty(titleEdit.getText().toString()) ? R.drawable.shape_schedule_bt_border_bg : com.elnoren.reminder.R.drawable.shape_bt_bg);
            okText.setTextColor(StringUtils3.isEmpty(titleEdit.getText().toString()) ? context.getResources().getColor(R.color.gray_color) : context.getResources().getColor(R.color.white));
        }
    }

    /**
     * 标签长度最多16个字符
     */
    public class LabelLengthWatcher implements TextWatcher {

        public LabelLengthWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Length is counted in UTF-16 chars. Pasting 20 chars shows the tip and deletes chars
            // 16 to 19. That delete fires this method again with length 16, which passes the
            // check, so the method does not recurse further.
            if (s.toString().length() > 16) {
                CxToast.makeText(context, context.getResources().getString(R.string.schedule_max_length_tip)).show();
                //限制只能输入16个字符
                s.delete(16, s.length());
            }
        }
    }
}
