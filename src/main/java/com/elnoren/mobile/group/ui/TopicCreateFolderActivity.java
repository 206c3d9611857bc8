/*
 * Shows a screen for naming a new group folder or renaming an existing one, sending the request to
 * one of two backends. onCreate looks up the views, reads the launching Intent's extras and shows
 * the public/private selector only when creating from the topic-folder entry. submitFolder turns
 * the trimmed name into a request Bundle and starts one of two loaders. DataLoader hands the raw
 * reply to onCompleteInBackground, which parses it into the shared Result. onLoadFinished then
 * destroys the loader, hides the spinner and routes by loader id to onFolderCreated or
 * onResFolderCreated. On success with data, those handlers return the folder to the caller through
 * setResult and close the screen.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.topic.CourseClassTags;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建文件夹
 */
@NBSInstrumented
public class TopicCreateFolderActivity extends BaseActivity implements View.OnClickListener, DataLoader.OnCompleteListener {
    /**
     * The name input; submitFolder sends its trimmed text, and NameLengthWatcher caps it at 100
     * characters.
     */
    public EditText editFolderName;
    public View waitView;
    public Button rightButton;
    public Button leftButton;
    public TextView titleView;
    /**
     * Read from the "isCreate" extra; true selects the create flow and title, false the rename
     * flow that pre-fills the name. It stays false when the Intent has no extras.
     */
    public boolean isCreate;
    public InputMethodManager imm;
    public ImageView deleteView;
    /**
     * Supplies the id and bbsid used in every request URL or field map.
     */
    public Group group;
    /**
     * The topic folder being renamed; submitFolder compares its name with the new one so that an
     * unchanged name closes the screen without a request.
     */
    public TopicFolder folder;
    public String apiUrl;
    /**
     * Compared only with FROM_TOPIC_FOLDER, which together with isCreate decides whether the
     * public/private selector appears.
     */
    public int from;
    public Resource resFolder;
    /**
     * In rename mode, picks whether folder or resFolder is edited and which endpoint is called.
     */
    public boolean isResFolder;
    /**
     * Loader ids; the same id selects the Bundle contents in onCreateLoader, the parser in
     * onCompleteInBackground and the UI handler in onLoadFinished.
     */
    public final static int LOADER_ID_FOLDER = 0;
    public final static int LOADER_ID_RES_FOLDER = 32769;
    public final static int FROM_RES_FOLDER = 61216;
    public final static int FROM_TOPIC_FOLDER = 61217;

    public CourseGroupClassItem courseClassItem;
    public NBSTraceUnit traceUnit;

    //公开文件夹 1   私有文件夹 2
    public int folderType = 1;
    /**
     * In create mode, TYPE_PUBLIC sends the request through the topic-folder loader and
     * TYPE_PRIVATE through the resource-folder loader; the radio listener keeps folderType in step
     * with the selection.
     */
    public final static int TYPE_PUBLIC = 1;
    public final static int TYPE_PRIVATE = 2;
    public RadioGroup folderTypeGroup;
    public RelativeLayout publicLayout, privateLayout;
    /**
     * Parent id placed in the public-folder create URL; it is read from the extras only in create
     * mode and otherwise stays 0.
     */
    public int rootFolderId = 0;


    /**
     * Builds a DataLoader for either id and, once the result is ready, tears the loader down and
     * dispatches by id. fieldsMap is null when the name-only constructor is used, as it is for
     * topic-folder requests.
     */
    public class FolderLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public String name;
        public HashMap<String, String> fieldsMap;

        public FolderLoaderCallbacks(String name) {
            this.name = name;
        }

