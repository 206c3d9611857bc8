/*
 * Lets the user describe a problem, pick a day within the last seven days and a start and end
 * time, attach pictures or videos from the album, and send a log report. Pressing upload runs a
 * chain: uploadAndSubmit, then uploadImages if anything is attached, then uploadLog, which looks
 * for that day's log file and uploads it with progress, then submitLog, which posts every field
 * through SettingsViewModel.updateSettings. The grid items in images and the picked uris in
 * imageUris are kept in step by the album result and the delete callback. The date, startTime and
 * endTime fields are set by the pickers and read at submit time. onCreate must run initView before
 * setupImageAdapter, because the adapter setup uses views that initView looks up.
 */
package com.elnoren.study.settings.log;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.file.UriFile;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.FileSizeFormatter;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.upload.CloudUploadManager;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.main.ui.AppUpgradeManager;
import com.elnoren.pickerview.TimePickerView;
import com.elnoren.pickerview.view.listener.OnDateChangeListener;
import com.elnoren.study.settings.SettingsViewModel;
import com.gartetor.loader.Result;

import app.file.FileExtensionUtils;
import app.util4.CommonUtils2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

/**
 * 日志上传界面
 */
public class LogUploadActivity extends BaseActivity {
    /**
     * Passed to the album selector. onActivityResult does not compare the request code, so any
     * RESULT_OK result that carries data is read as an album result.
     */
    public static final int REQUEST_CODE_ALBUM = 0x8201;
    private CToolbar toolbar;
    /**
     * Holds the editable form; it is hidden once the log file upload starts, and uploadView takes
     * its place.
     */
    private View uploadContentView;
    private EditText contentEditText;
    private ImageView addImageView;
    private TopicGridView imageGrid;
    private TextView chooseTimeView;
    private TextView startTimeView;
    private TextView endTimeView;
    private Button uploadButton;

    /**
     * Shown only while the attachments upload, and hidden again as soon as their result arrives.
     */
    private View uploadTipsView;
    /**
     * Result panel holding the progress bar, progress text, success icon and finish button; it
     * stays hidden until an upload starts or a submit finishes.
     */
    private View uploadView;
    private ImageView successImageView;
    private AppCompatTextView uploadTipView;

    private AppCompatTextView uploadProgressView;
    private ProgressBar progressBar;
    private Button finishButton;

    /**
     * One shared add tile, marked with TYPE_ADD, so the contains check in onActivityResult can
     * tell whether it is already in the grid list.
     */
    private LogImage addItem;
    private LogImageAdapter imageAdapter;
    /**
     * Backs the grid adapter and can also contain addItem; imageUris holds only the picked uris
     * and is what gets uploaded and what the album limit counts.
     */
    private List<LogImage> images = new ArrayList<>();
    private List<Uri> imageUris = new ArrayList<>();

    private SettingsViewModel settingsViewModel;

