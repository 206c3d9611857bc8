/*
 * Shows a list of TeacherFolderResource rows in three layouts, chosen from each row's id: an
 * editable name row, a selectable folder row, and a sub row that shows a class name. Each view
 * holder reports user actions to the one OnTeacherDataFolderListener given to setListener. Folder
 * and sub rows pass adapter positions, so the caller looks the row up in the same list the adapter
 * reads. The adapter keeps the list reference it was given, and the edit row writes typed text
 * straight back into its bound resource, so that list carries the name being entered.
 */
package com.elnoren.mobile.course.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.TeacherFolderResource;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

public class TeacherDataFolderAdapter extends RecyclerView.Adapter {

    public static final int VIEW_TYPE_FOLDER = 2;
    public static final int VIEW_TYPE_SUB = 3;
    public static final int VIEW_TYPE_EDIT = 1;
    /**
     * A null list counts as empty in getItemCount.
     */
    public List<TeacherFolderResource> resources;
    public Context context;
    /**
     * May stay null; each click or text handler checks it and then skips the callback.
     */
    public OnTeacherDataFolderListener listener;

    public TeacherDataFolderAdapter(Context context, List<TeacherFolderResource> resources) {
        this.context = context;
        this.resources = resources;
    }

    @Override
    public int getItemCount() {
        return resources == null ? 0 : resources.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Ids "edit" and "editResource" pick the edit layout, any other non-blank id (such as
        // "public") picks the folder layout, and a blank id picks the sub layout. The edit check
        // must come first, because the edit ids are non-blank too and would otherwise become
        // folder rows.
        TeacherFolderResource resource = resources.get(position);
        if ("edit".equals(resource.getId()) || "editResource".equals(resource.getId())) {
            return VIEW_TYPE_EDIT;
        } else if (!StringUtils3.isBlank(resource.getId())) {
            return VIEW_TYPE_FOLDER;
        }
        return VIEW_TYPE_SUB;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class made in onCreateViewHolder from the view type, so each
        // holder receives the kind of row it was inflated for.
        if (holder instanceof EditViewHolder) {
            ((EditViewHolder) holder).bindResource(resources.get(position));
        } else if (holder instanceof FolderViewHolder) {
            ((FolderViewHolder) holder).bindFolder(resources.get(position));
        } else if (holder instanceof SubFolderViewHolder) {
            ((SubFolderViewHolder) holder).bindFolder(resources.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches item views itself; any
        // type other than edit or folder falls through to the sub layout.
        if (viewType == VIEW_TYPE_EDIT) {
            return new EditViewHolder(LayoutInflater.from(context).inflate(R.layout.item_teacher_data_folder_edit, parent, false));
        } else if (viewType == VIEW_TYPE_FOLDER) {
            return new FolderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_teacher_data_folder, parent, false));
        }
        return new SubFolderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_teacher_data_folder_sub, parent, false));
    }

    public void setListener(OnTeacherDataFolderListener listener) {
        this.listener = listener;
    }

    /**
     * Row where the user types a new folder or file name; it listens to its own EditText and
     * delete icon and keeps the bound resource's name in step with the text.
     */
    @NBSInstrumented
    public class EditViewHolder extends RecyclerView.ViewHolder implements TextWatcher, View.OnClickListener {

        public EditText nameEdit;
        public ImageView deleteIcon;
        public TeacherFolderResource resource;

        public EditViewHolder(View itemView) {
            super(itemView);
            initViews();
        }

        /**
         * resource is assigned before setText because setText fires afterTextChanged, which writes
         * into resource; in the other order, a recycled holder would overwrite the previous row's
         * name. With a name "abc", the field shows "abc" and the cursor moves to index 3, the end.
         */
        public final void bindResource(TeacherFolderResource resource) {
            this.resource = resource;
            nameEdit.requestFocus();
            if ("editResource".equals(resource.getId())) {
                nameEdit.setHint(context.getResources().getString(R.string.create_file_hint));
            } else if ("edit".equals(resource.getId())) {
                nameEdit.setHint(context.getResources().getString(R.string.bookCollections_createfolder_hint));
            }
            if (!StringUtils3.isEmpty(resource.getName())) {
                nameEdit.setText(resource.getName());
                nameEdit.setSelection(resource.getName().length());
            } else {
                // An empty name still goes through setText, so the watcher runs and hides the
                // delete icon for this row.
                nameEdit.setText("");
            }
        }

        public final void initViews() {
            nameEdit = (EditText) itemView.findViewById(R.id.editName);
            deleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete);
            deleteIcon.setOnClickListener(this);
            // The watcher is added once, at construction, so rebinding a recycled holder never
            // stacks a second watcher.
            nameEdit.addTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Stores the trimmed text, so typing " a " stores "a" while the field still shows the
            // spaces. The delete icon shows only while the stored name is non-blank, and the
            // listener hears every change, including those made by bindResource and the delete
            // icon.
            resource.setName(s.toString().trim());
            deleteIcon.setVisibility(StringUtils3.isBlank(resource.getName()) ? View.GONE : View.VISIBLE);
            if (listener != null) {
                listener.onNameChanged(resource.getName());
            }
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            switch (v.getId()) {
                case R.id.iv_delete:
                    // 清除名称
                    resource.setName("");
                    // setText runs afterTextChanged, which hides the delete icon and reports the
                    // empty name to the listener.
                    nameEdit.setText(resource.getName());
                    break;
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public RelativeLayout container;
        public RadioButton radio;
        public TextView title;
        public TextView content;
        public LinearLayout option;

        public FolderViewHolder(View itemView) {
            super(itemView);
            initViews();
        }

        /**
         * Hides the description when it is blank so the title stands alone. The radio mirrors
         * folder.isSelected(), so selection lives in the resource, and the option area appears
         * only on the row whose id is "public".
         */
        public final void bindFolder(TeacherFolderResource folder) {
            title.setText(folder.getName());
            if (StringUtils3.isBlank(folder.getDescription())) {
                content.setVisibility(View.GONE);
            } else {
                content.setVisibility(View.VISIBLE);
                content.setText(folder.getDescription());
            }
            radio.setChecked(folder.isSelected());
            option.setVisibility("public".equals(folder.getId()) ? View.VISIBLE : View.GONE);
        }

        public final void initViews() {
            container = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            radio = (RadioButton) itemView.findViewById(R.id.rb);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            content = (TextView) itemView.findViewById(R.id.tv_content);
            option = (LinearLayout) itemView.findViewById(R.id.ll_option);
            container.setOnClickListener(this);
            option.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // The early return calls onClickEventExit itself, so every path pairs the exit with
            // the enter call above.
            if (listener == null) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            switch (v.getId()) {
                case R.id.rl_item:
                    // The position is read at click time, so it reflects moves since binding;
                    // RecyclerView gives NO_POSITION (-1) while the row is being removed.
                    listener.onItemClick(getAdapterPosition());
                    break;
                case R.id.ll_option:
                    listener.onOptionClick();
                    break;
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    public class SubFolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView icon;
        public TextView title;
        public ImageView option;

        public SubFolderViewHolder(View itemView) {
            super(itemView);
            initViews();
        }

        /**
         * Sets the title only when the row's data is a Clazz; for any other data the title keeps
         * the text it already has.
         */
        public final void bindFolder(TeacherFolderResource resource) {
            Object object = resource.getData();
            if (object instanceof Clazz) {
                Clazz clazz = (Clazz) object;
                title.setText(clazz.name);
            }
        }

        public final void initViews() {
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            option = (ImageView) itemView.findViewById(R.id.iv_option);
            option.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (listener == null) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            switch (v.getId()) {
                case R.id.iv_option:
                    // Only the option icon reports clicks; the rest of the sub row has no click
                    // listener.
                    listener.onSubOptionClick(getAdapterPosition());
                    break;
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * onOptionClick comes from the "public" folder's option area and carries no position.
     */
    public interface OnTeacherDataFolderListener {
        void onNameChanged(String name);

        void onItemClick(int position);

        void onSubOptionClick(int position);

        void onOptionClick();
    }
}
