/*
 * Screen for creating or editing a notebook saved with category 5. The user enters a name and an
 * author, can pick a square cover image from the camera or album, and can choose a parent folder,
 * which is shown in the toolbar title. onCreate builds the views and the picture popup, reads the
 * notebook and its parent from the intent, fills in the fields, and loads local notebooks to
 * decide whether the folder chooser is available. The right toolbar action validates the fields
 * and starts a chain: uploadLogoAndSave sends a local cover to cloud storage, saveNoteBook sends
 * the notebook to the server, and saveNotesAndFinish clears local copies, starts a sync and
 * returns the books as the activity result. The uploading flag, the progress view and the right
 * action's clickable state are shared across that chain, and each failure path resets all three.
 */
package com.elnoren.mobile.note.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.library.async2.CallData;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.dalnetia.UploadCallback;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.upload.CloudUploadConfig;
import com.elnoren.mobile.dalnetia.upload.CloudUploader;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.ImageCropHelper;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.widget.NoteCreateDialog;
import com.elnoren.mobile.widget.SimpleAnimationListener;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.net2.Resource2;
import app.note.repository.NoteBookRepository;
import app.util4.CommonUtils2;
import asynctask.AsyncTasks;
import asynctask.BackgroundCallable;
import task.BackgroundTaskHandle;
import task.TaskCallback;

@SuppressWarnings("deprecation")
@NBSInstrumented
public class CreateNoteHeJiActivity extends BaseActivity2 implements View.OnClickListener {

    public NBSTraceUnit traceUnit;
    public ActionView rightAction;
    public ActionView leftAction;
    public AppCompatTextView titleView;
    /**
     * The left action hides the keyboard, then behaves like Back. The right action rejects a blank
     * name or author with a toast before starting the save chain; trim() makes a whitespace-only
     * value count as blank. The keyboard is hidden after uploadLogoAndSave has only started,
     * because the upload and the network save finish asynchronously.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {

        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == leftAction) {
                hideKeyboardNow();
                onBackPressed();
            } else if (view == rightAction) {
                if (StringUtils3.isEmpty(nameEdit.getText().toString().trim())) {
                    CxToast.makeText(CreateNoteHeJiActivity.this, "合集名称不能为空").show();
                    return;
                }
                if (StringUtils3.isEmpty(authorEdit.getText().toString().trim())) {
                    CxToast.makeText(CreateNoteHeJiActivity.this, "作者不能为空").show();
                    return;
                }
                uploadLogoAndSave();
                hideKeyboardNow();
            }
        }
    };
    public EditText nameEdit;
    public EditText authorEdit;
    /**
     * InputLimitWatcher shows at most one of these clear buttons at a time: the one for whichever
     * field was last edited to hold text.
     */
    public ImageButton clearAuthorBtn;
    public ImageButton clearNameBtn;
    public LinearLayout logoLayout;
    public RoundedImageView logoView;

    /**
     * Bottom popup with camera, album and cancel buttons. menuBtns is the inner panel that slides
     * in and out, and rootView is the anchor passed to showAtLocation.
     */
    public PopupWindow popupWindow;
    public View popupView, menuBtns, rootView;
    /**
     * True while the slide-out animation runs, so a second close request cannot restart it before
     * the popup is dismissed.
     */
    public boolean animating = false;
    public View progressView;
    public BackgroundTaskHandle apiHelper;
    public Animation slideInAnim, slideOutAnim;
    /**
     * 折叠还是展开
     */
    public boolean dialogShowing = false;
    public CToolbar toolbar;

    /**
     * The notebook being edited. It stays null until saveNoteBook creates one when the screen
     * opened without a noteBook extra. A null parentNoteBook means the root folder.
     */
    public NoteBook noteBook;
    public NoteBook parentNoteBook;
    /**
     * Built lazily in showFolderChooser and set back to null by its dismiss listener, so each open
     * builds a fresh dialog.
     */
    public NoteCreateDialog createDialog;
    /**
     * The right action's text colour, saved before positionCreateDialog turns it blue and restored
     * when the dialog is dismissed.
     */
    public int textColor;

    /**
     * Cover location. It is empty for no cover, a local file path or content URI before upload,
     * and an http preview URL after upload or when the cover is already remote.
     */
    public String logoPath;
    /**
     * 是否是新建合集
     */
    public boolean isNewNote;
    /**
     * 新建合集时随之创建的子笔记本
     */
    public NoteBook childNoteBook = null;

    /**
     * Android calls this overload only for activities that persist across reboots. It just
     * delegates, so all setup lives in the one-argument overload.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * Request codes matched in onActivityResult. The camera result arrives as a JCameraResult, and
     * the album result arrives as a cutImagePath string.
     */
    public static final int REQUEST_CAMERA = 0xff31;
    public static final int REQUEST_PICK_IMAGE = 0xff32;

