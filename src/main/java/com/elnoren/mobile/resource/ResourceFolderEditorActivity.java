/*
 * Lets the user create a new folder or rename an existing one, picking the mode from the option
 * extra written by launchCreate or launchEdit. onCreate reads the extras and wires the name field
 * with its 16-character filter, the clear button and the share-type radio group. In edit mode it
 * also fills the form from the folder that ResourceManager finds under the fixed root key. The
 * toolbar's right action calls save. save sends a create request, or an edit request when the name
 * or share type changed, through ResourceEditorViewModel, and observes the returned state. A
 * successful create inserts the new resource at the top of its parent's children, a successful
 * edit copies the new name and share type into the cached folder, and both paths then finish the
 * activity.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.content.GsonHolder;
import app.error.ErrorMessages;
import app.net2.Resource2;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.viewmodel.ResourceEditorViewModel;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.util.AppConfig;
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

import java.util.HashMap;
import java.util.Map;

/**
 * 新建/编辑文件夹
 */
@NBSInstrumented
public class ResourceFolderEditorActivity extends BaseActivity {

    //资源分享设置
    public static final int SHARE_TYPE_PUBLIC = 0;
    /**
     * Together with SHARE_TYPE_PUBLIC these codes are sent as the shareType request value; a
     * checked radio id other than the three known buttons falls back to SHARE_TYPE_PUBLIC wherever
     * the mapping is done.
     */
    public static final int SHARE_TYPE_PRIVATE = 2;
    public static final int SHARE_TYPE_FRIENDS = 3;
    /**
     * Key of the folder a new folder is created under, read from the PARENT_FOLDER_KEY extra and
     * looked up with findInRoot; null when the extra is absent.
     */
    public String parentFolderKey;
    /**
     * Key of the folder being renamed in edit mode, read from the EDIT_FOLDER_KEY extra.
     */
    public String editFolderKey;
    public static final String PARENT_FOLDER_KEY = "parentFolderKey";
    public static final String EDIT_FOLDER_KEY = "editFolderKey";


    /**
     * Name of the extra carrying the mode; its value must equal OPTION_CREATE or OPTION_EDIT,
     * otherwise neither branch in save, updateSubmitState or onCreate acts.
     */
    public static final String OPTION_KEY = "option";
    public static final String OPTION_CREATE = "create";
    public static final String OPTION_EDIT = "edit";

    /**
     * onCreate overwrites this default with bundle.getString whenever extras exist, so extras
     * without the option key leave it null and make both isCreateOption and isEditOption false.
     */
    public String option = OPTION_CREATE;

    public CToolbar toolbar;
    public EditText nameInput;
    public ImageView clearButton;
    public View loadingView;

    public RadioGroup publicStateGroup;
    public View publicStateView;
    public RadioButton publicRadioButton;
    public View privateStateView;
    public RadioButton privateRadioButton;
    public View friendsStateView;
    public RadioButton friendsRadioButton;

    /**
     * Obtained through ViewModelProvider in onCreate, so the same instance is returned across
     * configuration changes of this activity.
     */
    public ResourceEditorViewModel viewModel;
    public NBSTraceUnit nbsTraceUnit;

