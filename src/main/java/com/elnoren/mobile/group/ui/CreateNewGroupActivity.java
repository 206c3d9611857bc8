/*
 * Screen for starting a new group: the user enters a name, an optional introduction and an
 * optional avatar, then either creates the group directly in one-key mode or hands these entries
 * to a settings screen. Intent extras read in onCreate choose the mode and supply the folder,
 * department and chat ids. The avatar comes from a bottom popup that launches the camera or the
 * album for a result, and onActivityResult turns the returned value into groupAvatarPath. Network
 * calls go through CreateGroupViewModel, and its LiveData results are observed by handler methods
 * that toggle the loading view, the isSubmitting flag and whether the right toolbar action can be
 * clicked.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;

import app.cloudlog.GroupTrackEvents;
import app.contacts.ContactDepartmentDao;
import app.error.ErrorMessages;
import app.net2.Resource2;
import app.util4.ImageUrlUtils;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.gartetor.to.TData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.viewmodel.CreateGroupViewModel;
import com.elnoren.mobile.util.ImageUploadUtil;
import com.elnoren.mobile.widget.SimpleAnimationListener;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ui.BuildNewDeptActivity;
import com.elnoren.study.contacts.ui.BuildPersonActivity;
import com.gartetor.common.AlbumItem;
import com.gartetor.loader.Data1;
import com.gartetor.loader.Result;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.Switch;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import resource.cache.CacheFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Activity that also acts as the name field's editor-action listener and as the click listener for
 * the avatar area, the popup buttons and both clear buttons, so onEditorAction and onClick
 * dispatch on the view or action they receive.
 */
@NBSInstrumented
public class CreateNewGroupActivity extends BaseActivity implements TextView.OnEditorActionListener, View.OnClickListener {
    // 拍照
    public static final int REQUEST_CAMERA = 65329;
    // 裁剪返回
    public static final int REQUEST_CUT_IMAGE = 65330;
    // 关闭
    public static final int REQUEST_CLOSE = 65348;
    public static final int REQUEST_PREVIEW = 65332;
    /**
     * Passed as the crop config's maxPx in openCamera, together with a 1:1 aspect ratio.
     */
    public static final int MAX_CROP_PX = 1024;
    public static final int IMAGE_SIZE_LIMIT = 180;

    /**
     * Enforced by TextLimitWatcher, which cuts longer names back to this many characters and shows
     * a toast.
     */
    public static final int MAX_NAME_LENGTH = 25;
    /**
     * Same rule as MAX_NAME_LENGTH, applied to the introduction field.
     */
    public static final int MAX_INTRO_LENGTH = 200;

    /**
     * Request code for the settings screen; any RESULT_OK returned under it finishes this screen
     * in onActivityResult.
     */
    public static final int REQUEST_GROUP_SETTING = 65335;

    // 群名称输入
    public EditText groupNameEdit;
    // 小组头像点击区域
    public LinearLayout avatarLayout;

    public RoundedImageView groupAvatarView;
    public TextView titleView;
    public TextView loadingTextView;
    public CToolbar toolbar;
    public ActionView rightAction;
    public ActionView leftAction;
    public AppCompatTextView appCompatTextView;

    // 清除名称输入按钮
    public ImageButton nameClearButton;
    // 清除简介输入按钮
    public ImageButton introClearButton;
    public Switch marketVisibleSwitch;
    public Switch groupCheckSwitch;

    public EditText introEdit;

    public File cropImageFile;

    // 弹出面板
    public PopupWindow menuPopup;
    public Animation slideInAnimation;
    public Animation slideOutAnimation;
    public View menuView;
    public View menuBtnsView;
    public View rootView;
    /**
     * Set to true when the slide-out animation starts and back to false when it ends; while it is
     * true, setMenuVisible(false) returns early so the running slide-out is not restarted.
     */
    public boolean animating = false;

    /**
     * Blocks a second submission in uploadAvatarAndCreate and createGroupWithSettings; the submit
     * methods or the create observers set it, and the result handlers clear it.
     */
    public boolean isSubmitting = false;
    public View loadingView;

