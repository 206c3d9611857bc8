/*
 * Lets a signed-in user compose a topic for a group and submit it: text goes into an edit field,
 * and images come from an album screen or the camera, each enqueued with a shared uploader as soon
 * as it joins the list. The list behind the horizontal image strip mixes real images with marker
 * entries: gallery and camera entries when there are no images, an add entry after the images
 * otherwise. Counts, uploads and drafts therefore filter by select type. Submitting joins the
 * uploaded urls, builds the request on a worker thread and hands it to a loader on the main
 * thread. Each exit through finishWithResult saves a draft keyed by this fragment's uuid.
 */
package com.elnoren.mobile.group.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.TopicEditResult;
import com.elnoren.mobile.group.TopicHistory;
import com.elnoren.mobile.group.dao.TopicHistoryDao;
import com.elnoren.mobile.group.widget.AtToInBlueEditText;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.AlbumItem;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.note.upload.AlbumUploader;
import app.util4.CommonUtils2;
import appinfo.AppInfo2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Editor screen fragment; it must be created through newInstance (or with arguments set), because
 * onCreateView reads getArguments() without a null check.
 */
@NBSInstrumented
public class TopicEditorFragment extends Fragment {

    public static final int TOPIC_TEXT_LIMIT = 850;
    /**
     * Loader id used both to start the submit loader and to destroy it, so only one submit loader
     * exists at a time.
     */
    public static final int LOADER_SUBMIT_ID = 65298;

    /**
     * Request code shared by the album screen and the gallery screen, so a result from either
     * replaces the selected list through setSelectedImages.
     */
    public static final int REQUEST_ALBUM = 61946;
    public static final int REQUEST_CAMERA = 61947;

    /**
     * Created with the fragment, so posted runnables run on the looper of the thread that built
     * it; the submit thread uses it to get back to that thread before touching views or the loader
     * manager.
     */
    public Handler handler = new Handler();
    public Activity activity;
    public LoaderManager loaderManager;
    /**
     * Generated once per fragment instance in onCreateView. The same value goes into the saved
     * draft and the submit request, which ties a draft to its submission.
     */
    public UUID uuid;

    public View rootView;
    public EditText titleEdit;
    public AtToInBlueEditText contentEdit;
    public ImageView selectImageButton;
    public TextView imageCountView;
    public Button submitButton;

    public View imagePanel;
    public RecyclerView selectedImageList;
    public SelectedImageAdapter imageAdapter;
    public TextView selectedCountView;
    public TextView selectTipView;

    public View loadingView;

    /**
     * Target file of a pending camera capture; set in openCamera and read and cleared in
     * onActivityResult.
     */
    public File photoFile;
    /**
     * Read from the "inputType" argument; 1 opens the image panel at start, and 2 hides the
     * select-image button.
     */
    public int inputType;
    public int maxWidth;

    public Group group;
    public String flagInfo;
    public String hintText;
    public String attachment;

    /**
     * Marker entries placed in selectedImages beside real images; their select types differ from
     * the image type, so countSelectedImages and getImageItems skip them. The same three instances
     * are reused, which lets onSkipped compare the last entry with addItem by identity.
     */
    public AlbumItem addItem = new AlbumItem(AlbumItem.SELECT_TYPE.SELECT_TYPE_ADD.ordinal());
    public AlbumItem galleryItem = new AlbumItem(AlbumItem.SELECT_TYPE.SELECT_TYPE_GALLERY.ordinal());
    public AlbumItem cameraItem = new AlbumItem(AlbumItem.SELECT_TYPE.SELECT_TYPE_TAKE_PHOTO.ordinal());

    /**
     * Cap applied when an album result is copied in and shown as the denominator in the counter;
     * imageMaxSize is the separate limit passed to the album screen and used by onSkipped.
     */
    public int maxImageCount = 9;
    public int imageMaxSize = 9;

    /**
     * Backing list of the image adapter. It is either gallery plus camera entries, or one or more
     * images followed by addItem; addImageItem and removeImage depend on this layout.
     */
    public List<AlbumItem> selectedImages = new ArrayList<>();

    /**
     * Shared by both edit fields: the first focus change from either field only sets this flag,
     * and later focus gains close the image panel.
     */
    public boolean focusHandled;

    public NBSTraceUnit nbsTraceUnit;

    public TopicHistoryDao historyDao;
    public TopicHistory topicHistory;

