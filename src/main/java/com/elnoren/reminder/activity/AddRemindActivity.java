/*
 * Builds the screen for creating or editing one reminder, with its text, time, repeat setting, a
 * notify switch, an optional attachment card and a grid of local images. onCreate first fills the
 * fields either from a "remind" parcelable (edit) or from defaults (new), then renders the
 * attachment parsed from attachmentJson. Camera, picker, repeat and gallery screens return through
 * onActivityResult, which updates happenTime, remindTime or the shared attachImages list. Tapping
 * save branches on fromFlag to return, update or add a RemindBean, then rewrites that reminder's
 * image rows through saveAttachments. The grid uses the inner FullyGridLayoutManager, whose
 * reported size covers every row of items.
 */
package com.elnoren.reminder.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.attachment.bean.AttImage;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.reminder.R;
import com.elnoren.reminder.adapter.AttImgAdapter;
import com.elnoren.reminder.bean.Attachment;
import com.elnoren.reminder.bean.TopicImage;
import com.elnoren.reminder.dialog.DateTimeDialog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageLoader;
import com.yancy.imageselector.ImageSelector;

import app.db.AttImageDao;
import app.file.AppDirectories;
import app.reminder.ReminderConstants;
import app.reminder.ReminderImageLoader;
import app.reminder.ReminderScheduler;
import app.reminder.ReminderTimeUtil;
import reminder.HintDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 新建/编辑 提醒
 */
@NBSInstrumented
public class AddRemindActivity extends AppCompatActivity implements View.OnClickListener, AttImgAdapter.OnItemClickListener, AttImgAdapter.OnItemLongClickListener {
    /**
     * Set only when editing or after a new reminder is added on save; its id keys the image rows
     * in the database, and it stays null while creating with fromFlag 1.
     */
    public RemindBean remindBean;
    /**
     * 图片编辑activity的请求码
     */
    public static final int requestImagePreview = 62244;

    public ImageView backButton;
    public ImageView cameraButton;
    public ImageView voiceButton;
    public ImageView pickPicButton;
    public TextView saveText;
    public TextView titleText;
    public TextView timeText;
    public TextView repeatText;
    public EditText contentEdit;
    public Switch reminderSwitch;
    public LinearLayout timePickerZone;
    public LinearLayout attachmentContainer;
    public ImageView attachmentImage;
    public ImageView attDeleteButton;
    public TextView attTitleText;
    public TextView attContentText;
    public TextView attFromText;
    /**
     * Serialized attachment read from the intent or from the edited reminder; an empty value after
     * the delete button means the saved reminder has no attachment.
     */
    public String attachmentJson;
    /**
     * Target file for the camera; its path survives activity recreation through
     * onSaveInstanceState and the restore in onCreate, so a capture result can still find the
     * file.
     */
    public File captureFile;
    /**
     * Chooses the save path and the title: 1 returns a temporary reminder to the caller, 2 or 3
     * update remindBean, any other value adds a new reminder.
     */
    public int fromFlag;
    /**
     * Epoch milliseconds of the event; the save button refuses a value in the past while the
     * switch is on.
     */
    public Long happenTime;
    /**
     * Repeat value from the repeat chooser's "repeatTime" extra, 0 for a new reminder, which
     * matches its initial "never" label.
     */
    public Long remindTime;
    public NBSTraceUnit traceUnit;
    public static final int requestCapture = 62241;
    public static final int requestDetail = 62242;
    public static final int requestRepeat = 62243;


    public RecyclerView imageRecycler;

    /**
     * 已添加的附件图片
     */
    public ArrayList<AttImage> attachImages = new ArrayList<>();

    /**
     * 图片显示的适配器
     */
    public AttImgAdapter imageAdapter;