    /**
     * Order matters here. initView must run before initData and updateFolderTitle touch the views.
     * readIntentExtras must run before initData, which chooses edit or create mode based on
     * noteBook. The tracing start and end calls bracket the whole setup.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.activity_creat_new_heji, null);
        setContentView(rootView);
        initView();
        initPopupWindow();
        readIntentExtras();
        initData();
        updateFolderTitle();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * In edit mode the fields are filled from the notebook and the cursor is placed at the end. A
     * blank stored author falls back to the account name, and so does a new notebook. Filling
     * nameEdit fires its InputLimitWatcher, which enables the right action. The name field then
     * gets focus and the soft keyboard.
     */
    public final void initData() {
        if (noteBook != null) {
            isNewNote = false;
            if (!StringUtils3.isEmpty(noteBook.getName())) {
                nameEdit.setText(noteBook.getName());
                nameEdit.setSelection(noteBook.getName().length());
            }
            if (!StringUtils3.isEmpty(noteBook.getAuthorName())) {
                authorEdit.setText(noteBook.getAuthorName());
                authorEdit.setSelection(noteBook.getAuthorName().length());
            } else {
                if (!StringUtils3.isEmpty(AccountManager.getInstance().getAccount().getName())) {
                    authorEdit.setText(AccountManager.getInstance().getAccount().getName());
                    authorEdit.setSelection(AccountManager.getInstance().getAccount().getName().length());
                }
            }
            // Loads the stored cover, or the default image when the stored logo is empty.
            setLogoImage(noteBook.getLogo());
        } else {
            isNewNote = true;
            if (!StringUtils3.isEmpty(AccountManager.getInstance().getAccount().getName())) {
                authorEdit.setText(AccountManager.getInstance().getAccount().getName());
                authorEdit.setSelection(AccountManager.getInstance().getAccount().getName().length());
            }
        }
        nameEdit.setFocusable(true);
        nameEdit.requestFocus();
        KeyboardUtils.showSoftInput2(nameEdit);
    }


    /**
     * Passed as the crop config's maxPx for camera captures, together with a 1:1 aspect ratio.
     */
    public static final int MAX_LOGO_PX = 1024;

    /**
     * Stops with a toast when ImageCropHelper reports no image cache directory. Otherwise it
     * launches the camera with a square crop config, and the result comes back under
     * REQUEST_CAMERA.
     */
    public final void openCamera() {
        if (ImageCropHelper.getImageCacheDir() == null) {
            CxToast.makeText(this, R.string.msg_no_sdcard).show();
            return;
        }
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        JCameraConfig.CutImageConfig cutImageConfig = new JCameraConfig.CutImageConfig();
        cutImageConfig.aspectX = 1;
        cutImageConfig.aspectY = 1;
        cutImageConfig.maxPx = MAX_LOGO_PX;
        builder.withCutImageConfig(cutImageConfig);
        builder.withCaptureType(1);
        builder.withStatus(257);
        JCameraActivity.startFromActivity(this, builder.build(), REQUEST_CAMERA);
    }

    /**
     * AlbumActivity reads these extras. With crop enabled, the chosen image comes back as a
     * cutImagePath extra, which is handled under REQUEST_PICK_IMAGE.
     */
    public final void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        intent.putExtra("imgMaxSize", 1);
        intent.putExtra("albumChooseModle", 0);
        intent.putExtra("crop", true);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * Finds the views and wires up the listeners. The right action starts grey and unclickable.
     * Apart from the save chain's resets, only the name watcher re-enables it, so an empty name
     * keeps saving disabled even before the blank check in toolbarListener runs.
     */
    public final void initView() {
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarListener);
        titleView = toolbar.getTitleView();
        leftAction = toolbar.getLeftAction();
        rightAction = toolbar.getRightAction();

        //创建合集
        rightAction.setText(getString(R.string.create_group_complete));
        applyRightActionState(false);
        rightAction.setVisibility(View.VISIBLE);

        nameEdit = (EditText) findViewById(R.id.heji_name);
        clearNameBtn = (ImageButton) findViewById(R.id.ibtn_clear);
        authorEdit = (EditText) findViewById(R.id.editAutor);
        clearAuthorBtn = (ImageButton) findViewById(R.id.authorBtn_clear);
        
        logoLayout = (LinearLayout) findViewById(R.id.ll_logo);
        logoView = (RoundedImageView) findViewById(R.id.iv_logo);
        logoLayout.setOnClickListener(this);