    public com.gartetor.loader.SSImageLoader imageLoader = com.gartetor.loader.SSImageLoader.getInstance();
    public ContactDepartmentDao contactsHelper;
    /**
     * Set from the "folderid" extra, with "0" used when that extra is blank; it is passed to the
     * settings screen and into the add-circle URL.
     */
    public String folderId;
    public String deptId;
    public File outputFile;
    /**
     * Holds either a local file path from handleImagePath or the path returned by the cover
     * request; it is sent to the settings screen, uploaded in one-key mode, and used as the copy
     * source in handleCreateResult.
     */
    public String groupAvatarPath;
    public Context activityContext;
    public boolean isOneKeyCircle;
    /**
     * Created lazily in createGroup and kept afterwards, so a repeated create attempt from this
     * screen sends the same bbsid.
     */
    public String bbsId;

    public NBSTraceUnit _nbs_trace;

    public Handler handler = new Handler();
    /**
     * A value of 1 makes handleCreateResult bind the new group to deptId before the group info
     * page opens; any other value skips binding.
     */
    public int shouldBindGroup = 0;
    public CreateGroupViewModel viewModel;
    public String groupChatId;
    /**
     * Left action hides the keyboard and goes back. Right action submits the trimmed name: one-key
     * mode creates the group, the normal mode opens the settings screen.
     */
    public CToolbar.OnActionClickListener actionClickListener = new CToolbar.OnActionClickListener() {

        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == leftAction) {
                hideSoftInput();
                onBackPressed();
            } else if (v == rightAction) {
                // Trimming happens here, so a name made only of spaces is rejected with a toast
                // even though TextLimitWatcher made the action clickable as soon as the field held
                // any text.
                String groupName = groupNameEdit.getText().toString().trim();
                if (!StringUtils3.isEmpty(groupName)) {
                    hideSoftInput();
                    if (isOneKeyCircle) {
                        submitGroupName(groupName);
                    } else {
                        // 这里跳转到具体设置页面
                        openGroupSettingPage(groupName);
                    }
                } else {
                    CxToast.makeText(CreateNewGroupActivity.this, R.string.fobid_groupname_empty).show();
                }
            }
        }
    };

    /**
     * Copies the trimmed name and introduction, the folder id and the avatar path into the
     * settings screen's Params, then starts it for a result under REQUEST_GROUP_SETTING.
     */
    public final void openGroupSettingPage(String groupName) {
        CreateNewGroupSettingActivity.Params params = new CreateNewGroupSettingActivity.Params();
        params.groupName = groupName;
        params.groupIntroduction = introEdit.getText().toString().trim();
        params.folderId = folderId;
        params.groupAvterPath = groupAvatarPath;
        CreateNewGroupSettingActivity.start(this, params, REQUEST_GROUP_SETTING);
    }

    /**
     * Observer for the department binding started in bindGroupToDept; the group comes from the
     * lambda there. Loading shows the spinner; any other state hides it, and success passes the
     * payload to handleDeptSaved.
     */
    private void handleDeptLoadState(Group group, Resource2<Data1<ContactsDepartmentInfo>> resource) {
        if (resource.isLoading()) {
            loadingView.setVisibility(View.VISIBLE);
            return;
        }
        loadingView.setVisibility(View.GONE);

        if (resource.isSuccess()) {
            handleDeptSaved(resource.data, group);
        } else if (resource.isError()) {
            CxToast.makeText(CreateNewGroupActivity.this, ErrorMessages.getMessage(resource.throwable)).show();
        }
    }

    /**
     * Observer for createGroupWithSettings. The loading state is where this path sets isSubmitting
     * and disables the right action, because createGroupWithSettings only checks the flag.
     */
    private void handleCreateState(Resource2<Result<Group>> resource) {
        if (resource.isLoading()) {
            loadingTextView.setText(R.string.creating_group);
            loadingView.setVisibility(View.VISIBLE);
            isSubmitting = true;
            setRightActionClickable(false);
            return;
        }

        // The loading view is left visible here on purpose: handleCreateResult hides it on every
        // branch except department binding, where handleDeptLoadState hides it instead.
        if (resource.isSuccess()) {
            handleCreateResult(resource.data);
        } else if (resource.isError()) {
            CxToast.makeText(CreateNewGroupActivity.this, ErrorMessages.getMessage(resource.throwable)).show();
        }
        setRightActionClickable(true);
        isSubmitting = false;
    }

    /**
     * Observer for the one-key create request. Only a payload whose result equals 1 counts as
     * created: the group is opened by id, bbsid and name, RESULT_OK is set and the screen
     * finishes. Any other outcome shows an error only for the error state.
     */
    private void handleCreateGroupState(Resource2<TData<Group>> resource) {
        if (resource.isLoading()) return;

        if (resource.isSuccess()) {
            TData<Group> data = resource.data;
            if (data != null && data.getResult() == 1) {
                Group group1 = data.getData();
                GroupUtils.openGroupById(CreateNewGroupActivity.this, group1.getId(), group1.getBbsid(), group1.getName());
                setResult(RESULT_OK);
                finish();
            }
        } else if (resource.isError()) {
            CxToast.makeText(CreateNewGroupActivity.this, ErrorMessages.getMessage(resource.throwable)).show();
        }
        // Reached by every non-loading state, so a failed or rejected create hides the spinner and
        // allows another submission.
        loadingView.setVisibility(View.GONE);
        isSubmitting = false;
        setRightActionClickable(true);
    }

    /**
     * Observer for loadGroupCover. A payload with result 1 carries the cover path in its msg
     * field; that path replaces groupAvatarPath and is shown through a 120 px square URL.
     */
    private void handleCoverState(Resource2<TData<Group>> resource) {
        if (resource.isLoading()) return;

        if (resource.isSuccess()) {
            TData<Group> data = resource.data;
            if (data != null && data.getResult() == 1) {
                groupAvatarPath = data.getMsg();
                String imgUrl = ImageUrlUtils.squareUrl(groupAvatarPath, 120);
                ImageLoader2.loadImage(CreateNewGroupActivity.this, imgUrl, groupAvatarView);
            }
        } else if (resource.isError()) {
            CxToast.makeText(CreateNewGroupActivity.this, ErrorMessages.getMessage(resource.throwable)).show();
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Copies src to dst with a single FileChannel.transferTo call over the whole source size.
     * Exceptions during the copy are printed and not rethrown, so the caller gets no signal if the
     * copy fails.
     */
    public static void copyFile(File src, File dst) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            inChannel = in.getChannel();
            outChannel = out.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                try {
                    inChannel.close();
                } catch (IOException e1) {
                    try {
                        out.close();
                    } catch (IOException e2) {
                    } finally {
                        try {
                            outChannel.close();
                        } catch (IOException e2) {
                        }
                    }
                } finally {
                    try {
                        out.close();
                    } catch (IOException e1) {
                    } finally {
                        try {
                            outChannel.close();
                        } catch (IOException e1) {
                        }
                    }
                }
            } finally {
                try {
                    inChannel.close();
                } catch (IOException e) {
                    try {
                        out.close();
                    } catch (IOException e1) {
                    } finally {
                        try {
                            outChannel.close();
                        } catch (IOException e1) {
                        }
                    }
                } finally {
                    try {
                        out.close();
                    } catch (IOException e) {
                    } finally {
                        try {
                            outChannel.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Order matters here: intent extras are read before initView because initToolbar picks the
     * title and right-action text from isOneKeyCircle, and rootView is assigned before initMenu so
     * the popup has an anchor.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(CreateGroupViewModel.class);
        contactsHelper = ContactDepartmentDao.getInstance(this);
        activityContext = this;
        View v = getLayoutInflater().inflate(R.layout.activity_creat_new_group, null);
        rootView = v;

        setContentView(v);
        GroupTrackEvents.trackCreateGroup(0);
        Intent intent = getIntent();
        if (intent != null) {
            isOneKeyCircle = intent.getBooleanExtra("oneKeyCircle", false);
            groupChatId = intent.getStringExtra("groupChatId");
            deptId = intent.getStringExtra("deptId");
            shouldBindGroup = intent.getIntExtra("shouldBindGroup", 0);
            folderId = intent.getStringExtra("folderid");
            // Falls back to "0" when the extra is missing or blank, so the settings Params and the
            // add-circle URL get a folder value whenever an intent is present.
            if (StringUtils3.isBlank(folderId)) {
                folderId = "0";
            }
        }
        initView();
        initMenu();
        // The preset cover is fetched only outside one-key mode; one-key mode starts with no
        // avatar until the user picks one.
        if (!isOneKeyCircle) {
            // 加载小组封面
            loadGroupCover();
        }
        // Sets the right action's starting state from any text already in the field; after this,
        // TextLimitWatcher keeps it up to date.
        String groupName = groupNameEdit.getText().toString();
        if (TextUtils.isEmpty(groupName)) {
            setRightActionClickable(false);
        } else {
            setRightActionClickable(true);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Reports each touch event to the gesture tracing hook before normal dispatch; the return
        // value comes only from super.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Must run after isOneKeyCircle is known. The right action starts grey, and TextLimitWatcher
     * turns it blue once the name field has text.
     */
    public final void initToolbar() {
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(actionClickListener);
        titleView = toolbar.getTitleView();
        if (isOneKeyCircle) {
            titleView.setText("一键小组");
        } else {
            titleView.setText(R.string.create_group);
        }

        leftAction = toolbar.getLeftAction();
        rightAction = toolbar.getRightAction();
        rightAction.setVisibility(View.VISIBLE);
        if (isOneKeyCircle) {
            rightAction.setText(getString(R.string.creategroup_store));
        } else {
            rightAction.setText(getString(R.string.login_regist_next));
        }
        rightAction.setTextColor(getResources().getColor(R.color.color_cccccc));
    }

    /**
     * The null check lets observers and the watcher call this before initToolbar has assigned
     * rightAction.
     */
    public final void setRightActionClickable(boolean isClick) {
        if (rightAction != null) {
            rightAction.setClickable(isClick);
        }
    }

    /**
     * Triggered by the IME "next" action or by the Enter key's ACTION_UP, so a hardware Enter is
     * handled once rather than on both key down and key up. It applies the same name check and
     * branch as the right toolbar action.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 监听编辑事件
        if ((actionId == EditorInfo.IME_ACTION_NEXT)
                || ((event != null)
                && (event.getAction() == KeyEvent.ACTION_UP)
                && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
            String groupName = groupNameEdit.getText().toString().trim();
            if (StringUtils3.isEmpty(groupName)) {
                CxToast.makeText(CreateNewGroupActivity.this, R.string.fobid_groupname_empty).show();
            } else {
                if (isOneKeyCircle) {
                    submitGroupName(groupName);
                } else {
                    openGroupSettingPage(groupName);
                }
            }
        }
        // Returns true for every action, so the editor's default handling, such as moving focus,
        // never runs for this field.
        return true;
    }

    /**
     * Hides the keyboard through the window token of whichever view currently has focus.
     */
    public final void hideSoftInput() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Builds the avatar-source popup once. The popup is full width with wrapped height, and a
     * background drawable is set so that, with focusable and outside-touchable on, touches outside
     * the popup close it.
     */
    public final void initMenu() {
        // 获取弹出布局的BTN
        menuPopup = new PopupWindow(this);
        menuView = getLayoutInflater().inflate(R.layout.choosemenuview, null);
        menuBtnsView = menuView.findViewById(R.id.menuBtns);
        menuPopup.setWidth(LayoutParams.MATCH_PARENT);
        menuPopup.setHeight(LayoutParams.WRAP_CONTENT);
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);

        menuPopup.setContentView(menuView);

        // 监听popupView 中内容点击事件
        Button camersBtn = (Button) menuView.findViewById(R.id.choose_camera);
        Button pickimageBtn = (Button) menuView.findViewById(R.id.choose_pick);
        Button cannelBtn = (Button) menuView.findViewById(R.id.choose_canncel);

        camersBtn.setOnClickListener(this);
        pickimageBtn.setOnClickListener(this);
        cannelBtn.setOnClickListener(this);

        // Making the button panel clickable lets it absorb taps on its own background; onClick has
        // no branch for it, so such taps do nothing instead of reaching rlMain, which hides the
        // popup.
        menuBtnsView.setOnClickListener(this);
        menuView.findViewById(R.id.rlMain).setOnClickListener(this);
    }

    /**
     * Binds the views and attaches one TextLimitWatcher to each text field. The two switches start
     * as visible in the market and no join check.
     */
    public final void initView() {
        initToolbar();
        // 加载提示
        loadingTextView = (TextView) findViewById(R.id.tvLoading);
        // 小组头像
        groupAvatarView = (RoundedImageView) findViewById(R.id.iv_group);
        // 群名称编辑
        groupNameEdit = (EditText) findViewById(R.id.group_name);
        groupNameEdit.addTextChangedListener(new TextLimitWatcher(TextLimitWatcher.TYPE_NAME));
        groupNameEdit.setOnEditorActionListener(this);
        // 头像
        avatarLayout = (LinearLayout) findViewById(R.id.group_ivater);
        avatarLayout.setOnClickListener(this);
        avatarLayout.setVisibility(View.VISIBLE);

        // 加载中视图
        loadingView = findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);

        // Loaded once and reused by setMenuVisible for every show and hide.
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);

        // 是否在市场中可见的开关
        marketVisibleSwitch = (Switch) findViewById(R.id.cbMarketVisible);
        // 默认可见
        marketVisibleSwitch.setChecked(true);

        // 是否需要验证加入的开关
        groupCheckSwitch = (Switch) findViewById(R.id.cbGroupCheck);
        // 默认不需要验证
        groupCheckSwitch.setChecked(false);

        nameClearButton = (ImageButton) findViewById(R.id.ibtn_clear);
        nameClearButton.setOnClickListener(this);
        introEdit = (EditText) findViewById(R.id.groupIntroduct);
        introEdit.addTextChangedListener(new TextLimitWatcher(TextLimitWatcher.TYPE_INTRO));
        introClearButton = (ImageButton) findViewById(R.id.introductBtn_clear);
        introClearButton.setOnClickListener(this);

        // Delays focus and the keyboard by 300 ms so they are requested after the first layout
        // pass, not during onCreate.
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                showSoftInput3(groupNameEdit);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 300);
    }

    /**
     * Any result other than RESULT_OK is ignored for every request code, so cancelling the camera,
     * the album or the settings screen leaves this screen as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // Only a camera result with opt mode 1 and at least one image URI is used, and only
            // its first URI is taken.
            case REQUEST_CAMERA: {
                if (intent == null) return;
                JCameraResult jCameraResult = intent.getParcelableExtra("data");
                if (jCameraResult != null && jCameraResult.getOptMode() == 1) {
                    List<Uri> imageUris = jCameraResult.getImageUris();
                    if (imageUris != null && !imageUris.isEmpty()) {
                        Uri uri = imageUris.get(0);
                        handleImagePath(uri.toString());
                    }
                }
                break;
            }
            case REQUEST_CUT_IMAGE: {
                if (intent == null) return;
                String path = intent.getStringExtra("cutImagePath");
                if (StringUtils3.isEmpty(path)) return;
                handleImagePath(path);
                break;
            }
            // A successful return from the settings screen, or a close request, ends this screen.
            case REQUEST_GROUP_SETTING:
            case REQUEST_CLOSE:
                finish();
                break;
        }
    }

    public final void handleImagePath(String imagePath) {
        if (imagePath.startsWith("content://")) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(Uri.parse(imagePath), proj, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                    cursor.moveToFirst();
                    imagePath = cursor.getString(column_index);
                }
                cursor.close();
            }
        } else if (imagePath.startsWith("file://")) {
            imagePath = imagePath.substring(7);
        }

        // A null or blank result shows a toast and keeps the previous avatar path and image.
        if (imagePath == null || imagePath.trim().equals("")) {
            CxToast.makeText(CreateNewGroupActivity.this, "上传小组图标失败").show();
            return;
        }

        groupAvatarPath = imagePath;
        ImageLoader2.loadImage(this, groupAvatarPath, groupAvatarView);
    }

    /**
     * Avatar area: hides the keyboard and shows the popup. Camera or album: starts that source,
     * then hides the popup. Cancel or the outer area: hides the popup. Clear buttons: empty their
     * field, which runs the watcher's empty branch.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int viewId = v.getId();
        if (viewId == R.id.group_ivater) {
            // 显示弹出窗口
            hideSoftInput();
            setMenuVisible(true);
        } else if (viewId == R.id.choose_camera) {
            openCamera();
            setMenuVisible(false);
        } else if (viewId == R.id.choose_pick) {
            openAlbum();
            setMenuVisible(false);
        } else if (v.getId() == R.id.choose_canncel
                || v.getId() == R.id.rlMain) {
            // 隐藏弹出窗口
            setMenuVisible(false);
        } else if (viewId == R.id.ibtn_clear) {
            groupNameEdit.setText("");
        } else if (viewId == R.id.introductBtn_clear) {
            introEdit.setText("");
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Opens the album for one image with cropping on. onActivityResult reads the cropped path from
     * the "cutImagePath" extra under REQUEST_CUT_IMAGE.
     */
    public final void openAlbum() {
        Intent i = new Intent();
        i.setClass(CreateNewGroupActivity.this, AlbumActivity.class);
        i.putExtra("imgMaxSize", 1);
        i.putExtra("albumChooseModle", 0);
        i.putExtra("crop", true);
        startActivityForResult(i, REQUEST_CUT_IMAGE);
    }

    /**
     * Stops with a toast when ImageCropHelper reports no image cache directory. Otherwise it
     * starts the camera with a square crop no larger than MAX_CROP_PX, and the result is handled
     * under REQUEST_CAMERA.
     */
    public final void openCamera() {
        if (ImageCropHelper.getImageCacheDir() == null) {
            CxToast.makeText(this, R.string.msg_no_sdcard).show();
            return;
        }

        JCameraConfig.JCameraConfigBuilder jCameraConfigBuilder = new JCameraConfig.JCameraConfigBuilder();
        JCameraConfig.CutImageConfig cutImageConfig = new JCameraConfig.CutImageConfig();
        cutImageConfig.aspectX = 1;
        cutImageConfig.aspectY = 1;
        cutImageConfig.maxPx = MAX_CROP_PX;
        jCameraConfigBuilder.withCutImageConfig(cutImageConfig);
        jCameraConfigBuilder.withCaptureType(1);
        jCameraConfigBuilder.withStatus(257);
        JCameraActivity.startFromActivity(this, jCameraConfigBuilder.build(), REQUEST_CAMERA);
    }

    /**
     * 显示或隐藏弹出面板
     */
    public final void setMenuVisible(boolean beVisible) {
        if (beVisible && !menuPopup.isShowing()) {
            menuPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            PopupManager.getInstance().addPopup(menuPopup);
            menuBtnsView.startAnimation(slideInAnimation);
        } else if (!beVisible && menuPopup.isShowing()) {
            if (animating) return;

            // The listener is set again on every hide, and the one shared slideOutAnimation keeps
            // only the latest listener.
            slideOutAnimation.setAnimationListener(new SimpleAnimationListener() {

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // The dismiss is posted to the panel's message queue, so it runs after
                    // onAnimationEnd has returned instead of inside the animation callback.
                    menuBtnsView.post(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            menuPopup.dismiss();
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                    animating = false;
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

            });
            menuBtnsView.startAnimation(slideOutAnimation);
        }
    }

    /**
     * 显示软键盘
     */
    public void showSoftInput3(View v) {
        // Focus is requested first because the input method manager opens the keyboard for the
        // view that has focus.
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) activityContext.getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 创建小组
     * name 小组名称
     * path 小组图标的地址
     */
    public final void createGroup(String name, String path) {
        // Sends puid, bbsid, name and the trimmed introduction. files_url is added only when an
        // uploaded image URL exists, and groupChatId is sent as read from the intent, which may be
        // null. The response goes to handleCreateGroupState.
        Map<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        if (bbsId == null) {
            bbsId = UUID.randomUUID().toString();
        }
        params.put("bbsid", bbsId);
        params.put("name", name);
        params.put("introduce", introEdit.getText().toString().trim());
        if (path != null) {
            params.put("files_url", path);
        }
        params.put("groupChatId", groupChatId);

        viewModel.createGroupWithParams(params).observe(this, this::handleCreateGroupState);
    }

    public final void loadGroupCover() { // 加载小组封面
        // Sends only the account puid; handleCoverState applies the returned cover path to the
        // avatar.
        logEvent("getGroupCover");
        Map<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());

        viewModel.updateGroupWithParams(params).observe(this, this::handleCoverState);
    }

    /**
     * With result 1, sets the static flags that the contacts department and person screens read,
     * saves the returned department locally when one is present, and opens the group info page.
     * Any other result shows the server error. A null payload does nothing, so the screen stays
     * open.
     */
    public final void handleDeptSaved(Data1<ContactsDepartmentInfo> dept, Group group) {
        if (dept != null) {
            if (dept.getResult() == 1) {
                // 通知通讯录部门页面刷新
                BuildNewDeptActivity.changed = true;
                BuildPersonActivity.addSucceeded = true;
                // 本地数据库保存部门
                if (dept.getData() != null) {
                    contactsHelper.update(dept.getData());
                }
                openNewGroupInfo(group);
            } else {
                CxToast.makeText(CreateNewGroupActivity.this, dept.getErrorMsg()).show();
            }
        }
    }

    /**
     * Handles the non-one-key create response and shows its message whenever a result is present.
     * On status 1 it reloads the group list, sets RESULT_OK with "createGropuSuccess", and fills
     * in the creator id, creator name, a member count of 1 and join status 0 on the returned group
     * before passing it on.
     */
    public final void handleCreateResult(Result<Group> result) {
        if (result != null) {
            CxToast.makeText(CreateNewGroupActivity.this, result.getMessage()).show();
            if (result.getStatus() == 1) {
                // 通知重新加载小组数据
                GroupManager.getInstance(this.activityContext).loadGroupsFromServer(this, GroupManager.LoadMode.REFRESH);

                Group group = result.getData();
                Intent data = new Intent();
                data.putExtra("createGropuSuccess", true);
                setResult(RESULT_OK, data);

                group.setCreaterId(AccountManager.getInstance().getAccount().getUid());
                group.setMem_count(1);
                group.setStatus_join(0);
                group.setCreateRealName(AccountManager.getInstance().getAccount().getName());
                Bundle bundle = new Bundle();
                bundle.putParcelable("groupInfo", group);
                String o = null;
                // Works out a cache path from the logo's thumbnail URL; the selected avatar file
                // is copied there only when both that path and groupAvatarPath are non-empty.
                if (group.getLogo_img() != null) {
                    o = CacheFileUtil.getImagePath(group.getLogo_img().getLitimg());
                }
                if (!TextUtils.isEmpty(o) && !TextUtils.isEmpty(groupAvatarPath)) {
                    copyFile(new File(groupAvatarPath), new File(o));
                }

                // 需要绑定部门时先绑定
                if (shouldBindGroup == 1) {
                    bindGroupToDept(group);
                } else {
                    loadingView.setVisibility(View.GONE);
                    openNewGroupInfo(group);
                }
            } else {
                loadingView.setVisibility(View.GONE);
            }
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定小组到部门关系
     *
     * @param group 小组对象
     */
    public final void bindGroupToDept(Group group) {
        // Asks for the department identified by deptId together with the new group's id; the
        // lambda carries the group into handleDeptLoadState.
        viewModel.loadDepartmentInfo(deptId, group.getId()).observe(this, it -> handleDeptLoadState(group, it));
    }

    // 跳入新建的群信息页
    public final void openNewGroupInfo(Group group) {
        // finish() only marks this activity to close, so the startActivity call below still runs
        // and the info page opens over the screen that launched this one.
        finish();
        Intent intent = new Intent(activityContext, NewGroupInfoActivity.class);
        Bundle dataBundle = new Bundle();
        dataBundle.putParcelable("groupInfo", group);
        dataBundle.putString("deptId", deptId);
        dataBundle.putInt("newGroup_flag", 1);
        intent.putExtra("data", dataBundle);
        startActivity(intent);
        // Uses an empty enter animation and fades this screen out.
        CreateNewGroupActivity.this.overridePendingTransition(com.elnoren.android.res.R.anim.cx_empty, android.R.anim.fade_out);
    }

    public final void submitGroupName(String groupName) {
        // Taps that CommonUtils.isFastClick reports as too close together are dropped before any
        // other check.
        if (CommonUtils.isFastClick()) {
            return;
        }
        boolean marketVisible = marketVisibleSwitch.isChecked();
        boolean groupCheck = groupCheckSwitch.isChecked();
        hideSoftInput();
        if (isOneKeyCircle) {
            // One-key mode may need to upload the avatar first, so it goes through
            // uploadAvatarAndCreate.
            uploadAvatarAndCreate(groupName);
        } else {
            int isGroupCheck = 0;
            int isMarketVisible = 1;
            createGroupWithSettings(groupName, isGroupCheck, isMarketVisible);
        }
    }

    /**
     * Shows loading, sets isSubmitting and disables the right action before any request starts.
     * Without an avatar the group is created with no files_url. With one, that single picture is
     * uploaded and its first returned URL is used.
     */
    public final void uploadAvatarAndCreate(String groupName) {
        if (isSubmitting) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);

        isSubmitting = true;
        setRightActionClickable(false);

        if (groupAvatarPath == null) {
            createGroup(groupName, null);
        } else {
            List<AlbumItem> items = new ArrayList<>();
            AlbumItem item = new AlbumItem();
            item.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
            item.setMediaPath(groupAvatarPath);
            items.add(item);
            ImageUploadUtil.uploadAlbumImages(this, items, new ImageUploadUtil.ListResultListener() {
                @Override
                public void onFailure(String msg) {
                    // An upload failure, or a success that returns no URL, resets the loading
                    // view, the flag and the button so the user can try again. After a create
                    // call, handleCreateGroupState resets them.
                    loadingView.setVisibility(View.GONE);
                    isSubmitting = false;
                    setRightActionClickable(true);
                }

                @Override
                public void onSuccess(List<String> listUrl) {
                    if (listUrl != null && !listUrl.isEmpty()) {
                        createGroup(groupName, listUrl.get(0));
                    } else {
                        loadingView.setVisibility(View.GONE);
                        isSubmitting = false;
                        setRightActionClickable(true);
                    }
                }
            });
        }
    }

    public final void createGroupWithSettings(String groupName, int isGroupCheck, int isMarketVisible) {
        if (isSubmitting) {
            return;
        }

        // The account uid is what goes into the URL, even though the local variable is called
        // puid.
        String puid = AccountManager.getInstance().getAccount().getUid();
        StringBuilder fids = new StringBuilder();
        StringBuilder times = new StringBuilder();
        StringBuilder names = new StringBuilder();
        // fids and times stay empty; names carries only deptId, or an empty string when there is
        // none.
        if (deptId != null) {
            names.append(deptId);
        }
        String groupIntroduction = introEdit.getText().toString().trim();

        // The name, check and visibility flags, folder and trimmed introduction are placed in the
        // URL, while the avatar path is passed to the view model separately.
        String url = ApiUrls.buildAddCircleUrl(puid, groupName, isGroupCheck, isMarketVisible, folderId, groupIntroduction);

        viewModel.createGroup(url, fids.toString(), times.toString(), names.toString(), groupAvatarPath).observe(this, this::handleCreateState);
    }

    public final void logEvent(String s) {
        // Writes an info entry tagged with this class's simple name.
        LogFacade.createWriter().getLogger().i(this.getClass().getSimpleName(), s);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        // Reports the start to the app-state monitor before super, then marks the end of start
        // tracing.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        // While the avatar popup is open the keyboard is hidden so it does not cover the popup.
        // Otherwise the name field gets focus and the keyboard again after the same 300 ms delay
        // used in initView.
        if (menuPopup != null && menuPopup.isShowing()) {
            hideSoftInput();
        } else {
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    showSoftInput3(groupNameEdit);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 300);
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    // 输入变化监听器
    public class TextLimitWatcher implements TextWatcher {
        public static final int TYPE_NAME = 1;
        public static final int TYPE_INTRO = 2;

        public int limitType;

        public TextLimitWatcher(int type) {
            this.limitType = type;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Truncation calls setText, which runs this method again with the length equal to the
            // limit, so it does not truncate a second time. For example, pasting 30 characters
            // into the name keeps the first 25, puts the cursor at 25 and shows the toast with 25.
            int len = s.length();
            if (len > 0) {
                if (limitType == TYPE_INTRO) {
                    introClearButton.setVisibility(View.VISIBLE);
                    // Only the field being edited keeps a visible clear button; editing one field
                    // hides the other field's button.
                    if (nameClearButton.isShown()) {
                        nameClearButton.setVisibility(View.GONE);
                    }
                    if (len > MAX_INTRO_LENGTH) {
                        introEdit.setText(s.subSequence(0, MAX_INTRO_LENGTH));
                        introEdit.setSelection(MAX_INTRO_LENGTH);
                        CxToast.makeText(activityContext, String.format(getString(R.string.group_interduce_message), MAX_INTRO_LENGTH)).show();
                    }
                } else {
                    // Any non-empty name, including one made only of spaces, turns the right
                    // action blue and makes it clickable; the submit handlers then do the trimmed
                    // check.
                    rightAction.setTextColor(getResources().getColor(R.color.normal_blue));
                    nameClearButton.setVisibility(View.VISIBLE);
                    setRightActionClickable(true);
                    if (introClearButton.isShown()) {
                        introClearButton.setVisibility(View.GONE);
                    }
                    if (len > MAX_NAME_LENGTH) {
                        groupNameEdit.setText(s.subSequence(0, MAX_NAME_LENGTH));
                        groupNameEdit.setSelection(MAX_NAME_LENGTH);
                        CxToast.makeText(activityContext, String.format(getString(R.string.group_interduce_message), MAX_NAME_LENGTH)).show();
                    }
                }
            } else {
                // nameEmpty is computed from the other field: clearing the introduction checks the
                // name, and clearing the name checks the introduction. The action turns grey only
                // when that other field is blank too, and clearing the name always makes it
                // unclickable.
                boolean nameEmpty;
                if (limitType == TYPE_INTRO) {
                    introClearButton.setVisibility(View.GONE);
                    nameEmpty = StringUtils3.isBlank(groupNameEdit.getText().toString().trim());
                } else {
                    setRightActionClickable(false);
                    nameClearButton.setVisibility(View.GONE);
                    nameEmpty = StringUtils3.isBlank(introEdit.getText().toString().trim());
                }
                if (nameEmpty) {
                    rightAction.setTextColor(getResources().getColor(R.color.color_cccccc));
                }
            }
        }
    }
}