        public FolderLoaderCallbacks(HashMap<String, String> fieldsMap, String name) {
            this.fieldsMap = fieldsMap;
            this.name = name;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader;
            // Only the resource-folder request carries a field map; it is added as a Serializable
            // HashMap to the same Bundle that already holds apiUrl.
            if (id == LOADER_ID_RES_FOLDER) {
                args.putSerializable("fieldsMap", fieldsMap);
                loader = new DataLoader(TopicCreateFolderActivity.this, args);
                loader.setOnCompleteListener(TopicCreateFolderActivity.this);
            } else {
                loader = new DataLoader(TopicCreateFolderActivity.this, args);
                loader.setOnCompleteListener(TopicCreateFolderActivity.this);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // Destroying the loader means the next submit builds a fresh load with new args,
            // instead of initLoader handing back this finished Result again.
            getSupportLoaderManager().destroyLoader(loader.getId());
            waitView.setVisibility(View.GONE);
            // By now onCompleteInBackground has set status, data and message on this Result, or
            // left them as they were if the body was empty or failed to parse.
            switch (loader.getId()) {
                case LOADER_ID_FOLDER: {
                    onFolderCreated(data);
                    break;
                }
                case LOADER_ID_RES_FOLDER: {
                    onResFolderCreated(data);
                    break;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

    }

    /**
     * Caps the name at 100 characters and keeps the save-button colour and the clear icon in step
     * with the text.
     */
    public class NameLengthWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // Measured after trimming, so surrounding spaces count toward neither the limit nor
            // the clear-icon check. Example: pasting 101 letters cuts the text to the first 100.
            // The setText call re-enters this method with a length of 100, so the branch is
            // skipped and the loop ends.
            int length = s.toString().trim().length();
            if (length > 100) {
                String contents = s.toString().substring(0, 100);
                editFolderName.setText(contents);
                editFolderName.setSelection(100);
                CxToast.makeText(TopicCreateFolderActivity.this,
                        "最多输入100个字哦").show();
            }
            refreshSaveButton();
            if (length > 0) {
                deleteView.setVisibility(View.VISIBLE);
            } else {
                deleteView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    public final void onFolderCreated(Result result) {
        // Status 1 is set only by parseFolderResponse when the server's result field is 1, and the
        // same toast appears on both branches. Both creates and renames land here. A success
        // without data shows the toast but keeps the screen open, and the returned type is
        // TYPE_PUBLIC even for a rename.
        if (result.getStatus() == 1) {
            CxToast.makeText(this,
                    result.getMessage()).show();
            if (result.getData() != null) {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putParcelable("topicFolder", (TopicFolder) result.getData());
                b.putInt("folderType", TYPE_PUBLIC);
                intent.putExtras(b);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            CxToast.makeText(this,
                    result.getMessage()).show();
        }

    }

    /**
     * Mirrors onFolderCreated for resource folders: the Resource goes back under "topicResFolder",
     * tagged TYPE_PRIVATE.
     */
    public final void onResFolderCreated(Result result) {
        if (result.getStatus() == 1) {
            CxToast.makeText(this,
                    result.getMessage()).show();
            if (result.getData() != null) {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putParcelable("topicResFolder", (Resource) result.getData());
                b.putInt("folderType", TYPE_PRIVATE);
                intent.putExtras(b);
                setResult(RESULT_OK, intent);
                finish();
            }

        } else {
            CxToast.makeText(this, result.getMessage()).show();
        }
    }

    public void hideKeyboard() {
        imm.hideSoftInputFromWindow(editFolderName.getWindowToken(), 0);
    }

    /**
     * Must run after initData, which sets isCreate, from and folderType. The initial check is made
     * before the listener is attached, so it does not write folderType again.
     */
    public final void initFolderTypeSelector() {
        if (isCreate && from == FROM_TOPIC_FOLDER) {
            folderTypeGroup.setVisibility(View.VISIBLE);
            if (folderType == TYPE_PUBLIC) {
                folderTypeGroup.check(R.id.rbPublic);
            } else {
                folderTypeGroup.check(R.id.rbPrivate);
            }
            folderTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.rbPublic) {
                        folderType = TYPE_PUBLIC;
                    } else {
                        folderType = TYPE_PRIVATE;
                    }
                }
            });
        } else {
            folderTypeGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Clicks on publicLayout and privateLayout check the matching radio button, which reaches
     * folderType through the listener set up in initFolderTypeSelector.
     */
    public final void bindClickListeners() {
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        publicLayout.setOnClickListener(this);
        privateLayout.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.topic_folder_create);

        // initView must come first because initData writes into the views it looks up; initData in
        // turn must precede initFolderTypeSelector.
        initView();

        initData();
        initFolderTypeSelector();
        bindClickListeners();
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        if (StringUtils3.isEmpty(result.getRawData())) {
            return;
        }
        switch (id) {
            case LOADER_ID_FOLDER: {
                parseFolderResponse(result);
                break;
            }
            case LOADER_ID_RES_FOLDER: {
                parseResFolderResponse(result);
                break;
            }
        }

    }

    /**
     * Example: {"result":1,"msg":"ok","data":{...}} gives status 1, a TopicFolder built from data,
     * and message "ok". {"result":0,"errorMsg":"x"} gives status 0 and message "x". Malformed JSON
     * or a missing data key throws JSONException, which is caught here, leaving the Result as it
     * was.
     */
    public final void parseFolderResponse(Result result) {
        String json = result.getRawData();
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.optInt("result");
            if (status == 1) {
                TopicFolder t = GsonHolder.gson().fromJson(jsonObject.getString("data"),
                        TopicFolder.class);
                String msg = jsonObject.optString("msg");
                result.setStatus(1);
                result.setData(t);
                result.setMessage(msg);
            } else {
                String msg = jsonObject.optString("errorMsg");
                result.setStatus(0);
                result.setMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as parseFolderResponse, but data becomes a Resource and any Exception is caught,
     * including Gson parse failures. msg is read up front but used only on success.
     */
    public final void parseResFolderResponse(Result result) {
        String content = result.getRawData();
        if (StringUtils3.isEmpty(content)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(content);
            int status = jsonObject.optInt("result");
            String msg = jsonObject.optString("msg");
            if (status == 1) {
                Resource resource = GsonHolder.gson().fromJson(jsonObject.getString("data"), Resource.class);
                result.setStatus(1);
                result.setData(resource);
                result.setMessage(msg);
            } else {
                String errorMsg = jsonObject.optString("errorMsg");
                result.setStatus(0);
                result.setMessage(errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the label each time and changes only the colour: blue when the field holds any
     * character, grey when it is empty; the button stays visible either way. The raw length is
     * used, so a name of only spaces turns the button blue while submitFolder still rejects it as
     * blank.
     */
    public final void refreshSaveButton() {
        rightButton.setText(R.string.common_save_en_done);
        if (editFolderName.getText().length() > 0) {
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setVisibility(View.VISIBLE);
        }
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

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super .onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    public final void initData() {
        // In rename mode, the extras supply isResFolder, folder and topicResFolder; in create mode
        // they supply only rootFolderId.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            courseClassItem = b.getParcelable("courseGroupClassInfo");
            isCreate = b.getBoolean("isCreate");
            group = b.getParcelable("groupInfo");
            from = b.getInt("from");

            if (!isCreate) {
                isResFolder = b.getBoolean("isResFolder");
                folder = b.getParcelable("folder");
                resFolder = b.getParcelable("topicResFolder");
            } else {
                rootFolderId = b.getInt("rootFolderId");
            }
        }
        // Used by hideKeyboard, which needs editFolderName's window token, so it works only after
        // initView.
        imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        if (isCreate) {
            deleteView.setVisibility(View.INVISIBLE);
            titleView.setText(getResources().getString(R.string.topic_create_folder));
        } else {
            titleView.setText(getResources().getString(R.string.topic_rename_folder));
            if (isResFolder) {
                if (resFolder != null) {
                    // A resource folder keeps its name in its contents, which are cast to
                    // FolderInfo. Setting the text fires NameLengthWatcher, so the save button
                    // turns blue here.
                    editFolderName.setText(((FolderInfo) resFolder.getContents()).getFolderName());
                    // Puts the cursor after the pre-filled name.
                    editFolderName.setSelection(editFolderName.length());
                }
            } else {
                if (folder != null) {
                    editFolderName.setText(folder.getName());
                    editFolderName.setSelection(editFolderName.length());
                }
            }
            deleteView.setVisibility(View.VISIBLE);
        }
    }

    public final void initView() {
        editFolderName = (EditText) findViewById(R.id.editGroupName);
        // Focus starts in the name field so typing can begin straight away.
        editFolderName.requestFocus();
        editFolderName.addTextChangedListener(new NameLengthWatcher());
        waitView = findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);
        rightButton = (Button) findViewById(R.id.btnRight);
        leftButton = (Button) findViewById(R.id.btnLeft);
        titleView = (TextView) findViewById(R.id.tvTitle);
        rightButton.setTextSize(16);
        rightButton.setVisibility(View.VISIBLE);

        deleteView = (ImageView) findViewById(R.id.iv_delete);
        folderTypeGroup = (RadioGroup) findViewById(R.id.rgFolderType);
        publicLayout = (RelativeLayout) findViewById(R.id.rl_public);
        privateLayout = (RelativeLayout) findViewById(R.id.rl_private);
        // Gives the button its grey, empty-field state before initData possibly fills the name in.
        refreshSaveButton();
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        // The left button closes the screen without setResult, so the caller receives a cancelled
        // result.
        if (id == R.id.btnLeft) {
            hideKeyboard();
            finish();
        } else if (id == R.id.btnRight) {
            submitFolder();
        } else if (id == R.id.iv_delete) {
            // Clearing the text goes through NameLengthWatcher, which hides this icon and greys
            // the save button.
            editFolderName.setText("");
        } else if (id == R.id.rl_public) {
            folderTypeGroup.check(R.id.rbPublic);
        } else if (id == R.id.rl_private) {
            folderTypeGroup.check(R.id.rbPrivate);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Validates the trimmed name, shows the spinner and starts one of four requests: create
     * public, create private, rename a topic folder or rename a resource folder. Any exception is
     * printed and swallowed.
     */
    public final void submitFolder() {
        try {
            MobclickAgent.onEvent(this, "createFolder");
            hideKeyboard();
            String name = editFolderName.getText().toString().trim();
            if (StringUtils3.isBlank(name)) {
                CxToast.makeText(this,
                        "文件夹名字不能为空!!").show();
                return;
            }
            waitView.setVisibility(View.VISIBLE);
            LoaderManager manager = getSupportLoaderManager();
            // Drops any earlier topic-folder loader so that the initLoader call below builds a new
            // one with this Bundle.
            manager.destroyLoader(LOADER_ID_FOLDER);
            Bundle b = new Bundle();
            if (isCreate) {
                if (folderType == TYPE_PUBLIC) {//公开
                    // The course key placed in the URL is looked up from the course class item
                    // read in initData.
                    String courseKey = CourseClassTags.getTagByType(courseClassItem, 3);
                    apiUrl = ApiUrls.addTopicFolderUrl(group.getId(), group.getBbsid(), name, rootFolderId, courseKey);
                    b.putString("apiUrl", apiUrl);
                    manager.initLoader(LOADER_ID_FOLDER, b, new FolderLoaderCallbacks(name));
                } else {//私有
                    // For a guest account, the private branch hides the spinner and returns
                    // without a request or a toast.
                    if (AccountManager.getInstance().isGuest()) {
                        waitView.setVisibility(View.GONE);
                        return;
                    }
                    HashMap<String, String> hashMap = new HashMap<>();
                    // Fields for a new private folder: owner type "1" with the group as owner, the
                    // current account's puid as creator, the name as cfname, and pid "-1".
                    hashMap.put("ownertype", "1");
                    hashMap.put("ownerId", group.getId());
                    hashMap.put("creatorId", AccountManager.getInstance().getAccount().getPuid());
                    hashMap.put("cfname", name);
                    hashMap.put("pid", "-1");
                    apiUrl = ApiUrls.getAddFolderUrl();
                    b.putString("apiUrl", apiUrl);
                    manager.initLoader(LOADER_ID_RES_FOLDER, b, new FolderLoaderCallbacks(hashMap, name));
                }
            } else {
                // Only the topic-folder name is compared; when folder is null the comparison is
                // skipped and a request is sent. An unchanged name finishes without setResult.
                if (folder != null && name.equals(folder.getName())) {
                    finish();
                    return;//没改过，不保存
                }
                if (!isResFolder) {
                    // A topic-folder rename reuses LOADER_ID_FOLDER, so its reply goes through
                    // parseFolderResponse and onFolderCreated just as a create does.
                    apiUrl = ApiUrls.getUpdateTopicFolderUrl(this, folder.getFolder_uuid() + "", name, group.getBbsid(), folder.getPid() + "");
                    b.putString("apiUrl", apiUrl);
                    manager.initLoader(LOADER_ID_FOLDER, b, new FolderLoaderCallbacks(name));
                } else {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("ownertype", "1");
                    hashMap.put("ownerId", group.getId());
                    hashMap.put("cfname", name);
                    // The folder id comes from the same FolderInfo contents that initData read the
                    // old name from.
                    FolderInfo fi = (FolderInfo) resFolder.getContents();
                    hashMap.put("folderId", fi.getCfid() + "");
                    apiUrl = ApiUrls.editFolderUrl();
                    b.putString("apiUrl", apiUrl);
                    manager.initLoader(LOADER_ID_RES_FOLDER, b, new FolderLoaderCallbacks(hashMap, name));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