        progressView = findViewById(R.id.pbWait);
        progressView.setVisibility(View.GONE);

        // Each watcher knows which field it guards from its type. The type drives the length limit
        // and the clear-button visibility.
        nameEdit.addTextChangedListener(new InputLimitWatcher(InputLimitWatcher.NAME_TYPE));
        authorEdit.addTextChangedListener(new InputLimitWatcher(InputLimitWatcher.AUTHOR_TYPE));

        // Slide animations for menuBtns, reused by every toggleMenu call.
        slideInAnim = AnimationUtils.loadAnimation(this, R.anim.base_app_slide_in_bottom);
        slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.base_app_slide_out_bottom);

        clearNameBtn.setOnClickListener(this);
        clearAuthorBtn.setOnClickListener(this);

    }

    /**
     * Built once and reused. The empty BitmapDrawable background, together with the focusable and
     * outside-touchable settings, lets touches outside close the window on older platform
     * versions. The cancel button and the root area rlMain also route to onClick, which slides the
     * menu out.
     */
    public final void initPopupWindow() {
        popupWindow = new PopupWindow(this);
        popupView = getLayoutInflater().inflate(R.layout.choosemenuview, null);
        menuBtns = popupView.findViewById(R.id.menuBtns);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(popupView);

        Button btnCameraChoose = (Button) popupView.findViewById(R.id.choose_camera);
        Button btnPickChoose = (Button) popupView.findViewById(R.id.choose_pick);
        Button btnCannelChoose = (Button) popupView.findViewById(R.id.choose_canncel);
        btnCameraChoose.setOnClickListener(this);
        btnPickChoose.setOnClickListener(this);
        btnCannelChoose.setOnClickListener(this);
        menuBtns.setOnClickListener(this);

        popupView.findViewById(R.id.rlMain).setOnClickListener(this);
    }

    /**
     * 切换合集封面小图标
     */
    public final void setLogoImage(String logoPath) {
        // Empty input resets to the default image and clears the stored path, so uploadLogoAndSave
        // later skips the upload.
        if (StringUtils3.isEmpty(logoPath)) {
            logoView.setImageResource(R.drawable.icon_note_heji_default_logo);
            this.logoPath = "";
        } else {
            //若其为uri类型的
            if (logoPath.startsWith("content://")) {
                // A content URI is resolved through MediaStore's DATA column to a filesystem path.
                // If the cursor is null or has no row, the URI string is kept as it is.
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(Uri.parse(logoPath), proj, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndexOrThrow(proj[0]);
                        cursor.moveToFirst();
                        logoPath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
            } else if (logoPath.startsWith("file://")) {
                logoPath = logoPath.substring("file://".length());
            }
            // A null or blank result, such as an empty DATA column, leaves the previous logoPath
            // and image untouched and only shows a failure toast.
            if (logoPath != null && !logoPath.trim().equals("")) {
                this.logoPath = logoPath;
                ImageLoader2.loadImage(this, logoPath, logoView, R.drawable.icon_note_heji_default_logo);
            } else {
                CxToast.makeText(this, "上传小组图标失败").show();
            }
        }
    }

    /**
     * When only the edited notebook is known, its parent is looked up locally by pcid. The title
     * shows the parent's name or the root-folder label, with the public icon when openedState is
     * above 0. loadNoteBookList(true) then decides whether the title becomes tappable.
     */
    public final void updateFolderTitle() {
        if (parentNoteBook == null && noteBook != null && !StringUtils3.isEmpty(noteBook.getPcid())) {
            parentNoteBook = NoteBookDao.getInstance(this).getByLocalId(noteBook.getPcid());
        }
        if (parentNoteBook != null) {
            titleView.setText(parentNoteBook.getName());
        } else {
            titleView.setText(getString(R.string.comment_root_folder));
        }

        if (parentNoteBook != null && parentNoteBook.getOpenedState() > 0) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0, R.drawable.blue_ic_down, 0);
        } else {
            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, R.drawable.blue_ic_down, 0);
        }
        loadNoteBookList(true);
    }

    /**
     * read the notebook and its parent notebook from intent extras
     */
    public final void readIntentExtras() {
        // Either extra may be missing. A null noteBook means create mode. A null pNoteBook means
        // root, unless updateFolderTitle later finds the parent through pcid.
        noteBook = (NoteBook) getIntent().getParcelableExtra("noteBook");
        parentNoteBook = (NoteBook) getIntent().getParcelableExtra("pNoteBook");
    }

    /**
     * Reads all local notebooks off the main thread. A non-empty list gets a synthetic root entry
     * at index 0, with an empty cid and openedState -1. An empty list stays empty, which the
     * observer treats as the cue to sync.
     */
    public final void loadNoteBookList(final boolean syncIfEmpty) {
        AsyncTasks.executeParallel(new BackgroundCallable<ArrayList<NoteBook>>() {
            @Override
            public ArrayList<NoteBook> doInBackground() {
                ArrayList<NoteBook> books = new ArrayList<>(NoteBookDao.getInstance(CreateNoteHeJiActivity.this).getAllBooks());
                if (!books.isEmpty()) {
                    NoteBook box = new NoteBook();
                    box.setCid("");
                    box.setOpenedState(-1);
                    box.setName(CreateNoteHeJiActivity.this.getString(R.string.comment_root_folder));
                    books.add(0, box);
                }
                return books;
            }
        }).execute().observe(this, new Observer<CallData<ArrayList<NoteBook>>>() {
            @Override
            public void onChanged(CallData<ArrayList<NoteBook>> callData) {
                // A failed load is ignored. When any notebooks are present, the title gets its
                // icons and padding and becomes the trigger for the folder chooser.
                if (callData.isSuccess()) {
                    List<NoteBook> noteBooks = callData.getData();
                    if (noteBooks != null && noteBooks.size() > 0) {
                        if (parentNoteBook != null && parentNoteBook.getOpenedState() > 0) {
                            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon ,
                                    0, R.drawable.blue_ic_down, 0);
                        } else {
                            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0,
                                    R.drawable.blue_ic_down, 0);
                        }
                        titleView.setCompoundDrawablePadding(12);
                        titleView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v);
                                showFolderChooser(v);
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                    } else {
                        // syncNoteBooks reloads with false, so a list that is still empty after
                        // the sync does not start another sync.
                        if (syncIfEmpty) {
                            // No notebooks stored locally yet, sync them and load again
                            syncNoteBooks();
                        }
                    }
                }
            }
        });

    }

    /**
     * Opening shows the popup at the bottom of rootView, registers it with PopupManager and slides
     * menuBtns in. Closing slides the panel out first and dismisses only when the animation ends.
     * The animation listener is replaced on each close.
     */
    public final void toggleMenu(final boolean show) {
        if (show && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            PopupManager.getInstance().registerPopup(popupWindow);
            menuBtns.startAnimation(slideInAnim);
        } else if (!show && popupWindow.isShowing()) {
            // A close that is already animating is ignored rather than restarted.
            if (animating) {
                return;
            }
            slideOutAnim.setAnimationListener(new SimpleAnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The dismiss is posted to the view's queue, so it runs after this animation
                    // callback has returned.
                    menuBtns.post(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            popupWindow.dismiss();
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
            menuBtns.startAnimation(slideOutAnim);
        }
    }

    /**
     * Opens NoteNavigator's notebook selector with a null second argument and an empty cid.
     */
    public final void showCreateFolderDialog() {
        NoteNavigator.openNoteBookSelectorWithCid(this, null, "");
    }

    /**
     * Shows the chooser just below the toolbar: y is the toolbar's top on screen plus its height,
     * so a top of 72 and a height of 168 give y = 240. Does nothing when no dialog exists. The
     * right action's colour is saved into textColor before the action is relabelled and turned
     * blue, so onDismiss can restore it.
     */
    public void positionCreateDialog() {
        dialogShowing = false;
        if (createDialog == null) {
            return;
        }

        int[] location = new int[2];
        toolbar.getLocationOnScreen(location);
        int y = location[1] + toolbar.getHeight();

        createDialog.showAtPosition(0, y);
        textColor = rightAction.getCurrentTextColor();
        rightAction.setText("收起");
        rightAction.setTextColor(getResources().getColor(R.color.blue_0099ff));
    }

    /**
     * Hides the keyboard, reuses or builds the dialog, installs its listeners and marks the
     * current parent as selected. It shows the dialog here only when the base activity's
     * keyboardVisible flag is false.
     */
    public final void showFolderChooser(View v) {

        if (parentNoteBook != null && parentNoteBook.getOpenedState() > 0) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon ,
                    0, R.drawable.blue_ic_down, 0);

        } else {
            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0,
                    R.drawable.blue_ic_down, 0);
        }
        titleView.setCompoundDrawablePadding(12);


        dialogShowing = true;
        hideKeyboardNow();

        if (createDialog == null) {
            createDialog = new NoteCreateDialog(this, android.R.style.Theme_Translucent_NoTitleBar, null, this);
        }

        // The listener is reinstalled on every open. Choosing a history entry forwards through
        // NoteNavigator. A chosen notebook with cid "-1" stands for the root folder.
        createDialog.setListener(new NoteCreateDialog.NoteCreateListener() {

            @Override
            public void onNoteClick() {
                showCreateFolderDialog();
            }

            @Override
            public void onGroupClick() {

            }

            @Override
            public void onHistoryClick(final ForwardHistory h) {
                NoteNavigator.forward(
                        CreateNoteHeJiActivity.this,
                        null, h,
                        new NoteNavigator.ChangeFolderListener() {

                            @Override
                            public void onGroupChosen(Group group, boolean sucess) {
                                createDialog.dismiss();
                            }

                            @Override
                            public void onNoteBookChosen(NoteBook book, boolean success) {
                                // Only a successful choice updates the parent, the edited
                                // notebook's pcid (empty for root) and the title. The dialog is
                                // dismissed in either case.
                                if (success) {
                                    if ("-1".equals(book.getCid())) {
                                        parentNoteBook = null;
                                    } else {
                                        parentNoteBook = book;
                                    }
                                    if (noteBook != null) {
                                        if (parentNoteBook != null) {
                                            noteBook.setPcid(parentNoteBook.getCid());
                                        } else {
                                            noteBook.setPcid("");
                                        }
                                    }
                                    if (parentNoteBook != null) {
                                        titleView.setText(parentNoteBook.getName());
                                    } else {
                                        titleView.setText(getString(R.string.comment_root_folder));
                                    }
                                    if (parentNoteBook != null && parentNoteBook.getOpenedState() > 0) {
                                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon ,
                                                0, R.drawable.blue_ic_down, 0);
                                    } else {
                                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0,
                                                R.drawable.blue_ic_down, 0);
                                    }
                                }
                                createDialog.dismiss();
                            }
                        }, true);
            }
        });

        // "-1" marks the root folder, matching the check in onNoteBookChosen and in the 888 result
        // branch.
        createDialog.setNoteBookCid(parentNoteBook == null ? "-1" : parentNoteBook.getCid());
        createDialog.setCanceledOnTouchOutside(true);
        // On dismiss, the title icons and the right action's label and colour are restored.
        // createDialog is then dropped, so the next open builds a new dialog.
        createDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {


            @Override
            public void onDismiss(DialogInterface dialog) {

                if (parentNoteBook != null && parentNoteBook.getOpenedState() > 0) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon,
                            0, R.drawable.blue_ic_down, 0);
                } else {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon,
                            0, R.drawable.blue_ic_down, 0);
                }
                titleView.setCompoundDrawablePadding(12);

                rightAction.setText(getString(R.string.create_group_complete));
                rightAction.setTextColor(textColor);
                createDialog = null;
            }
        });

        if (!keyboardVisible) {
            positionCreateDialog();
        }
    }

    /**
     * Runs a full notebook sync and reloads once on completion with syncIfEmpty set to false,
     * which prevents a sync loop when the server has no notebooks either. Errors are ignored, and
     * the title stays untappable.
     */
    public final void syncNoteBooks() {
        NoteDataManager.getInstance(this).runSync(new TaskCallback() {
            @Override
            public void onComplete(@Nullable Object result) {
                loadNoteBookList(false);
            }

            @Override
            public void onError(@Nullable Throwable t) {
            }
        });
    }

    /**
     * Hides the soft keyboard for whichever view currently has focus.
     */
    public final void hideKeyboardNow() {
        KeyboardUtils.hideSoftInput(getCurrentFocus());
    }

    /**
     * Last step of the chain, reached only after the server accepted the notebook. In the
     * background it deletes the local DAO copies of noteBook and, if one was built, childNoteBook.
     * On the main thread it then starts a full sync, resets the busy state, and returns both books
     * to the caller as hejiNoteBook and childNoteBook with RESULT_OK. The observer does not check
     * CallData's status.
     */
    public final void saveNotesAndFinish() {
        AsyncTasks.executeParallel(new BackgroundCallable<Void>() {
            @Override
            public Void doInBackground() {
                NoteBookDao.getInstance(getApplication()).deleteBook(noteBook);
                if (childNoteBook != null) {
                    NoteBookDao.getInstance(getApplication()).deleteBook(childNoteBook);
                }
                return null;
            }
        }).execute().observe(this, new Observer<CallData<Void>>() {
            @Override
            public void onChanged(CallData<Void> voidCallData) {
                 NoteDataManager.getInstance(getApplication()).syncAllNoteData();
                applyRightActionState(true);
                progressView.setVisibility(View.GONE);
                uploading = false;
                Intent data = new Intent();
                data.putExtra("hejiNoteBook", noteBook);
                data.putExtra("childNoteBook", childNoteBook);
                setResult(RESULT_OK, data);
                finish();
            }
        });



    }

    /**
     * The keyboard is hidden before the base class's teardown runs.
     */
    @Override
    public void onDestroy() {
        hideKeyboardNow();
        super.onDestroy();
    }

    /**
     * Single dispatcher for the cover area, the popup buttons and both clear buttons. Camera and
     * album launch their activity before the menu slides out. group_ivater is handled the same way
     * as the cover area.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int vid = v.getId();
        if (vid == R.id.ll_logo) {
            hideKeyboardNow();
            toggleMenu(true);
        } else if (vid == R.id.group_ivater) {
            hideKeyboardNow();
            toggleMenu(true);
        } else if (vid == R.id.choose_camera) {
            openCamera();
            toggleMenu(false);
        } else if (vid == R.id.choose_pick) {
            openAlbum();
            toggleMenu(false);
        } else if (vid == R.id.choose_canncel || vid == R.id.rlMain) {
            toggleMenu(false);
        }else if (vid == R.id.authorBtn_clear) {
            authorEdit.setText("");
        } else if (vid == R.id.ibtn_clear) {
            nameEdit.setText("");
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    /**
     * Enforces length caps and clear-button visibility for one field. AUTHOR_TYPE guards
     * authorEdit with a cap of 16 characters. Any other type is treated as the name field with a
     * cap of 50 characters, and only the name toggles the right action.
     */
    public class InputLimitWatcher implements TextWatcher {
        public static final int NAME_TYPE = 0x1;
        public static final int AUTHOR_TYPE = 0x2;
        public int inputType;

        public InputLimitWatcher(int type) {
            this.inputType = type;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Truncation calls setText, which re-enters this method with the shortened text. For
            // example, 17 author characters become the first 16, the cursor moves to 16, and a
            // toast shows the limit 16. The re-entry then sees a length of 16 and stops.
            int length = s.length();
            if (length > 0) {
                if (inputType == AUTHOR_TYPE) {
                    clearAuthorBtn.setVisibility(View.VISIBLE);
                    if (clearNameBtn.isShown()) {
                        clearNameBtn.setVisibility(View.GONE);
                    }
                    if (length > 16) {
                        authorEdit.setText(s.subSequence(0, 16));
                        authorEdit.setSelection(16);
                        CxToast.makeText(CreateNoteHeJiActivity.this,
                                String.format(getString(R.string.group_interduce_message), 16)).show();
                    }
                } else {
                    clearNameBtn.setVisibility(View.VISIBLE);
                    // Any text in the name enables saving. The blank check in toolbarListener
                    // still rejects a whitespace-only name.
                    applyRightActionState(true);
                    if (clearAuthorBtn.isShown()) {
                        clearAuthorBtn.setVisibility(View.GONE);
                    }
                    if (length > 50) {
                        nameEdit.setText(s.subSequence(0, 50));
                        nameEdit.setSelection(50);
                        CxToast.makeText(CreateNoteHeJiActivity.this,
                                String.format(getString(R.string.group_interduce_message), 50)).show();
                    }
                }
            } else {
                if (inputType == AUTHOR_TYPE) {
                    clearAuthorBtn.setVisibility(View.GONE);
                } else {
                    clearNameBtn.setVisibility(View.GONE);
                    // Emptying the name disables saving again.
                    applyRightActionState(false);
                }
            }
        }
    }

    /**
     * Blocks a second save while the chain is running. It is cleared on every failure path and
     * before finishing.
     */
    public boolean uploading;

    /**
     * Either greys out and disables the right action, or restores the blue colour and makes it
     * clickable.
     */
    public final void applyRightActionState(boolean clickable) {
        if (clickable) {
            rightAction.setTextColor(getResources().getColor(R.color.elnoren_blue));
            rightAction.setClickable(true);
        } else {
            rightAction.setTextColor(getResources().getColor(com.gartetor.R.color.color_666666));
            rightAction.setClickable(false);
        }
    }
    
    /**
     * First step of the save chain. It disables the action, sets uploading and shows the progress
     * view. An empty or http logo goes straight to saveNoteBook. A content URI or an existing file
     * is uploaded first. A path to a missing file is dropped, and the notebook is saved without a
     * cover.
     */
    public void uploadLogoAndSave() {
        if (uploading) {
            return;
        }
        applyRightActionState(false);

        uploading = true;
        progressView.setVisibility(View.VISIBLE);

        if (StringUtils3.isEmpty(logoPath) || logoPath.startsWith("http")) {
            saveNoteBook();
            return;
        }

        CloudUploadConfig config = new CloudUploadConfig();
        Uri fileUri;
        if (logoPath.startsWith("content")) {
            fileUri = Uri.parse(logoPath);
        } else {
            File logoFile = new File(logoPath);
            if (!logoFile.exists()) {
                logoPath = "";
                saveNoteBook();
                return;
            }
            fileUri = Uri.fromFile(logoFile);
        }
        
        CloudUploader.getInstance().uploadWithConfig(fileUri, config, new UploadCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int finishProgress, int totalProgress) {
            }

            @Override
            public void onResult(Result result) {
                // Status 1 means success. The file must also carry an objectId and a preview URL;
                // otherwise the result is treated as a failure.
                if (result.getStatus() == 1) {
                    DalneTiaFile1 diskFie = (DalneTiaFile1) result.getData();
                    if (diskFie == null || CommonUtils2.isBlank(diskFie.getObjectId()) || !CommonUtils2.isNotBlank(diskFie.getPreviewUrl())) {
                        onError();
                        return;
                    }
                    // A 200 by 200 size and the file size are appended to the preview URL; for
                    // example, a size of 5120 gives
                    // previewUrl?rw=200&rh=200&_fileSize=5120&_orientation=1. The result becomes
                    // logoPath, which saveNoteBook stores.
                    String logoUrl = diskFie.getPreviewUrl() + "?rw=%d&rh=%d&_fileSize=%s&_orientation=1";
                    logoUrl = String.format(logoUrl, 200, 200, diskFie.getSize());
                    LogFacade.createWriter().i("SnapShot", logoUrl);
                    logoPath = logoUrl;
                    
                    saveNoteBook();
                } else {
                    onError();
                }
            }

            // Shared failure path: show a toast, re-enable the action, hide progress and clear
            // uploading. logoPath is left unchanged, so a retry uploads the same source again.
            void onError() {
                CxToast.makeText(CreateNoteHeJiActivity.this, "上传封面失败").show();
                applyRightActionState(true);
                progressView.setVisibility(View.GONE);
                uploading = false;
            }
        });
    }

    /**
     * Guests get the busy state reset and nothing is sent, with no message. A missing notebook is
     * created with a random UUID cid and the current time. In create mode, a category-6 child is
     * built under it with the same name, author and logo. The notebook itself becomes category 5
     * under the chosen parent, with an empty pcid for root.
     */
    public final void saveNoteBook() {
        if (AccountManager.getInstance().isGuest()) {
            progressView.setVisibility(View.GONE);
            uploading = false;
            applyRightActionState(true);
            return;
        }
        if (noteBook == null) {
            noteBook = new NoteBook();
            noteBook.setCid(UUID.randomUUID().toString());
            noteBook.setCreateTime(System.currentTimeMillis());
        }
        if (isNewNote) {
            //若是新建
            childNoteBook = new NoteBook();
            childNoteBook.setCid(UUID.randomUUID().toString());
            childNoteBook.setPcid(noteBook.getCid());
            childNoteBook.setCategory(6);
            childNoteBook.setName(nameEdit.getText().toString());
            childNoteBook.setAuthorName(authorEdit.getText().toString());
            childNoteBook.setLogo(logoPath);
        }
        noteBook.setPcid(parentNoteBook == null ? "" : parentNoteBook.getCid());
        noteBook.setUpdateTime(System.currentTimeMillis());
        noteBook.setCategory(5);
        noteBook.setName(nameEdit.getText().toString());
        noteBook.setAuthorName(authorEdit.getText().toString());
        noteBook.setLogo(logoPath);
        //沿用上级笔记本的权限设置
        if(parentNoteBook!=null){
            noteBook.setCircleGroupIds(parentNoteBook.getCircleGroupIds());
            noteBook.setDeptIds(parentNoteBook.getDeptIds());
            noteBook.setFriendsGroupIds(parentNoteBook.getFriendsGroupIds());
            noteBook.setUsersGroupId(parentNoteBook.getUsersGroupId());
            noteBook.setDisplayable(parentNoteBook.getDisplayable());
            noteBook.setIntroduce(parentNoteBook.getIntroduce());
            noteBook.setOperable(parentNoteBook.getOperable());
            noteBook.setOpenedState(parentNoteBook.getOpenedState());
            if(childNoteBook!=null){
                childNoteBook.setCircleGroupIds(parentNoteBook.getCircleGroupIds());
                childNoteBook.setDeptIds(parentNoteBook.getDeptIds());
                childNoteBook.setFriendsGroupIds(parentNoteBook.getFriendsGroupIds());
                childNoteBook.setUsersGroupId(parentNoteBook.getUsersGroupId());
                childNoteBook.setDisplayable(parentNoteBook.getDisplayable());
                childNoteBook.setIntroduce(parentNoteBook.getIntroduce());
                childNoteBook.setOperable(parentNoteBook.getOperable());
                childNoteBook.setOpenedState(parentNoteBook.getOpenedState());
            }
        }
        
                // This request sends only noteBook. childNoteBook reaches the caller through
                // saveNotesAndFinish. The category is sent as a string, for example "5".
                NoteBookRepository.getInstance().createNoteBook(AccountManager.getInstance().getAccount().getPuid(),
                        noteBook.getCid(),
                        noteBook.getName(),
                        noteBook.getPcid(),
                        noteBook.getOpenedState(),
                        noteBook.getTop(),
                        noteBook.getSort(),
                        noteBook.getDeleted(),
                        noteBook.getFriendsGroupIds(),
                        noteBook.getCircleGroupIds(),
                        noteBook.getVersion(),
                        noteBook.getIntroduce(),
                        noteBook.getUsersGroupId(),
                        noteBook.getDeptIds(),
                        noteBook.getTag(),
                        noteBook.getLogo(),
                        noteBook.getAuthorName(),
                        noteBook.getCategory() + "")
                        .observe(this, new Observer<Resource2<TData<NoteBook>>>() {
                            @Override
                            public void onChanged(Resource2<TData<NoteBook>> tDataApiResponse) {
                                // Loading emissions are skipped, so the handler acts only on a
                                // final state.
                                if (tDataApiResponse.isLoading()) {
                                    return;
                                }
                                // Success requires both a successful response and a payload whose
                                // result is 1. Anything else resets the busy state and shows a
                                // create or edit failure toast, chosen by isNewNote.
                                if (tDataApiResponse.isSuccess() &&
                                        tDataApiResponse.data != null &&
                                        tDataApiResponse.data.getResult() == 1) {
                                    saveNotesAndFinish();
                                } else {
                                    applyRightActionState(true);
                                    progressView.setVisibility(View.GONE);
                                    uploading = false;
                                    CxToast.makeText(CreateNoteHeJiActivity.this, isNewNote ? "创建合集失败" : "修改合集失败").show();
                                }
                            }
                        });
        
    }


    /**
     * Delegates unchanged, so key handling follows the base activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any non-OK result is ignored before the request code is checked. Camera results use the
     * first image URI of a JCameraResult whose opt mode is 1, and album results use cutImagePath.
     * Both go through setLogoImage, so the preview updates and logoPath is set for the next save.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA: {
                if (data == null) {
                    return;
                }
                JCameraResult result = (JCameraResult) data.getParcelableExtra("data");
                if (result != null && result.getOptMode() == 1) {
                    List<Uri> list = result.getImageUris();
                    if (list != null && !list.isEmpty()) {
                        String cameraPath = list.get(0).toString();
                        setLogoImage(cameraPath);
                    }
                }
                break;
            }
            case REQUEST_PICK_IMAGE: {
                if (data != null) {
                    String cutImagePath = data.getStringExtra("cutImagePath");
                    if (StringUtils3.isEmpty(cutImagePath)) {
                        return;
                    }

                    setLogoImage(cutImagePath);
                }
                break;
            }
            // For request code 888, the first entry of selectedNotebooks becomes the parent, with
            // cid "-1" meaning root. The edited notebook's pcid and the title are updated the same
            // way onNoteBookChosen does it. Any open chooser dialog is dismissed afterwards.
            case 888:

                if (resultCode == RESULT_OK){
                    if (data != null) {
                        ArrayList<NoteBook> selectedList = data.getParcelableArrayListExtra("selectedNotebooks");
                        if (selectedList != null && !selectedList.isEmpty()) {
                            NoteBook book = selectedList.get(0);
                            if("-1".equals(book.getCid())){
                                parentNoteBook = null;
                            }else {
                                parentNoteBook = book;
                            }
                            if (noteBook != null) {
                                if (parentNoteBook != null) {
                                    noteBook.setPcid(parentNoteBook.getCid());
                                } else {
                                    noteBook.setPcid("");
                                }
                            }
                            if (parentNoteBook != null) {
                                titleView.setText(parentNoteBook.getName());
                            } else {
                                titleView.setText(getString(R.string.comment_root_folder));
                            }
                            if (parentNoteBook!=null&&parentNoteBook.getOpenedState()>0){
                                titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon ,
                                        0, R.drawable.blue_ic_down, 0);
                            }else {
                                titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0,
                                        R.drawable.blue_ic_down, 0);
                            }
                        }
                    }
                }
                if (createDialog != null) {
                    createDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Touch events pass through the gesture tracer before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);

    }

    /**
     * These lifecycle overrides wrap the base calls with performance-tracing begin and end hooks.
     * They add no other behaviour.
     */
    @Override
    public void onRestart() {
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
}