    public TopicEditorFragment() {
    }

    public static TopicEditorFragment newInstance(Bundle args) {
        TopicEditorFragment fragment = new TopicEditorFragment();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = getActivity();
        this.loaderManager = getLoaderManager();
    }

    /**
     * Uses the content field's window token, so it only works after initView has found
     * contentEdit.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(contentEdit, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Finds the views, wires listeners and the horizontal image strip, and ends with
     * resetImageList so the strip starts with the gallery and camera entries at count zero. It
     * reads hintText and inputType, so onCreateView must parse the arguments first. The title
     * field is wired but hidden, so its text normally stays empty while still being read by the
     * submit checks.
     */
    public final void initView(View view) {
        rootView = view.findViewById(R.id.rlContainer);
        rootView.setOnClickListener(new TopicClickListener());
        titleEdit = view.findViewById(R.id.etTitle);
        bindEditorListeners(titleEdit);
        titleEdit.setVisibility(View.GONE);
        contentEdit = view.findViewById(R.id.etContent);
        if (!TextUtils.isEmpty(hintText)) {
            contentEdit.setHint(hintText);
        } else {
            contentEdit.setHint(R.string.topic_content_hint);
        }
        bindEditorListeners(contentEdit);
        selectImageButton = view.findViewById(R.id.btnSelectImage);
        if (inputType == 2) {
            selectImageButton.setVisibility(View.GONE);
        }
        selectImageButton.setOnClickListener(new TopicClickListener());
        imageCountView = view.findViewById(R.id.tvImageCount);
        submitButton = view.findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(new TopicClickListener());
        submitButton.setEnabled(false);

        imagePanel = view.findViewById(R.id.rlImagePanel);
        selectedImageList = view.findViewById(R.id.rvSelectedImage);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedImageList.setLayoutManager(layoutManager);
        imageAdapter = new SelectedImageAdapter(activity, selectedImages);
        selectedImageList.setAdapter(imageAdapter);
        imageAdapter.setListener(new SelectedImageListener());
        selectedCountView = view.findViewById(R.id.tvSelectedCount);
        selectedCountView.setText("0/" + maxImageCount);
        selectTipView = view.findViewById(R.id.tvSelectTip);
        selectTipView.setText("还可以选择图片");
        loadingView = view.findViewById(R.id.viewLoading);

        resetImageList();
    }

