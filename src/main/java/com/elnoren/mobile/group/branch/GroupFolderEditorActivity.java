/*
 * Takes a folder name and either renames an existing group folder or creates a new one under a
 * parent, through GroupFolderEditorViewModel. onCreate reads option, folder and parent from the
 * "args" bundle and sets the title. isEditing decides the mode. save observes what the view model
 * returns and hides the progress view once a state that is no longer loading arrives. Only a
 * successful state with result 1 finishes the screen with RESULT_OK; anything else shows the
 * server's error message or a network-error fallback.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.viewmodel.GroupFolderEditorViewModel;
import com.gartetor.util.StringUtils3;

/**
 * Makes a folder for groups (under the folder given, or at the top), or renames one: "args" with
 * option "edit" and the "folder". A rename answers with "result" holding the renamed folder.
 */
public class GroupFolderEditorActivity extends BaseActivity implements View.OnClickListener {
    public static final String OPTION_EDIT = "edit";

    public GroupFolderEditorViewModel viewModel;
    public EditText nameEdit;
    public View progress;
    public Group parentFolder;
    public Group editFolder;
    public String option;

    /** A new folder inside parent (null or the root: at the top). */
    public static Intent createIntent(Context context, Group parent) {
        // An intent built here carries no option, so isEditing is false and the screen creates a
        // folder.
        Intent intent = new Intent(context, GroupFolderEditorActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("parent", parent);
        intent.putExtra("args", args);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_folder_editor);
        Bundle args = getIntent().getBundleExtra("args");
        // Without args all three fields stay null: the screen creates, and the folder goes to the
        // top.
        if (args != null) {
            option = args.getString("option");
            editFolder = args.getParcelable("folder");
            parentFolder = args.getParcelable("parent");
        }
        viewModel = new ViewModelProvider(this).get(GroupFolderEditorViewModel.class);
        nameEdit = findViewById(R.id.etContent);
        progress = findViewById(R.id.pbWait);
        TextView title = findViewById(R.id.tvTitle);
        // isEditing also checks that editFolder is non-null, so getName below has a folder to
        // read.
        if (isEditing()) {
            title.setText(R.string.topic_rename_folder);
            nameEdit.setText(editFolder.getName());
        } else {
            title.setText(R.string.topic_create_folder);
        }
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.btnRight).setOnClickListener(this);
    }

    public final boolean isEditing() {
        // Both conditions must hold: an "edit" option without a folder falls back to creating.
        return OPTION_EDIT.equals(option) && editFolder != null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLeft) {
            finish();
        } else if (v.getId() == R.id.btnRight) {
            save();
        }
    }

    public final void save() {
        final String name = nameEdit.getText().toString().trim();
        // The name is trimmed first, so input of only spaces counts as empty and nothing is sent.
        if (StringUtils3.isEmpty(name)) {
            CxToast.makeText(this, R.string.group_folder_name_empty).show();
            return;
        }
        progress.setVisibility(View.VISIBLE);
        if (isEditing()) {
            // Loading states are skipped; the observer acts on the first finished state.
            viewModel.renameGroupFolder(editFolder.getId(), name).observe(this, state -> {
                if (state.isLoading()) {
                    return;
                }
                progress.setVisibility(View.GONE);
                if (state.isSuccess() && state.data != null && state.data.getResult() == 1) {
                    // The local folder is renamed only after the server confirmed with result 1,
                    // and that same object is returned under "result" with option "edit".
                    editFolder.setName(name);
                    Bundle result = new Bundle();
                    result.putString("option", OPTION_EDIT);
                    result.putParcelable("folder", editFolder);
                    setResult(Activity.RESULT_OK, new Intent().putExtra("result", result));
                    finish();
                } else {
                    showError(state.data == null ? null : state.data.getErrorMsg());
                }
            });
        } else {
            // A null parent or one with id "0" sends an empty pid, which the create intent
            // documents as the top level; a parent with id "12" sends "12".
            String pid = parentFolder == null || "0".equals(parentFolder.getId()) ? "" : parentFolder.getId();
            viewModel.createGroupFolder(name, pid).observe(this, state -> {
                if (state.isLoading()) {
                    return;
                }
                progress.setVisibility(View.GONE);
                if (state.isSuccess() && state.data != null && state.data.getResult() == 1) {
                    // A create returns no data, only RESULT_OK.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    showError(state.data == null ? null : state.data.getErrorMsg());
                }
            });
        }
    }

    public final void showError(String message) {
        // A null or empty message falls back to the generic network-error text.
        CxToast.makeText(this, StringUtils3.isEmpty(message) ? getString(R.string.error_network) : message).show();
    }
}