    /**
     * The left action behaves like the back key; the right action submits through save and is
     * enabled or disabled by updateSubmitState.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == ResourceFolderEditorActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            } else if (actionView == ResourceFolderEditorActivity.this.toolbar.getRightAction()) {
                save();
            }
        }
    };

    /**
     * Every click is reported to NBS. isFastClick drops rapid repeat clicks, and the exit hook is
     * also called on that early return so each enter is paired with an exit.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (CommonUtils.isFastClick()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            int id = v.getId();
            if (id == R.id.iv_clear) {
                nameInput.setText("");
            } else if (id == R.id.rb_public ||
                    id == R.id.rb_private ||
                    id == R.id.rb_friends) {
                // Tapping a radio button or its surrounding row ends in the same group check, so
                // the row selects the same option as the button.
                publicStateGroup.check(id);
            } else if (id == R.id.public_state) {
                publicStateGroup.check(R.id.rb_public);
            } else if (id == R.id.private_state) {
                publicStateGroup.check(R.id.rb_private);
            } else if (id == R.id.friends_state) {
                publicStateGroup.check(R.id.rb_friends);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every edit to keep the finish action in step with the text. Whitespace-only
            // text trims to length 0, so it counts as empty: it disables submitting and hides the
            // clear button.
            updateSubmitState();
            if (s.toString().trim().length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };

    public RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

        }
    };


    /**
     * Always resets the action text to finish. Enabling is decided only in create or edit mode, so
     * with any other option the action keeps its previous state. Example: a name of two spaces
     * trims to length 0 and the action is disabled; "a" enables it.
     */
    public final void updateSubmitState() {
        toolbar.getRightAction().setActionText(R.string.finish);
        if (isCreateOption() || isEditOption()) {
            if (nameInput.getText().toString().trim().length() == 0) {
                toolbar.getRightAction().setTextColor(0xff999999);
                toolbar.getRightAction().setEnabled(false);
            } else {
                toolbar.getRightAction().setTextColor(0xff0099ff);
                toolbar.getRightAction().setEnabled(true);
            }
        }

    }
    /**
     * Rechecks the trimmed name and shows a toast instead of sending anything when it is empty,
     * then hides the keyboard before any request starts. In edit mode the checked radio id is
     * mapped to a share code; no selection, which getCheckedRadioButtonId reports as -1, maps to
     * public.
     */
    public final void save() {
        String title = nameInput.getText().toString().trim();
        if (StringUtils3.isEmpty(title)) {
            CxToast.makeText(this, "请输入内容").show();
            return;
        }
        KeyboardUtils.hideSoftInput(getCurrentFocus());
        if (isCreateOption()) { // create
            createFolder(title);
        } else if (isEditOption()) {
            int checkedId = publicStateGroup.getCheckedRadioButtonId();
            int shareType = SHARE_TYPE_PUBLIC;
            if (checkedId == R.id.rb_public)
                shareType = SHARE_TYPE_PUBLIC;
            else if (checkedId == R.id.rb_private)
                shareType = SHARE_TYPE_PRIVATE;
            else if (checkedId == R.id.rb_friends)
                shareType = SHARE_TYPE_FRIENDS;

            updateFolder(title, shareType);
        }
    }