    /**
     * Attaches the same three behaviours to a field: a tap closes the image panel and raises the
     * keyboard, a focus gain does the same after the first focus event, and every text change
     * re-evaluates the submit button.
     */
    public final void bindEditorListeners(EditText editText) {
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                setPanelVisible(false);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Skipping the very first focus event keeps the panel opened by restorePanelState
                // from being closed at once when a field first takes focus.
                if (focusHandled) {
                    if (hasFocus) {
                        setPanelVisible(false);
                    }
                } else {
                    focusHandled = true;
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Enables submit when the trimmed title or content is non-empty or at least one real image is
     * listed. Whitespace-only text with no images leaves it disabled; markers never count.
     */
    public void updateSubmitState() {
        int imgNum = countSelectedImages();
        int lenTitle = titleEdit.getText().toString().trim().length();
        int lenContent = contentEdit.getText().toString().trim().length();

        if (lenTitle > 0 || lenContent > 0 || imgNum > 0) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * Applies the starting layout: with inputType 1 the panel opens and the keyboard hides, and
     * any other value raises the keyboard instead.
     */
    public final void restorePanelState() {
        if (inputType == 1) {
            setPanelVisible(true);
        } else {
            setPanelVisible(false);
        }
    }

    /**
     * Panel and keyboard are kept mutually exclusive: showing the panel hides the keyboard, and
     * hiding it shows the keyboard.
     */
    public final void setPanelVisible(boolean visible) {
        if (visible) {
            imagePanel.setVisibility(View.VISIBLE);
            hideKeyboard();
        } else {
            imagePanel.setVisibility(View.GONE);
            showKeyboard();
        }
    }

    /**
     * Unlike setPanelVisible(false), closing the panel here leaves the keyboard alone; only
     * opening it hides the keyboard.
     */
    public final void togglePanel() {
        if (imagePanel.getVisibility() == View.VISIBLE) {
            imagePanel.setVisibility(View.GONE);
        } else {
            imagePanel.setVisibility(View.VISIBLE);
            hideKeyboard();
        }
    }

    public final void openCamera() {
        // The camera opens only when both storage-read and camera permissions are held; otherwise
        // both are requested with request code 0 and this call returns without opening anything.
        if ((ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED)) {
            // The limit is checked before capture because addImageItem inserts without checking
            // the count.
            if (countSelectedImages() >= maxImageCount) {
                CxToast.makeText(activity, "亲，您添加的图片数量已经达到限制了哦~").show();
                return;
            }

            String cacheDirPath = ImageCropHelper.getImageCacheDir();
            // The file name comes from the current time in milliseconds, so each capture gets a
            // new file in the image cache directory; the parent directory is created if absent.
            photoFile = new File(cacheDirPath, System.currentTimeMillis() + ".jpg");

            if (!photoFile.getParentFile().exists()) {
                photoFile.getParentFile().mkdirs();
            }
            // The authority must match a FileProvider declared by the app, otherwise getUriForFile
            // throws.
            Uri uri = FileProvider.getUriForFile(getContext(), AppInfo2.getAppId() + ".appFileProvider", photoFile);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                    0);
        }
    }

    /**
     * Passes only real images to the album screen, leaving markers out, together with the
     * selection limit imageMaxSize. The cast holds because getImageItems builds an ArrayList.
     */
    public final void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(activity, AlbumActivity.class);
        // 已选择的图片
        ArrayList<AlbumItem> imgs = (ArrayList<AlbumItem>) getImageItems();
        intent.putExtra("selectedBmp", imgs);
        // 可选择的图片上限
        intent.putExtra("imgMaxSize", imageMaxSize);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Images sit before the marker entries in selectedImages, so the tapped adapter position
     * equals the image's index in the list sent to the gallery screen.
     */
    public final void openGallery(int pos) {
        Intent intent = new Intent();
        intent.setClass(activity, AlbumGalleryActivity.class);
        ArrayList<AlbumItem> items = new ArrayList<>();
        items.addAll(getImageItems());
        intent.putExtra("selectedBmp", items);
        intent.putExtra("position", pos);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    @Override
    public void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.group.ui.TopicEditorFragment", container);
        View view = inflater.inflate(R.layout.fragment_topic_editor, container, false);

        // A guest is sent to login and the activity finishes; the inflated view is returned
        // without initView, so none of the view fields are set.
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            getActivity().finish();
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                    "com.elnoren.mobile.group.ui.TopicEditorFragment");
            return view;
        }

        // Only created when null, so a second onCreateView on the same instance keeps the same
        // uuid and draft key.
        if (uuid == null) {
            uuid = UUID.randomUUID();
        }

        Bundle args = getArguments();
        inputType = args.getInt("inputType");
        maxWidth = args.getInt("maxW");

        group = args.getParcelable("group");
        flagInfo = args.getString("flagInfo");
        hintText = args.getString("hintText", "");
        attachment = args.getString("attachment", "");
        // A group is required, and it needs at least one of its id or bbsid; otherwise the
        // activity finishes before any view is wired.
        if (group == null || (StringUtils3.isEmpty(group.getId()) && StringUtils3.isEmpty(group.getBbsid()))) {
            getActivity().finish();
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                    "com.elnoren.mobile.group.ui.TopicEditorFragment");
            return view;
        }

        // Order matters: initView needs the parsed arguments, and restorePanelState needs
        // imagePanel and contentEdit from initView.
        initView(view);
        initDao();
        restorePanelState();

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.group.ui.TopicEditorFragment");
        return view;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.group.ui.TopicEditorFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.group.ui.TopicEditorFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.ui.TopicEditorFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.group.ui.TopicEditorFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public final void initDao() {
        historyDao = TopicHistoryDao.getInstance(activity);
    }

