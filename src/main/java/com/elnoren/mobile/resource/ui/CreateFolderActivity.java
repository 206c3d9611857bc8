/*
 * Screen that either creates a resource or group folder or renames one, optionally changing a
 * resource folder's share type. readIntentExtras fixes the mode from the intent: with no resFolder
 * and no groupFolder it creates, otherwise it prefills the current name. validateAndSubmit trims
 * the name and skips the request when nothing changed. submitFolder then calls the server through
 * ActionResultTask for resource folders, or through a DepDataLoader in group mode. While a request
 * runs, rightButton is disabled and waitView shown. A resource-folder success goes through
 * saveFolder and a refresh; a group success returns the GroupFolder in the result intent.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.widget.GroupFolder;
import com.elnoren.mobile.resource.ActionResultTask;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ResourceJsonParser;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import app.content.GsonHolder;

import app.resource.db.ResourceDao;

@NBSInstrumented
public class CreateFolderActivity extends DefaultFragmentActivity implements View.OnClickListener {

    /**
     * Share type codes sent to the server; no constant has the value 1, and
     * setupFolderTypeSelector checks the private button for any value other than 0 or 3.
     */
    public static final int SHARE_PUBLIC = 0; // 公开
    public static final int SHARE_PRIVATE = 2; // 私有
    public static final int SHARE_FRIEND = 3; // 朋友

    /**
     * Progress indicator, shown only while a create or rename request is in flight.
     */
    View waitView;
    /**
     * True selects the loader request path and skips reading resFolder, so folderInfo stays null
     * in group mode.
     */
    boolean fromGroup;
    TextView titleView;
    EditText nameEdit;
    /**
     * Non-null only when renaming an existing resource folder; it is built from the resFolder
     * extra.
     */
    FolderInfo folderInfo;
    /**
     * Non-null when the new folder is created inside another folder; the share type selector is
     * then hidden.
     */
    FolderInfo parentFolder;

    RadioGroup folderTypeGroup;
    /**
     * Starts as public, is replaced by the edited folder's own type in setupFolderTypeSelector,
     * then follows the radio selection.
     */
    int shareType = SHARE_PUBLIC;//0-公开，2-私有
    
    /**
     * In group mode, null means create a personal folder and non-null means rename this circle
     * folder.
     */
    GroupFolder groupFolder;
    Button rightButton;
    InputMethodManager inputMethodManager;

    final int loaderId = 1;
    Handler handler = new Handler();

    NBSTraceUnit _nbs_trace;

    /**
     * Sends the create or rename request and handles its reply on the UI thread; a status of 1
     * stores the returned resource, refreshes and closes the screen, any other status shows the
     * server message.
     */
    private void submitFolderRequest(final String folderName) {
        ActionResultTask task = new ActionResultTask();
        task.setSetCookies(true);
        task.setListener(new TaskCallback() {

            @Override
            public void onPreExecute() {
                rightButton.setEnabled(false);
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                // The user may have left while the request ran, so the views are not touched once
                // the activity is finishing.
                if (isFinishing()) return;
                rightButton.setEnabled(true);
                waitView.setVisibility(View.GONE);
                // A null result only re-enables the button, with no message shown.
                if (null != result) {
                    // The task result holds one entry whose key is the status and whose value is
                    // the message; on status 1 the message is the JSON of the saved resource.
                    SparseArray<String> results = (SparseArray<String>) result;
                    int status = results.keyAt(0);
                    String msg = results.get(status);
                    if (status == 1) {
                        saveFolder(msg, folderName);
                        hideKeyboard8();
                        ResourceManager.getInstance().refreshAfterChange(getApplicationContext());
                        finish();
                    } else {
                        CxToast.makeText(CreateFolderActivity.this, msg)
                                .show();
                    }
                }
            }
        });
        // URL choice: creating at top level sends the selected shareType; creating inside
        // parentFolder sends the parent's cfid and no share type; renaming at top level sends the
        // selected shareType; renaming with a parent sends the folder's stored type, because the
        // selector is hidden then.
        task.execute(folderInfo == null ?
                (parentFolder != null ?
                        ApiUrls.addChildFolderUrl(parentFolder.getCfid() + "", folderName, this)
                        : ApiUrls.createFolderUrl("", folderName, shareType, this))
                : (parentFolder == null ?
                ApiUrls.shareCustomFolderUrl(folderInfo.getCfid(), folderName,
                        shareType, this) : ApiUrls.shareCustomFolderUrl(folderInfo.getCfid(), folderName,
                this.folderInfo.getShareType(), this)));
    }

    /**
     * Does nothing if msg cannot be parsed into a Resource. A newly created folder is stamped with
     * the current account's uid and fid and filed under the parent's cfid when there is one. An
     * edited folder is written to the DAO and the in-memory resource, and the share type change is
     * pushed separately.
     */
    private void saveFolder(String msg, String folderName) {
        ResourceDao dao = ResourceDao.getInstance(this);
        Resource resource1 = ResourceJsonParser.parseResourceLenient(msg);
        if (resource1 != null) {
            resource1.setOwner(AccountManager.getInstance().getAccount().getUid());
            resource1.setUnitId(AccountManager.getInstance().getAccount().getFid());
            if (folderInfo == null) {
                if (parentFolder != null) {
                    resource1.setCfid(parentFolder.getCfid());
                }
                Context context = getApplicationContext();
                ResourceManager.getInstance().addResourceToFolder(context, resource1,
                        resource1.getCfid(),
                        new ResourceManager.SubscribeCallback() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSubscribed(Context context, boolean success, String desc) {
                                // After the add completes, other screens are told to refresh their
                                // folder lists and the resource list is reloaded.
                                MyAndFriendsSubDataFragment.sendFolderRefreshBroadcast(context);
                                ResourceManager.getInstanceFor(CreateFolderActivity.this)
                                        .reloadResources(CreateFolderActivity.this);
                            }
                        }, null, null);
            } else {
                folderInfo.setFolderName(folderName);
                // The old type is read before setShareType overwrites it; otherwise the comparison
                // below would always see equal values and never push a share type change.
                int folderType = folderInfo.getShareType();
                folderInfo.setShareType(shareType);
                // The in-memory resource is updated only when the database update succeeds.
                if (dao.updateContent(resource1)) {
                    ResourceManager.getInstanceFor(this).updateResource(resource, new ResourceManager.ResourceUpdateCallback() {
                        @Override
                        public boolean shouldUpdate(Resource targetResource, Resource resultResource) {
                            // Copies the new name and share type into the matched resource's
                            // folder contents and re-serialises them as JSON so the stored content
                            // matches; returning true accepts the update.
                            FolderInfo folderInfo = (FolderInfo) resultResource.getContents();
                            folderInfo.setFolderName(CreateFolderActivity.this.folderInfo.getFolderName());
                            folderInfo.setShareType(CreateFolderActivity.this.folderInfo.getShareType());
                            resultResource.setContent(GsonHolder.gson().toJson(folderInfo));
                            return true;
                        }
                    });
                }
                // Example: a folder that was public (0) and is saved as private (2) triggers
                // updateShareType; a rename alone does not.
                if (folderType != shareType && resource != null) {
                    //更新shareType
                    ResourceManager.getInstanceFor(this)
                            .updateShareType(this, resource, shareType);
                }
            }
        }
    }

    /**
     * The resFolder extra as received; saveFolder's edit path needs it to update the stored copy
     * and its share type.
     */
    Resource resource;
    /**
     * Uses nameEdit's window token, so it needs initViews to have run first.
     */
    public void hideKeyboard8() {
        inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());

        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        setContentView(R.layout.edite_folder_name);
        // initViews must run before readIntentExtras, which writes into titleView and nameEdit.
        initViews();
        readIntentExtras();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();

        Bundle params = intent.getBundleExtra("args");
        if (params != null) {
            parentFolder = params.getParcelable("parentFolder");
        }

        fromGroup = intent.getBooleanExtra("isFromGroup", false);
        // Read whatever fromGroup is, so a groupFolder extra alone also switches the title to
        // rename.
        groupFolder = (GroupFolder) intent.getParcelableExtra("groupFolder");
        if (!fromGroup) {
            resource = intent.getParcelableExtra("resFolder");
            if (resource != null) {
                folderInfo = ResourceClassBridge.resourceToFolderInfo(resource);
            }
        }
        if (folderInfo == null && groupFolder == null) {
            titleView.setText(getResources().getString(R.string.create_folder));
        } else {
            titleView.setText(getResources().getString(R.string.note_Rename));
            // Prefills the current name and puts the cursor at its end, so typing appends to it.
            nameEdit.setText(fromGroup ? groupFolder.getName() : folderInfo.getFolderName());
            nameEdit.setSelection(nameEdit.getText().length());
        }
        // Runs after folderInfo is set so that an edited folder's own share type can be
        // preselected.
        setupFolderTypeSelector();
    }

    private void setupFolderTypeSelector() {
        // The type selector is offered only for top-level resource folders. Example: shareType 3
        // checks the friend button; 2, or any other value except 0, checks private.
        if (parentFolder == null && !fromGroup) {
            folderTypeGroup = findViewById(R.id.rgFolderType);
            folderTypeGroup.setVisibility(View.VISIBLE);

            if (folderInfo != null) {
                shareType = folderInfo.getShareType();
            }

            if (shareType == SHARE_PUBLIC) {
                folderTypeGroup.check(R.id.rbPublic);
            } else if (shareType == SHARE_FRIEND) {
                folderTypeGroup.check(R.id.rbFriend);
            } else {
                folderTypeGroup.check(R.id.rbPrivate);
            }
            folderTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.rbPrivate) {
                        shareType = SHARE_PRIVATE;
                    } else if (checkedId == R.id.rbPublic) {
                        shareType = SHARE_PUBLIC;
                    } else if (checkedId == R.id.rbFriend) {
                        shareType = SHARE_FRIEND;
                    }
                }
            });

            // The whole rows are clickable; onClick forwards each one to the matching radio
            // button, and the change listener above then updates shareType.
            View rl_private = findViewById(R.id.rl_private);
            View rl_public = findViewById(R.id.rl_public);
            View rl_friend = findViewById(R.id.rl_friend);

            rl_private.setOnClickListener(this);
            rl_public.setOnClickListener(this);
            rl_friend.setOnClickListener(this);
        } else {
            // With the selector hidden, shareType still takes the folder's own value, so
            // validateAndSubmit sees no share type change on a rename.
            if (folderInfo != null) {
                shareType = folderInfo.getShareType();
            }
            findViewById(R.id.rgFolderType).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reports the touch to the monitoring agent before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        nameEdit = (EditText) findViewById(R.id.editGroupName);
        nameEdit.requestFocus();
        waitView = findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setText(R.string.sure);
        rightButton.setTextSize(16f);
        rightButton.setVisibility(View.VISIBLE);

        rightButton.setOnClickListener(this);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.iv_delete).setOnClickListener(this);

        // Re-applies the save button state after every edit of the name.
        nameEdit.addTextChangedListener(new ButtonStateWatcher());
        updateSaveButton();
    }

    private void submitFolder(final String folderName) {
        if (!fromGroup) {
            submitFolderRequest(folderName);
        } else {
            rightButton.setEnabled(false);
            waitView.setVisibility(View.VISIBLE);

            LoaderManager lm = getSupportLoaderManager();
            // initLoader reuses an existing loader with the same id and ignores the new arguments,
            // so loader 1 is destroyed first to force a fresh request with the new URL.
            lm.destroyLoader(1);
            Bundle params = new Bundle();
            // Example: with no groupFolder the URL creates a personal folder from the account's
            // uid and puid; with one it renames the circle folder with that id.
            String url = groupFolder == null ? ApiUrls.createPersonalFolderUrl(
                    AccountManager.getInstance().getAccount().getUid(),
                    AccountManager.getInstance().getAccount().getPuid(), folderName)
                    : ApiUrls.updateCircleFolderUrl(groupFolder.getId(), folderName);
            params.putString("url", url);
            lm.initLoader(1, params, new GroupFolderLoaderCallbacks());
        }
    }

    /**
     * Builds a DepDataLoader from the url bundle and, once it finishes, either returns the folder
     * to the caller or shows the error message.
     */
    class GroupFolderLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<GroupFolder>> {

        @Override
        public Loader<TData<GroupFolder>> onCreateLoader(int id, Bundle args) {
            return new DepDataLoader<GroupFolder>(CreateFolderActivity.this, args, GroupFolder.class);
        }

        @Override
        public void onLoadFinished(Loader<TData<GroupFolder>> loader,
                                   TData<GroupFolder> result) {
            // The loader is destroyed as soon as it delivers, so the same result is not delivered
            // again later.
            getSupportLoaderManager().destroyLoader(loader.getId());

            rightButton.setEnabled(true);
            waitView.setVisibility(View.GONE);

            // Result 1 is success; the GroupFolder from the server goes back to the caller under
            // the groupFolder extra with RESULT_OK.
            if (result.getResult() == 1) {
                hideKeyboard8();
                Intent data = new Intent();
                data.putExtra("groupFolder", result.getData());
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                CxToast.makeText(CreateFolderActivity.this, result.getErrorMsg())
                        .show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<GroupFolder>> loader) {
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Monitoring calls bracket the super call so the agent measures the lifecycle step itself.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {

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
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * Called once from initViews and after each text change; it sets the save label and leaves the
     * button visible whatever the name length.
     */
    private void updateSaveButton() {
        rightButton.setText(R.string.bookCollections_createfolder_save);
        if (nameEdit.getText().length() > 0) {
            rightButton.setTextColor(Color.parseColor(""));
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setTextColor(Color.parseColor(""));
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only afterTextChanged acts; the other two callbacks are required by TextWatcher.
     */
    public class ButtonStateWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSaveButton();
        }
    }

    /**
     * The name is trimmed before any check, so a name of only spaces counts as empty and shows a
     * toast without a request. Example: editing "Notes" to " Notes " with the same share type
     * finishes without a request.
     */
    private void validateAndSubmit() {
        String folderName = nameEdit.getText().toString().trim();
        if (StringUtils3.isEmpty(folderName)) {
            CxToast.makeText(CreateFolderActivity.this, "")
                    .show();
            return;
        }

        hideKeyboard8();

        // Create mode: neither a resource folder nor a group folder was passed in.
        if (folderInfo == null && groupFolder == null) {
            submitFolder(folderName);
        }
        else {
            String originName = fromGroup ? groupFolder.getName() : folderInfo.getFolderName();

            if (!fromGroup) {
                // Modify ResourceFolder name or modify ResourceFolder share type.
                if (StringUtils3.isEqual(folderName, originName)
                        && folderInfo.getShareType() == shareType) {
                    finish();
                } else {
                    submitFolder(folderName);
                }
            } else {
                // Modify GroupFolder name.
                if (StringUtils3.isEqual(folderName, originName)) {
                    finish();
                } else {
                    submitFolder(folderName);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Clicks that come too fast are ignored; the exit call here keeps the monitoring enter and
        // exit calls paired on this early return.
        if (CommonUtils.isFastClick()) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        if (v.getId() == R.id.btnRight) {
            validateAndSubmit();
            // The event is logged after validateAndSubmit even when validation stopped on an empty
            // name.
            MobclickAgent.onEvent(this, "createFolder");
        } else if (v.getId() == R.id.iv_delete) {
            nameEdit.setText("");
        } else if (v.getId() == R.id.btnLeft) {
            hideKeyboard8();
            finish();
        } else if (v.getId() == R.id.rl_private) {
            folderTypeGroup.check(R.id.rbPrivate);
        } else if (v.getId() == R.id.rl_public) {
            folderTypeGroup.check(R.id.rbPublic);
        } else if (v.getId() == R.id.rl_friend) {
            folderTypeGroup.check(R.id.rbFriend);
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