    /**
     * Used for the dateStr parameter and for the date label; timeFormat adds seconds for the
     * submitted times, while shortTimeFormat is for the on-screen time labels.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat shortTimeFormat = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * The chosen day. It is set to the current time by createTodayDateText during initView and
     * replaced by the date picker. uploadLog needs it to build the file name, and submitLog uses
     * it for dateStr and as the fallback time.
     */
    private Date date;
    private Date startTime;
    private Date endTime;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };

    /**
     * One listener for every clickable view, dispatched by view id. Before any picker opens the
     * soft keyboard is hidden, so it does not cover the picker. Picker type 1 edits the start time
     * and type 2 the end time.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.ivImage) {
                openAlbum();
            } else if (viewId == R.id.btn_upload) {
                uploadAndSubmit();
            } else if (viewId == R.id.tvChooseTime) {
                KeyboardUtils.hideSoftInput(chooseTimeView);
                showDatePicker();
            } else if (viewId == R.id.tv_start) {
                KeyboardUtils.hideSoftInput(chooseTimeView);
                showTimePicker(1);
            } else if (viewId == R.id.tv_end) {
                KeyboardUtils.hideSoftInput(chooseTimeView);
                showTimePicker(2);
            } else if (viewId == R.id.btn_finish) {
                finish();
            }
        }
    };

    /**
     * Has a side effect on the date field, so date is non-null from initView onward. The returned
     * text matches the format later used for dateStr.
     */
    private String createTodayDateText() {
        date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }

    private void setupImageAdapter() {
        addItem = new LogImage();
        addItem.setImageType(LogImage.IMAGE_TYPE.TYPE_ADD.ordinal());
        imageAdapter = new LogImageAdapter(this, images);
        imageAdapter.setDeleteListener(new LogImageAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                // The entry is removed from the grid list by position, and its uri is then removed
                // from imageUris by equality, so the two lists stay in step.
                LogImage removed = images.remove(position);
                imageUris.remove(removed.getImageUri());
                imageGrid.refresh();
                // With no real image left in the grid, the single add icon takes the grid's place
                // again.
                if (imageUris.isEmpty()) {
                    imageGrid.setVisibility(View.GONE);
                    addImageView.setVisibility(View.VISIBLE);
                } else {
                    imageGrid.setVisibility(View.VISIBLE);
                    addImageView.setVisibility(View.GONE);
                }
            }
        });
        imageGrid.setOnItemClickListener(new TopicGridView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only the add tile reacts to a tap, by opening the album; tapping a picked item
                // does nothing here.
                LogImage item = imageAdapter.getItem(position);
                if (null == item) {
                    return;
                }
                if (item.getImageType() == LogImage.IMAGE_TYPE.TYPE_ADD.ordinal()) {
                    openAlbum();
                }
            }
        });
        imageGrid.setAdpter(imageAdapter);
    }

    private void openAlbum() {
        openAlbumSelector();
    }

    /**
     * Builds the report parameters. When no time was picked, the time of date is sent instead. For
     * example, if start was never picked and date came from the screen opening at 14:05:09,
     * startTimeStr is "14:05:09". A start picked at 09:30 is sent as "09:30:00".
     */
    private void submitLog(String images, String objectId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("content", contentEditText.getText().toString());
        String dateStr = dateFormat.format(date);
        String startTimeStr = startTime == null ? timeFormat.format(date) : timeFormat.format(startTime);
        String endTimeStr = endTime == null ? timeFormat.format(date) : timeFormat.format(endTime);
        params.put("startTimeStr", startTimeStr);
        params.put("endTimeStr", endTimeStr);
        params.put("dateStr", dateStr);
        // attachments is left out entirely when the joined id string is blank, that is, when
        // nothing was attached or none of the attachment results could be read.
        if (CommonUtils2.hasNonBlankText(images)) {
            params.put("attachments", images);
        }
        // An empty string here means no log file was uploaded, either because none exists for the
        // chosen day or because its upload did not succeed.
        params.put("clientLogs", objectId);
        params.put("mobileOs", "Android");
        params.put("mobileProduct", Build.MODEL);
        params.put("mobileApp", AppUpgradeManager.getLocalVersion());
        params.put("mobileAccess", CommonUtils2.isWifiConnected(LogUploadActivity.this) ? "WIFI" : "MobileNetwork");
        // Observed with the activity as lifecycle owner, so the callback only updates views while
        // the screen is alive.
        settingsViewModel.updateSettings(params).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                // Only a true result switches to the finished state. False or null stops the
                // progress bar, shows the finish button and tells the user the upload failed.
                if (aBoolean != null && aBoolean) {
                    uploadView.setVisibility(View.VISIBLE);
                    finishButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    successImageView.setVisibility(View.VISIBLE);
                    uploadTipView.setText("上传日志完成");
                    CxToast.makeText(LogUploadActivity.this, "日志上传成功").show();
                } else {
                    progressBar.setVisibility(View.GONE);
                    finishButton.setVisibility(View.VISIBLE);
                    uploadTipView.setText("上传日志失败");
                    CxToast.makeText(LogUploadActivity.this, "日志上传失败").show();
                }
            }
        });
    }

    /**
     * @description 打开本地相册
     */
    private void openAlbumSelector() {
        // The album is limited to 10 entries minus the files already picked in imageUris. For
        // example, with 4 files already picked, up to 6 more can be chosen.
        int maxAccessory = 10;
        // The remaining count shrinks with each pick: after 10 picks it asks for zero more.
        AlbumSelector.newBuilder().selectMode(2)
                .multiSelect(true)
                .selectedMaxCount(maxAccessory - imageUris.size())
                .allowPreview(true)
                .uriMode(AlbumSelector.UriMode.MEDIA)
                .startWithActivity(this, REQUEST_CODE_ALBUM);
    }

    /**
     * 日期选择器
     */
    private void showDatePicker() {

        /*
         * @description  时间选择器
         */
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(new Date());
        // The pickable range runs from six days before now through today, seven days in all. This
        // is the same window uploadLog searches for log files, so any day that can be picked falls
        // inside the search.
        Calendar startDate = Calendar.getInstance();
        startDate.setTime(new Date());
        startDate.add(Calendar.DAY_OF_MONTH, -6);
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(new Date());

        com.elnoren.pickerview.TimePickerView datepickerView = new com.elnoren.pickerview.TimePickerView.Builder(LogUploadActivity.this, new com.elnoren.pickerview.TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The callback parameter shadows the field, so the outer instance is named
                // explicitly to store the chosen day.
                LogUploadActivity.this.date = date;
                chooseTimeView.setText(dateFormat.format(date));
            }
        })
                .setType(com.elnoren.pickerview.TimePickerView.Type.YEAR_MONTH_DAY)
                .setCyclic(true)
                .setRangeDate(startDate,endDate)
                .setDate(selectedDate)
                .setCenterLabel(false)
                .setDialog(false)
                .setGravity(Gravity.CENTER)
                .setTitleText(getString(R.string.pcenter_groupsetting_browseMode_time))//标题
                .setTitleColor(getResources().getColor(R.color.color_333333))
                .setSubmitColor(getResources().getColor(R.color.elnoren_blue))
                .setCancelColor(getResources().getColor(R.color.elnoren_blue))
                .setOnDateChangeListener(new OnDateChangeListener() {
                    @Override
                    public void onDayChanged(int index) {

                    }

                    @Override
                    public void onYearChanged(int index) {

                    }

                    @Override
                    public void onMonthChanged(int index) {

                    }
                })
                .build();
        datepickerView.show();
    }

    private void showTimePicker(int type) {

        /*
         * @description  时间选择器
         */
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(new Date());
        Calendar startDate = Calendar.getInstance();
        startDate.setTime(new Date());
        startDate.add(Calendar.DAY_OF_MONTH, -6);
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(new Date());

        com.elnoren.pickerview.TimePickerView datepickerView = new com.elnoren.pickerview.TimePickerView.Builder(LogUploadActivity.this, new com.elnoren.pickerview.TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // A start later than an existing end is rejected with a toast, and the old value
                // is kept. For example, with end at 10:00, choosing 11:00 as the start changes
                // nothing. Equal times pass. The end check below mirrors this against startTime.
                if (type == 1) {
                    if (endTime != null && date.getTime() > endTime.getTime()) {
                        CxToast.makeText(LogUploadActivity.this, "请选择正确的开始时间").show();
                    } else {
                        startTime = date;
                        startTimeView.setText(shortTimeFormat.format(date));
                    }
                } else if (type == 2) {
                    if (startTime != null && date.getTime() < startTime.getTime()) {
                        CxToast.makeText(LogUploadActivity.this, "请选择正确的结束时间").show();
                    } else {
                        endTime = date;
                        endTimeView.setText(shortTimeFormat.format(date));
                    }
                }
            }
        })
                .setType(com.elnoren.pickerview.TimePickerView.Type.HOURS_MINS)
                .setCyclic(true)
                .setRangeDate(startDate,endDate)
                .setDate(selectedDate)
                .setCenterLabel(false)
                .setDialog(false)
                .setGravity(Gravity.CENTER)
                .setTitleText(type == 1 ? "开始时间" : "结束时间")//标题
                .setTitleColor(getResources().getColor(R.color.color_333333))
                .setSubmitColor(getResources().getColor(R.color.elnoren_blue))
                .setCancelColor(getResources().getColor(R.color.elnoren_blue))
                .setOnDateChangeListener(new OnDateChangeListener() {
                    @Override
                    public void onDayChanged(int index) {

                    }

                    @Override
                    public void onYearChanged(int index) {

                    }

                    @Override
                    public void onMonthChanged(int index) {

                    }
                })
                .build();
        datepickerView.show();
    }

    /**
     * With attachments, the log upload waits until the attachment upload returns; without them,
     * the log is uploaded straight away with an empty attachment list.
     */
    private void uploadAndSubmit() {
        if (!imageUris.isEmpty()) {
            uploadImages();
        } else {
            uploadLog("");
        }
    }

    private void uploadLog(final String images) {
        // A local pattern without separators shadows the field. The log file name is the chosen
        // day as eight digits followed by ".cxlog".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String logFileName = dateFormat.format(date) + ".cxlog";
        Calendar endCalendar = Calendar.getInstance();
        // The search window is recomputed here from the current time, covering the same seven days
        // the date picker allows.
        endCalendar.setTime(new Date());
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(new Date());
        startCalendar.add(Calendar.DAY_OF_MONTH, -6);
        // 在近七天的日志中查找所选日期的日志文件
        List<File> files = LogFacade.listLogFiles(startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis());
        File file = null;
        for (File logFile : files) {
            if (Objects.equals(logFileName, logFile.getName())) {
                file = logFile;
                break;
            }
        }

        // When no file matches, the report is submitted at once without a log id. The progress
        // panel is not switched in by onStart on this path.
        if (file == null || !file.exists()) {
            submitLog(images, "");
            return;
        }
        // onStart swaps the form for the progress panel before any bytes are sent. onProgress
        // narrows the byte counts to int for the ProgressBar and shows them as formatted sizes.
        CloudUploadManager.getInstance().uploadUriWithProgress(this, new CloudUploadManager.UploadProgressListener() {
            @Override
            public void onProgress(long progress, long max, boolean done) {
                progressBar.setMax((int) max);
                progressBar.setProgress((int) progress);
                uploadProgressView.setText(FileSizeFormatter.format(progress) + "/" + FileSizeFormatter.format(max));
            }

            @Override
            public void onStart() {
                uploadContentView.setVisibility(View.GONE);
                uploadView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.GONE);
                successImageView.setVisibility(View.GONE);
                uploadTipView.setText("正在上传");
            }
        }, Uri.fromFile(file), new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object data) {
                // A status of 1 with file data submits the uploaded file's object id. Any other
                // status, or a value that is not a Result, submits with an empty log id, so the
                // report is still sent without the file.
                if (data instanceof Result) {
                    Result r = (Result) data;
                    if (r.getStatus() == 1) {
                        DalneTiaFile1 fileData = (DalneTiaFile1) r.getData();
                        if (fileData != null) {
                            submitLog(images, fileData.getObjectId());
                        }
                    } else {
                        submitLog(images, "");
                    }
                } else {
                    submitLog(images, "");
                }
            }
        });
    }

    private void uploadImages() {
        // Shows the uploading hint for the attachments. It is hidden again in the callback
        // whatever the outcome.
        uploadTipsView.setVisibility(View.VISIBLE);
        CloudUploadManager.getInstance().uploadUris(this, imageUris, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object o) {
                uploadTipsView.setVisibility(View.GONE);
                // Joins the objectid of each upload result with commas and no trailing comma. For
                // example, three results with ids a, b and c give "a,b,c". A result that is not a
                // List leaves the string empty. If an exception is thrown midway, the ids appended
                // so far are kept.
                StringBuilder builder = new StringBuilder();
                if (o instanceof List) {
                    List<JSONObject> uploadResults = (List<JSONObject>) o;
                    try {
                        for (int i = 0; i < uploadResults.size(); i++) {
                            JSONObject jsonObject = uploadResults.get(i);
                            if (i == uploadResults.size() - 1) {
                                builder.append(jsonObject.get("objectid"));
                            } else {
                                builder.append(jsonObject.get("objectid") + ",");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs after every attachment outcome, including an empty result, so the log
                // upload and the submit always follow.
                uploadLog(builder.toString());
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * Looks up all the views and sets the starting state: the form is visible, while the result
     * panel, the attachment hint and the finish button are hidden. The time labels show a full-day
     * default until a time is picked.
     */
    private void initView() {
        toolbar = findViewById(R.id.topBar);
        toolbar.setTitle("上传日志");
        uploadContentView = findViewById(R.id.upload_content_view);
        contentEditText = findViewById(R.id.etContent);
        addImageView = findViewById(R.id.ivImage);
        imageGrid = findViewById(R.id.imgGrid);
        chooseTimeView = findViewById(R.id.tvChooseTime);
        startTimeView = findViewById(R.id.tv_start);
        endTimeView = findViewById(R.id.tv_end);
        uploadButton = findViewById(R.id.btn_upload);
        uploadContentView.setVisibility(View.VISIBLE);
        uploadView = findViewById(R.id.upload_view);
        successImageView = findViewById(R.id.ivSuccess);
        uploadTipView = findViewById(R.id.tv_upload_tip);
        uploadProgressView = findViewById(R.id.tv_upload_progress);
        progressBar = findViewById(R.id.progress_bar);
        uploadView.setVisibility(View.GONE);
        finishButton = findViewById(R.id.btn_finish);
        uploadTipsView = findViewById(R.id.upload_tips);
        uploadTipsView.setVisibility(View.GONE);

        toolbar.setOnActionClickListener(toolbarListener);
        addImageView.setOnClickListener(clickListener);
        contentEditText.addTextChangedListener(textWatcher);
        uploadButton.setOnClickListener(clickListener);
        finishButton.setOnClickListener(clickListener);

        // Besides showing today's date, this initialises the date field that the upload chain
        // relies on.
        chooseTimeView.setText(createTodayDateText());
        chooseTimeView.setOnClickListener(clickListener);
        startTimeView.setOnClickListener(clickListener);
        endTimeView.setOnClickListener(clickListener);
        finishButton.setVisibility(View.GONE);

        startTimeView.setText("00:00");
        endTimeView.setText("24:00");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            // An empty selection changes nothing. Otherwise the picked uris are loaded into files
            // asynchronously, and the grid is updated in the observer.
            AlbumResult result = AlbumSelector.getResult(data);
            if (!result.getSelectedList().isEmpty()) {
                UriFile.factory().getLoader().loadFiles(this, result.getSelectedList()).observe(this, new Observer<List<UriFile>>() {
                    @Override
                    public void onChanged(@Nullable List<UriFile> files) {
                        // Files without a uri are skipped. Each remaining file is added to both
                        // imageUris and images, and its type is set to video or image from its
                        // file name extension.
                        for (UriFile file : files) {
                            LogImage item = new LogImage();
                            if (file.getUri() == null) {
                                continue;
                            }
                            imageUris.add(file.getUri());
                            final String extension = FileExtensionUtils.getExtension(file.getName());
                            if (FileExtensionUtils.isVideo(extension)) {
                                item.setImageType(LogImage.IMAGE_TYPE.TYPE_VIDEO.ordinal());
                            } else {
                                item.setImageType(LogImage.IMAGE_TYPE.TYPE_IMAGE.ordinal());
                            }
                            item.setImageUri(file.getUri());
                            images.add(item);
                        }
                        // addItem is added only if it is not already in the list, so repeated
                        // picks never create a second add tile.
                        if (!images.contains(addItem)) {
                            images.add(addItem);
                        }
                        // Once something has been picked, the grid with its add tile replaces the
                        // standalone add icon.
                        imageGrid.setVisibility(View.VISIBLE);
                        addImageView.setVisibility(View.GONE);
                        imageGrid.refresh();
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. The layout must be set before initView looks up views, and initView
        // must run before setupImageAdapter because that method uses imageGrid. The ViewModel is
        // obtained before any submit can happen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_upload);
        settingsViewModel = new ViewModelProvider(this).get(SettingsViewModel.class);
        initView();
        setupImageAdapter();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