    /**
     * Saves nothing when title, content and images are all empty. Image media paths are joined
     * with semicolons and no trailing separator; for paths a, b and c the stored value is "a;b;c".
     * The group ids are copied only when a group is set.
     */
    public final void saveDraft() {
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        List<AlbumItem> imageItems = getImageItems();
        if (StringUtils3.isEmpty(title) && StringUtils3.isEmpty(content) && imageItems.isEmpty()) {
            return;
        }

        String imagePath = "";
        for (int i = 0; i < imageItems.size(); i++) {
            AlbumItem image = imageItems.get(i);
            String path = image.getMediaPath();
            if (i == imageItems.size() - 1) {
                imagePath += path;
            } else {
                imagePath += path + ";";
            }
        }

        TopicHistory topicHistory = new TopicHistory();
        topicHistory.setUid(AccountManager.getInstance().getAccount().getUid());
        topicHistory.setUuid(uuid.toString());
        topicHistory.setSelectImg(imagePath);
        topicHistory.setTitle(title);
        topicHistory.setContent(content);
        if (group != null) {
            topicHistory.setGroupId(group.getId());
            topicHistory.setGroupBBSId(group.getBbsid());
        }
        topicHistory.setIsRtf(0);
        topicHistory.setIsNormalSave(0);
        historyDao.save(topicHistory);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An album or gallery result replaces the whole selection; a cancelled result or missing
        // data leaves the list unchanged.
        if (requestCode == REQUEST_ALBUM) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                return;
            }