    /**
     * Builds the create request. When the parent folder is cached, its cfid is sent as pid and no
     * shareType is included. When the parent is missing or its cfid is -1, the folder is treated
     * as top level and the selected share type is sent instead. uid, cfname and version are sent
     * in every case.
     */
    public final void createFolder(final String title) {
        try {
            // -1 means no parent id and stays so when findInRoot returns null, which selects the
            // shareType branch below.
            long pid = -1;

            Resource resource = ResourceManager.getInstanceFor(this).findInRoot("100000017", parentFolderKey);
            if (resource != null) {
                pid = ((FolderInfo) resource.getContents()).getCfid();
            }

            Map<String, String> params = new HashMap<>();
            params.put("uid", AccountManager.getInstance().getAccount().getUid());
            params.put("cfname", title);

            if (pid == -1) {
                int checkedId = publicStateGroup.getCheckedRadioButtonId();
                int shareType = SHARE_TYPE_PUBLIC;
                if (checkedId == R.id.rb_public)
                    shareType = SHARE_TYPE_PUBLIC;
                else if (checkedId == R.id.rb_private)
                    shareType = SHARE_TYPE_PRIVATE;
                else if (checkedId == R.id.rb_friends)
                    shareType = SHARE_TYPE_FRIENDS;

                params.put("shareType", shareType + "");
            } else {
                params.put("pid", pid + "");
            }

            params.put("version", AppConfig.VERSION);

            // While the state is loading, the finish action is disabled and the overlay shown,
            // which blocks a second submit. Once it settles, both are restored before the result
            // is handled, so an error leaves the form ready to retry.
            viewModel.loadResources(params).observe(this, new Observer<Resource2<Result<Resource>>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result<Resource>> stringResource) {
                    if (stringResource.isLoading()) {
                        toolbar.getRightAction().setEnabled(false);
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        toolbar.getRightAction().setEnabled(true);
                        loadingView.setVisibility(View.GONE);
                        if (stringResource.isSuccess()) {
                            Result<Resource> result = stringResource.data;
                            handleCreateResult(result);
                        } else if (stringResource.isError()) {
                            CxToast.makeText(ResourceFolderEditorActivity.this, ErrorMessages.getMessage(stringResource.throwable)).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions raised while building or sending the request are only printed; the
            // activity stays open and no toast is shown.
            e.printStackTrace();
        }
    }

    /**
     * Sends an edit only when the cached folder exists and its name or share type differs; a
     * missing folder or an unchanged form just finishes. Example: cached name "A" with share 0,
     * title "A" and share 0 finish with no request, while title "B" sends the folder's cfid with
     * cfname "B".
     */
    public final void updateFolder(String title, int shareType) {
        Resource resource = ResourceManager.getInstanceFor(this).findInRoot("100000017", editFolderKey);

        if (resource != null && (!StringUtils3.isEqual(title, ((FolderInfo) resource.getContents()).getFolderName())
                || ((FolderInfo) resource.getContents()).getShareType() != shareType)) {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("uid", AccountManager.getInstance().getAccount().getUid());
                params.put("cfid", ((FolderInfo) resource.getContents()).getCfid() + "");
                params.put("cfname", title);
                // 没有cfid时才提交分享设置
                if (resource.getCfid() == -1) {
                    params.put("shareType", shareType + "");
                }
                params.put("version", AppConfig.VERSION);

                // The button is disabled and the overlay shown immediately, before the observer
                // delivers its first state.
                toolbar.getRightAction().setEnabled(false);
                loadingView.setVisibility(View.VISIBLE);

                // editFolderKey goes to the view model along with the parameters; the observer
                // mirrors the loading and error handling in createFolder.
                viewModel.editResource(params, editFolderKey).observe(this, new Observer<Resource2<Result<Resource>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result<Resource>> stringResource) {
                        if (stringResource.isLoading()) {
                            toolbar.getRightAction().setEnabled(false);
                            loadingView.setVisibility(View.VISIBLE);

                        } else {
                            toolbar.getRightAction().setEnabled(true);
                            loadingView.setVisibility(View.GONE);
                            if (stringResource.isSuccess()) {
                                Result<Resource> result = stringResource.data;
                                handleEditResult(result);
                            } else if (stringResource.isError()) {
                                CxToast.makeText(ResourceFolderEditorActivity.this, ErrorMessages.getMessage(stringResource.throwable)).show();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            finish();
        }
    }

    /**
     * Status 1 means success. The returned resource is linked to its parent and inserted at index
     * 0 of the children, then ResourceManager listeners are notified. If the parent is not cached
     * nothing is inserted, but the activity still finishes. Any other status shows the server
     * message and keeps the screen open.
     */
    public final void handleCreateResult(Result result) {
        if (result.getStatus() == 1) {
            Resource newResource = (Resource) result.getData();

            Resource resource = ResourceManager.getInstanceFor(this).findInRoot("100000017", parentFolderKey);
            if (resource != null) {
                newResource.setParent(resource);
                resource.getSubResource().add(0, newResource);
                ResourceManager.getInstanceFor(this).notifyChanged();
            }

            finish();

        } else {
            CxToast.makeText(this, result.getMessage()).show();
        }
    }

    /**
     * On status 1 the ResourceManager callback receives the cached old resource. Its FolderInfo
     * takes the new name and share type, and its content string is rewritten as JSON with
     * GsonHolder so the stored text matches the updated object. shouldUpdate returns true in that
     * case and false when no old resource exists. finish is only called from inside this callback,
     * in both of its branches.
     */
    public final void handleEditResult(Result result) {
        if (result.getStatus() == 1) {
            Resource newResource = (Resource) result.getData();
            ResourceManager.getInstanceFor(this).updateResource(newResource, new ResourceManager.ResourceUpdateCallback() {
                @Override
                public boolean shouldUpdate(Resource newResource, Resource oldResource) {
                    if (oldResource != null) {
                        FolderInfo oldContent = ((FolderInfo) oldResource.getContents());
                        oldContent.setFolderName(((FolderInfo) newResource.getContents()).getFolderName());
                        oldContent.setShareType(((FolderInfo) newResource.getContents()).getShareType());
                        oldResource.setContent(GsonHolder.gson().toJson(oldContent));
                        ResourceFolderEditorActivity.this.finish();
                        return true;
                    } else {
                        ResourceFolderEditorActivity.this.finish();
                        return false;
                    }
                }
            });
        } else {
            CxToast.makeText(this, result.getMessage()).show();
        }
    }

    public final boolean isCreateOption() {
        return StringUtils3.isEqual(option, OPTION_CREATE);
    }

    public final boolean isEditOption() {
        return StringUtils3.isEqual(option, OPTION_EDIT);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Extras must be read before the toolbar title and form are set, because option decides both.
     * In create mode the share group appears only when the parent is missing or has cfid -1, the
     * same case in which createFolder sends shareType, and public is preselected. In edit mode the
     * cached folder's name and share type fill the form.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing( this.getClass().getName() );
        // The createFolder analytics event is logged on every launch, edit mode included.
        MobclickAgent.onEvent(this, "createFolder");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_folder_editor);
        viewModel = new ViewModelProvider(this).get(ResourceEditorViewModel.class);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            option = bundle.getString(OPTION_KEY);
            parentFolderKey = bundle.getString(PARENT_FOLDER_KEY);
            editFolderKey = bundle.getString(EDIT_FOLDER_KEY);
        }

        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        if (isEditOption()) {
            toolbar.setTitle(R.string.common_modify);
        } else {
            toolbar.setTitle(R.string.public_new_folder);
        }

        nameInput = (EditText) findViewById(R.id.et_name);
        nameInput.requestFocus();
        // toolbar and clearButton are assigned before any setText, because the watcher's
        // afterTextChanged reads both and fires when edit mode fills in the name.
        nameInput.addTextChangedListener(textWatcher);
        // Keeps LengthFilter's 16-character limit but toasts whenever the filter had to shorten
        // the input. LengthFilter returns null when it accepts the input unchanged, so no toast
        // appears then. Example: with 14 characters present, pasting 5 returns only the first 2,
        // which differs from the source and triggers the toast; with no room left it returns an
        // empty string and also toasts.
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharSequence result = super.filter(source, start, end, dest, dstart, dend);
                if (result == null) {
                    return null;
                }
                if (!TextUtils.equals(result, source)) {
                    CxToast.makeText(ResourceFolderEditorActivity.this, "最多输入16个字哦").show();
                }
                return result;
            }
        }});
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(clickListener);

        publicStateGroup = (RadioGroup) findViewById(R.id.rg_public_state);
        publicStateGroup.setOnCheckedChangeListener(checkedChangeListener);
        // Hidden by default; the mode branches below decide whether it becomes visible.
        publicStateGroup.setVisibility(View.GONE);
        publicStateView = findViewById(R.id.public_state);
        publicStateView.setOnClickListener(clickListener);
        publicRadioButton = (RadioButton) findViewById(R.id.rb_public);
        publicRadioButton.setOnClickListener(clickListener);
        privateStateView = findViewById(R.id.private_state);
        privateStateView.setOnClickListener(clickListener);
        privateRadioButton = (RadioButton) findViewById(R.id.rb_private);
        privateRadioButton.setOnClickListener(clickListener);
        friendsStateView = findViewById(R.id.friends_state);
        friendsStateView.setOnClickListener(clickListener);
        friendsRadioButton = (RadioButton) findViewById(R.id.rb_friends);
        friendsRadioButton.setOnClickListener(clickListener);

        loadingView = findViewById(R.id.loading_transparent);
        // Stays hidden until a request reports its loading state.
        loadingView.setVisibility(View.GONE);

        if (isCreateOption()) {
            Resource resource = ResourceManager.getInstanceFor(this).findInRoot("100000017", parentFolderKey);

            if (resource == null || ((FolderInfo) resource.getContents()).getCfid() == -1) {
                publicStateGroup.setVisibility(View.VISIBLE);
            }

            publicStateGroup.check(R.id.rb_public);

            clearButton.setVisibility(View.GONE);
        } else if (isEditOption()) {
            Resource resource = ResourceManager.getInstanceFor(this).findInRoot("100000017", editFolderKey);

            // 没有cfid时显示分享设置
            if (resource == null || resource.getCfid() == -1) {
                publicStateGroup.setVisibility(View.VISIBLE);
            }

            if (resource != null) {
                nameInput.setText(((FolderInfo) resource.getContents()).getFolderName());
            }
            // Puts the cursor after the prefilled name; with no cached folder the field is empty
            // and the selection is 0.
            nameInput.setSelection(nameInput.length());
            // A missing folder or an unknown share code selects public below.
            int shareType = resource != null ? ((FolderInfo) resource.getContents()).getShareType() : SHARE_TYPE_PUBLIC;
            if (shareType == SHARE_TYPE_PRIVATE) {
                publicStateGroup.check(R.id.rb_private);
            } else if (shareType == SHARE_TYPE_FRIENDS) {
                publicStateGroup.check(R.id.rb_friends);
            } else {
                publicStateGroup.check(R.id.rb_public);
            }

            // Edit mode starts with the clear button shown, while create mode starts with it
            // hidden.
            clearButton.setVisibility(View.VISIBLE);
        }
        // Called once more because create mode sets no text, so the watcher never ran and the
        // finish state would otherwise not reflect the empty field.
        updateSubmitState();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * A non-Activity context has no task to start the screen in, so FLAG_ACTIVITY_NEW_TASK is
     * added only in that case.
     */
    public static void launchCreate(Context context, String parentFolderKey) {
        Intent intent = new Intent(context, ResourceFolderEditorActivity.class);
        intent.putExtra(OPTION_KEY, OPTION_CREATE);
        intent.putExtra(PARENT_FOLDER_KEY, parentFolderKey);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same intent shape as launchCreate, but carrying the edit option and the key of the folder to
     * rename.
     */
    public static void launchEdit(Context context, String editFolderKey) {
        Intent intent = new Intent(context, ResourceFolderEditorActivity.class);
        intent.putExtra(OPTION_KEY, OPTION_EDIT);
        intent.putExtra(EDIT_FOLDER_KEY, editFolderKey);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