    /**
     * Binds every view and routes all clicks to this activity's onClick; it must run before the
     * edit path in onCreate calls setChecked, so the switch listener is already attached.
     */
    public void initView() {
        backButton = findViewById(R.id.actionbar_iv_left);
        cameraButton = findViewById(R.id.iv_camera_use);
        voiceButton = findViewById(R.id.iv_voice_use);
        pickPicButton = findViewById(R.id.iv_picker_pic);
        saveText = findViewById(R.id.actionbar_tv_right);
        titleText = findViewById(R.id.actionbar_tv_mid);
        timeText = findViewById(R.id.tv_time_happen);
        repeatText = findViewById(R.id.repeat_time);
        contentEdit = findViewById(R.id.et_remind_content);
        reminderSwitch = findViewById(R.id.time_switch);
        timePickerZone = findViewById(R.id.time_picker_zone);
        attachmentContainer = findViewById(R.id.edit_reminder_att_container);
        attachmentImage = findViewById(R.id.attachment_img_iv);
        attDeleteButton = findViewById(R.id.att_delete_iv);
        attTitleText = findViewById(R.id.att_title_tv);
        attContentText = findViewById(R.id.att_content_tv);
        attFromText = findViewById(R.id.att_from_tv);
        imageRecycler = findViewById(R.id.add_img_container);
        backButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        pickPicButton.setOnClickListener(this);
        saveText.setOnClickListener(this);
        timeText.setOnClickListener(this);
        repeatText.setOnClickListener(this);
        // The switch only toggles the time picker area; the saved needNoti value is read from the
        // switch at save time.
        reminderSwitch.setOnCheckedChangeListener(checkListener);
        saveText.setText(getResources().getString(R.string.remind_save));

        // Four columns; the adapter shares the attachImages list object, so any later reassignment
        // of that list is pushed again through setImages.
        imageRecycler.setLayoutManager(new FullyGridLayoutManager(this, 4));
        imageAdapter = new AttImgAdapter(this, attachImages);
        imageAdapter.setOnItemClickListener(this);
        imageAdapter.setOnItemLongClickListener(this);
        imageRecycler.setAdapter(imageAdapter);
    }


