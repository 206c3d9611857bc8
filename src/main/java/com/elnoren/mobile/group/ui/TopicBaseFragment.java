/*
 * Runs a topic-composing screen: a title field, a content field, a reply field, a horizontal strip
 * of selected images, a picture panel with a take-photo button, and a send button whose colour and
 * clickability follow whether there is text or an image. Images come from the album screen, the
 * preview screen or the camera, each opened with startActivityForResult and merged back in
 * onActivityResult, which then redraws the strip and the counters through updateSelectedCount. The
 * list selectedImages and the static counter selectedCount are updated together by hand on every
 * add, replace and removal, and the strip's adapter reads both. initExtraView, onSendClick and
 * onEmptyClick are empty hooks here that a subclass can override.
 */
package com.elnoren.mobile.group.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.elnoren.core.DefaultFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.widget.AtToInBlueEditText;
import com.elnoren.mobile.group.widget.MyHorizontalScrollView;
import com.elnoren.mobile.widget.SimpleAnimationListener;
import com.gartetor.common.AlbumItem;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import image.DisplayImageOptions2;
import image.ImageAnimationUtil;
import resource.cache.CacheFileUtil;
import appinfo.AppInfo2;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The view fields are public and assigned only in initView, so any method that touches them relies
 * on onCreateView having already run.
 */
@NBSInstrumented
public class TopicBaseFragment extends DefaultFragment implements View.OnClickListener {
    /**
     * 标题输入框类型
     */
    public final static int TYPE_TITLE = 0;
    /**
     * 内容输入框类型
     */
    public final static int TYPE_CONTENT = 1;
    /**
     * 拍照
     */
    public final static int REQUEST_TAKE_PHOTO = 0xff21;
    /**
     * 相册
     */
    public final static int REQUEST_ALBUM = 0xff22;
    /**
     * 图库预览
     */
    public final static int REQUEST_PREVIEW = 0xff23;
    /**
     * 已经选择的照片数量
     */
    public static int selectedCount;
    /**
     * 选中照片
     **/
    public MyHorizontalScrollView imageScrollView;
    /**
     * 选择图片按钮布局
     */
    public View choosePicLayout;
    /**
     * 发布话题
     */
    public TextView sendButton;
    /**
     * 标题正文
     */
    public EditText titleEdit;
    /**
     * 内容正文
     */
    public AtToInBlueEditText contentEdit;
    /**
     * 回帖正文
     */
    public AtToInBlueEditText replyContentEdit;
    /**
     * 全屏蒙层
     */
    public View loadingView;
    /**
     * 正在发布
     */
    public TextView loadingText;
    /**
     * 选择图片
     */
    public RelativeLayout imageGridLayout;
    /**
     * 附件布局
     */
    public FrameLayout attachmentLayout;
    /**
     * 已选数量提示
     */
    public TextView selCountTip;
    /**
     * 可选图片提示
     */
    public TextView canSelTip;
    /**
     * 图片选择面板
     */
    public FrameLayout picSelLayout;
    /**
     * 选中数
     */
    public TextView selCountText;
    /**
     * 拍照
     */
    public ImageView takePhotoButton;
    /**
     * 选择图片提示
     */
    public View imageChooseTip;
    /**
     * 附件
     */
    public ViewAttachment viewAttachment;

    /**
     * 内容布局（退出动画）
     */
    public View contentLayout;
    /**
     * 文字内容布局
     */
    public View textContentLayout;
    /**
     * Loaded once in initView and reused by exitWithAnimation, which sets a new listener on it
     * each time it runs.
     */
    public Animation slideOutAnimation;
    /**
     * Set in onAttach and used as the Context for intents, permission checks, the keyboard
     * service, the adapter and the animation, so it must be set before initView runs.
     */
    public Activity hostActivity;
    /**
     * Created empty in initImageAdapter, replaced whole by the list returned from the album or
     * preview screen, and restored from saved state in onCreateView; the adapter indexes into it
     * by position.
     */
    public List<AlbumItem> selectedImages;
    // 最多可选图片数量，
    public int maxImageCount = 9;

