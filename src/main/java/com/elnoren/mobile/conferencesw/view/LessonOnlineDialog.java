package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.core.widget.BaseDialog;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.gartetor.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

import permission.FloatWindowPermission;

public class LessonOnlineDialog extends BaseDialog {
    public Context context;
    public LinearLayout container;
    public View divider;
    public ImageView arrowIcon;
    public GridView classGrid;
    public GridView settingGrid;
    public List<String> classList = new ArrayList<>();
    public List<String> settingList = new ArrayList<>();
    public OnItemSelectListener listener;
    public DialogItemAdapter classAdapter;
    public DialogItemAdapter settingAdapter;

    public LessonOnlineDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;

        initViews();
    }

    public LessonOnlineDialog(@NonNull Context context) {
        super(context, R.style.customer_dialog);
        this.context = context;

        initViews();
    }

    public void setClassList(List<String> classList) {
        this.classList = classList;
    }

    public void setSettingList(List<String> settingList) {
        this.settingList = settingList;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public void notifySettingChanged() {
        if (settingAdapter != null)
            settingAdapter.notifyDataSetChanged();
    }

    public void updateRecordItem(TextView tv_record, ImageView iv_record) {
        if (LessonOnlineManager.getInstance(context).tokenInfo != null) {
            tv_record.setVisibility(View.GONE);
        } else {
            if (LessonOnlineManager.getInstance(context).getRecordData() != null) {
                iv_record.setImageResource(com.elnoren.mobile.R.drawable.icon_meeting_end_record);
                tv_record.setText(com.elnoren.mobile.R.string.course_online_endrecord);
            } else if (LessonOnlineManager.getInstance(context).getMemberCount() == 1) {
                iv_record.setImageResource(com.elnoren.mobile.R.drawable.icon_meeting_recording);
                tv_record.setText(com.elnoren.mobile.R.string.course_online_recording);
            } else {
                iv_record.setImageResource(com.elnoren.mobile.R.drawable.icon_meeting_start_record);
                tv_record.setText(com.elnoren.mobile.R.string.course_online_record);
            }
        }
    }

    public final void showUnreadCount(TextView unreadView) {
        String mConversationId = LessonOnlineManager.getInstance(context).channelToken2;
        if (!TextUtils.isEmpty(mConversationId)) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(mConversationId);
            if (conversation != null) {
                int unreadCount = conversation.getUnreadMsgCount();
                if (unreadCount > 0) {
                    String unreadText = unreadCount > 99 ? "99+" : String.valueOf(unreadCount);
                    unreadView.setText(unreadText);
                    unreadView.setVisibility(View.VISIBLE);
                } else {
                    unreadView.setVisibility(View.GONE);
                }
            } else {
                unreadView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void show() {
        int maxItemCount = 0;
        if (classList == null || classList.isEmpty()) {
            classGrid.setVisibility(View.GONE);
        } else {
            maxItemCount = classList.size();
            classAdapter = new DialogItemAdapter(classList);
            classGrid.setAdapter(classAdapter);
            classGrid.setVisibility(View.VISIBLE);
        }
        if (settingList == null || settingList.isEmpty()) {
            divider.setVisibility(View.GONE);
            settingGrid.setVisibility(View.GONE);
        } else {
            if (maxItemCount == 0) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            maxItemCount = Math.max(maxItemCount, settingList.size());
            settingAdapter = new DialogItemAdapter(settingList);
            settingGrid.setAdapter(settingAdapter);
            settingGrid.setVisibility(View.VISIBLE);
        }
        // 设置dialog的宽度
        {
            int dialogWidth = 240;
            if (maxItemCount < 4) {
                classGrid.setNumColumns(maxItemCount);
                settingGrid.setNumColumns(maxItemCount);
                dialogWidth = dialogWidth - (4 - maxItemCount) * 60;
            } else {
                classGrid.setNumColumns(4);
                settingGrid.setNumColumns(4);
            }
            if (classAdapter != null) {
                classAdapter.notifyDataSetChanged();
            }
            if (settingAdapter != null) {
                settingAdapter.notifyDataSetChanged();
            }

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            if (params != null) {
                params.width = (int) DimensionUtils.dpToPx(getContext(), dialogWidth);
                container.setLayoutParams(params);
            }
            ViewGroup.MarginLayoutParams dividerParam = (ViewGroup.MarginLayoutParams) divider.getLayoutParams();
            if (dividerParam != null) {
                dividerParam.width = (int) DimensionUtils.dpToPx(getContext(), dialogWidth - 20);
            }
        }
        if (getWindow() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (FloatWindowPermission.hasPermission(context)) {
                getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
        }
        super.show();
    }

    public final void initViews() {
        setContentView(com.elnoren.mobile.R.layout.lesson_online_dialog);

        container = (LinearLayout) findViewById(com.elnoren.mobile.R.id.ll_container);
        classGrid = (GridView) findViewById(com.elnoren.mobile.R.id.gv_class);
        settingGrid = (GridView) findViewById(com.elnoren.mobile.R.id.gv_setting);
        divider = findViewById(com.elnoren.mobile.R.id.line);
        arrowIcon = (ImageView) findViewById(com.elnoren.mobile.R.id.iv_arrow);

        classGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                String item = classList.get(position);
                dismiss();
                if (listener != null) listener.onItemSelected(item);
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        settingGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                String item = settingList.get(position);
                if (listener != null) listener.onItemSelected(item);
                dismiss();
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        // 窗口显示在右下角，不加背景遮罩
        Window window = getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        window.setDimAmount(0f);
        window.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        params.x = (int) (DimensionUtils.dpToPx(context, 10f));
        params.y = (int) (DimensionUtils.dpToPx(context, 64f));
        window.setAttributes(params);
    }

    public interface OnItemSelectListener {
        void onItemSelected(String item);
    }

    public class DialogItemAdapter extends BaseAdapter {

        public List<String> items;

        public DialogItemAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.lesson_online_dialog_item, parent, false);
                holder.unreadView = (TextView) view.findViewById(com.elnoren.mobile.R.id.tv_unread);
                holder.titleView = (TextView) view.findViewById(com.elnoren.mobile.R.id.tv_title);
                holder.iconView = (ImageView) view.findViewById(com.elnoren.mobile.R.id.icon);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            String title = items.get(position);
            holder.unreadView.setVisibility(View.GONE);
            if (TextUtils.equals(context.getString(com.elnoren.mobile.R.string.course_task_sign), title)) {    // 签到
                holder.titleView.setText(title);
                holder.iconView.setImageResource(com.elnoren.mobile.R.drawable.lesson_online_dialog_sign);
            } else if (TextUtils.equals(context.getString(com.elnoren.mobile.R.string.course_task_vote), title)) { // 投票
                holder.titleView.setText(title);
                holder.iconView.setImageResource(com.elnoren.mobile.R.drawable.lesson_online_dialog_vote);
            } else if (TextUtils.equals(context.getString(com.elnoren.mobile.R.string.course_task_select_person), title)) { // 选人
                holder.titleView.setText(title);
                holder.iconView.setImageResource(com.elnoren.mobile.R.drawable.lesson_online_dialog_selectperson);
            } else if (TextUtils.equals(context.getString(com.elnoren.mobile.R.string.course_task_topic_discuss), title)) { // 主题讨论
                holder.titleView.setText(title);
                holder.iconView.setImageResource(com.elnoren.mobile.R.drawable.lesson_online_dialog_topic_discuss);
            } else if (TextUtils.equals(context.getString(com.elnoren.mobile.R.string.attach_test_mission), title)) {    // 测验任务
                holder.titleView.setText(title);
                holder.iconView.setImageResource(com.elnoren.mobile.R.drawable.lesson_online_dialog_test_mission);
            } else if (TextUtils.equals(context.getString(com.elnoren.mobile.R.string.course_task_question), title)) {   // 提问
                holder.titleView.setText(title);
                holder.iconView.setImageResource(com.elnoren.mobile.R.drawable.lesson_online_dialog_task_question);
            } else if (TextUtils.equals(context.getString(com.elnoren.mobile.R.string.course_online_group_talk), title)) { // 分组商议
                holder.titleView.setText(title);
                holder.iconView.setImageResource(com.elnoren.mobile.R.drawable.lesson_online_dialog_group_talk);
            } else if (TextUtils.equals(context.getString(com.elnoren.mobile.R.string.course_task_active_list), title)) { // 任务列表
                holder.titleView.setText(title);
                holder.iconView.setImageResource(com.elnoren.mobile.R.drawable.lesson_online_dialog_task_active);
            } else if (TextUtils.equals(context.getString(com.elnoren.mobile.R.string.course_online_chat), title)) {  // 聊天
                holder.titleView.setText(title);
                showUnreadCount(holder.unreadView);
                holder.iconView.setImageResource(com.elnoren.mobile.R.drawable.lesson_online_dialog_chat);
            } else if (TextUtils.equals(context.getString(com.elnoren.mobile.R.string.group_live), title)) {    // 直播
                holder.titleView.setText(title);
                if (LessonOnlineManager.getInstance(context).handsFreeEnabled) {
                    holder.iconView.setImageResource(com.elnoren.mobile.R.drawable.ic_meet_liveing);
                } else {
                    holder.iconView.setImageResource(com.elnoren.mobile.R.drawable.lesson_online_dialog_live);
                }
            } else if (TextUtils.equals(context.getString(com.elnoren.mobile.R.string.course_online_audio_request), title)) {  // 语音申请
                ViewHelper.setVisible(holder.unreadView, LessonOnlineManager.getInstance(context).isCameraOn);
                ViewHelper.setTextString(holder.unreadView, "");
                holder.titleView.setText(title);
                holder.iconView.setImageResource(com.elnoren.mobile.R.drawable.lesson_online_dialog_audio_request);
            } else if (TextUtils.equals(context.getString(com.elnoren.mobile.R.string.course_online_record), title)) {   // 录像
                updateRecordItem(holder.titleView, holder.iconView);
            } else if (TextUtils.equals(context.getString(com.elnoren.mobile.R.string.course_online_person_compare), title)) {   // 比对
                holder.titleView.setText(title);
                holder.iconView.setImageResource(com.elnoren.mobile.R.drawable.lesson_online_dialog_compare);
            } else if (TextUtils.equals(context.getString(com.elnoren.mobile.R.string.common_feedback), title)) {   // 意见反馈
                holder.titleView.setText(title);
                holder.iconView.setImageResource(com.elnoren.mobile.R.drawable.lesson_online_dialog_feedback);
            } else if (TextUtils.equals(context.getString(com.elnoren.mobile.R.string.common_setting), title)) { // 设置
                holder.titleView.setText(title);
                holder.iconView.setImageResource(com.elnoren.mobile.R.drawable.lesson_online_dialog_setting);
            } else if (TextUtils.equals("虚拟背景", title)) { // 虚拟背景
                holder.titleView.setText(title);
                holder.iconView.setImageResource(com.elnoren.mobile.R.drawable.lesson_online_dialog_setting);
            } else if (TextUtils.equals(context.getString(com.elnoren.mobile.R.string.common_float_view), title)) {  // 浮窗
                holder.titleView.setText(title);
                holder.iconView.setImageResource(com.elnoren.mobile.R.drawable.lesson_online_dialog_float_view);
            }

            return view;
        }
    }

    public static class ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public TextView unreadView;
    }
}
