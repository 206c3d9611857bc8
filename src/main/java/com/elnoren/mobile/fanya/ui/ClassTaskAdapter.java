/*
 * Renders a flat list of ClassTaskItem entries as a mixed list of task rows, slide rows and group
 * headers. getItemViewType maps each item's own type onto an ItemType ordinal, and for tasks it
 * also uses the task status. onCreateViewHolder turns that ordinal into one of three holders, and
 * onBindViewHolder dispatches by holder class to bindTask, bindPpt, bindGroupHidden or
 * bindLabelGroup. The items list is held by reference, so changes made to it from outside show
 * only after the owner notifies the adapter. User actions leave through OnTaskOptionListener with
 * the bound task or item, and the adapter itself never edits the list.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util4.CommonUtils2;
import com.elnoren.fanya.common.model.CourseMissionItem;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.TaskGroup;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class ClassTaskAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ClassTaskItem> items;
    private OnTaskOptionListener listener;
    private SparseArray positionCache = new SparseArray();
    
    public ClassTaskAdapter(Context context, List<ClassTaskItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must be non-null, because it is dereferenced here
        // directly.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a TASK or PPT item whose ClassTask has status 0 yields
        // ITEM_TYPE_TASK_UN_START, and any other status yields ITEM_TYPE_TASK. Any item type other
        // than GROUP, TASK or PPT falls through to ITEM_TYPE_TASK_GROUP, which onCreateViewHolder
        // serves with a LabelGroupHolder.
        ClassTaskItem item = items.get(position);
        if (item.getItemType() == ClassTaskItem.ITEM_TYPE_GROUP) {
            return ItemType.ITEM_TYPE_GROUP.ordinal();
        } else if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK || item.getItemType() == ClassTaskItem.ITEM_TYPE_PPT) {
            // A null ClassTask is allowed here, so an item that carries only a ClassPPT still gets
            // the plain task view type.
            if (null != item.getClassTask()) {
                if (item.getClassTask().getStatus() == 0) {
                    return ItemType.ITEM_TYPE_TASK_UN_START.ordinal();
                } else {
                    return ItemType.ITEM_TYPE_TASK.ordinal();
                }
            } else {
                return ItemType.ITEM_TYPE_TASK.ordinal();
            }
        } else {
            return ItemType.ITEM_TYPE_TASK_GROUP.ordinal();
        }
    }

    public ClassTaskItem getItem(int position) {
        // Only a null list is guarded; an out-of-range position still throws from the list.
        return null == items ? null : items.get(position);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ClassTaskItem item = items.get(position);
        // Dispatch goes by holder class rather than view type, so UN_START and TASK rows share one
        // holder, and the PPT branch is chosen from the item's own type.
        if (holder instanceof ClassTaskHolder) {
            if (item.getItemType() == ClassTaskItem.ITEM_TYPE_PPT) {
                bindPpt((ClassTaskHolder) holder, item.getClassPPT());
            } else {
                bindTask((ClassTaskHolder) holder, item.getClassTask());
            }
        } else if (holder instanceof GroupHolder) {
            bindGroupHidden((GroupHolder) holder, item.getTaskGroup());
        } else if (holder instanceof LabelGroupHolder) {
            bindLabelGroup((LabelGroupHolder) holder, item, position);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All task-like types share one layout. GROUP gets item_task_group, and every other
        // ordinal, including ITEM_TYPE_TASK_GROUP, gets the label-group layout.
        if (viewType == ItemType.ITEM_TYPE_TASK.ordinal() ||
                viewType == ItemType.ITEM_TYPE_TASK_UN_START.ordinal() ||
                viewType == ItemType.ITEM_TYPE_PPT.ordinal()
                ) {
            // With a null root, the root attributes of the inflated XML are not resolved against
            // the RecyclerView.
            View v = LayoutInflater.from(context).inflate(R.layout.class_task_item, null);
            return new ClassTaskHolder(v);
        } else if (viewType == ItemType.ITEM_TYPE_GROUP.ordinal()) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_task_group, null);
            return new GroupHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.item_task_label_group, null);
            return new LabelGroupHolder(v);
        }
    }

    private void bindTask(final ClassTaskHolder holder, final ClassTask task) {
        // When typeTitle is empty the plain title is shown in brackets, so a task titled Quiz with
        // no type title reads [Quiz].
        String title = task.getTypeTitle();
        if (StringUtils3.isEmpty(title)) {
            title = "[" + task.getTitle() + "]";
        }
        holder.titleView.setText(title);

        // Status 1 hides the time line, while any status other than 0 or 1 shows getStartends
        // there. In both of those cases the content block appears only when tjTitle is not blank.
        if (task.getStatus() == 0) {
            holder.contentLayout.setVisibility(View.GONE);
        } else if (task.getStatus() == 1) {
            if (StringUtils3.isBlank(task.getTjTitle())) {
                holder.contentLayout.setVisibility(View.GONE);
            } else {
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.contentView.setText(task.getTjTitle());
            }
            holder.timeView.setText("");
            holder.timeView.setVisibility(View.GONE);
        } else {
            if (StringUtils3.isBlank(task.getTjTitle())) {
                holder.contentLayout.setVisibility(View.GONE);
            } else {
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.contentView.setText(task.getTjTitle());
            }
            holder.timeView.setText(task.getStartends());
            holder.timeView.setVisibility(View.VISIBLE);
        }

        // The buttons and the status label are set before the icon, and each helper sets every
        // view it owns for the statuses it handles.
        bindTaskButtons(holder, task);
        bindTaskStatus(holder, task);

        final int activeType = task.getActiveType();
        // The icon comes from the status and activeType together, and it is reused below as the
        // image or as the loader's placeholder and error image.
        final int defaultTaskIcon = CourseMissionItem.getMissionIcon(task.getStatus(), activeType);
        // Type 44 with a logo loads it over a generic placeholder, and the play overlay is shown
        // only when the resource type is 1004. Type 44 without a logo hides videoPlayImage.
        if (activeType == 44) {
            if (StringUtils3.isEmpty(task.getLogo())) {
                holder.taskImage.setImageResource(defaultTaskIcon);
                holder.videoPlayImage.setVisibility(View.GONE);
            } else {
                ImageLoader2.loadImage(context, task.getLogo(), holder.taskImage, R.drawable.ic_default_image, R.drawable.ic_default_image);
                if (task.getResourceType() == 1004) {
                    holder.videoPlayImage.setVisibility(View.VISIBLE);
                } else {
                    holder.videoPlayImage.setVisibility(View.GONE);
                }
            }
        } else {
            // Other types never show the play overlay. A non-blank logo loads with the mission
            // icon as both placeholder and error image; otherwise the icon is set directly.
            holder.videoPlayImage.setVisibility(View.GONE);
            if (CommonUtils2.isNotBlank(task.getLogo())) {
                ImageLoader2.loadImage(context, task.getLogo(), holder.taskImage, defaultTaskIcon, defaultTaskIcon);
            } else {
                holder.taskImage.setImageResource(defaultTaskIcon);
            }


        }

    }

    private void setPptIcon(final ClassTaskHolder holder, final ClassPPT classPPT) {
        int defaultId;
        // A slide of type 1 gets the PPT icon and any other type gets the generic default icon. No
        // remote image is loaded for slides.
        if (classPPT.getType() == 1) {
            defaultId = R.drawable.course_task_pptactive_normal;
        } else {
            defaultId = R.drawable.course_task_default_normal;
        }
        holder.taskImage.setImageResource(defaultId);
    }

    public void setListener(OnTaskOptionListener listener) {
        this.listener = listener;
    }

    private void bindPpt(final ClassTaskHolder holder, final ClassPPT ppt) {
        //显示标题
        String title = ppt.getTitle();
        if (StringUtils3.isEmpty(title)) {
            //如果Title字段为空，显示typeTitle
            title = "[" + ppt.getTypeTitle() + "]";
        }
        holder.titleView.setText(title);

        if (StringUtils3.isBlank(ppt.getTjTitle())) {
            holder.contentLayout.setVisibility(View.GONE);
        } else {
            holder.contentLayout.setVisibility(View.VISIBLE);
        }
        // contentView is overwritten on every bind, even when its layout is hidden, so a reused
        // holder carries no text from an earlier row.
        holder.contentView.setText(ppt.getTjTitle());
        // Slide rows hide each task-specific view explicitly, because the same ClassTaskHolder
        // type is reused for task rows that may have shown them.
        holder.timeView.setVisibility(View.GONE);
        holder.code1View.setVisibility(View.GONE);
        holder.code2View.setVisibility(View.GONE);
        holder.videoPlayImage.setVisibility(View.GONE);
        holder.statusView.setVisibility(View.GONE);
        holder.redPointView.setVisibility(View.GONE);

        setPptIcon(holder, ppt);
    }

    private void bindTaskButtons(final ClassTaskHolder holder, final ClassTask task) {
        // Both icons are reset first. Then activityTranMode 2 shows code1View for status 2 and
        // code2View for any other status; for example, status 1 with mode 2 shows only code2View,
        // and any other mode shows neither.
        holder.code1View.setVisibility(View.GONE);
        holder.code2View.setVisibility(View.GONE);
        if (task.getStatus() == 2) {
            if (task.getActivityTranMode() == 2) {
                holder.code1View.setVisibility(View.VISIBLE);
            } else {
                holder.code1View.setVisibility(View.GONE);
            }
        } else {
            if (task.getActivityTranMode() == 2) {
                holder.code2View.setVisibility(View.VISIBLE);
            } else {
                holder.code2View.setVisibility(View.GONE);
            }
        }

        // Each icon reports onTaskActionClick with the task captured in this binding, and a rebind
        // replaces the handler with one for the new task.
        holder.code2View.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (null != listener) {
                    listener.onTaskActionClick(task);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        holder.code2View.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (null != listener) {
                    listener.onTaskActionClick(task);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.code1View.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (null != listener) {
                    listener.onTaskActionClick(task);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }


    /**
     * GROUP items are bound but hidden, and the group's data is not read.
     */
    private void bindGroupHidden(GroupHolder holder, TaskGroup group) {
        holder.contentLayout.setVisibility(View.GONE);
        holder.itemView.setVisibility(View.GONE);
    }

    private void bindLabelGroup(LabelGroupHolder holder, final ClassTaskItem item, final int position) {
        holder.contentLayout.setVisibility(View.VISIBLE);
        holder.itemView.setVisibility(View.VISIBLE);
        holder.foldView.setVisibility(View.VISIBLE);
       // A folded item shows mission_group_open and an unfolded one shows mission_group_close.
       if(item.isFold()){
           holder.foldView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mission_group_open,0,0,0);
       }else{
           holder.foldView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mission_group_close,0,0,0);
       }

       // The listener gets the item and its bind-time position and has to update the fold state
       // and the list itself. The adapter only redraws after being notified.
       holder.foldView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               NBSActionInstrumentation.onClickEventEnter(v);
               if(null != listener){
                   listener.onGroupFoldClick(item,position);
               }
               NBSActionInstrumentation.onClickEventExit();
           }
       });
        // Label items must carry a TaskGroup, because its name is read here without a null check.
        holder.groupNameView.setText(item.getTaskGroup().getName());
    }

    /**
     * statusView is visible only for status 0, where it shows task_status_un_start. redPointView
     * is hidden for statuses 0, 1 and 2 and left as it was for any other value.
     */
    private void bindTaskStatus(ClassTaskHolder holder, ClassTask task) {
        if (task.getStatus() == 2) {
            holder.statusView.setVisibility(View.GONE);
            holder.redPointView.setVisibility(View.GONE);
        } else {
            holder.statusView.setVisibility(View.GONE);
            if (task.getStatus() == 0) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setText(R.string.task_status_un_start);

                holder.redPointView.setVisibility(View.GONE);
            } else if (task.getStatus() == 1) {
                holder.statusView.setVisibility(View.GONE);
                if (task.getActiveType() != 44) {
                    holder.redPointView.setVisibility(View.GONE);
                } else {
                    holder.redPointView.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Only the ordinals serve as view type numbers, and both getItemViewType and
     * onCreateViewHolder read them from this enum, so the two mappings stay in step if the
     * constants are reordered.
     */
    public enum ItemType {
        ITEM_TYPE_GROUP,//组
        ITEM_TYPE_TASK,//任务
        ITEM_TYPE_PPT,//ppt任务
        ITEM_TYPE_TASK_UN_START,//即将开始的任务
        ITEM_TYPE_TASK_GROUP;//任务分组
    }

    /**
     * Each child view is looked up once when the holder is created, and the bind methods then
     * reuse these references for every task or slide row.
     */
    public static class ClassTaskHolder extends RecyclerView.ViewHolder {

        public RoundedImageView taskImage;
        public RoundedImageView videoPlayImage;
        private TextView titleView;
        private TextView contentView;
        private TextView timeView;
        private TextView statusView;
        private TextView redPointView;
        private View contentLayout;
        private ImageView code1View;
        private ImageView code2View;


        public ClassTaskHolder(View itemView) {
            super(itemView);
            taskImage = itemView.findViewById(R.id.iv_task);
            videoPlayImage = itemView.findViewById(R.id.iv_video_play);
            titleView = itemView.findViewById(R.id.tv_task_title);
            contentView = itemView.findViewById(R.id.tv_task_content);
            timeView = itemView.findViewById(R.id.tv_task_time);
            statusView = itemView.findViewById(R.id.tv_status);
            contentLayout = itemView.findViewById(R.id.rl_content);
            code1View = itemView.findViewById(R.id.iv_code1);
            code2View = itemView.findViewById(R.id.iv_code2);
            redPointView = itemView.findViewById(R.id.tv_red_point);
        }
    }

    /**
     * Of these views, the binding for GROUP items uses only contentLayout, together with itemView.
     */
    public class GroupHolder extends RecyclerView.ViewHolder {
        /**
         * 大段落
         */
        private TextView groupNameView;
        private TextView foldView;
        private View contentLayout;

        public GroupHolder(View itemView) {
            super(itemView);
            groupNameView = itemView.findViewById(R.id.tv_group);
            foldView = itemView.findViewById(R.id.tv_fold);
            contentLayout = itemView.findViewById(R.id.rl_content);
        }
    }


    public class TaskGroupHolder extends RecyclerView.ViewHolder {
        public TaskGroupHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 小段落
     */
    public class LabelGroupHolder extends RecyclerView.ViewHolder {
        private TextView groupNameView;
        private TextView foldView;
        private View contentLayout;

        public LabelGroupHolder(View itemView) {
            super(itemView);
            groupNameView = itemView.findViewById(R.id.tv_group);
            foldView = itemView.findViewById(R.id.tv_fold);
            contentLayout = itemView.findViewById(R.id.rl_content);

        }
    }

    /**
     * Implementers receive tasks and items straight from the adapter's list, so any changes they
     * make to them show on the next bind.
     */
    public interface OnTaskOptionListener {
        void onOptionToggled(boolean visible);
        void onTaskSelected(ClassTask task);
        void onTaskActionClick(ClassTask task);
        void onGroupFoldClick(ClassTaskItem item, int position);
    }
}