            ArrayList<AlbumItem> selectedImages = (ArrayList<AlbumItem>) data.getSerializableExtra("selectedBmp");
            setSelectedImages(selectedImages);
        } else if (requestCode == REQUEST_CAMERA) {
            // A camera result is judged by whether the output file exists, not by resultCode. The
            // field is cleared after use so a later result cannot add the same photo again.
            if (photoFile != null && photoFile.exists()) {
                String selectResult = photoFile.toString();
                AlbumItem item = new AlbumItem();
                item.setMediaPath(selectResult);
                addImageItem(item);
                photoFile = null;
            }
        }
    }


    /**
     * Adds one captured image and uploads only that image. With images present, it is inserted
     * just before addItem: for [A, add] the insert index is 1, giving [A, new, add], and the
     * notified position is size 3 minus 2, which is 1. With no images, the gallery and camera
     * markers are replaced by [item, add].
     */
    public final void addImageItem(AlbumItem item) {
        int count = countSelectedImages();
        List<AlbumItem> uploadList = new ArrayList<>();
        if (count > 0) {
            selectedImages.add(selectedImages.size() - 1, item);
            imageAdapter.notifyItemInserted(selectedImages.size() - 2);
        } else {
            selectedImages.clear();
            selectedImages.add(item);
            selectedImages.add(addItem);
            imageAdapter.notifyDataSetChanged();
        }
        uploadList.add(item);
        uploadImages(uploadList);
        updateImageCount();
    }

    /**
     * A null list is ignored and an empty list resets to the markers. Otherwise at most
     * maxImageCount items are kept: with 12 items and a cap of 9, items 0 to 8 are listed and
     * uploaded, followed by addItem, for 10 entries in all.
     */
    public final void setSelectedImages(List<AlbumItem> items) {
        if (items == null) {
            return;
        }

        List<AlbumItem> uploadList = new ArrayList<>();
        if (items.isEmpty()) {
            resetImageList();
        } else {
            selectedImages.clear();
            if (items.size() <= maxImageCount) {
                selectedImages.addAll(items);
                uploadList.addAll(items);
            } else {
                selectedImages.addAll(items.subList(0, maxImageCount));
                uploadList.addAll(items.subList(0, maxImageCount));
            }
            selectedImages.add(addItem);
            imageAdapter.notifyDataSetChanged();
            setPanelVisible(true);
            updateImageCount();

            uploadImages(uploadList);

            // The 200 ms delay gives the strip time to lay out the new data before scrolling to
            // its last position, where the add entry sits.
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    int count = imageAdapter.getItemCount();
                    LinearLayoutManager layoutManager = (LinearLayoutManager) selectedImageList.getLayoutManager();
                    layoutManager.smoothScrollToPosition(selectedImageList, null, count);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 200);
        }
    }

    /**
     * Enqueues the items with the shared uploader and tracks each one by matching its media path
     * against selectedImages. Status values 0, 1, 2 and 3 are set on the callback's item for
     * start, progress, failure and ready, and the matching row is redrawn. The adapter null checks
     * allow callbacks that arrive before initView has run.
     */
    public final void uploadImages(List<AlbumItem> items) {
        AlbumUploader.getInstance().enqueue(items, new AlbumUploader.UploadListener() {
            @Override
            public void onStart(AlbumItem item) {
                if (item == null) {
                    return;
                }
                if (selectedImages == null || selectedImages.isEmpty()) {
                    return;
                }

                for (int i = 0; i < selectedImages.size(); i++) {
                    AlbumItem selectedImage = selectedImages.get(i);
                    if (StringUtils3.isEqual(item.getMediaPath(), selectedImage.getMediaPath())) {
                        item.setUploadStatus(0);
                        item.setProgress(0);
                        if (imageAdapter != null) {
                            imageAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }

            @Override
            public void onSkipped(AlbumItem item) {
                if (item == null) {
                    return;
                }

                // A skipped item is dropped from the list; with no images left the list falls back
                // to the gallery and camera entries, otherwise the add entry is appended when it is
                // missing and fewer than imageMaxSize entries remain.
                selectedImages.remove(item);
                // countSelectedImages ignores markers, so this also catches a list left with only
                // addItem; the clear drops it before the gallery and camera entries return.
                if (countSelectedImages() == 0) {
                    selectedImages.clear();
                    selectedImages.add(galleryItem);
                    selectedImages.add(cameraItem);
                } else if (selectedImages.get(selectedImages.size() - 1) != addItem
                        && selectedImages.size() < imageMaxSize) {
                    selectedImages.add(addItem);
                }
                if (imageAdapter != null) {
                    imageAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onReady(AlbumItem item, String url) {
                if (item == null) {
                    return;
                }
                if (selectedImages == null || selectedImages.isEmpty()) {
                    return;
                }

                for (int i = 0; i < selectedImages.size(); i++) {
                    AlbumItem selectedImage = selectedImages.get(i);
                    if (StringUtils3.isEqual(item.getMediaPath(), selectedImage.getMediaPath())) {
                        item.setUploadStatus(3);
                        item.setMediaUrl(url);
                        if (imageAdapter != null) {
                            imageAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }

            @Override
            public void onFailed(AlbumItem item) {
                if (selectedImages == null || selectedImages.isEmpty()) {
                    return;
                }

                for (int i = 0; i < selectedImages.size(); i++) {
                    AlbumItem selectedImage = selectedImages.get(i);
                    if (StringUtils3.isEqual(item.getMediaPath(), selectedImage.getMediaPath())) {
                        item.setUploadStatus(2);
                        if (imageAdapter != null) {
                            imageAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }

            @Override
            public void onProgress(AlbumItem item, long currentSize, long totalSize) {
                if (item == null) {
                    return;
                }
                if (selectedImages == null || selectedImages.isEmpty()) {
                    return;
                }

                for (int i = 0; i < selectedImages.size(); i++) {
                    AlbumItem selectedImage = selectedImages.get(i);
                    if (StringUtils3.isEqual(item.getMediaPath(), selectedImage.getMediaPath())) {
                        // Truncating percentage: 512 of 2048 bytes gives 25. An unchanged value
                        // returns from the whole callback, skipping the row redraw, so repeated
                        // byte updates within the same percent cost nothing.
                        int progress = (int) ((currentSize * 1.0 / totalSize) * 100);
                        if (progress == item.getProgress()) {
                            return;
                        }
                        item.setProgress(progress);
                        item.setUploadStatus(1);
                        if (imageAdapter != null) {
                            imageAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        });
    }

    /**
     * Updates the badge on the select button, hidden at zero, then the counter (3 images with a
     * cap of 9 show "3/9") and the tip, which changes once the count reaches the cap. It finishes
     * by re-evaluating submit, since images alone can enable it.
     */
    public final void updateImageCount() {
        int count = countSelectedImages();
        if (count == 0) {
            imageCountView.setVisibility(View.GONE);
            imageCountView.setText("");
        } else {
            imageCountView.setText(count + "");
            imageCountView.setVisibility(View.VISIBLE);
        }

        selectedCountView.setText(count + "/" + maxImageCount);
        if (count < maxImageCount) {
            selectTipView.setText("还可以选择图片");
        } else {
            selectTipView.setText("不能再选择图片了");
        }

        updateSubmitState();
    }

    /**
     * Counts only entries of the image select type, so the gallery, camera and add markers never
     * count toward limits or the submit state.
     */
    public int countSelectedImages() {
        int count = 0;
        for (AlbumItem item : selectedImages) {
            if (item.getSelectType() == AlbumItem.SELECT_TYPE.SELECT_TYPE_IMAGE.ordinal()) {
                count++;
            }
        }
        return count;
    }

    public List<AlbumItem> getImageItems() {
        List<AlbumItem> result = new ArrayList<>();
        if (selectedImages != null) {
            for (AlbumItem item : selectedImages) {
                if (item.getSelectType() == AlbumItem.SELECT_TYPE.SELECT_TYPE_IMAGE.ordinal()) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Query parameters for the submit url: uuid and the account puid always, bbsid only when
     * non-empty, and maxW only when positive, since an absent argument reads as 0.
     */
    public final List<NameValuePair> buildParams() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uuid", uuid.toString()));
        if (!StringUtils3.isEmpty(group.getBbsid())) {
            params.add(new BasicNameValuePair("bbsid", group.getBbsid()));
        }
        params.add(new BasicNameValuePair("puid", AccountManager.getInstance().getAccount().getPuid()));
        if (maxWidth > 0) {
            params.add(new BasicNameValuePair("maxW", maxWidth + ""));
        }
        return params;
    }

    /**
     * Title and content are always sent trimmed, even when empty. flagInfo, files_url and
     * attachment are added only when they carry text.
     */
    public final void fillSubmitFields(HashMap<String, String> fieldsMap, String fileUrls) throws Exception {
        fieldsMap.put("topicTitle", titleEdit.getText().toString().trim());
        fieldsMap.put("topicContent", contentEdit.getText().toString().trim());
        if (!StringUtils3.isEmpty(flagInfo)) {
            fieldsMap.put("flagInfo", flagInfo);
        }
        if (CommonUtils2.isNotBlank(fileUrls)) {
            fieldsMap.put("files_url", fileUrls);
        }
        if (!StringUtils3.isBlank(attachment)) {
            fieldsMap.put("attachment", attachment);
        }
    }

    /**
     * Destroying the old loader first makes the later initLoader create a fresh loader with the
     * new url and fields instead of reusing an existing one with the same id. The url and fields
     * are built off the main thread, and the loader is started back on the handler only if the
     * fragment is still added.
     */
    public final void submitInBackground(final String fileUrls) {
        loaderManager.destroyLoader(LOADER_SUBMIT_ID);
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                try {
                    final String url = ApiUrls.addTopicUrl(buildParams());
                    final HashMap<String, String> fieldsMap = new HashMap<>();
                    fillSubmitFields(fieldsMap, fileUrls);
                    handler.post(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            if (isAdded()) {
                                Bundle args = new Bundle();
                                args.putString("url", url);
                                loaderManager.initLoader(LOADER_SUBMIT_ID, args, new TopicSubmitCallbacks(fieldsMap));
                            }
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while building the request ends in a failure toast on the
                    // handler thread, shown only while the fragment is still attached to its
                    // activity.
                    handler.post(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            if (activity != null && isAdded()) {
                                showToast("抱歉，发表话题失败~~(>_<)~~，请稍后再试");
                            }
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    /**
     * Clears the list, panel and both fields before finishing. Because of this, the saveDraft
     * inside finishWithResult finds nothing to store and writes no draft after a successful post.
     */
    public void handleSubmitSuccess(String msg, String json) {
        if (msg != null) {
            CxToast.makeText(activity, msg).show();
        }
        resetImageList();
        setPanelVisible(false);
        titleEdit.setText("");
        contentEdit.setText("");
        updateSubmitState();
        finishWithResult(Activity.RESULT_OK, json);
    }

    public final void showToast(String text) {
        CxToast.makeText(activity, text).show();
    }

    /**
     * Shows the loading view and submits even if some uploads are unfinished; only images that
     * already have a media url are included.
     */
    public final void submitTopic() {
        loadingView.setVisibility(View.VISIBLE);

        List<AlbumItem> items = getImageItems();
        StringBuilder urls = new StringBuilder();
        // Uploaded urls are joined with semicolons in image order; an image whose upload has not
        // finished has no media url and is left out.
        for (int i = 0; i < items.size(); i++) {
            AlbumItem item = items.get(i);
            String mediaUrl = item.getMediaUrl();
            if (mediaUrl == null) {
                continue;
            }
            if (urls.length() > 0) {
                urls.append(";");
            }
            urls.append(mediaUrl);
        }
        submitInBackground(urls.toString());
    }

    /**
     * Returns the strip to its empty layout, gallery then camera entries, and refreshes the
     * counters and submit state.
     */
    public final void resetImageList() {
        selectedImages.clear();
        selectedImages.add(galleryItem);
        selectedImages.add(cameraItem);
        imageAdapter.notifyDataSetChanged();
        updateImageCount();
    }

    /**
     * Removes the tapped row. When only one entry remains, which is addItem after the last image
     * goes, the list falls back to the gallery and camera markers: [A, add] minus A leaves [add],
     * size 1, so resetImageList runs.
     */
    public final void removeImage(SelectedImageAdapter.ImageViewHolder holder) {
        selectedImages.remove(holder.getAdapterPosition());
        imageAdapter.notifyItemRemoved(holder.getAdapterPosition());
        updateImageCount();

        if (selectedImages.size() <= 1) {
            resetImageList();
        }
    }

    /**
     * Hides the keyboard and saves a draft before finishing, so leaving by a container tap keeps
     * any typed text. The result intent always has an "args" extra; it is null when no json is
     * given.
     */
    public void finishWithResult(int result, String json) {
        hideKeyboard();

        saveDraft();

        Bundle newTopic = null;
        if (json != null) {
            try {
                newTopic = new Bundle();
                newTopic.putString("NewTopicJson", json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent data = new Intent();
        data.putExtra("args", newTopic);
        getActivity().setResult(result, data);
        getActivity().finish();
    }

    @NBSInstrumented
    public class TopicClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int viewId = v.getId();
            // A tap on the outer container cancels the editor, returning RESULT_CANCELED after the
            // draft is saved.
            if (viewId == R.id.rlContainer) {
                finishWithResult(Activity.RESULT_CANCELED, null);
            } else if (viewId == R.id.btnSelectImage) {
                togglePanel();
            }else if (viewId == R.id.btnSubmit) {
                submitTopic();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Maps strip actions onto the editor: the gallery and add entries both open the album, an
     * image opens the gallery view at its position, delete removes the row, and take-photo opens
     * the camera. The voice callbacks do nothing.
     */
    public final class SelectedImageListener implements SelectedImageAdapter.OnImageActionListener {

        @Override
        public void onVoiceInputClick() {

        }

        @Override
        public void onVoiceClick() {

        }

        @Override
        public void onGalleryClick() {
            openAlbum();
        }

        @Override
        public void onDeleteClick(SelectedImageAdapter.ImageViewHolder holder) {
            removeImage(holder);
        }

        @Override
        public void onAddClick() {
            openAlbum();
        }

        @Override
        public void onImageClick(SelectedImageAdapter.ImageViewHolder holder) {
            openGallery(holder.getAdapterPosition());
        }

        @Override
        public void onRetryClick(SelectedImageAdapter.ImageViewHolder holder) {
            // A retry re-enqueues only that one item, and only when it is a picture.
            if (holder.item != null && holder.item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal()) {
                List<AlbumItem> list = new ArrayList<>();
                list.add(holder.item);
                uploadImages(list);
            }
        }

        @Override
        public void onTakePhotoClick() {
            openCamera();
        }
    }

    /**
     * Carries the form fields from the submit thread into the loader. onCreateLoader adds them to
     * the args bundle that already holds the url, and returns null for any other id.
     */
    public final class TopicSubmitCallbacks implements LoaderManager.LoaderCallbacks<TData<TopicEditResult>> {

        public HashMap<String, String> fieldsMap;

        public TopicSubmitCallbacks(HashMap<String, String> fieldsMap) {
            this.fieldsMap = fieldsMap;
        }

        @Override
        public Loader<TData<TopicEditResult>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_SUBMIT_ID) {
                args.putSerializable("fieldsMap", fieldsMap);
                return new DepDataLoader<>(activity, args, TopicEditResult.class);
            }

            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<TopicEditResult>> loader, TData<TopicEditResult> data) {
            // The loader is destroyed after its first result so a later submit starts a new one. A
            // result value of 1 counts as success; any other value shows the server message, or a
            // default failure text when that is empty.
            loadingView.setVisibility(View.GONE);
            loaderManager.destroyLoader(LOADER_SUBMIT_ID);
            if (data.getResult() == 1) {
                handleSubmitSuccess(data.getMsg(), data.getJson());
            } else {
                String errorMsg = data.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "抱歉，发表话题失败~~(>_<)~~，请稍后再试";
                }
                showToast(errorMsg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<TopicEditResult>> loader) {

        }
    }
}
