/*
 * Holds tuning values for the native face detector, which FaceDetector.initParam passes on.
 * generateDefaultParam fills them with fixed defaults, except for the two face size limits.
 */
package com.weltarix.facesdk.detect.bean;

public class FaceDetectParam {
    public float factor;       // 图像金字塔缩放时的缩放因子
    public float scale;        // 图像金字塔缩放时的缩放因子 (第一级金字塔为输入图片的长宽 * factor次方 * scale倍， 0 不改变)
    public int Min_face;       // 最小的输出脸的宽或者高(取决于图像的长宽，取大者）
    public int Max_face;       // 最大的输出脸的宽或者高(取决于图像的长宽，取小者）
    public int net1_BOXES;     // 第一层Pnet出的图的数量
    public int net2_BOXES;     // 第二层Pnet出的图的数量
    public float net1_TH;      // 第一层Pnet的阈值(大于为好脸，小于为差脸）
    public float net2_TH;      // 第二层Pnet的阈值
    public float net3_TH;      // Onet的阈值
    public int roi_Min_face;   // 在roi里找大脸时，设置的最小脸的尺度
    public int roi_Max_face;   // 在roi里找大脸时，设置的最大脸的尺度
    public float roi_net1_TH;  // 在roi里找大脸时，第一层Pnet的阈值（大于为好脸，小于为差脸）
    public float roi_net2_TH;  // 在roi里找大脸时，第二层Pnet的阈值
    public float roi_net3_TH;  // 在roi里找大脸时，Onet的阈值
    public float track_score;  // 追踪的有效帧的阈值
    public int update_num;   //更新重置v frame是否重置的更新次数
    /**
     * Only Min_face and Max_face come from the arguments; the roi face range stays 150 to 450
     * whatever they are, and the roi thresholds of 0.5 sit below the 0.8 used for full images.
     * update_num is not set here, so it keeps Java's default of 0.
     */
    public static FaceDetectParam generateDefaultParam(int faceSize,int maxFaceSize){
        FaceDetectParam faceDetectParam = new FaceDetectParam();
        faceDetectParam.factor = 0.709f;
        faceDetectParam.scale = 2.0f;
        faceDetectParam.Min_face = faceSize;       // 最小的输出脸的宽或者高(取决于图像的长宽，取大者）
        faceDetectParam.Max_face = maxFaceSize;       // 最大的输出脸的宽或者高(取决于图像的长宽，取小者）
        faceDetectParam.net1_BOXES = 20;     // 第一层Pnet出的图的数量
        faceDetectParam.net2_BOXES = 10;     // 第二层Pnet出的图的数量
        faceDetectParam.net1_TH = 0.8f;      // 第一层Pnet的阈值(大于为好脸，小于为差脸）
        faceDetectParam.net2_TH = 0.8f;      // 第二层Pnet的阈值
        faceDetectParam.net3_TH = 0.8f;      // Onet的阈值
        faceDetectParam.roi_Min_face = 150;   // 在roi里找大脸时，设置的最小脸的尺度
        faceDetectParam.roi_Max_face = 450;   // 在roi里找大脸时，设置的最大脸的尺度
        faceDetectParam.roi_net1_TH = 0.5f;   // 在roi里找大脸时，第一层Pnet的阈值（大于为好脸，小于为差脸）
        faceDetectParam.roi_net2_TH = 0.5f;   // 在roi里找大脸时，第二层Pnet的阈值
        faceDetectParam.roi_net3_TH = 0.5f;   // 在roi里找大脸时，Onet的阈值
        faceDetectParam.track_score = 0.5f;  // 追踪的有效帧的阈值
        return faceDetectParam;
    }
}
