/*
 * Takes a name for a subject-list folder, posts it as a multipart form through the view model, and
 * closes once the view model's response LiveData reports success. onCreate reads the extras into
 * fields, registers the response observer, and only then calls initView, so the title and
 * prefilled text can depend on the mode. Create mode sends cfname and pid = folderId; rename mode
 * sends cfname, cfid = folderId and pid = parentFolderId. While a request runs, the loading view
 * is shown and the confirm button is disabled; handleResponse undoes both.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.bean.SubjectResponse;
import com.elnoren.mobile.resource.viewmodel.SubjectFolderCreateViewModel;
import com.gartetor.util.StringUtils3;

import okhttp3.MultipartBody;

/**
 * Screen for creating a folder of the subject list (operation 0, under the folder "folderId") or
 * renaming one (operation 1: "folderId" is the folder itself, "parentFolderId" its parent). Both go
 * through SubjectFolderCreateViewModel, which stores the returned folder locally. A rename returns
 * "folderKey" and "folderName" with RESULT_OK; a creation returns RESULT_OK alone.
 */
public class SubjectFolderCreatorActivity extends BaseActivity {

    /**
     * The view fields are bound in initView and are null before it runs.
     */
    public Button leftButton;
    public TextView titleView;
    public Button rightButton;
    public EditText nameEditText;
    public ImageButton clearButton;
    public View loadingView;

    /**
     * Any value other than 0 or 1 leaves the title unset, and submitName then returns without
     * sending anything.
     */
    public int operation;
    /**
     * Only read in handleResponse, where it is handed back unchanged with a rename result.
     */
    public String folderKey;
    /**
     * Its meaning depends on the mode: the parent folder ("pid") when creating, the folder itself
     * ("cfid") when renaming.
     */
    public long folderId;
    public long parentFolderId;
    /**
     * In rename mode this is the prefilled text, and the trimmed input must differ from it before
     * confirm is enabled.
     */
    public String folderName;

    /**
     * Scoped to this activity through ViewModelProvider, so the same instance and its LiveData
     * outlive a configuration change.
     */
    public SubjectFolderCreateViewModel viewModel;

    /**
     * Always opens create mode and passes no folderKey, folderName or parentFolderId, so onCreate
     * reads them as null, null and 0.
     */
    public static void startForResult(Activity activity, long folderId, int requestCode) {
        Intent intent = new Intent(activity, SubjectFolderCreatorActivity.class);
        intent.putExtra("folderId", folderId);
        intent.putExtra("operation", 0);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * One listener is shared by the back, confirm and clear buttons and dispatches on the view id;
     * it is attached in initView.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                submitName();
            } else if (id == R.id.ibtn_clear) {
                // Clearing the text fires afterTextChanged, which disables the confirm button
                // because the name is now empty.
                nameEditText.setText("");
            }
        }
    };

    public final boolean isRenameMode() {
        return operation == 1;
    }

    public final boolean isCreateMode() {
        return operation == 0;
    }

    public final void submitName() {
        // Trims before checking, so "  Maths " is sent as "Maths" and input of only spaces sends
        // nothing.
        String name = nameEditText.getText().toString().trim();
        if (StringUtils3.isEmpty(name)) {
            return;
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("cfname", name);
        if (isCreateMode()) {
            // The long id goes into the form as its decimal string, e.g. 42 becomes "42".
            builder.addFormDataPart("pid", folderId + "");
        } else if (isRenameMode()) {
            builder.addFormDataPart("cfid", folderId + "");
            builder.addFormDataPart("pid", parentFolderId + "");
        } else {
            return;
        }
        // Showing the loading view and disabling confirm blocks a second submit until
        // handleResponse runs.
        loadingView.setVisibility(View.VISIBLE);
        rightButton.setEnabled(false);
        viewModel.createSubjectFolder(getApplicationContext(), builder.build());
    }

    public final void handleResponse(SubjectResponse response) {
        loadingView.setVisibility(View.GONE);
        rightButton.setEnabled(true);
        // A null response is treated as a failed request and shows the generic retry message; the
        // screen stays open.
        if (response == null) {
            CxToast.makeText(this, R.string.request_failed_confirm_try_again).show();
            return;
        }
        if (response.getResult() == SubjectResponse.STATUS_SUCCESS) {
            Intent data = new Intent();
            if (isRenameMode()) {
                data.putExtra("folderKey", folderKey);
                // The name is read from the field again and trimmed the same way submitName
                // trimmed it.
                data.putExtra("folderName", nameEditText.getText().toString().trim());
            }
            // In create mode the result Intent carries no extras.
            setResult(RESULT_OK, data);
            finish();
        } else {
            // Any result other than STATUS_SUCCESS shows the server's errorMsg and keeps the
            // screen open for another try.
            CxToast.makeText(this, response.getErrorMsg()).show();
        }
    }

    public final void updateConfirmButton() {
        // A rename is only sent when the trimmed name differs from the current one.
        String name = nameEditText.getText().toString().trim();
        // Worked example: when renaming "Notes", the input "Notes " trims to "Notes" and equals
        // folderName, so confirm stays disabled; in create mode only an empty name disables it.
        boolean nameChanged = !isRenameMode() || !StringUtils3.isEqual(name, folderName);
        boolean enabled = name.length() > 0 && nameChanged;
        // The text is set on every call, and the colour follows the enabled state: blue when
        // enabled, grey when disabled.
        rightButton.setText(R.string.comment_finish);
        rightButton.setTextColor(Color.parseColor(enabled ? "#0099FF" : "#999999"));
        rightButton.setEnabled(enabled);
    }

    /**
     * Needs operation and folderName to be read from the extras first, because the title and the
     * prefill depend on them.
     */
    public final void initView() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(clickListener);
        titleView = (TextView) findViewById(R.id.tvTitle);
        if (isCreateMode()) {
            titleView.setText(R.string.create_folder);
        } else if (isRenameMode()) {
            titleView.setText(R.string.common_rename);
        }
        // rightButton must be bound before the watcher is added, because the rename prefill below
        // fires the watcher straight away.
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setOnClickListener(clickListener);
        nameEditText = (EditText) findViewById(R.id.et_name);
        nameEditText.requestFocus();
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmButton();
            }
        });
        if (isRenameMode()) {
            // Setting the text triggers afterTextChanged, so confirm starts out disabled in rename
            // mode because the name is unchanged.
            nameEditText.setText(folderName);
            // Puts the cursor at the end of the prefilled name.
            nameEditText.setSelection(nameEditText.length());
        }
        clearButton = (ImageButton) findViewById(R.id.ibtn_clear);
        clearButton.setOnClickListener(clickListener);
        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        // Called directly because create mode sets no text, so no text-change callback has run;
        // this disables confirm for the empty field.
        updateConfirmButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_folder_creator);
        Bundle extras = getIntent().getExtras();
        // With no extras, every field keeps its default, so operation 0 gives create mode with
        // folderId 0.
        if (extras != null) {
            operation = extras.getInt("operation");
            folderKey = extras.getString("folderKey");
            folderId = extras.getLong("folderId");
            parentFolderId = extras.getLong("parentFolderId");
            folderName = extras.getString("folderName");
        }
        viewModel = new ViewModelProvider(this).get(SubjectFolderCreateViewModel.class);
        // Registered before initView; LiveData delivers values only once the activity is started,
        // so handleResponse always finds its views bound.
        viewModel.getResponseData().observe(this, new Observer<SubjectResponse>() {
            @Override
            public void onChanged(@Nullable SubjectResponse response) {
                handleResponse(response);
            }
        });
        initView();
    }
}
