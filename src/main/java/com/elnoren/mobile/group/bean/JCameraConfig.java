/*
 * Carries camera-screen settings between Android components as a Parcelable. Callers fill a
 * JCameraConfigBuilder through chained with* calls, and build() copies those values into a fresh
 * JCameraConfig through its setters. imageHome and videoHome have no builder counterpart and must
 * be set on the config directly. writeToParcel and the Parcel constructor encode the same fields
 * in one fixed order, with the nested CutImageConfig written as its own Parcelable, so the two
 * must change together. The nested constant classes group int codes for capture type, record type,
 * activity requests and save options.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.camera.JCameraView;

public class JCameraConfig implements Parcelable {

    public static final String TAG_CONFIG = "JCameraConfig";

     /**
      * Its four ints go through the parcel as aspectX, aspectY, maxPx, fitScreenWidth, untagged
      * and back to back. A field added to one side must be added to the other at the same
      * position.
      */
     public static class CutImageConfig implements Parcelable {

        /**
         * With aspectY this gives a default ratio of 5:3; maxPx defaults to 1024.
         */
        public int aspectX = 5;

        public int aspectY = 3;

        public int maxPx = 1024;

        /**
         * Starts at the int default 0, unlike the other three fields, which have explicit
         * defaults.
         */
        public int fitScreenWidth;

        public CutImageConfig() {
        }

        /**
         * Reads fields in the order writeToParcel writes them. All four are plain ints, so reading
         * out of order would silently swap values rather than fail.
         */
        public CutImageConfig(Parcel in)  {
            aspectX = in.readInt();
            aspectY = in.readInt();
            maxPx = in.readInt();
            fitScreenWidth = in.readInt();
        }

        @Override
        public int describeContents() {
            // Returns 0 because no field holds a file descriptor.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(aspectX);
            dest.writeInt(aspectY);
            dest.writeInt(maxPx);
            dest.writeInt(fitScreenWidth);
        }

        /**
         * Android finds this static field by the name CREATOR when unparcelling; without it,
         * readParcelable cannot rebuild this type.
         */
        public static final Creator<CutImageConfig> CREATOR = new Creator<CutImageConfig>() {
            @Override
            public CutImageConfig createFromParcel(Parcel in) {
                return new CutImageConfig(in);
            }

            @Override
            public CutImageConfig[] newArray(int size) {
                return new CutImageConfig[size];
            }
        };
    }

    /**
     * Mutable builder whose public fields can be set directly or through the with* methods, each
     * of which returns this for chaining. Nothing is validated, and each build() call produces a
     * new config.
     */
    public static class JCameraConfigBuilder {

        public int maxImage;

        public int duration;

        public int status;

        public String singleOptMessage;

        public boolean videoNeedCompress;

        public int captureType;

        public CutImageConfig cutImageConfig;

        public int recordType;

        public int cameraId;

        public boolean showEditButton;

        public int captureQuality;

        public int maxPreviewWith;

        public int showMode;

        public int saveToGallery;

        public int saveVideoToGallery;

        public int clickRecord;//点击录制

        /**
         * These four defaults equal the config's own field initializers. Every other field keeps
         * its Java default (0, false or null), and build() writes that over the config's
         * initializer.
         */
        public JCameraConfigBuilder() {
            showEditButton = true;
            captureQuality = 100;
            saveToGallery = 1;
            saveVideoToGallery = 1;
            clickRecord = 0;//不支持点击录制
        }

        /**
         * Copies all sixteen builder fields into a new config through its setters. The
         * CutImageConfig reference is passed as is, so builder and config share one instance and a
         * change to it through either is seen by both. A builder with no with* calls yields
         * maxImage 0, duration 0, captureQuality 100 and showMode 0.
         */
        public JCameraConfig build() {
            JCameraConfig config = new JCameraConfig();

            config.setMaxImage(this.maxImage);
            config.setDuration(this.duration);
            config.setStatus(this.status);
            config.setSingleOptMessage(this.singleOptMessage);
            config.setVideoNeedCompress(this.videoNeedCompress);
            config.setCaptureType(this.captureType);
            config.setCutImageConfig(this.cutImageConfig);
            config.setRecordType(this.recordType);
            config.setCameraId(this.cameraId);
            config.setShowEditButton(this.showEditButton);
            config.setCaptureQuality(this.captureQuality);
            config.setMaxPreviewWith(this.maxPreviewWith);
            config.setShowMode(this.showMode);
            config.setSaveToGallery(this.saveToGallery);
            config.setSaveVideoToGallery(this.saveVideoToGallery);
            config.setClickRecord(this.clickRecord);
            return config;
        }

        public JCameraConfigBuilder withMaxImage(int maxImage) {
            this.maxImage = maxImage;
            return this;
        }

        public JCameraConfigBuilder withDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public JCameraConfigBuilder withStatus(int status) {
            this.status = status;
            return this;
        }

        public JCameraConfigBuilder withSingleOptMessage(String singleOptMessage) {
            this.singleOptMessage = singleOptMessage;
            return this;
        }

        public JCameraConfigBuilder withVideoNeedCompress(boolean videoNeedCompress) {
            this.videoNeedCompress = videoNeedCompress;
            return this;
        }

        public JCameraConfigBuilder withCaptureType(int captureType) {
            this.captureType = captureType;
            return this;
        }

        /**
         * Stores the reference only. A null here leaves the built config with a null
         * cutImageConfig, which still parcels: writeParcelable writes a null marker and
         * readParcelable returns null.
         */
        public JCameraConfigBuilder withCutImageConfig(CutImageConfig cutImageConfig) {
            this.cutImageConfig = cutImageConfig;
            return this;
        }

        public JCameraConfigBuilder withRecordType(int recordType) {
            this.recordType = recordType;
            return this;
        }

        public JCameraConfigBuilder withCameraId(int cameraId) {
            this.cameraId = cameraId;
            return this;
        }


        public JCameraConfigBuilder withShowEditButton(boolean showEditButton) {
            this.showEditButton = showEditButton;
            return this;
        }

        public JCameraConfigBuilder withCaptureQuality(int quality) {
            this.captureQuality = quality;
            return this;
        }

        public JCameraConfigBuilder withMaxPreviewWith(int maxPreviewWith) {
            this.maxPreviewWith = maxPreviewWith;
            return this;
        }

        public JCameraConfigBuilder withShowMode(int showMode) {
            this.showMode = showMode;
            return this;
        }

        public JCameraConfigBuilder withSaveToGallery(int saveToGallery) {
            this.saveToGallery = saveToGallery;
            return this;
        }

        public JCameraConfigBuilder withSaveVideoToGallery(int saveToGallery) {
            this.saveVideoToGallery = saveToGallery;
            return this;
        }

        public JCameraConfigBuilder withClickRecord(int clickRecord) {
            this.clickRecord = clickRecord;
            return this;
        }
    }

    /**
     * imageHome and videoHome start null; the other fields are filled by build() or by the Parcel
     * constructor.
     */
    private String imageHome;
    private String videoHome;
    private int maxImage;
    private int duration;
    private int status;
    private boolean videoNeedCompress;
    private String singleOptMessage;
    private int captureType;
    private CutImageConfig cutImageConfig;
    private int recordType;
    private int cameraId;
    private boolean showEditButton = true;//是否显示编辑按钮
    private int captureQuality = 100;
    private int maxPreviewWith;
    /**
     * Set from the ordinal of SHOW_MODE_DEFAULT, so reordering that enum changes this stored int.
     * build() replaces it with the builder's showMode.
     */
    private int showMode = JCameraView.CameraSupportType.SHOW_MODE_DEFAULT.ordinal();
    /**
     * saveToGallery and saveVideoToGallery start at 1, the value of SaveOptionConstants.ENABLED.
     */
    private int saveToGallery = 1;
    private int saveVideoToGallery = 1;
    private int clickRecord;

    public JCameraConfig() {
    }

    public String getImageHome() {
        return imageHome;
    }

    public void setImageHome(String imageHome) {
        this.imageHome = imageHome;
    }

    public String getVideoHome() {
        return videoHome;
    }

    public void setVideoHome(String videoHome) {
        this.videoHome = videoHome;
    }

    public int getMaxImage() {
        return maxImage;
    }

    public void setMaxImage(int maxImage) {
        this.maxImage = maxImage;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isVideoNeedCompress() {
        return videoNeedCompress;
    }

    public void setVideoNeedCompress(boolean videoNeedCompress) {
        this.videoNeedCompress = videoNeedCompress;
    }

    public String getSingleOptMessage() {
        return singleOptMessage;
    }

    public void setSingleOptMessage(String singleOptMessage) {
        this.singleOptMessage = singleOptMessage;
    }

    public int getCaptureType() {
        return captureType;
    }

    public void setCaptureType(int captureType) {
        this.captureType = captureType;
    }

    public CutImageConfig getCutImageConfig() {
        return cutImageConfig;
    }

    public void setCutImageConfig(CutImageConfig cutImageConfig) {
        this.cutImageConfig = cutImageConfig;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public boolean isShowEditButton() {
        return showEditButton;
    }

    public void setShowEditButton(boolean showEditButton) {
        this.showEditButton = showEditButton;
    }

    public int getCaptureQuality() {
        return captureQuality;
    }

    public void setCaptureQuality(int captureQuality) {
        this.captureQuality = captureQuality;
    }

    public int getMaxPreviewWith() {
        return maxPreviewWith;
    }

    public void setMaxPreviewWith(int maxPreviewWith) {
        this.maxPreviewWith = maxPreviewWith;
    }

    public int getShowMode() {
        return showMode;
    }

    public void setShowMode(int showMode) {
        this.showMode = showMode;
    }

    public int getSaveToGallery() {
        return saveToGallery;
    }

    public void setSaveToGallery(int saveToGallery) {
        this.saveToGallery = saveToGallery;
    }

    public int getSaveVideoToGallery() {
        return saveVideoToGallery;
    }

    public void setSaveVideoToGallery(int saveVideoToGallery) {
        this.saveVideoToGallery = saveVideoToGallery;
    }

    public int getClickRecord() {
        return clickRecord;
    }

    public void setClickRecord(int clickRecord) {
        this.clickRecord = clickRecord;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence of writes is the wire format: strings, ints, booleans as bytes, then the
        // nested Parcelable. The Parcel constructor must read exactly the same sequence.
        dest.writeString(this.imageHome);
        dest.writeString(this.videoHome);
        dest.writeInt(this.maxImage);
        dest.writeInt(this.duration);
        dest.writeInt(this.status);
        // A boolean goes as one byte, 1 or 0, and the reader turns any non-zero byte back into
        // true.
        dest.writeByte(this.videoNeedCompress ? (byte) 1 : (byte) 0);
        dest.writeString(this.singleOptMessage);
        dest.writeInt(this.captureType);
        // writeParcelable records the class name before the data, so the reader needs a class
        // loader that can resolve CutImageConfig.
        dest.writeParcelable(this.cutImageConfig, flags);
        dest.writeInt(this.recordType);
        dest.writeInt(this.cameraId);
        dest.writeByte(this.showEditButton ? (byte) 1 : (byte) 0);
        dest.writeInt(this.captureQuality);
        dest.writeInt(this.maxPreviewWith);
        dest.writeInt(this.showMode);
        dest.writeInt(this.saveToGallery);
        // clickRecord is written before saveVideoToGallery, the reverse of their declaration
        // order. The constructor reads them the same way, and swapping only one side would
        // exchange the two values.
        dest.writeInt(this.clickRecord);
        dest.writeInt(this.saveVideoToGallery);
    }

    /**
     * Restores a config by reading exactly what writeToParcel wrote. Field initializers run first,
     * but every field is overwritten here, so the parcelled values win.
     */
    public JCameraConfig(Parcel in) {
        this.imageHome = in.readString();
        this.videoHome = in.readString();
        this.maxImage = in.readInt();
        this.duration = in.readInt();
        this.status = in.readInt();
        this.videoNeedCompress = in.readByte() != 0;
        this.singleOptMessage = in.readString();
        this.captureType = in.readInt();
        // Uses CutImageConfig's class loader so the nested type resolves; the framework's default
        // loader may not see app classes.
        this.cutImageConfig = in.readParcelable(CutImageConfig.class.getClassLoader());
        this.recordType = in.readInt();
        this.cameraId = in.readInt();
        this.showEditButton = in.readByte() != 0;
        this.captureQuality = in.readInt();
        this.maxPreviewWith = in.readInt();
        this.showMode = in.readInt();
        this.saveToGallery = in.readInt();
        this.clickRecord = in.readInt();
        this.saveVideoToGallery = in.readInt();
    }

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray only allocates an array
     * of nulls.
     */
    public static final Creator<JCameraConfig> CREATOR = new Creator<JCameraConfig>() {
        @Override
        public JCameraConfig createFromParcel(Parcel source) {
            return new JCameraConfig(source);
        }

        @Override
        public JCameraConfig[] newArray(int size) {
            return new JCameraConfig[size];
        }
    };

    /**
     * IMAGE_TYPE, 0, equals the Java default of an unset captureType.
     */
    public static class CaptureTypeConstants {

        public static final int IMAGE_TYPE = 0;
        public static final int VIDEO_TYPE = 1;

    }

    /**
     * Codes start at 1, so a recordType left at its default 0 matches neither constant.
     */
    public static class RecordTypeConstants {

        public static final int PHOTO_RECORD = 1;
        public static final int VIDEO_RECORD = 2;

    }

    /**
     * Consecutive distinct values 0x101 through 0x104; a new code must not collide with these.
     */
    public static class ActivityRequestCodes {

        public static final int REQUEST_IMAGE = 0x101;
        public static final int REQUEST_VIDEO = 0x102;
        public static final int REQUEST_CROP = 0x103;
        public static final int REQUEST_OCR = 0x104;

    }

    /**
     * ENABLED's value 1 is the default of saveToGallery and saveVideoToGallery in both the builder
     * and the config.
     */
    public static class SaveOptionConstants {

        public static final int DISABLED = 0;
        public static final int ENABLED = 1;

    }
}