    /**
     * 发布状态
     */
    public boolean publishing = false;
    /**
     * 正在消失动画
     */
    public boolean dismissing = false;
    /**
     * 第一次进入
     */
    public boolean firstEnter = true;
    /**
     * 拍照图片
     */
    public File photoFile;
    public String forumId;
    public NBSTraceUnit nbsTraceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // Restoring photoFile lets onActivityResult for REQUEST_TAKE_PHOTO find the captured file
        // after the fragment is recreated, because the camera writes to that path rather than
        // returning the image.
        if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
            photoFile = new File(savedInstanceState.getString("photoFile"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            // Saved under the key "photoFile", the same key onCreate reads back.
            outState.putString("photoFile", photoFile.getPath());
        }
        if (selectedImages != null) {
            // The list is copied into an ArrayList because putParcelableArrayList takes that type;
            // onCreateView reads it back under "selectedBmp".
            outState.putParcelableArrayList("selectedBmp", new ArrayList<>(selectedImages));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.group.ui.TopicBaseFragment", container);
        View view = inflater.inflate(R.layout.createtopicview_new, container, false);
        // initView must run before the restore below, because it calls initImageAdapter, which
        // assigns a fresh empty selectedImages; restoring first would have the saved list
        // overwritten.
        initView(view);
        if (savedInstanceState != null && savedInstanceState.getParcelableArrayList("selectedBmp") != null) {
            selectedImages = savedInstanceState.getParcelableArrayList("selectedBmp");
            // selectedCount is reset from the restored list size so the adapter's getCount and the
            // counter texts agree with the list.
            selectedCount = selectedImages.size();
            imageScrollView.notifyDataSetChanged();
            updateSelectedCount();
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.ui.TopicBaseFragment");

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = getActivity();
    }

    @Override
    public void onDestroy() {
        // selectedCount is static and shared by every instance of this class, so it is zeroed here
        // or the next instance would start with this one's count.
        selectedCount = 0;
        selectedImages.clear();
        super.onDestroy();
    }

    /**
     * 标题获取焦点、其他输入框取消焦点
     */
    public final void requestTitleFocus() {
        // Each call is guarded by isFocusable, so a field made non-focusable is left alone; giving
        // focus to the title fires FocusChangeListener, which hides the picture panel.
        if (titleEdit.isFocusable()) {
            titleEdit.requestFocus();
        }
        if (contentEdit.isFocusable()) {
            contentEdit.clearFocus();
        }
        if (replyContentEdit.isFocusable()) {
            replyContentEdit.clearFocus();
        }
    }

    /**
     * Binds every view field and wires the listeners, then calls initImageAdapter, which creates
     * an empty selectedImages, and lastly the initExtraView hook with the same root view.
     */
    public final void initView(View view) {
        titleEdit = view.findViewById(R.id.etTitle);
        contentEdit = view.findViewById(R.id.etContent);
        replyContentEdit = view.findViewById(R.id.etReplyContent);
        choosePicLayout = view.findViewById(R.id.rlChoosePic);
        sendButton = view.findViewById(R.id.tvSend);
        imageScrollView = view.findViewById(R.id.hsvSelectedImage);
        imageChooseTip = view.findViewById(R.id.llImgChooseTip);
        imageGridLayout = view.findViewById(R.id.rlImgGridView);
        attachmentLayout = view.findViewById(R.id.flAttachment);
        attachmentLayout.setVisibility(View.GONE);
        viewAttachment = view.findViewById(R.id.viewAttachment);
        // The strip has one extra cell after the images (see getCount), so a position equal to the
        // list size is the add cell and opens the album; any lower position previews that image.
        imageScrollView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 点击预览或者跳转选择模块
                if (position == selectedImages.size()) {
                    // 点击添加
                    hideSoftInput();// 关键盘
                    requestTitleFocus();  // 关焦点
                    openAlbum();// 打开图库
                } else {
                    // 点击预览
                    Intent intent = new Intent();
                    intent.setClass(hostActivity, AlbumGalleryActivity.class);
                    // The list goes out as Serializable together with the tapped position;
                    // onActivityResult reads a list back under the same "selectedBmp" key for
                    // REQUEST_PREVIEW.
                    intent.putExtra("selectedBmp", (Serializable) selectedImages);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, REQUEST_PREVIEW);
                }
            }
        });

        // The fragment handles these clicks itself; onClick tells them apart by reference or by
        // view id.
        choosePicLayout.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        imageChooseTip.setOnClickListener(this);

        // 输入监听
        TopicTextWatcher topicTextWatcher = new TopicTextWatcher(TYPE_TITLE);
        // afterTextChanged does not read the type, so the title, content and reply watchers all
        // react the same way.
        TopicTextWatcher topicTextWatcher1 = new TopicTextWatcher(TYPE_CONTENT);
        titleEdit.addTextChangedListener(topicTextWatcher);
        contentEdit.addTextChangedListener(topicTextWatcher1);
        replyContentEdit.addTextChangedListener(new TopicTextWatcher());// 回帖框
        loadingView = view.findViewById(R.id.loading_view);
        loadingText = view.findViewById(R.id.tvLoading);
        // Needs hostActivity as its Context, so onAttach must already have run.
        slideOutAnimation = AnimationUtils.loadAnimation(hostActivity, R.anim.slide_out_bottom);
        selCountTip = view.findViewById(R.id.tvSelCountTip);
        canSelTip = view.findViewById(R.id.tvCanSelTip);
        picSelLayout = view.findViewById(R.id.flPicSel);
        selCountText = view.findViewById(R.id.tvSelCount);
        takePhotoButton = view.findViewById(R.id.ivTakePhoto);
        contentLayout = view.findViewById(R.id.rlContent);
        textContentLayout = view.findViewById(R.id.rlTextContent);
        takePhotoButton.setOnClickListener(this);
        // vEmpty is not kept in a field; onClick matches it by id and forwards to onEmptyClick.
        view.findViewById(R.id.vEmpty).setOnClickListener(this);

        // 标题正文点击逻辑，输入逻辑
        titleEdit.setOnFocusChangeListener(new FocusChangeListener());
        // All three inputs get the same listener, so focusing any of them hides the picture panel.
        contentEdit.setOnFocusChangeListener(new FocusChangeListener());
        replyContentEdit.setOnFocusChangeListener(new FocusChangeListener());
        initImageAdapter();
        // 加载附加布局
        initExtraView(view);
    }

    /**
     * Replaces selectedImages with a new empty list every time it runs, which is why onCreateView
     * restores saved images only after initView.
     */
    public final void initImageAdapter() {
        // 初始化图片界面
        selectedImages = new ArrayList<>();
        SelectedImageAdapter2 imgAdapter = new SelectedImageAdapter2(hostActivity);
        imageScrollView.setAdpter(imgAdapter);// 初始化选择图片样式
    }

    /**
     * Empty here; called last in initView with the inflated root, after all base views and
     * listeners are set.
     */
    public void initExtraView(View view) {
        // 加载附加布局
    }

    /**
     * Empty here; onClick calls it when sendButton is tapped, and updateSendButton toggles whether
     * that button is clickable.
     */
    public void onSendClick() {
        // 发送
    }

    /**
     * Empty here; onClick calls it when the view with id vEmpty is tapped.
     */
    public void onEmptyClick() {
        // 点击空白区域
    }

    /**
     * 收键盘
     */
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus() returns null when no view in the window has focus, in which case there
        // is nothing to hide.
        View focusView = hostActivity.getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    // 打开相册多选
    public final void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(hostActivity, AlbumActivity.class);
        // Sends the current list and maxImageCount as the limit; a RESULT_OK reply replaces
        // selectedImages with the returned list instead of merging into it.
        intent.putExtra("selectedBmp", (Serializable) selectedImages);
        intent.putExtra("imgMaxSize", maxImageCount);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * When either the storage-read or the camera permission is missing, the camera is not opened
     * on this call; both permissions are requested together with request code 0.
     */
    public final void takePhoto() {
        // 申请权限
        if (ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(hostActivity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 0);
        } else {
            String correctImagePath = ImageCropHelper.getImageCacheDir();
            // Naming by the current time in milliseconds gives each capture its own file in the
            // cache directory.
            photoFile = new File(correctImagePath, System.currentTimeMillis() + ".jpg");

            // mkdirs creates any missing parent folders so the camera has a place to write the
            // file.
            if (!photoFile.getParentFile().exists()) {
                photoFile.getParentFile().mkdirs();
            }
            // 通过FileProvider提供拍照输出Uri
            Uri uri = FileProvider.getUriForFile(getContext(), AppInfo2.getPackageName() + ".appFileProvider", photoFile);
            // The Uri comes from FileProvider.getUriForFile with the package name plus
            // ".appFileProvider" as authority, which must match a provider declared for the app or
            // getUriForFile throws.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
            // EXTRA_OUTPUT makes the camera write the full image to photoFile instead of returning
            // it in the result Intent, so onActivityResult reads photoFile and not data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        }
    }

    /**
     * needRefresh starts true and is cleared on each path that leaves the list unchanged, so the
     * strip and counters are redrawn only after a photo is added or a returned list is taken.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 是否需要刷新选中照片
        boolean needRefresh = true;
        if (requestCode == REQUEST_TAKE_PHOTO) {
            // A photo is added only on RESULT_OK and while the list is under the limit; with
            // maxImageCount 9 and 9 images held, a capture is dropped and nothing is redrawn.
            if (resultCode == Activity.RESULT_OK && selectedImages.size() < maxImageCount) {
                AlbumItem item = new AlbumItem();
                item.setMediaPath(photoFile.getPath());
                // A taken photo is appended to the list and counted here, only while the list is
                // below maxImageCount.
                selectedImages.add(item);
                selectedCount++;
            } else {
                needRefresh = false;
            }
            // After the camera or the album returns, whatever the result code, the picture panel
            // is made visible again.
            if (picSelLayout.getVisibility() == View.GONE) {
                picSelLayout.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == Activity.RESULT_OK) {
                // The returned list replaces the current one and selectedCount is taken from its
                // size; a cancelled album leaves both as they were.
                selectedImages = (List<AlbumItem>) data.getSerializableExtra("selectedBmp");
                selectedCount = selectedImages.size();
            } else {
                needRefresh = false;
            }
            if (picSelLayout.getVisibility() == View.GONE) {
                picSelLayout.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == REQUEST_PREVIEW && resultCode == Activity.RESULT_OK) {
            // A preview result counts only on RESULT_OK and, unlike the camera and album paths,
            // does not touch the picture panel.
            selectedImages = (List<AlbumItem>) data.getSerializableExtra("selectedBmp");
            selectedCount = selectedImages.size();
        } else {
            needRefresh = false;
        }
        if (needRefresh) {
            imageScrollView.notifyDataSetChanged();
            updateSelectedCount();
        }
    }

    /**
     * 更新选中照片提示，是否可点击、输入框按钮
     */
    public void updateSelectedCount() {
        // Refreshes the send button first, then the counters; with 3 of 9 selected, selCountTip
        // shows "3/9", selCountText shows "3" and canSelTip says more images can be chosen.
        updateSendButton();
        if (selectedCount > 0) {
            if (selCountText.getVisibility() == View.GONE) {
                selCountText.setVisibility(View.VISIBLE);
            }
            selCountTip.setText(selectedCount + "/" + maxImageCount);
            selCountText.setText(selectedCount + "");
        } else {
            // With nothing selected the badge is hidden and emptied while the tip still shows "0/"
            // followed by the limit.
            if (selCountText.getVisibility() == View.VISIBLE) {
                selCountText.setVisibility(View.GONE);
            }
            selCountTip.setText("0/" + maxImageCount);
            selCountText.setText("");
        }
        // Once selectedCount reaches maxImageCount, canSelTip switches to the message that no more
        // images can be chosen.
        if (selectedCount < maxImageCount) {
            canSelTip.setText("还可以选择图片");
        } else {
            canSelTip.setText("不能再选择图片了");
        }
    }

    /**
     * Feeds MyHorizontalScrollView from the fragment's selectedImages and selectedCount; it keeps
     * no list of its own, so the fragment must call notifyDataSetChanged after changing either.
     */
    public class SelectedImageAdapter2 implements
            MyHorizontalScrollView.Adapter {
        public LayoutInflater inflater;
        public SSImageLoader imageLoader;
        public DisplayImageOptions2 imageOptions;

        public SelectedImageAdapter2(Context context) {
            inflater = LayoutInflater.from(context);
            imageLoader = SSImageLoader.getInstance();
            initImageLoader();
        }

        /**
         * One cell more than the image count leaves room for the add cell, and none is added at
         * the limit; with maxImageCount 9, 4 images give 5 cells and 9 images give 9.
         */
        @Override
        public int getCount() {
            // 方便点击跳转相册
            return selectedCount == maxImageCount ? maxImageCount : selectedCount + 1;
        }

        @Override
        public View getView(View convertView, final int position) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(
                        R.layout.item_selimg_create, null);
                holder.imageView = convertView
                        .findViewById(R.id.item_grid_image);
                holder.deleteButton = convertView
                        .findViewById(R.id.item_del);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // firstEnter belongs to the fragment; the first time a reused view is bound to
                // position 0 its old bitmap is cleared once, and the flag then stays false.
                if (firstEnter && position == 0) {
                    holder.imageView.setImageBitmap(null);
                    firstEnter = false;
                }
            }

            // A position equal to selectedCount is the add cell: it shows the plus icon with no
            // delete button and no border.
            if (position == selectedCount) {
                holder.imageView
                        .setImageResource(R.drawable.topic_img_add);
                holder.deleteButton.setVisibility(View.GONE);
                holder.imageView.setBackgroundResource(0);
                if (position == maxImageCount) {
                    // 已达上限时隐藏添加按钮
                    holder.imageView.setVisibility(View.GONE);
                }
            } else {
                AlbumItem item = selectedImages.get(position);
                String imgPath;
                if (item.isFromServer()) {
                    imgPath = CacheFileUtil.getImagePath(item.getMediaPath());
                    if (!StringUtils3.isEmpty(imgPath)) {
                        File cacheFile = new File(imgPath);
                        if (cacheFile.exists()) {
                            imgPath = "file://" + imgPath;
                        } else {
                            imgPath = item.getMediaPath();
                        }
                    }
                } else {
                    imgPath = item.getThumbPath();
                    if (StringUtils3.isEmpty(imgPath)) {
                        imgPath = item.getMediaPath();
                    } else {
                        File originalFile = new File(imgPath);
                        if (!originalFile.exists()) {
                            imgPath = item.getMediaPath();
                        }
                    }
                    imgPath = "file://" + imgPath;
                }
                // Every cell uses the same options built in initImageLoader.
                imageLoader.displayImage(imgPath, holder.imageView,
                        imageOptions);
                holder.imageView
                        .setBackgroundResource(R.drawable.ic_topic_image_border);
                holder.deleteButton.setVisibility(View.VISIBLE);
                // The listener captures this call's position and is set again on every bind, so a
                // reused view deletes the image it currently shows.
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        removeSelectedImage(position);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
            return convertView;
        }

        /**
         * Kept as the view's tag so a reused cell skips the findViewById lookups.
         */
        public class ViewHolder {
            public ImageView imageView;
            public ImageView deleteButton;
        }

        public final void initImageLoader() {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 decodes at two bytes per pixel with no alpha channel, half the memory of
            // ARGB_8888; memory and disk caching are both turned off in these options.
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            imageOptions = new DisplayImageOptions2.Builder()
                    .setLoadingImageRes(0)
                    .setDisplayer(new ImageAnimationUtil(30))
                    .setCacheInMemory(false).setCacheOnDisk(false)
                    .setDecodingOptions(options)
                    .build();
        }
    }

    /**
     * 删除选中照片
     */
    public final void removeSelectedImage(int position) {
        // 删除
        selectedImages.remove(position);
        // The list and the static counter change together; the refresh then removes a cell and
        // brings back the add cell if the list was full, so 9 of 9 becomes 8 images plus an add
        // cell.
        selectedCount--;
        // 刷新列表
        imageScrollView.notifyDataSetChanged();
        updateSelectedCount();
    }

    /**
     * Reacts only to gaining focus; in this class the panel is shown again only by onClick or
     * onActivityResult.
     */
    public class FocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                // 获取焦点时，隐藏图片选择面板
                picSelLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 内容输入监听，判断选中照片提示，控制发送按钮样式、是否可用
     */
    public class TopicTextWatcher implements TextWatcher {
        /**
         * Holds the trimmed length from beforeTextChanged so afterTextChanged can tell when the
         * text crosses between empty and non-empty.
         */
        public int previousLength = 0;
        public int editTextType;

        public TopicTextWatcher() {
        }

        public TopicTextWatcher(int editTextType) {
            this.editTextType = editTextType;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
            previousLength = s.toString().trim().length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int nowLength = s.toString().trim().length();
            // Redraws only when the trimmed text crosses between empty and non-empty or contains
            // "@": typing "a" into an empty field (0 to 1) redraws, "ab" after "a" (1 to 2) does
            // not, and spaces alone count as empty.
            if ((previousLength == 0 && nowLength > 0) ||
                    (previousLength > 0 && nowLength == 0) || s.toString().contains("@")) {
                updateSelectedCount();
            }
        }
    }


    /**
     * Looks at the trimmed title, the trimmed content and selectedCount; any one being non-empty
     * or above zero gives white text on the blue background and makes the button clickable.
     */
    public void updateSendButton() {
        // 更新发送框底色等
        if (titleEdit.getText().toString().trim().length() > 0 || contentEdit.getText().toString().trim().length() > 0 || selectedCount > 0) {
            sendButton.setTextColor(getResources().getColor(R.color.white));
            sendButton.setBackgroundResource(R.drawable.bg_circular_bead_ff0099ff);
            sendButton.setClickable(true);

            // With text present, imageChooseTip is hidden only while at least one image is
            // selected.
            if (selectedCount > 0) {
                imageChooseTip.setVisibility(View.GONE);
            } else {
                imageChooseTip.setVisibility(View.VISIBLE);
            }
        } else {
            // With no text and no image the button turns grey and unclickable, and the
            // image-choose tip is shown.
            sendButton.setTextColor(getResources().getColor(R.color.gray_999999));
            sendButton.setBackgroundResource(R.drawable.bg_circle_border_ffcccccc);
            sendButton.setClickable(false);
            imageChooseTip.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 退出发布界面，正在消失动画
     */
    public void exitWithAnimation() {
        // dismissing is set when the animation starts and cleared after finish(), so calls made
        // while the slide-out runs do nothing.
        if (!dismissing) {
            hideSoftInput();
            slideOutAnimation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation paramAnimation) {
                    // The host activity is finished only after the slide-out completes, so the
                    // content visibly leaves before the screen closes.
                    hostActivity.finish();
                    dismissing = false;
                }

                @Override
                public void onAnimationStart(Animation paramAnimation) {
                    dismissing = true;
                }
            });
            contentLayout.startAnimation(slideOutAnimation);
        }
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        // The title takes focus before the panel may be shown, because gaining focus runs
        // FocusChangeListener, which hides picSelLayout; the reverse order could hide the panel
        // just shown.
        if (view == choosePicLayout) {
            // 点击添加
            requestTitleFocus();
            hideSoftInput();// 收键盘
            // With no images yet, the add area opens the album directly; otherwise it shows the
            // picture panel with the current selection.
            if (selectedImages.isEmpty()) {
                openAlbum();
            } else {
                if (picSelLayout.getVisibility() == View.GONE) {
                    picSelLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (view.getId() == R.id.llImgChooseTip) {
            // 从相册选择
            hideSoftInput();
            openAlbum();
        } else if (view.getId() == R.id.vEmpty) {
            onEmptyClick();
        } else if (view.getId() == R.id.ivTakePhoto) {
            // 话题拍照
            takePhoto();
        } else if (view == sendButton) {
            // 发送
            onSendClick();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onResume() {
        // Each lifecycle override below places the super call between NBS session calls that take
        // the runtime class name and this class's fully qualified name.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.group.ui.TopicBaseFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.group.ui.TopicBaseFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.ui.TopicBaseFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.group.ui.TopicBaseFragment");
    }
}
