/*
 * Collects lowercase extension strings, without the leading dot, as shared constants grouped by
 * kind. Filters that compare with equalsIgnoreCase, as the extension filters do, also match these
 * against upper-case names.
 */
package com.elnoren.files;

public class FileTypes {
    /**
     * The groups run in this order: video containers here, audio from mp3 to ape, then archives
     * and packages from zip to apk.
     */
    public static final String WMV = "wmv";
    public static final String ASF = "asf";
    public static final String MP3 = "mp3";
    public static final String M4A = "m4a";
    public static final String OGG = "ogg";
    public static final String WAV = "wav";
    public static final String WMA = "wma";
    public static final String AAC = "aac";
    public static final String AMR = "amr";
    public static final String FLAC = "flac";
    public static final String APE = "ape";
    public static final String ZIP = "zip";
    public static final String RAR = "rar";
    public static final String APK = "apk";
    public static final String EPUB = "epub";
    public static final String PDZ = "pdz";
    public static final String PDZX = "pdzx";
    public static final String PDG = "pdg";
    public static final String QUE = "que";
    public static final String TI = "ti";
    /**
     * Document and text formats, pdf through wps.
     */
    public static final String PDF = "pdf";
    public static final String TXT = "txt";
    public static final String DOC = "doc";
    public static final String DOCX = "docx";
    public static final String XLS = "xls";
    public static final String XLSX = "xlsx";
    public static final String PPT = "ppt";
    public static final String PPTX = "pptx";
    public static final String WPS = "wps";
    /**
     * Image formats, jpg through psd. Both jpg and jpeg need a constant, because extensions are
     * matched as whole strings.
     */
    public static final String JPG = "jpg";
    public static final String JPEG = "jpeg";
    public static final String PNG = "png";
    public static final String GIF = "gif";
    public static final String BMP = "bmp";
    public static final String SVG = "svg";
    public static final String WEBP = "webp";
    public static final String PSD = "psd";
    /**
     * Video formats from here to the end, including m3u8, a streaming playlist format.
     */
    public static final String MP4 = "mp4";
    public static final String M3U8 = "m3u8";
    public static final String M4V = "m4v";
    /**
     * Named THREE_GP because a Java identifier cannot start with a digit.
     */
    public static final String THREE_GP = "3gp";
    public static final String MOV = "mov";
    public static final String AVI = "avi";
    public static final String MKV = "mkv";
    public static final String RM = "rm";
    public static final String RMVB = "rmvb";
}
