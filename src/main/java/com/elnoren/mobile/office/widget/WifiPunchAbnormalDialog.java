/*
 * Shows a bottom dialog for a punch record in which the user adds a remark and one photo, or, in
 * view-remark mode, reads a stored remark and picture. The Builder passes the display data in
 * AbNormalDialogParams, a CameraCaptureHelper that owns the local image file, and an
 * OnUploadFileListener for results. The visibility of the delete button is the shared flag for an
 * attached photo: the public showBitmap sets it and showTakePhotoButton clears it. On confirm, an
 * attached photo is first uploaded through CloudUploader and uploadListener reports the outcome;
 * otherwise the remark goes straight to onPunchConfirm.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.UploadCallback;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.upload.CloudUploader;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.office.bean.AbNormalDialogParams;
import com.elnoren.mobile.office.utils.CameraCaptureHelper;
import com.elnoren.mobile.office.utils.DebouncedClickListener;
import com.elnoren.mobile.office.utils.NullCheckUtils;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class WifiPunchAbnormalDialog extends SwipeDismissDialog {
    private final String message;
    /**
     * Shown only when it is a SpannableString; content of any other type is ignored.
     */
    private final Object content;
    /**
     * May be null; then no punch details are filled in, the abnormal layout is used and the
     * confirm callback reports isAbnormal as false.
     */
    private final AbNormalDialogParams params;
    /**
     * Dereferenced without a null check in the take-photo branch and whenever the delete button is
     * visible during head-icon or confirm clicks; only releaseCamera guards against null.
     */
    private final CameraCaptureHelper faceCameraTools;
    private final OnUploadFileListener uploadFileListener;
    private final Context context;
    private ImageView headIconView;// 头像控件
    private ImageView takePhotoView;// 拍照
    private ImageView deleteView;// 删除
    private ScrollView rootScrollView;
    private AutoClearInputBox remarkInput;

    /**
     * Overrides SwipeDismissDialog's hook with the scroll view's current height, which is 0 before
     * layout; rootScrollView stays null until initView runs.
     */
    @Override
    public int getContentHeight() {
        return rootScrollView.getHeight();
    }

    private WifiPunchAbnormalDialog(@NonNull Context context, Builder builder) {
        super(context);
        this.context = context;
        this.message = builder.message;
        this.content = builder.content;
        this.params = builder.params;
        this.faceCameraTools = builder.faceCameraTools;
        this.uploadFileListener = builder.uploadFileListener;
    }

    public static class Builder {
        private final Context context;
        private String message;
        private Object content;
        private AbNormalDialogParams params;
        private CameraCaptureHelper faceCameraTools;
        private OnUploadFileListener uploadFileListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setParams(AbNormalDialogParams params) {
            this.params = params;
            return this;
        }

        public Builder setFaceCameraTools(CameraCaptureHelper faceCameraTools) {
            this.faceCameraTools = faceCameraTools;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setContent(Object content) {
            this.content = content;
            return this;
        }

        public Builder setUploadFileListener(OnUploadFileListener uploadFileListener) {
            this.uploadFileListener = uploadFileListener;
            return this;
        }

        public WifiPunchAbnormalDialog build() {
            return new WifiPunchAbnormalDialog(context, this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_punch_abnormal_dialog);
        initView();
    }

    private String readRemarkText() {
        return remarkInput.getText().toString();
    }

    private boolean isDeleteVisible() {
        return deleteView.getVisibility() == View.VISIBLE;
    }

    private void initView() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }

        // A touch outside cancels the dialog without any of the click branches below running.
        setCanceledOnTouchOutside(true);
        TextView cancelView = findViewById(R.id.tv_cancel);
        TextView messageView = findViewById(R.id.tv_message);
        TextView confirmView = findViewById(R.id.tv_confirm);
        TextView titleView = findViewById(R.id.tv_title);
        rootScrollView = findViewById(R.id.root_scrollview);
        takePhotoView = findViewById(R.id.take_photo_iv);
        deleteView = findViewById(R.id.delete_iv);
        headIconView = findViewById(R.id.show_head_icon_iv);
        remarkInput = findViewById(R.id.et_remark);
        remarkInput.setSingleLineMode(false);
        LinearLayout iconLayout = findViewById(R.id.iconLayout);
        TextView punchTimeView = findViewById(R.id.punchTimeTv);
        TextView wifiNameView = findViewById(R.id.wifiNameTv);
        TextView labelWifiView = findViewById(R.id.labelWiFiTv);
        TextView labelAddressView = findViewById(R.id.labelPunchAddressTv);
        LinearLayout abNormalLayout = findViewById(R.id.abNormalLayout);
        RelativeLayout laterPunchLayout = findViewById(R.id.laterPunchLayout);
        TextView punchAddressView = findViewById(R.id.punchAddressTv);
        ImageView remarkDividerView = findViewById(R.id.remarkDividerIv);
        // The icon row is visible only when params exists and marks an abnormal punch.
        iconLayout.setVisibility(params != null && params.isAbnormalPunch() ? View.VISIBLE : View.GONE);
        // instanceof is already false for null, so only a SpannableString reaches the message view
        // and a plain String is not shown.
        if (content != null && content instanceof SpannableString) {
            messageView.setText((SpannableString) content);
        }
        // Later-punch and view-remark modes share laterPunchLayout; when both flags are set,
        // view-remark decides the title.
        if (params != null && (params.isLaterPunch() || params.isViewRemark())) {
            titleView.setText(params.isViewRemark() ? context.getResources().getString(R.string.view_remark) : context.getResources().getString(R.string.later_punch_remark));
            laterPunchLayout.setVisibility(View.VISIBLE);
            abNormalLayout.setVisibility(View.GONE);
            if (params.isViewRemark()) {
                // View-remark is read-only: with both buttons hidden, the cancel and confirm
                // branches of clickListener can't run, and the remark box is disabled.
                cancelView.setVisibility(View.GONE);
                confirmView.setVisibility(View.GONE);
                remarkInput.setViewMode(true);
                remarkInput.setEnabled(false);
                takePhotoView.setVisibility(View.GONE);
                remarkDividerView.setVisibility(View.INVISIBLE);
                remarkInput.setText(StringUtils3.isEmpty(params.getRemark()) ? " " : params.getRemark());
                // Without a picture, the photo view stays GONE with the default drawable. With
                // one, the view is reused to show it, and Glide shows the same default drawable
                // while loading, on error or for a null model.
                takePhotoView.setImageResource(R.drawable.bg_img_default_att_header);
                if (!StringUtils3.isEmpty(params.getPicture())) {
                    takePhotoView.setVisibility(View.VISIBLE);
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.drawable.bg_img_default_att_header)
                            .error(R.drawable.bg_img_default_att_header)
                            .fallback(R.drawable.bg_img_default_att_header);
                    Glide.with(getContext())
                            .load(params.getPicture())
                            .apply(options)
                            .into(takePhotoView);
                }
            }
        } else {
            titleView.setText(context.getResources().getString(R.string.bind_unit_dialog_title));
            laterPunchLayout.setVisibility(View.GONE);
            abNormalLayout.setVisibility(View.VISIBLE);
        }
        if (params != null) {
            punchTimeView.setText(params.getClockTime());
            if (params.isWifiPunch()) {
                //不显示名字为空的wifi
                if (!StringUtils3.isEmpty(params.getWifiName())) {
                    labelWifiView.setVisibility(View.VISIBLE);
                    wifiNameView.setVisibility(View.VISIBLE);
                    wifiNameView.setText(params.getWifiName());
                }
            }
            // The location is shown for any punch type, while the WiFi name also needs
            // isWifiPunch.
            if (!StringUtils3.isEmpty(params.getLocation())) {
                punchAddressView.setVisibility(View.VISIBLE);
                labelAddressView.setVisibility(View.VISIBLE);
                punchAddressView.setText(params.getLocation());
            }
        }
        // clickListener is a field initializer, so it already exists here even though it is
        // declared further down; initializers run during construction, before onCreate.
        takePhotoView.setOnClickListener(clickListener);
        deleteView.setOnClickListener(clickListener);
        headIconView.setOnClickListener(clickListener);
        confirmView.setOnClickListener(clickListener);
        cancelView.setOnClickListener(clickListener);
    }

    private final DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // The preview opens only while a photo is attached, which means the delete button is
            // visible, and its local file still exists.
            if (v.getId() == R.id.show_head_icon_iv && isDeleteVisible() &&
                    faceCameraTools.imageFileExists()) {
                openImage(context,faceCameraTools.getImageFile().getAbsolutePath());
            } else if (v.getId() == R.id.take_photo_iv) {
                // In view-remark mode this view shows the stored picture, so a tap opens the
                // picture instead of the camera.
                if (params != null && params.isViewRemark()) {
                    if (!StringUtils3.isEmpty(params.getPicture())) {
                        openImage(context, params.getPicture());
                    }
                } else {
                    //拍照
                    faceCameraTools.requestCameraAndPick();
                }
            } else if (v.getId() == R.id.delete_iv) {
                //删除
                releaseCamera();
                // The file is deleted before the take-photo button returns, so a later confirm
                // finds no photo and sends an empty object id.
                showTakePhotoButton();
            } else if (v.getId() == R.id.tv_cancel) {
                releaseCamera();
                WifiPunchAbnormalDialog.this.dismiss();
            } else if (v.getId() == R.id.tv_confirm) {
                // Both checks are needed: the visible delete button marks a shown photo, and
                // imageFileExists confirms the file the upload reads. The dialog stays open until
                // uploadListener handles the result.
                if (isDeleteVisible() && faceCameraTools.imageFileExists()) {
                    if (uploadFileListener != null) {
                        uploadFileListener.onUploadStart();
                    }
                    CloudUploader.getInstance().upload(Uri.fromFile(faceCameraTools.getImageFile()), uploadListener);
                } else if (uploadFileListener != null) {
                    releaseCamera();
                    uploadFileListener.onPunchConfirm(readRemarkText(), "", params != null && params.isAbnormalPunch());
                    WifiPunchAbnormalDialog.this.dismiss();
                }
            }
        }
    };

    /**
     * Status 1 means the upload succeeded and the result data is a DalneTiaFile1. Status 0 means
     * it failed. Any other status, or a null result, leaves the dialog open and the local file in
     * place.
     */
    private final UploadCallback uploadListener = new UploadCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(int progress, int max) {
        }

        @Override
        public void onResult(Result result) {
            if (result != null && result.getStatus() == 1) {
                releaseCamera();
                // The cast relies on status 1 carrying a DalneTiaFile1. The remark is read only
                // now, so text typed while the upload ran is included.
                DalneTiaFile1 file = (DalneTiaFile1) result.getData();
                if (NullCheckUtils.isNotNull(uploadFileListener)) {
                    uploadFileListener.onPunchConfirm(readRemarkText(), file.getObjectId(), params != null && params.isAbnormalPunch());
                }
                WifiPunchAbnormalDialog.this.dismiss();
            } else if (result != null && result.getStatus() == 0) {
                // On failure the dialog is dismissed only when a listener exists to be told.
                // Without one, the dialog stays open with the photo still shown although its file
                // has been deleted.
                releaseCamera();
                if (uploadFileListener != null) {
                    uploadFileListener.onUploadFailed();
                    WifiPunchAbnormalDialog.this.dismiss();
                }
            }
        }
    };

    /**
     * Deletes the helper's captured image file; does nothing when no helper was given.
     */
    private void releaseCamera() {
        //删除本地保存的图片
        if (NullCheckUtils.isNotNull(faceCameraTools)) {
            faceCameraTools.deleteImageFile();
        }
    }

    /**
     * Switches the photo area to preview mode, and the now visible delete button is what
     * isDeleteVisible later reads as an attached photo. Must be called after onCreate, because
     * initView is where the views are looked up.
     */
    public void showBitmap(Bitmap mImageBitmap) {
        takePhotoView.setVisibility(View.GONE);
        headIconView.setVisibility(View.VISIBLE);
        deleteView.setVisibility(View.VISIBLE);
        headIconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headIconView.setImageBitmap(mImageBitmap);
    }

    /**
     * A path containing "http" anywhere is treated as a remote URL, and anything else, including
     * an empty or null path, as a local file. The viewer opens this one-item list at index 0.
     */
    private void openImage(Context context, String path) {
        List<TopicImage> images = new ArrayList<>();
        TopicImage topicImage = new TopicImage();
        topicImage.setPosition(0);
        if (!StringUtils3.isEmpty(path) && path.contains("http")) {
            topicImage.setImgUrl(path);
        } else {
            topicImage.setLocalPath(path);
        }
        images.add(topicImage);
        TopicImageViewerActivity.openFromContext(context, images, 0, false);
    }

    /**
     * Reverses showBitmap; with the delete button hidden, later confirm and preview clicks treat
     * the dialog as having no photo.
     */
    private void showTakePhotoButton() {
        takePhotoView.setVisibility(View.VISIBLE);
        headIconView.setVisibility(View.GONE);
        deleteView.setVisibility(View.GONE);
    }

    /**
     * onUploadStart comes just before an upload, and onUploadFailed follows an upload status of 0.
     * onPunchConfirm closes a successful confirm with the remark and either the uploaded object id
     * or an empty string.
     */
    public interface OnUploadFileListener {
        void onUploadStart();

        void onPunchConfirm(String remark, String photoObjectId, boolean isAbnormal);

        void onUploadFailed();
    }
}
