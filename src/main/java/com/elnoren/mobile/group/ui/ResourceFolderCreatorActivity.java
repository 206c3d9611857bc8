/*
 * Creates a group resource folder or renames one, depending on the OperationType passed in the
 * launch extras. onCreate reads the operation, group and folder extras, and initView sets up the
 * title, the name field and the save button. Tapping save runs submitFolder, which builds the form
 * fields and starts a DataLoader under the create or edit loader id. The loader's result is parsed
 * into a Resource in the background. onLoadFinished then destroys the loader and hands the result
 * to the matching handler, which returns the folder to the caller or shows the server message.
 */
package com.elnoren.mobile.group.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceHelper;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.HashMap;

import org.json.JSONObject;

@NBSInstrumented
public class ResourceFolderCreatorActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used both as loader ids and, in onLoadFinished and completeListener, to tell which request a
     * result belongs to.
     */
    public static final int CREATE_LOADER_ID = 3857;
    public static final int EDIT_LOADER_ID = 3858;

    /**
     * Extra keys the caller must supply: an OperationType, the owning Group, and a Resource. In
     * create mode the Resource is the parent folder; in edit mode it is the folder being renamed.
     */
    public static final String OPERATION_KEY = "operation";
    public static final String GROUP_KEY = "group";
    public static final String FOLDER_KEY = "folder";
    // extra
    private OperationType operationType;
    private Group group;
    private Resource folder;
    // view
    private Button leftButton;
    private TextView titleView;
    private Button rightButton;
    private EditText nameEdit;
    private ImageButton clearButton;
    private View loadingView;

    public NBSTraceUnit _nbs_trace;

    // network
    private DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context ctx, int loadId, Result result) {
            if (loadId == CREATE_LOADER_ID || loadId == EDIT_LOADER_ID) {
                DataParser.parseObject(ctx, result, Resource.class);
            }
        }
    };

    @SuppressLint("ShowToast")
    private void handleCreateResult(Result result) {
        rightButton.setEnabled(true);
        if (result.getStatus() == 1) {
            Intent intent = new Intent();
            intent.putExtra("resourceFolder", (Resource) result.getData());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            CxToast.makeText(this, result.getMessage()).show();
        }
    }

    @SuppressLint("ShowToast")
    private void handleEditResult(Result result) {
        rightButton.setEnabled(true);
        if (result.getStatus() == 1) {
            Intent intent = new Intent();
            intent.putExtra("resourceFolder", (Resource) result.getData());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            CxToast.makeText(this, result.getMessage()).show();
        }
    }

    private boolean isCreateOperation() {
        return OperationType.CREATE == operationType;
    }

    private boolean isEditOperation() {
        return OperationType.EDIT == operationType;
    }

    /**
     * Save stays visible but is enabled only while the trimmed name is non-empty. For example, "
     * " trims to length 0, so the button is greyed and disabled.
     */
    private void updateSaveButton() {
        String content = nameEdit.getText().toString().trim();
        if (content.length() > 0) {
            rightButton.setText(R.string.common_save_en_done);
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setEnabled(true);
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setText(R.string.common_save_en_done);
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setEnabled(false);
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reads the trimmed name from nameEdit and picks the endpoint and loader id from the
     * operation. The loading view and the disabled save button are set only after every field is
     * built, so an exception (bad folder JSON, a cast failure) is caught and printed while the
     * screen stays usable.
     */
    private void submitFolder() {
        try {
            HashMap<String, String> fieldsMap = new HashMap<String, String>();
            String api = null;
            int loadId = 0;
            if (isCreateOperation()) {
                // In create mode the folder's cfid becomes "pid", the parent of the new folder.
                fieldsMap.put("ownertype", "1");
                // 文件夹所属小组Id
                fieldsMap.put("ownerId", group.getId());
                // 创建人 puid
                fieldsMap.put("creatorId", AccountManager.getInstance().getAccount().getPuid());
                // 文件夹名字
                fieldsMap.put("cfname", nameEdit.getText().toString().trim());
                // 父级文件夹id
                fieldsMap.put("pid", ((FolderInfo) folder.getContents()).getCfid() + "");
                // 是否置顶
                fieldsMap.put("atTop", "0");
                api = ApiUrls.createFolderUrl();
                loadId = CREATE_LOADER_ID;
            } else if (isEditOperation()) {
                // Rename shortcut: if the stored content JSON has a "folderName" equal to the
                // trimmed input, the screen closes without a request and without setResult, so the
                // caller gets the default canceled result. For example, stored "Docs" and input "
                // Docs " trim to the same value and no request is sent. Empty content skips this
                // check.
                String proJSONString = folder.getContent();
                if (!StringUtils3.isEmpty(proJSONString)) {
                    JSONObject proJSON = new JSONObject(proJSONString);
                    String proCateName = proJSON.optString("folderName");
                    // 如果没有与原来的名称不同，就不请求了
                    if (nameEdit.getText().toString().trim().equals(proCateName)) {
                        finish();
                        return;
                    }
                }
                fieldsMap.put("ownertype", "1");
                // 文件夹所属小组Id
                fieldsMap.put("ownerId", group.getId());
                // 文件夹名字
                fieldsMap.put("cfname", nameEdit.getText().toString().trim());
                // 文件夹Id
                fieldsMap.put("folderId", ((FolderInfo) folder.getContents()).getCfid() + "");
                api = ApiUrls.editFolderUrl();
                loadId = EDIT_LOADER_ID;
            } else {
                return;
            }
            if (StringUtils3.isBlank(api)) {
                return;
            }
            ImageLoader2.hideSoftInput(this, nameEdit);

            Bundle args = new Bundle();
            args.putString("apiUrl", api);
            // loader
            LoaderManager manager = getSupportLoaderManager();
            // LoaderManager.initLoader reuses an existing loader with the same id instead of
            // building a new one, so a stale loader must not survive into the new request.
            manager.destroyLoader(CREATE_LOADER_ID);
            loadingView.setVisibility(View.VISIBLE);
            rightButton.setEnabled(false);
            // A fresh callbacks object carries this request's fields; onCreateLoader puts them
            // into the loader args.
            manager.initLoader(loadId, args, new FolderCreatorLoaderCallbacks(fieldsMap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tvTitle);
        // The title depends on operationType, so onCreate must set the extras before calling
        // initView.
        if (isCreateOperation()) {
            titleView.setText(R.string.topic_create_folder);
        } else if (isEditOperation()) {
            titleView.setText(R.string.topic_rename_folder);
        }

        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);

        clearButton = (ImageButton) findViewById(R.id.ibtn_clear);
        clearButton.setOnClickListener(this);

        // rightButton is assigned before any setText below, because the watcher calls
        // updateSaveButton on every change.
        nameEdit = (EditText) findViewById(R.id.et_name);
        nameEdit.requestFocus();
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed text is checked against 100 characters, but the untrimmed text is
                // cut to its first 100. For example, pasting 105 characters cuts the field to 100,
                // puts the cursor at the end and shows a toast. The setText call fires this
                // watcher again, and on that pass the length is no longer over the limit.
                String contentStr = s.toString().trim();
                int MAXLENGTH = 100;
                if (contentStr.length() > MAXLENGTH) {
                    contentStr = s.toString().substring(0, MAXLENGTH);
                    nameEdit.setText(contentStr);
                    nameEdit.setSelection(MAXLENGTH);
                    CxToast.makeText(ResourceFolderCreatorActivity.this, "最多输入" + MAXLENGTH + "个字哦").show();
                }
                updateSaveButton();
            }
        });

        // Prefilling the current name fires the watcher, so save is enabled at once. The cursor is
        // placed after the name.
        if (isEditOperation()) {
            FolderInfo folderInfo = ResourceHelper.getFolderInfo(folder);
            nameEdit.setText(folderInfo.getFolderName());
            nameEdit.setSelection(nameEdit.length());
        }

        loadingView = findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);
        // Needed for create mode, where no text change has fired yet and save must start disabled.
        updateSaveButton();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.btnLeft) {
            onBackPressed();
        } else if (id == R.id.btnRight) {
            submitFolder();
        } else if (id == R.id.ibtn_clear) {
            nameEdit.setText("");
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_folder_creator);

        // extra
        Bundle extra = getIntent().getExtras();
        // getExtras() is dereferenced without a check, so launching without extras fails here.
        operationType = (OperationType) extra.getSerializable(OPERATION_KEY);
        group = (Group) extra.getParcelable(GROUP_KEY);
        folder = (Resource) extra.getParcelable(FOLDER_KEY);

        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // The lifecycle overrides wrap the superclass call with the agent's begin and end markers
        // and change no behaviour.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    private final class FolderCreatorLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        /**
         * Holds the fields of one submission; each call to submitFolder gets its own instance.
         */
        private HashMap<String, String> fieldsMap;

        public FolderCreatorLoaderCallbacks(HashMap<String, String> fieldsMap) {
            this.fieldsMap = fieldsMap;
        }

        @Override
        public Loader<Result> onCreateLoader(int loaderId, Bundle args) {
            switch (loaderId) {
                case CREATE_LOADER_ID:
                case EDIT_LOADER_ID:
                    args.putSerializable("fieldsMap", fieldsMap);
                    DataLoader loader = new DataLoader(ResourceFolderCreatorActivity.this, args);
                    loader.setOnCompleteListener(completeListener);
                    return loader;
                default:
                    break;
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int loaderId = loader.getId();
            getSupportLoaderManager().destroyLoader(loaderId);
            loadingView.setVisibility(View.GONE);
            switch (loaderId) {
                case CREATE_LOADER_ID:
                    handleCreateResult(result);
                    break;
                case EDIT_LOADER_ID:
                    handleEditResult(result);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * Selects the create or the rename path throughout the activity.
     */
    public enum OperationType {
        CREATE,
        EDIT
    }
}