    /**
     * Shows the time picker area when notification is on and hides it when off, then closes the
     * soft keyboard so the revealed area is not covered.
     */
    public CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            timePickerZone.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            //并且隐藏输入法
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The NBS tracing call starts before super.onCreate and is closed by activityCreateEndIns
        // at the end of this method, bracketing the whole setup.
        NBSTraceEngine.startTracing(this.getClass().getName());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_remind);
        initView();
        // Restores the camera target path when the activity is recreated while the camera app is
        // in front.
        if (savedInstanceState != null && savedInstanceState.getString("captureFile") != null) {
            captureFile = new File(savedInstanceState.getString("captureFile"));
        }
        attachmentJson = getIntent().getStringExtra("attachmentJson");
        fromFlag = getIntent().getIntExtra("fromFlag", 0);
        //是编辑原有事项
        remindBean = getIntent().getParcelableExtra("remind");
        // Edit path: every field is loaded from the passed reminder, including its attachment
        // JSON, which replaces any "attachmentJson" extra.
        if (remindBean != null) {
            happenTime = remindBean.getHappenTime();
            remindTime = remindBean.getRemindTime();

            contentEdit.setText(remindBean.getRemindContent());
            //将光标定位到文字最后
            contentEdit.setSelection(remindBean.getRemindContent().length());

            // Shows the stored happen time with the shared DATE_FORMAT, the same formatter used
            // after picking a new time.
            timeText.setText(ReminderConstants.DATE_FORMAT.format(new Date(remindBean.getHappenTime())));

            // The repeat label is derived from remindTime, so it matches what the repeat chooser
            // reported when the reminder was saved.
            repeatText.setText(ReminderTimeUtil.describeRepeat(this, remindTime));

            attachmentJson = remindBean.getNoteJsonString();
            saveText.setTextColor(Color.parseColor("#0099ff"));
            timeText.setTextColor(Color.parseColor("#0099ff"));

            // A stored needNoti of 0 unchecks the switch; any other value checks it, and the
            // listener shows or hides the time picker area to match.
            reminderSwitch.setChecked(remindBean.getNeedNoti() == 0 ? false : true);
            //加载缓存的图片
            loadAttachments();
        } else {

            //是新建事项
            Date now = new Date();
            // New path: the default time starts from the current minute with its seconds cleared.
            now.setSeconds(0);  //秒数设置为开始
            //默认时间在当前时间基础上后延
            happenTime = now.getTime() + ReminderConstants.ONE_MINUTE_MILLIS;
            timeText.setText(ReminderConstants.DATE_FORMAT.format(new Date(happenTime)));
            repeatText.setText(getResources().getString(R.string.remind_never));

            // No repeat for a new reminder, matching the "never" label set just above.
            remindTime = 0l;

            saveText.setTextColor(Color.parseColor("#0099ff"));
            timeText.setTextColor(Color.parseColor("#0099ff"));

        }
        // The title follows fromFlag only; a new reminder opened with flag 1 shows the new-event
        // title.
        if (2 == fromFlag) {
            titleText.setText("更多");
        } else if (3 == fromFlag) {
            titleText.setText(getResources().getString(R.string.remind_update));
        } else {
            titleText.setText(getResources().getString(R.string.remind_new_event));
        }
        // The card is built from a separate inflated layout, so the container is cleared first to
        // avoid stacking a second card.
        if (!TextUtils.isEmpty(attachmentJson)) {
            attachmentContainer.removeAllViews();
            //下面添加附件
            View noteRoot = LayoutInflater.from(this).inflate(R.layout.layout_att_note, null);
            TextView att_title_tv = noteRoot.findViewById(R.id.att_title_tv);
            TextView att_content_tv = noteRoot.findViewById(R.id.att_content_tv);
            TextView att_from_tv = noteRoot.findViewById(R.id.att_from_tv);
            ImageView att_img_iv = noteRoot.findViewById(R.id.att_img_iv);
            ImageView attDeleteButton = noteRoot.findViewById(R.id.att_delete_iv);
            attDeleteButton.setOnClickListener(this);
            // Attachment types 1 (topic), 2 (note) and 8 (notice) each fill the card; any other
            // type adds nothing, leaving the container empty.
            Attachment attachment = Attachment.getAttachmentFromJson(attachmentJson);
            if (attachment.getAttachmentType() == 1) {
                //话题
                String attachmentTitle = attachment.getAtt_topic().getTitle();
                String attachmentContent = attachment.getAtt_topic().getContent();
                List<String> images = attachment.getAtt_topic().getImages();
                // Only the first image is shown; a null or empty list, or a blank first entry,
                // hides the image view.
                if (images != null && images.size() > 0 && !TextUtils.isEmpty(images.get(0))) {
                    att_img_iv.setVisibility(View.VISIBLE);
                    ReminderImageLoader.loadImage(this, att_img_iv, images.get(0));
                } else {
                    //图片地址为空或者图片为空
                    att_img_iv.setVisibility(View.GONE);
                }
                att_title_tv.setText(TextUtils.isEmpty(attachmentTitle) ? "话题" : attachmentTitle);
                att_content_tv.setText(attachmentContent);
                // The source line names the topic's group; getAtt_group must return an object here
                // or this line throws.
                att_from_tv.setText("来自-" + attachment.getAtt_topic().getAtt_group().getName() + "-小组");
                attachmentContainer.addView(noteRoot);
            } else if (attachment.getAttachmentType() == 2) {
                //笔记
                String attachmentTitle = attachment.getAtt_note().getTitle();
                String attachmentContent = attachment.getAtt_note().getContentTxt();
                List<String> images = attachment.getAtt_note().getImages();
                if (images != null && images.size() > 0 && !TextUtils.isEmpty(images.get(0))) {
                    att_img_iv.setVisibility(View.VISIBLE);
                    ReminderImageLoader.loadImage(this, att_img_iv, images.get(0));
                } else {
                    att_img_iv.setVisibility(View.GONE);
                }
                att_title_tv.setText(TextUtils.isEmpty(attachmentTitle) ? "笔记" : attachmentTitle);
                att_content_tv.setText(attachmentContent);
                att_from_tv.setText("来自—" + attachment.getAtt_note().getCreatorName() + "-的笔记");
                attachmentContainer.addView(noteRoot);
            } else if (attachment.getAttachmentType() == 8) {
                //通知
                String title = attachment.getAtt_notice().getTitle();
                String content = attachment.getAtt_notice().getContent();
                List<TopicImage> imgs = attachment.getAtt_notice().getImgs();
                // Notice images are TopicImage objects, so the first one's URL is tested for
                // blankness rather than the entry itself.
                if (imgs != null && imgs.size() > 0 && !TextUtils.isEmpty(imgs.get(0).getImgUrl())) {
                    att_img_iv.setVisibility(View.VISIBLE);
                    ReminderImageLoader.loadImage(this, att_img_iv, imgs.get(0).getImgUrl());
                } else {
                    att_img_iv.setVisibility(View.GONE);
                }
                att_title_tv.setText(TextUtils.isEmpty(title) ? "通知" : title);
                att_content_tv.setText(content);
                att_from_tv.setText("来自通知");
                attachmentContainer.addView(noteRoot);
            }
        }


        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onClick(View v) {

        // NBS enter and exit calls wrap the handler; the early return on an invalid time calls
        // exit itself so the pair stays balanced.
        NBSActionInstrumentation.onClickEventEnter(v);

        int id = v.getId();
        // Back closes the keyboard and finishes without saving and without calling setResult.
        if (id == R.id.actionbar_iv_left) {
            //隐藏输入法
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
            finish();
        } else if (id == R.id.iv_camera_use) {
            openCamera();
        } else if (id == R.id.iv_picker_pic) {
            openImageSelector();
        } else if (id == R.id.iv_voice_use) {
            //语音按钮暂无操作
        } else if (id == R.id.tv_time_happen) {
            showDateTimePicker();
        } else if (id == R.id.actionbar_tv_right) {

            //开启了提醒开关, 并且 时间不对
            if (reminderSwitch.isChecked() && happenTime < System.currentTimeMillis()) {
                // With notification on and a past happen time, a hint is shown and the screen
                // stays open with nothing saved.
                new HintDialog(this, getResources().getString(R.string.remind_time_illegal));
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            // The temporary reminder carries the images in memory through setLocalImgs; since
            // remindBean is normally null on this path, no image rows are written below.
            if (1 == fromFlag) {
                //把临时提醒返回给调用方
                RemindBean tempRemind = new RemindBean(0, System.currentTimeMillis(), happenTime, remindTime,
                        contentEdit.getText().toString(), 0);
                tempRemind.setNeedNoti(reminderSwitch.isChecked() ? 1 : 0);
                tempRemind.setLocalImgs(attachImages);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("reminder", tempRemind);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
            } else if (2 == fromFlag || 3 == fromFlag) {
                // Update path: remindBean must be non-null here, so callers using flag 2 or 3 are
                // expected to pass a "remind" extra; no result intent is set on this path.
                remindBean.setHappenTime(happenTime);
                remindBean.setCreatTime(remindBean.getCreatTime());
                remindBean.setRemindTime(remindTime);
                remindBean.setIsRead(0);
                remindBean.setRemindContent(contentEdit.getText().toString().trim());
                remindBean.setNoteJsonString(attachmentJson);
                remindBean.setNeedNoti(reminderSwitch.isChecked() ? 1 : 0);
                remindBean.setLocalImgs(attachImages);
                //如果取消了提醒，则立即更新
                if (!reminderSwitch.isChecked()) remindBean.setHappenTime(System.currentTimeMillis());
                new ReminderScheduler(this).updateReminder(remindBean);
            } else {
                // Add path: the local remindBean shadows the field inside this block; the
                // scheduler's returned reminder is stored into the field so the check below uses
                // its id.
                ReminderScheduler scheduler = new ReminderScheduler(this);
                RemindBean remindBean = new RemindBean(0, System.currentTimeMillis(), happenTime, remindTime,
                        contentEdit.getText().toString().trim(), 0);
                remindBean.setNoteJsonString(attachmentJson);
                remindBean.setNeedNoti(reminderSwitch.isChecked() ? 1 : 0);
                remindBean.setLocalImgs(attachImages);
                //如果取消了提醒，则立即更新
                if (!reminderSwitch.isChecked()) remindBean.setHappenTime(System.currentTimeMillis());
                // Uses the reminder returned by addReminder rather than the one built here, since
                // its id keys the image rows saved next.
                this.remindBean = scheduler.addReminder(remindBean);
                setResult(RESULT_OK, new Intent());
            }
            // After this point remindBean is the field again, so images are saved for edits and
            // new adds but skipped for a flag-1 temporary reminder with no bean.
            if (remindBean != null) {
                saveAttachments(remindBean.getId());
            }
            //隐藏输入法
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
            finish();
        } else if (id == R.id.repeat_time) {
            // The repeat result comes back in onActivityResult under requestRepeat.
            Intent intent = new Intent(AddRemindActivity.this, RepeatChooseActivity.class);
            startActivityForResult(intent, requestRepeat);
        } else if (id == R.id.att_delete_iv) {
            // 点击了删除附件按钮
            attachmentJson = "";
            // The card is removed and the JSON emptied; only a later save with flag 2 or 3 writes
            // that empty value to the stored reminder.
            attachmentContainer.removeAllViews();
        }

        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Opens the date-time dialog at the current happenTime with seconds cleared; happenTime
     * changes only when a future time is picked.
     */
    public void showDateTimePicker() {
        Date searchDateTime = new Date(happenTime);
        searchDateTime.setSeconds(0);
        // The listener reads System.currentTimeMillis when the user confirms, not when the dialog
        // opens.
        new DateTimeDialog(this, searchDateTime, new DateTimeDialog.DateSelectListener() {
            @Override
            public void onDateSelected(Date date) {
                date.setSeconds(0);
                //如果时间不对了，弹出提示框
                if (date.getTime() < System.currentTimeMillis()) {
                    // A past selection shows the hint and returns, leaving happenTime and the
                    // label unchanged.
                    new HintDialog(AddRemindActivity.this, getResources().getString(R.string.remind_time_illegal));
                    return;
                }
                // The label and happenTime are updated together so the text always shows the time
                // that will be saved.
                timeText.setText(ReminderConstants.DATE_FORMAT.format(date));
                happenTime = date.getTime();
                if (happenTime >= System.currentTimeMillis()) {
                    saveText.setTextColor(Color.parseColor("#0099ff"));
                    timeText.setTextColor(Color.parseColor("#0099ff"));
                } else {
                    saveText.setTextColor(Color.parseColor("#000000"));
                    timeText.setTextColor(Color.parseColor("#000000"));
                }
            }
        }).show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A repeat result without data is ignored, so remindTime and its label stay as they were.
        if (requestCode == requestRepeat) {
            if (data == null) {
                return;
            }
            // A missing "repeatTime" extra resets the value to 0 while the label takes
            // "repeatName" as given.
            remindTime = data.getLongExtra("repeatTime", 0);
            repeatText.setText(data.getStringExtra("repeatName"));
        } else if (requestCode == requestCapture) {
            // The captured image is added only when the camera reported success and actually wrote
            // captureFile.
            if (resultCode == RESULT_OK && captureFile.exists()) {
                //把拍摄的图片加入列表
                AttImage tempimg = new AttImage(0, 0, 0, captureFile.getPath(), "");
                attachImages.add(tempimg);
                imageAdapter.setImages(attachImages);
            }
        } else if (requestCode == 1002 && resultCode == RESULT_OK && data != null) {
            // 获取返回的图片列表
            List<String> path = data.getStringArrayListExtra("select_result");
            // Every returned path under "select_result" becomes a new AttImage appended to the
            // existing list, so repeated picks accumulate.
            if (path != null && path.size() > 0) {
                for (String tempimgPath : path){
                    AttImage tempimg1 = new AttImage(0, 0, 0, tempimgPath, "");
                    attachImages.add(tempimg1);
                }
            imageAdapter.setImages(attachImages);}
        } else if (requestCode == requestImagePreview) {
            //编辑器编辑之后的数据
            if (data == null) {
                return;
            }
            // The gallery returns the whole edited list under "imgDatasBack", which replaces
            // attachImages so removals and edits there take effect.
            ArrayList<AttImage> editimgs = data.getParcelableArrayListExtra("imgDatasBack");
            if (editimgs != null) {
                // Reassigning the list means the adapter has to receive it through setImages,
                // since it held the previous list object.
                attachImages = editimgs;
                imageAdapter.setImages(attachImages);
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 打开相机拍照
     */
    public final void openCamera() {
        // Storage read and camera permissions are both checked; if either is missing, both are
        // requested with request code 0 and no capture starts on this tap.
        int checkExternal = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int checkCamera =  ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (checkExternal != PackageManager.PERMISSION_GRANTED||checkCamera != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            }, 0);
        } else {
            //检查临时文件夹是否存在，不存在先创建
            File reminderFolder = new File(AppDirectories.getExternalFilesSubDirectory(this, "reminder").getDirectory(), "ReminderIMG/");
            // The ReminderIMG folder is created under the app's external files "reminder"
            // directory if absent.
            if (!reminderFolder.exists()) {
                reminderFolder.mkdirs();
            }
            // A .nomedia marker goes into that folder; failure to create it is ignored and does
            // not stop the capture.
            File nomedia = new File(AppDirectories.getExternalFilesSubDirectory(this, "reminder").getDirectory(), "ReminderIMG/.nomedia");
            if (!nomedia.exists()){
                try {
                    nomedia.createNewFile();
                } catch (IOException e) {
                }
            }

            // File names come from the current time to the second, so two captures within one
            // second share a name.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HHmmss");
            captureFile = new File(AppDirectories.getExternalCacheSubDirectory(this, "image").getDirectory(), format.format(new Date()) + ".jpg");
            // The file is exposed through a FileProvider with authority packageName +
            // ".appFileProvider", which the manifest must declare or getUriForFile throws.
            Uri fileUri = FileProvider.getUriForFile(this, this.getPackageName() + ".appFileProvider", captureFile);
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra("orientation", 0);
            // With EXTRA_OUTPUT the camera writes the full image to captureFile, which
            // onActivityResult then checks for existence.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(takePictureIntent, requestCapture);
        }
    }

    /**
     * 加载缓存内的附件列表
     */
    public void loadAttachments() {
        // Reads the image rows stored for remindBean's id; this is only called on the edit path,
        // where remindBean is set.
        AttImageDao attImageDao = new AttImageDao(this);
        List<AttImage> images = attImageDao.queryByReminderId(remindBean.getId());
        if (images != null && images.size() > 0) {
            // The cast requires the DAO's list to be an ArrayList; an empty or null result keeps
            // the current empty list.
            attachImages = (ArrayList<AttImage>) images;
            imageAdapter.setImages(attachImages);
        }
    }

    /**
     * 打开图库进行选择
     */
    public void openImageSelector() {
        // Configures the multi-select picker with black bars, white title text and at most 9
        // images per pick, thumbnails drawn by GlideLoader.
        ImageConfig imageConfig
                = new ImageConfig.Builder(
                // GlideLoader 用于加载图片
                new GlideLoader())
                // 状态栏颜色
                .steepToolBarColor(getResources().getColor(R.color.black))
                // 标题的背景颜色
                .titleBgColor(getResources().getColor(R.color.black))
                // 提交按钮字体的颜色
                .titleSubmitTextColor(getResources().getColor(R.color.white))
                // 标题颜色
                .titleTextColor(getResources().getColor(R.color.white))
                // 开启多选
                .mutiSelect()
                // 多选图片的最大数量
                .mutiSelectMaxSize(9)
                .build(this);

        // The selected paths come back in onActivityResult under request code 1002.
        ImageSelector.open(this, imageConfig);
    }

    /**
     * Every touch is reported to the NBS gesture monitor before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Delegates unchanged to the default key handling, so back behaves like finish with no result.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The NBS begin and end calls around super.onRestart time that lifecycle step, and onResume
     * and onStart below follow the same pattern.
     */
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
     * Only the capture path is saved; other fields are rebuilt from the intent in onCreate, so
     * unsaved edits are not kept here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Skipped until a capture has started, which matches the null check when restoring.
        if (captureFile != null) {
            outState.putString("captureFile", captureFile.getPath());
        }
    }

    /**
     * 将图片缓存到数据库中,并且说明关联的是哪个提醒
     *
     * @param reminderId 关联的提醒id
     */
    public void saveAttachments(int reminderId) {

        // Deletes every stored row for the reminder first, then inserts the current list, so
        // images removed in this screen disappear from storage too.
        AttImageDao attImageDao = new AttImageDao(this);
        attImageDao.deleteByReminderId(reminderId);
        if (null != attachImages && attachImages.size() > 0) {
            // Each image is tagged with the reminder id before insertAll; with an empty list only
            // the delete runs.
            for (AttImage tempImage : attachImages) {
                tempImage.setReminderId(reminderId);
            }
            attImageDao.insertAll(attachImages);
        }
    }

    /**
     * Image loader handed to the picker; it draws each thumbnail through Glide.
     */
    public class GlideLoader implements ImageLoader {

        @Override
        public void displayImage(Context context, String path, ImageView imageView) {
            // Shows the picker's placeholder while loading and center-crops into the target view.
            Glide.with(context)
                    .applyDefaultRequestOptions(RequestOptions.placeholderOf(R.mipmap.imageselector_photo).centerCrop())
                    .load(path)
                    .into(imageView);
        }

    }

    // 单击标记
    @Override
    public void onItemClick(View view, int position) {
        // Sends the full list and the tapped index to the gallery editor; its edited list returns
        // under requestImagePreview.
        Intent intent = new Intent(AddRemindActivity.this, ImgEditGalleryActivity.class);
        intent.putParcelableArrayListExtra("imgDatas", attachImages);
        intent.putExtra("curPosition", position);
        startActivityForResult(intent, requestImagePreview);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // Builds a small focusable popup holding a single delete label for the long-pressed image.
        final PopupWindow popupWindow = new PopupWindow();
        TextView tv = new TextView(this);
        tv.setText("删除");
        // Label height is 14 dp and popup width 54 dp, both converted to pixels for the current
        // screen.
        tv.setHeight((int) DimensionUtils.dpToPx(this, 14f));
        tv.setBackgroundResource(R.drawable.reminder_att_pic_del);
        tv.setTextColor(Color.WHITE);
        popupWindow.setContentView(tv);
        popupWindow.setWidth((int) DimensionUtils.dpToPx(this, 54f));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        //计算坐标,获取参照物组件的坐标
        int[] location = new int[2];
        // Screen coordinates of the pressed cell anchor the popup.
        view.getLocationOnScreen(location);
        // The offset is 70 raw pixels right and up from the cell's top-left corner, not
        // density-scaled.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + 70, location[1] - 70);
        //删除
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Removes by the position captured at long-press time; the adapter is then given
                // the list again and refreshed.
                attachImages.remove(position);
                imageAdapter.setImages(attachImages);
                imageAdapter.notifyDataSetChanged();
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Grid layout manager that computes its own measured size from its items so the grid can
     * report a height covering all rows.
     */
    public class FullyGridLayoutManager extends GridLayoutManager {
        /**
         * Scratch array reused for each item: index 0 holds width plus horizontal margins, index 1
         * height plus vertical margins.
         */
        public int[] mMeasuredDimension = new int[2];

        public FullyGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        /**
         * Positions at or past the item count are skipped, leaving measuredDimension with its
         * previous values.
         */
        public final void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
            if (position < getItemCount()) {
                try {
                    // The view at adapter position 0 is measured for every position, so every row
                    // is sized from the first item.
                    View view = recycler.getViewForPosition(0);
                    if (view != null) {
                        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                        // Child specs subtract this manager's padding and respect the item's own
                        // layout width and height.
                        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                                getPaddingLeft() + getPaddingRight(), p.width);
                        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                                getPaddingTop() + getPaddingBottom(), p.height);
                        view.measure(childWidthSpec, childHeightSpec);
                        // Margins are added so each cell's full footprint counts toward the total.
                        measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                        measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                        // The temporary view goes back to the recycler so measurement does not
                        // keep a detached view.
                        recycler.recycleView(view);
                    }
                } catch (Exception e) {
                    // Any measurement exception is only printed, and the scratch array keeps its
                    // earlier values.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
            final int widthMode = View.MeasureSpec.getMode(widthSpec);
            final int heightMode = View.MeasureSpec.getMode(heightSpec);
            final int widthSize = View.MeasureSpec.getSize(widthSpec);
            final int heightSize = View.MeasureSpec.getSize(heightSpec);
            int width = 0;
            int height = 0;
            int count = getItemCount();
            int span = getSpanCount();
            // Adds one cell size per row or column: an item starts a new row when i is a multiple
            // of the span count.
            for (int i = 0; i < count; i++) {
                // The loop passes UNSPECIFIED specs whose size is the loop index, which leaves
                // items free to take their natural size.
                measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i,
                        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i,
                        View.MeasureSpec.UNSPECIFIED), mMeasuredDimension);
                // Horizontal grids sum widths per column and take the first item's height as the
                // total height.
                if (getOrientation() == GridLayoutManager.HORIZONTAL) {
                    if (i % span == 0) {
                        width = width + mMeasuredDimension[0];
                    }
                    if (i == 0) {
                        height = mMeasuredDimension[1];
                    }
                } else {
                    // Vertical grids sum heights per row; with span 4 and 6 items, rows start at i
                    // 0 and 4, giving twice the first item's height, while width is the first
                    // item's width.
                    if (i % span == 0) {
                        height = height + mMeasuredDimension[1];
                    }
                    if (i == 0) {
                        width = mMeasuredDimension[0];
                    }
                }
            }
            // An EXACTLY width replaces the computed one; the following cases are empty, so
            // AT_MOST and UNSPECIFIED keep the computed width.
            switch (widthMode) {
                case View.MeasureSpec.EXACTLY:
                    width = widthSize;
                case View.MeasureSpec.AT_MOST:
                case View.MeasureSpec.UNSPECIFIED:
            }
            // Height follows the same rule: EXACTLY uses the spec size, any other mode keeps the
            // summed row height.
            switch (heightMode) {
                case View.MeasureSpec.EXACTLY:
                    height = heightSize;
                case View.MeasureSpec.AT_MOST:
                case View.MeasureSpec.UNSPECIFIED:
            }
            // The final size is reported directly, without calling the superclass measurement.
            setMeasuredDimension(width, height);
        }
    }

}
