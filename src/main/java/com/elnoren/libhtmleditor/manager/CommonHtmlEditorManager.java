package com.elnoren.libhtmleditor.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.android.log.LogFacade;
import com.elnoren.libhtmleditor.dao.EditorDataDao;
import com.elnoren.libhtmleditor.dao.EditorDraftDao;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.util.ImageUploadUtil;
import com.gartetor.util.DocumentNameUtils;
import com.gartetor.util.LogUtil;
import com.gartetor.util.StringUtils3;

import app.content.GsonHolder;
import app.content.ImageUtils;
import resource.cache.CacheFileUtil;
import app.database.NoteImageDao;
import holder.NoteImageHolder;
import holder.NoteImageIndexHolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

/**
 * HTML编辑器内容管理类
 * 
 * 整合所有编辑器相关操作，包括：
 * 1. HTML内容解析和处理
 * 2. 图片缓存和上传
 * 3. 附件状态更新
 * 
 */
public class CommonHtmlEditorManager extends BaseManager {

    /**
     * Created lazily by getInstance without locking; later calls return this instance whatever
     * context they pass.
     */
    public static CommonHtmlEditorManager instance;
    /**
     * Shared by every manager instance; GlideImageTarget reaches it through getExecutor to run
     * CopyImageRunnable.
     */
    public static Executor executor = ThreadPools.getExecutor();
    /**
     * Bound to the main looper; processHtmlImages posts ImageDownloadTask here so each Glide
     * request is started on the main thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Keeps only the application context, so the singleton does not hold on to an Activity that
     * was passed in.
     */
    public static CommonHtmlEditorManager getInstance(Context context) {
        if (instance == null) {
            instance = new CommonHtmlEditorManager(context.getApplicationContext());
        }
        return instance;
    }

    public CommonHtmlEditorManager(Context context) {
        super(context);
    }

    /**
     * 编辑器回调接口
     */
    public interface EditorCallback {
        /**
         * 处理完成回调
         * @param processedHtml 处理后的HTML内容
         * @param imageUrls 图片URL列表
         */
        void onSuccess(String processedHtml, List<String> imageUrls);
        
        /**
         * 处理失败回调
         */
        void onFailure();
    }

    /**
     * 图片列表回调接口
     */
    public interface ImageListCallback {
        void onImagesReady(List<NoteImage> noteImages);
    }
    

    /**
     * 保存HTML图片
     * @param editorData 编辑数据对象
     * @param htmlContent HTML内容
     * @param callback 图片列表回调接口
     * @return 处理后的HTML内容
     */
    public String saveHtmlImages(EditorData editorData, String htmlContent, ImageListCallback callback) {
        // Returns null for empty input; the callback runs only when at least one image element was
        // found, otherwise the input is returned unchanged.
        if (StringUtils3.isEmpty(htmlContent)) {
            return null;
        }

        try {
            Document doc;
            boolean isXml = false;
            if (htmlContent.contains("<hidden>")) {
                doc = Jsoup.parse(htmlContent, Parser.xmlParser());
                isXml = true;
            } else {
                doc = Jsoup.parseBodyFragment(htmlContent);
            }

            // Falls back to image elements only when no img element exists, so a document holding
            // both kinds has only its img elements handled.
            Elements elements = doc.select("img");
            if (elements == null || elements.isEmpty()) {
                elements = doc.select("image");
            }

            ArrayList<String> ussList = new ArrayList<>();

            List<NoteImage> imageList = new ArrayList<>();
            if (elements != null && elements.size() > 0) {
                for (Element element : elements) {
                    boolean hasDataSrc = false;
                    String path = element.attr("src");
                    // When _src is non-empty the src value is ignored entirely, even if the two
                    // differ.
                    String dataSrc = element.attr("_src");
                    if (!StringUtils3.isEmpty(dataSrc)) {
                        path = dataSrc;
                        hasDataSrc = true;
                    }
                    if (StringUtils3.isEmpty(path)) {
                        continue;
                    }
                    //hasDataSrc：是否使用_src属性，如果有_src属性，就使用_src属性（需要赋值给_src）。如果没有，就使用src属性
                    if (path.startsWith("content://")) {
                        Uri fileUri = Uri.parse(path);
                        if (fileUri != null) {
                            try {
                                Bitmap bitmap = loadBitmapFromUri(fileUri);

                                if (bitmap != null) {
                                    path = com.elnoren.mobile.util.ImageUtils.saveBitmapToCache(bitmap, "");
                                    if (!StringUtils3.isEmpty(path)) {
                                        element.attr("src", path);
                                        if (hasDataSrc) {
                                            element.attr("_src", path);
                                        }
                                        String nodeCode = element.attr("objectid");
                                        // Looked up by objectid, or else by the new cache path; an
                                        // existing record that already has a remote URL is left
                                        // out of the callback list.
                                        NoteImage localNoteImage = findNoteImage(nodeCode, "", path);
                                        //在没上传以前，先把地址准备好。
                                        if (localNoteImage != null) {
                                            if (StringUtils3.isEmpty(localNoteImage.getImgUrl())) {
                                                imageList.add(localNoteImage);
                                            }
                                        } else {
                                            // A new record starts with an empty imgUrl and gets a
                                            // random UUID code when the element has none; that
                                            // code is written back as objectid so later passes
                                            // find the same record.
                                            NoteImage noteImage = new NoteImage();
                                            noteImage.setImgUrl("");
                                            noteImage.setCode(nodeCode);
                                            if (StringUtils3.isBlank(noteImage.getCode())) {
                                                noteImage.setCode(UUID.randomUUID().toString());
                                            }
                                            noteImage.setLocalPath(path);
                                            imageList.add(noteImage);
                                            NoteImageDao.getInstance(context).save(noteImage);
                                            if (StringUtils3.isBlank(nodeCode)) {
                                                element.attr("objectid", noteImage.getCode());
                                            }
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        continue;
                    }
                    // Local and data URLs go this way, as do https links outside elnoren.com;
                    // only plain http links and elnoren https links go to the else branch.
                    if (!path.startsWith("http://") && (!path.startsWith("https://") || !path.contains("elnoren.com/"))) {
                        // The group takes a 3 or 4 character word as the extension, for example
                        // "jpeg" from "data:image/jpeg;base64,..."; "data:image/svg+xml;..." does
                        // not match and is left as it is, as are plain local paths.
                        Pattern p = Pattern.compile("^data:image/(\\w{3,4});base64,");
                        Matcher m = p.matcher(path);
                        String nodeCode = element.attr("objectid");
                        if (m.find()) {
                            String ext = m.group(1);
                            String data = path.substring(m.end());
                            String imgName = DocumentNameUtils.md5(path) + "." + ext;
                            String filePath = CacheFileUtil.getImagePath(imgName);
                            // A cache file already present under this name is reused; otherwise
                            // the base64 payload after the comma is written to it.
                            if (!StringUtils3.isEmpty(filePath) && new File(filePath).exists()) {
                                element.attr("src", filePath);
                                if (hasDataSrc) {
                                    element.attr("_src", filePath);
                                }
                                NoteImage localNoteImage = findNoteImage(nodeCode, "", filePath);
                                /** base64格式的图片可能同时保存到了缓存和数据库里面 **/
                                if (localNoteImage != null) {
                                    if (StringUtils3.isEmpty(localNoteImage.getImgUrl())) {
                                        imageList.add(localNoteImage);

                                    }
                                } else {
                                    NoteImage noteImage = localNoteImage;
                                    if (noteImage == null) {
                                        noteImage = new NoteImage();
                                        noteImage.setImgUrl("");
                                        noteImage.setLocalPath(filePath);
                                        noteImage.setCode(nodeCode);
                                    }

                                    if (StringUtils3.isBlank(noteImage.getCode())) {
                                        noteImage.setCode(UUID.randomUUID().toString());
                                    }
                                    noteImage.setLocalPath(filePath);
                                    imageList.add(noteImage);
                                    NoteImageDao.getInstance(context).save(noteImage);
                                    if (StringUtils3.isBlank(nodeCode)) {
                                        element.attr("objectid", noteImage.getCode());
                                    }
                                }
                            } else {
                                // If writing fails the element keeps its data URI and no record is
                                // created.
                                boolean isSave = com.elnoren.mobile.util.ImageUtils.saveBase64ToFile(data, filePath);
                                if (isSave) {
                                    element.attr("src", filePath);
                                    if (hasDataSrc) {
                                        element.attr("_src", filePath);
                                    }
                                    NoteImage localNoteImage = findNoteImage(nodeCode, "", filePath);
                                    /** base64格式的图片可能同时保存到了缓存和数据库里面 **/
                                    if (localNoteImage != null) {
                                        if (StringUtils3.isEmpty(localNoteImage.getImgUrl())) {
                                            imageList.add(localNoteImage);

                                        }
                                    } else {
                                        NoteImage noteImage = localNoteImage;
                                        if (noteImage == null) {
                                            noteImage = new NoteImage();
                                            noteImage.setImgUrl("");
                                            noteImage.setLocalPath(filePath);
                                            noteImage.setCode(nodeCode);
                                        }

                                        if (StringUtils3.isBlank(noteImage.getCode())) {
                                            noteImage.setCode(UUID.randomUUID().toString());
                                        }
                                        noteImage.setLocalPath(filePath);
                                        imageList.add(noteImage);
                                        NoteImageDao.getInstance(context).save(noteImage);
                                        if (StringUtils3.isBlank(nodeCode)) {
                                            element.attr("objectid", noteImage.getCode());
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        String tempPath;
                        // 取原图地址
                        String regE = "[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*";
                        Pattern pattern = Pattern.compile(regE);
                        Matcher matcher = pattern.matcher(path);
                        tempPath = matcher.replaceFirst("origin");
                        ussList.add(tempPath);

                        String nodeCode = element.attr("objectid");
                        // Remote images are only registered, not downloaded and not passed to the
                        // callback; a new record stores the origin URL, and its localPath is the
                        // cache path derived from that URL.
                        NoteImage noteImage = findNoteImage(nodeCode, tempPath, null);
                        // An existing record, found by objectid or by origin URL, is left
                        // untouched.
                        if (noteImage == null) {
                            String filePath = CacheFileUtil.getImagePath(tempPath);
                            NoteImage localNoteImage = noteImage;
                            if (localNoteImage == null) {
                                localNoteImage = new NoteImage();
                                localNoteImage.setImgUrl(tempPath);
                                localNoteImage.setCode(nodeCode);
                            }
                            if (StringUtils3.isBlank(localNoteImage.getCode())) {
                                localNoteImage.setCode(UUID.randomUUID().toString());
                            }
                            localNoteImage.setLocalPath(filePath);
                            NoteImageDao.getInstance(context).save(localNoteImage);
                            if (StringUtils3.isBlank(nodeCode)) {
                                element.attr("objectid", localNoteImage.getCode());
                            }
                        }
                    }
                }
                // Replaces the whole image list, with an empty one when every image was local.
                if (editorData != null) {
                    editorData.setImgList(ussList);
                }
                // Turned off so Jsoup does not reindent or reflow the markup when it is
                // serialized.
                doc.outputSettings().prettyPrint(false);
                String result;
                if (isXml) {
                    result = doc.toString();
                } else {
                    result = doc.body().html();
                }
                if (callback != null) {
                    callback.onImagesReady(imageList);
                }
                return result;
            }
        } catch (Exception e) {
            // The element edits are lost and the input is returned, but records saved earlier in
            // the loop stay in NoteImageDao.
            e.printStackTrace();
        }
        return htmlContent;
    }




    /**
     * 将HTML中的content和base64图片保存为本地文件
     * @param editorData 编辑数据对象
     * @param htmlContent HTML内容
     * @return 处理后的HTML内容
     */
    public String saveHtmlImages(EditorData editorData, String htmlContent) {
        if (StringUtils3.isEmpty(htmlContent)) {
            return null;
        }

        try {
            Document doc;
            boolean isXml = false;
            if (htmlContent.contains("<hidden>")) {
                doc = Jsoup.parse(htmlContent, Parser.xmlParser());
                isXml = true;
            } else {
                doc = Jsoup.parseBodyFragment(htmlContent);
            }

            Elements elements = doc.select("img");
            if (elements == null || elements.isEmpty()) {
                elements = doc.select("image");
            }

            ArrayList<String> ussList = new ArrayList<>();
            if (elements != null && elements.size() > 0) {
                for (Element element : elements) {
                    String path = element.attr("src");
                    if (StringUtils3.isEmpty(path)) {
                        continue;
                    }
                    if (path.startsWith("content://")) {
                        Uri fileUri = Uri.parse(path);
                        if (fileUri != null) {
                            try {
                                Bitmap bitmap = loadBitmapFromUri(fileUri);
                                if (bitmap != null) {
                                    String filePath = com.elnoren.mobile.util.ImageUtils.saveBitmapToCache(bitmap, "");
                                    if (!StringUtils3.isEmpty(filePath)) {
                                        element.attr("src", filePath);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        continue;
                    }
                    Matcher m = Pattern.compile("^data:image/(\\w{3,4});base64,").matcher(path);
                    // A cached file with the same name is reused; otherwise the payload is
                    // written, and a failed write leaves the data URI in place.
                    if (m.find()) {
                        String ext = m.group(1);
                        String data = path.substring(m.end());
                        String filePath = CacheFileUtil.getImagePath(DocumentNameUtils.md5(path) + "." + ext);
                        if (!StringUtils3.isEmpty(filePath) && new File(filePath).exists()) {
                            element.attr("src", filePath);
                            continue;
                        }
                        if (com.elnoren.mobile.util.ImageUtils.saveBase64ToFile(data, filePath)) {
                            element.attr("src", filePath);
                        }
                    }
                }
                // ussList is never filled in this overload, so a non-null editorData always ends
                // up with an empty image list.
                if (editorData != null) {
                    editorData.setImgList(ussList);
                }
                doc.outputSettings().prettyPrint(false);
                return isXml ? doc.toString() : doc.body().html();
            }
            // With no image elements the input is returned as given, not serialized again.
            return htmlContent;
        } catch (Exception e) {
            e.printStackTrace();
            return htmlContent;
        }
    }

    /**
     * 处理编辑器内容
     * @param editorData 编辑数据
     * @return 处理后的HTML内容
     */
    public String processEditorContent(EditorData editorData) {
        // The processed HTML is returned but not stored in editorData; only its image list is
        // changed by processHtmlImages.
        if (editorData == null || StringUtils3.isEmpty(editorData.getContent())) {
            return null;
        }
        
        // 处理HTML图片
        return processHtmlImages(editorData, editorData.getContent());
    }
    
    /**
     * 处理HTML中的图片
     * @param editorData 编辑数据
     * @param html HTML内容
     * @return 处理后的HTML内容
     */
    public String processHtmlImages(EditorData editorData, String html) {
        // Returns null for empty input; on any exception the original html comes back, because
        // html is reassigned only after the loop.
        if (StringUtils3.isEmpty(html)) {
            return null;
        }
        
        try {
            Document doc;
            boolean isXml = false;
            
            // 解析HTML
            if (html.contains("<hidden>")) {
                doc = Jsoup.parse(html, Parser.xmlParser());
                isXml = true;
            } else {
                doc = Jsoup.parseBodyFragment(html);
            }
            
            Elements elements = doc.select("img");
            if (elements == null || elements.isEmpty()) {
                elements = doc.select("image");
            }
            
            ArrayList<String> imgList = new ArrayList<>();
            
            if (elements != null && elements.size() > 0) {
                // An index loop is used because i goes with ImageDownloadTask and
                // NoteImageIndexHolder events as the element's position among the selected
                // elements.
                for (int i = 0; i < elements.size(); i++) {
                    Element element = elements.get(i);
                    String path = element.attr("src");
                    
                    // 处理base64图片
                    if (!StringUtils3.isEmpty(path)) {
                        Pattern p = Pattern.compile("^data:image/(\\w{3,4});base64,");
                        Matcher m = p.matcher(path);
                        // A base64 image becomes a cache file and path switches to it, so the
                        // checks below see a file path instead of a data URI; if saving fails,
                        // path stays a data URI and reaches the final else.
                        if (m.find()) {
                            String ext = m.group(1);
                            String data = path.substring(m.end());
                            
                            // 保存base64图片到缓存
                            String imgName = DocumentNameUtils.md5(path) + "." + ext;
                            String filePath = CacheFileUtil.getImagePath(imgName);
                            
                            if (!StringUtils3.isEmpty(filePath)) {
                                File imgFile = new File(filePath);
                                if (imgFile.exists()) {
                                    element.attr("src", filePath);
                                    path = filePath;
                                } else {
                                    boolean isSave = com.elnoren.mobile.util.ImageUtils.saveBase64ToFile(data, filePath);
                                    if (isSave) {
                                        element.attr("src", filePath);
                                        path = filePath;
                                    }
                                }
                            }
                        }
                    }
                    
                    // 处理网络图片
                    if (!StringUtils3.isEmpty(path) && path.startsWith("http")) {
                        // 超星域名图片取原图地址
                        if (path.contains("elnoren.com")) {
                            String regE = "[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*";
                            Pattern pattern = Pattern.compile(regE);
                            Matcher matcher = pattern.matcher(path);
                            path = matcher.replaceFirst("origin");
                        }
                        
                        imgList.add(path);
                        
                        // 查找已存在的图片记录
                        String nodeCode = element.attr("objectid");
                        // Found by objectid when the element has one, otherwise by the URL after
                        // rewriting.
                        NoteImage noteImage = findNoteImage(nodeCode, path, null);
                        
                        if (noteImage != null) {
                            String localPath = noteImage.getLocalPath();
                            if (!StringUtils3.isBlank(localPath)) {
                                // When fixImageRotation returns a different path, the record is
                                // pointed at it and saved, so later passes use that file.
                                String filePath = ImageUtils.fixImageRotation(localPath);
                                if (!StringUtils3.isEmpty(filePath) && !StringUtils3.isEqual(filePath, localPath)) {
                                    noteImage.setLocalPath(filePath);
                                    saveNoteImage(noteImage);
                                }
                                
                                // Uses the rotated path, or the stored one when fixImageRotation
                                // returns no path.
                                File file = new File(StringUtils3.isEmpty(filePath) ? localPath : filePath);
                                if (file.isFile()) {
                                    element.attr("src", "file://" + file.getAbsolutePath());
                                    if(StringUtils3.isBlank(nodeCode) && !StringUtils3.isBlank(noteImage.getCode())){
                                        element.attr("objectid"   ,noteImage.getCode());
                                        EventBus.getDefault().post(new NoteImageHolder(noteImage));
                                    }
                                    continue;
                                }
                            }
                        }
                        
                        // 本地文件不可用时记录缓存路径
                        String filePath = CacheFileUtil.getImagePath(path);
                        NoteImage localNoteImage = noteImage;
                        if (localNoteImage == null) {
                            localNoteImage = new NoteImage();
                            localNoteImage.setImgUrl(path);
                            localNoteImage.setCode(nodeCode);
                        }
                        if (StringUtils3.isBlank(localNoteImage.getCode())) {
                            localNoteImage.setCode(UUID.randomUUID().toString());
                        }
                        localNoteImage.setLocalPath(filePath);
                        NoteImageDao.getInstance(context).save(localNoteImage);
                        
                        // The event is posted only for elements that had no objectid, after the
                        // new code has been written onto them.
                        if (StringUtils3.isBlank(nodeCode)) {
                            element.attr("objectid", localNoteImage.getCode());
                            EventBus.getDefault().post(new NoteImageHolder(localNoteImage));
                        }
                        if (!StringUtils3.isEmpty(filePath)) {
                            File file = new File(filePath);
                            if (!file.isFile()) {
                                // The download runs later on the main thread and fills filePath,
                                // so the HTML returned now still points at the remote URL.
                                mainHandler.post(new ImageDownloadTask(this, path, filePath, localNoteImage, i));
                            }
                        }
                    } else if (!StringUtils3.isEmpty(path) && (path.startsWith("file://") || path.startsWith("/"))) {
                        // 已经是本地文件，不处理
                        continue;
                    } else {
                        // 其他情况，发送该位置的索引事件
                        EventBus.getDefault().post(new NoteImageIndexHolder(null, i));
                    }
                }
                
                // 更新EditorData的图片列表
                if (editorData != null) {
                    // Holds the remote URLs in document order, with elnoren URLs in their origin
                    // form.
                    editorData.setImgList(imgList);
                }
                
                // 重新生成HTML
                doc.outputSettings().prettyPrint(false);
                if (isXml) {
                    html = doc.toString();
                } else {
                    html = doc.body().html();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return html;
    }
    
    /**
     * 上传HTML中的图片
     * @param html HTML内容
     * @param callback 上传回调
     */
    public void uploadImagesInHtml(String html, EditorCallback callback) {
        // Returns without calling the callback when html is empty or callback is null; otherwise
        // it calls onSuccess directly or hands over to the upload listener.
        if (StringUtils3.isEmpty(html) || callback == null) {
            return;
        }

        // URLs passed to onSuccess: remote and other kept src values and elnoren URLs taken from
        // records during the loop, then the uploaded URLs appended once the upload finishes.
        List<String> urls = new ArrayList<>();
        Document doc;
        boolean isXml = false;
        
            // 解析HTML
        if (html.contains("<hidden>")) {
            doc = Jsoup.parse(html, Parser.xmlParser());
            isXml = true;
        } else {
            doc = Jsoup.parseBodyFragment(html);
        }
        Elements elements = doc.select("img");
        if (elements == null || elements.isEmpty()) {
            elements = doc.select("image");
        }

        if(elements!=null&&elements.size()>0){
            // imageElements and imageList are filled together, so index i in one always matches
            // index i in the other; onSuccess depends on that pairing.
            Elements imageElements = new Elements();
            List<NoteImage> imageList = new ArrayList<>();
            for (Element element : elements) {
                String path = element.attr("src");
                LogUtil.log(context ,"---CommonHtmlEditorManager----path1=====" +path);

                if (StringUtils3.isEmpty(path)) {
                    continue;
                }
                // 处理base64图片
                if (!StringUtils3.isEmpty(path)) {
                    // A base64 image is first written to the cache so that it is uploaded as a
                    // local file; if saving fails, the data URI goes to urls unchanged.
                    Pattern p = Pattern.compile("^data:image/(\\w{3,4});base64,");
                    Matcher m = p.matcher(path);
                    if (m.find()) {
                        String ext = m.group(1);
                        String data = path.substring(m.end());

                        // 保存base64图片到缓存
                        String imgName = DocumentNameUtils.md5(path) + "." + ext;
                        String filePath = CacheFileUtil.getImagePath(imgName);

                        if (!StringUtils3.isEmpty(filePath)) {
                            File imgFile = new File(filePath);
                            if (imgFile.exists()) {
                                element.attr("src", filePath);
                                path = filePath;
                            } else {
                                boolean isSave = com.elnoren.mobile.util.ImageUtils.saveBase64ToFile(data, filePath);
                                if (isSave) {
                                    element.attr("src", filePath);
                                    path = filePath;
                                }
                            }
                        }
                    }
                }
                LogUtil.log(context ,"---CommonHtmlEditorManager----path2=====" +path);

                String code = element.attr("objectid");
                LogUtil.log(context ,"---CommonHtmlEditorManager----code=====" +code);

                if(path.startsWith("http")){
                    // A non-elnoren remote image that has a stored local copy is treated as local
                    // below, so it gets uploaded again.
                    if(!isElnorenUrl(path)){
                        TopicImage topicImage = findNoteImage(code ,path ,null);
                        if(topicImage != null && !StringUtils3.isBlank(topicImage.getLocalPath())){
                            path = topicImage.getLocalPath();
                        }
                    }
                }
                if(path.startsWith("file")||path.startsWith("/")){//本地图片
                    LogUtil.log(context ,"---CommonHtmlEditorManager----path3=====" +path);

                    String encodedPath = Uri.parse(path).getEncodedPath();
                    LogUtil.log(context ,"---CommonHtmlEditorManager----path4=====" +encodedPath);

                    // Elements whose URI has no path are neither uploaded nor listed in urls.
                    if(StringUtils3.isBlank(encodedPath)){
                        continue;
                    }
                    String realPath = Uri.decode(encodedPath);
                    LogUtil.log(context ,"---CommonHtmlEditorManager----path5=====" +realPath);

                    File file = new File(realPath);
                    // Looked up by objectid first, so when an objectid is present the local path
                    // is not used for the lookup.
                    NoteImage topicImage = findNoteImage(code,null ,realPath);
                    if(topicImage != null){
                        String imgUrl = topicImage.getImgUrl();
                        // An image that already has a elnoren URL is swapped in directly instead
                        // of being uploaded again.
                        if(!StringUtils3.isEmpty(imgUrl)&&isElnorenUrl(imgUrl)){
                            element.attr("src" ,imgUrl);
                            if(element.hasAttr("_src")){
                                element.attr("_src" ,imgUrl);
                            }
                            urls.add(imgUrl);
                            if(!StringUtils3.isBlank(topicImage.getCode())){
                                element.attr("objectid" ,topicImage.getCode());
                            }
                            continue;
                        }
                    }
                    // A missing file leaves the element untouched and out of urls, but does not
                    // make the call fail.
                    if(!file.isFile()){
                        LogUtil.log(context ,"---CommonHtmlEditorManager----!file.isFile()=====");

                        continue;
                    }
                    NoteImage noteImage = topicImage;
                    // Without a record, a NoteImage is built only for the upload and is not saved
                    // here.
                    if(noteImage==null){
                        noteImage = new NoteImage();
                        noteImage.setLocalPath(file.getAbsolutePath());
                    }
                    // The element's objectid overrides any code the record has, so the upload
                    // carries the element's code.
                    if (!StringUtils3.isBlank(code)) {
                        noteImage.setCode(code);
                    }
                    imageElements.add(element);
                    imageList.add(noteImage);
                }else {
                    // Elnoren URLs, remote images without a local copy and any other scheme are
                    // kept as they are.
                    urls.add(path);
                }
            }
            if(imageList.size() >0){
                // Copied into a final local so the listener can read it.
                final boolean xmlContent = isXml;
                ImageUploadUtil.uploadEditorImages(context ,imageList ,new ImageUploadUtil.ListResultListener(){

                    @Override
                    public void onSuccess(List<String> resultUrls) {
                        LogUtil.log(context ,"---CommonHtmlEditorManager----onUploadSuccess=====");
                        boolean isSuccess = true;
                        for (int i = 0; i < imageElements.size(); i++) {
                            Element element = imageElements.get(i);
                            // Reads each NoteImage's imgUrl instead of resultUrls, so it relies on
                            // the upload filling in the same objects that were passed in.
                            NoteImage image = imageList.get(i);
                            String url = image.getImgUrl();
                            LogUtil.log(context ,"---CommonHtmlEditorManager----onUploadSuccess=====url===" +url);
                            if(!StringUtils3.isEmpty(url)){
                                element.attr("src", url);
                                if(element.hasAttr("_src")){
                                    element.attr("_src", url);
                                }
                                if (urls != null) {
                                    urls.add(url);
                                }
                            } else {
                                // One image without a URL fails the whole call, and the partly
                                // rewritten document is then discarded.
                                isSuccess = false;
                            }
                        }
                        LogUtil.log(context ,"---CommonHtmlEditorManager----onUploadSuccess=====isSuccess===" +isSuccess);

                        if(isSuccess){
                            doc.outputSettings().prettyPrint(false)
                                    .escapeMode();
                            // Like the no-upload branch, returns only the body HTML for non-XML
                            // input.
                            String processedHtml = xmlContent ? doc.toString() : doc.body().html();
                            callback.onSuccess(processedHtml ,urls);
                        } else {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        LogUtil.log(context ,"---CommonHtmlEditorManager----onUploadFail=====errorMsg===" +errorMsg);

                        // An upload failure reports onFailure with no HTML; the input is not
                        // handed back.
                        callback.onFailure();
                    }
                });
            } else {
                // Nothing to upload: the document is still serialized, so base64 images converted
                // above appear as file paths.
                doc.outputSettings().prettyPrint(false);
                if(isXml){
                    callback.onSuccess(doc.toString(),urls);
                }else {
                    callback.onSuccess(doc.body().html(),urls);
                }
            }
        }else {
            // With no image elements the input goes back unchanged with an empty URL list.
            callback.onSuccess(html,urls);
        }
        
    }

    /**
     * 同步上传HTML中的本地图片，有图片上传失败时返回null
     */
    public String prepareHtmlImages(String html){
        // Empty input is returned as is; each local image is uploaded one at a time on the calling
        // thread, and a failure does not stop the loop but makes the result null.
        if (StringUtils3.isEmpty(html)) {
            return html;
        }

        List<String> urls = new ArrayList<>();
        Document doc;
        boolean isXml = false;

        // 解析HTML
        if (html.contains("<hidden>")) {
            doc = Jsoup.parse(html, Parser.xmlParser());
            isXml = true;
        } else {
            doc = Jsoup.parseBodyFragment(html);
        }
        Elements elements = doc.select("img");
        if (elements == null || elements.isEmpty()) {
            elements = doc.select("image");
        }
        boolean isSuccess = true;
        if(elements!=null&&elements.size()>0){
            for (Element element : elements) {
                String path = element.attr("src");
                LogUtil.log(context ,"---CommonHtmlEditorManager----path1=====" +path);

                if (StringUtils3.isEmpty(path)) {
                    continue;
                }
                // Kept before base64 conversion so that XML input can be patched by plain text
                // replacement of the original src value.
                String originalPath = path;
                // 处理base64图片
                if (!StringUtils3.isEmpty(path)) {
                    Pattern p = Pattern.compile("^data:image/(\\w{3,4});base64,");
                    Matcher m = p.matcher(path);
                    if (m.find()) {
                        String ext = m.group(1);
                        String data = path.substring(m.end());

                        // 保存base64图片到缓存
                        String imgName = DocumentNameUtils.md5(path) + "." + ext;
                        String filePath = CacheFileUtil.getImagePath(imgName);

                        if (!StringUtils3.isEmpty(filePath)) {
                            File imgFile = new File(filePath);
                            if (imgFile.exists()) {
                                element.attr("src", filePath);
                                path = filePath;
                            } else {
                                boolean isSave = com.elnoren.mobile.util.ImageUtils.saveBase64ToFile(data, filePath);
                                if (isSave) {
                                    element.attr("src", filePath);
                                    path = filePath;
                                }
                            }
                        }
                    }
                }
                LogUtil.log(context ,"---CommonHtmlEditorManager----path2=====" +path);

                String code = element.attr("objectid");
                LogUtil.log(context ,"---CommonHtmlEditorManager----code=====" +code);

                // A non-elnoren URL with a stored local copy switches to that file and is uploaded
                // below; an elnoren URL with no record gets a new saved record, so later lookups
                // by objectid find it.
                if(path.startsWith("http")){
                    TopicImage topicImage = findNoteImage(code ,path ,null);
                    if(!isElnorenUrl(path)){
                        if(topicImage != null && !StringUtils3.isBlank(topicImage.getLocalPath())){
                            path = topicImage.getLocalPath();
                        }
                    } else if(topicImage == null){
                        NoteImage noteImage = new NoteImage();
                        if (!StringUtils3.isBlank(code)) {
                            noteImage.setCode(code);
                        } else {
                            noteImage.setCode(UUID.randomUUID().toString());
                            // The new UUID is also written to the element so the element and the
                            // record share the code.
                            element.attr("objectid" ,noteImage.getCode());
                        }
                        Uri uri = null;
                        try {
                            uri = Uri.parse(path);
                            // Size comes from the rw and rh query parameters: "...?rw=800&rh=600"
                            // gives width 800 and height 600; zero or negative values are skipped,
                            // and a non-numeric value is caught, leaving both unset while the
                            // record is still saved.
                            String rw = uri.getQueryParameter("rw");
                            String rh = uri.getQueryParameter("rh");
                            if (!TextUtils.isEmpty(rw) && !TextUtils.isEmpty(rh)) {
                                int width = Integer.parseInt(rw) ;
                                int height = Integer.parseInt(rh) ;
                                if (width > 0) {
                                    noteImage.setWidth(width);
                                }
                                if (height > 0) {
                                    noteImage.setHeight(height);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        noteImage.setImgUrl(path);
                        NoteImageDao.getInstance(context).save(noteImage);
                    }
                }
                // Same path decoding and record lookup as in uploadImagesInHtml.
                if(path.startsWith("file")||path.startsWith("/")){//本地图片
                    LogUtil.log(context ,"---CommonHtmlEditorManager----path3=====" +path);

                    String encodedPath = Uri.parse(path).getEncodedPath();
                    LogUtil.log(context ,"---CommonHtmlEditorManager----path4=====" +encodedPath);

                    if(StringUtils3.isBlank(encodedPath)){
                        continue;
                    }
                    String realPath = Uri.decode(encodedPath);
                    LogUtil.log(context ,"---CommonHtmlEditorManager----path5=====" +realPath);

                    File file = new File(realPath);
                    NoteImage topicImage = findNoteImage(code,null ,realPath);
                    if(topicImage != null){
                        String imgUrl = topicImage.getImgUrl();
                        if(!StringUtils3.isEmpty(imgUrl)&&isElnorenUrl(imgUrl)){
                            element.attr("src" ,imgUrl);
                            if(element.hasAttr("_src")){
                                element.attr("_src" ,imgUrl);
                            }
                            // In XML mode the input string itself is patched, because the document
                            // is not serialized at the end; String.replace changes every
                            // occurrence of originalPath.
                            if(isXml){
                                // originalPath is replaced as literal text.
                                html = html.replace(originalPath ,imgUrl);
                            }
                            urls.add(imgUrl);
                            if(!StringUtils3.isBlank(topicImage.getCode())){
                                element.attr("objectid" ,topicImage.getCode());
                            }
                            continue;
                        }
                    }
                    // A missing file is skipped without marking the call as failed.
                    if(!file.isFile()){
                        LogUtil.log(context ,"---CommonHtmlEditorManager----!file.isFile()=====");

                        continue;
                    }
                    NoteImage noteImage = topicImage;
                    if(noteImage==null){
                        noteImage = new NoteImage();
                        noteImage.setLocalPath(file.getAbsolutePath());
                    }
                    // Unlike uploadImagesInHtml, an element without objectid gets a new UUID code
                    // on both the record and the element before the upload.
                    if (!StringUtils3.isBlank(code)) {
                        noteImage.setCode(code);
                    } else {
                        noteImage.setCode(UUID.randomUUID().toString());
                        element.attr("objectid" ,noteImage.getCode());
                    }
                    // Blocking upload; a non-empty result becomes the new src, and an empty one
                    // makes the whole call return null.
                    String imgUrl = ImageUploadUtil.uploadEditorImg2Cloud(context ,noteImage ,null);
                    if (!StringUtils3.isEmpty(imgUrl)){
                        element.attr("src" ,imgUrl);
                        if(element.hasAttr("_src")){
                            element.attr("_src" ,imgUrl);
                        }
                        if(isXml){
                            html = html.replace(originalPath ,imgUrl);
                        }
                    } else {
                        isSuccess = false;
                    }
                }else {
                    urls.add(path);
                }
            }
            doc.outputSettings().prettyPrint(false);
            // Only non-XML output comes from the document; XML output is the patched input string,
            // so objectid attributes added to elements are not part of it.
            if(!isXml){
                html = doc.body().html();
            }
            if(isSuccess){
                return html;
            } else {
                return null;
            }
        }else {
            // With no image elements the input is returned unchanged.
            return html;
        }
    }

    /**
     * Exposes the shared executor so GlideImageTarget can run CopyImageRunnable outside the Glide
     * callback.
     */
    public static Executor getExecutor() {
        return executor;
    }

    /**
     * Lets GlideImageTarget open NoteImageDao with the manager's context.
     */
    public static Context getImageTargetContext(CommonHtmlEditorManager manager) {
        return manager.context;
    }

    /**
     * Used by ImageDownloadTask as the Glide request context; a manager built by getInstance is
     * given the application context.
     */
    public static Context getGlideContext(CommonHtmlEditorManager manager) {
        return manager.context;
    }

    /** 
     * 从URI加载Bitmap
     */
    public final Bitmap loadBitmapFromUri(Uri uri) {
        // Decodes the full image without sampling; it returns null for a null uri, a null stream,
        // an I/O error, or data that BitmapFactory cannot decode.
        if (uri == null) {
            return null;
        }
        
        Bitmap bitmap = null;
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            // The stream is closed after decoding. Only I/O errors are caught; other errors such
            // as SecurityException reach the caller.
            if (inputStream != null) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogFacade.createWriter().e("Exception", e.getMessage(), e);
        }
        return bitmap;
    }

    /**
     * 查找NoteImage对象，依次按code、图片地址、本地路径查找
     */
    public final NoteImage findNoteImage(String code, String imgUrl, String localPath) {
        // Only the first non-blank key is used: with a code, a miss returns null without trying
        // imgUrl or localPath, and findNoteImage("", url, null) searches by URL only.
        NoteImageDao dao = NoteImageDao.getInstance(context);
        if (!StringUtils3.isBlank(code)) {
            return dao.getById(code);
        }
        if (!StringUtils3.isBlank(imgUrl)) {
            return dao.getByUrl(imgUrl);
        }
        if (!StringUtils3.isBlank(localPath)) {
            return dao.getByLocalPath(localPath);
        }
        return null;
    }

    /**
     * 收集HTML中的NoteImage对象
     */
    public List<NoteImage> collectNoteImages(String html) {
        // Builds records for the images without saving any of them; unlike the other methods, the
        // input is always parsed as a body fragment and only img elements are read.
        List<NoteImage> list = new ArrayList<>();
        if (StringUtils3.isEmpty(html)) {
            return list;
        }
        Document doc = Jsoup.parseBodyFragment(html);
        Elements elements = doc.select("img");
        if (elements != null && elements.size() > 0) {
            for (Element element : elements) {
                String path = element.attr("src");
                if (StringUtils3.isEmpty(path)) {
                    continue;
                }
                String code = element.attr("objectid");
                NoteImage topicImage = null;
                // Non-elnoren remote images that have a local copy are treated as local files;
                // elnoren URLs are never looked up here.
                if (path.startsWith("http")) {
                    if (!isElnorenUrl(path)) {
                        topicImage = findNoteImage(code, path, null);
                        if (topicImage != null && !StringUtils3.isBlank(topicImage.getLocalPath())) {
                            path = topicImage.getLocalPath();
                        }
                    }
                }
                if (path.startsWith("file") || path.startsWith("/")) {
                    String realPath = Uri.parse(path).getPath();
                    if (StringUtils3.isBlank(realPath)) {
                        continue;
                    }
                    File file = new File(realPath);
                    NoteImage nImage = findNoteImage(code, null, realPath);
                    if (nImage != null) {
                        String imgUrl = nImage.getImgUrl();
                        // An image that already has an elnoren URL is returned as its stored
                        // record.
                        if (!StringUtils3.isEmpty(imgUrl) && isElnorenUrl(imgUrl)) {
                            element.attr("src", imgUrl);
                            list.add(nImage);
                            if (!StringUtils3.isBlank(nImage.getCode())) {
                                element.attr("objectid", nImage.getCode());
                            }
                            continue;
                        }
                    }
                    // Missing local files are left out of the list.
                    if (!file.isFile()) {
                        continue;
                    }
                    NoteImage noteImage = nImage;
                    if (noteImage == null) {
                        noteImage = new NoteImage();
                        noteImage.setLocalPath(file.getAbsolutePath());
                    }
                    if (!StringUtils3.isBlank(code)) {
                        noteImage.setCode(code);
                    }
                    list.add(noteImage);
                } else {
                    // Any other src, remote or not, yields a record: the one found for a
                    // non-elnoren URL, or a new unsaved NoteImage holding the src as its imgUrl.
                    if (topicImage == null) {
                        topicImage = new NoteImage();
                        topicImage.setImgUrl(path);
                    }
                    list.add(topicImage);
                }
            }
        }
        return list;
    }
    
    /**
     * 判断是否为超星域名的URL
     */
    public final boolean isElnorenUrl(String imgUrl) {
        // Needs a dot before the domain, so it is stricter than the plain "elnoren.com" checks
        // used elsewhere; a null argument throws.
        return imgUrl.contains(".elnoren.com/");
    }

    /**
     * 更新笔记附件
     */
    public EditorData updateNoteAttachment(String noteId, Attachment attachment) {
        // Loads the note's EditorData by id and returns null when it is absent; the changed
        // content and attachment list are only set on the returned object, not saved here.
        EditorData editorData = EditorDataDao.getInstance(context).getById(noteId);
        if (editorData == null) {
            return null;
        }
        String html = editorData.getContent();
        // Missing content or a null attachment returns the stored data untouched.
        if (StringUtils3.isEmpty(html) || attachment == null) {
            return editorData;
        }

        String atta_id = attachment.getCid();
        Document doc;
        boolean isXml = false;
        // 解析HTML
        if (html.contains("<hidden>")) {
            doc = Jsoup.parse(html, Parser.xmlParser());
            isXml = true;
        } else {
            doc = Jsoup.parseBodyFragment(html);
        }

        // Elements are matched by a cid attribute equal to the attachment's cid; with no match
        // nothing changes, not even the attachment list.
        Elements elements = doc.getElementsByAttributeValue("cid", atta_id);
        if (elements == null || elements.isEmpty()) {
            return editorData;
        }
        // The local path is cleared on the passed attachment itself, on the video or, only when
        // there is no video, on the voice, so neither the JSON below nor the list entry carries a
        // device path.
        AttVideo attVideo = attachment.getAtt_video();
        if (attVideo != null) {
            attVideo.setFile_path(null);
        } else {
            AttVoice attVoice = attachment.getAtt_voice();
            if(attVoice !=null){
                attVoice.setLocal_Path(null);
            }
        }
        for (Element element : elements) {
            String newName = "";

            try {

                // The attachment's JSON goes into the element's name attribute and id is set to
                // the cid; a serialization failure skips that element.
                newName = GsonHolder.gson().toJson(attachment);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (StringUtils3.isEmpty(newName)) {
                continue;
            }
            element.attr("id", attachment.getCid());
            element.attr("name", newName);
        }
        doc.outputSettings().prettyPrint(false);

        if (isXml) {
            editorData.setContent(doc.toString());
        } else {
            editorData.setContent(doc.body().html());
        }
        ArrayList<Attachment> translist = editorData.getAttachmentList();
        // Only the first entry with the same cid is replaced, at the same index, so the list order
        // is kept.
        for (int i = 0; i < translist.size(); i++) {
            if (StringUtils3.isEqual(atta_id, translist.get(i).getCid())) {
                translist.remove(i);
                translist.add(i, attachment);
                break;
            }
        }
        editorData.setAttachmentList(translist);
        return editorData;
    }

    /**
     * 更新主题附件
     */
    public EditorData updateTopicAttachment(String topicId, Attachment attachment) {
        // Same steps as updateNoteAttachment, except that the EditorData is read from
        // EditorDraftDao by topic id.
        EditorData editorData = EditorDraftDao.getInstance(context).getById(topicId);
        if (editorData == null) {
            return null;
        }
        String html = editorData.getContent();
        if (StringUtils3.isEmpty(html) || attachment == null) {
            return editorData;
        }
        String atta_id = attachment.getCid();
        Document doc;
        boolean isXml = false;
        // 解析HTML
        if (html.contains("<hidden>")) {
            doc = Jsoup.parse(html, Parser.xmlParser());
            isXml = true;
        } else {
            doc = Jsoup.parseBodyFragment(html);
        }

        Elements elements = doc.getElementsByAttributeValue("cid", atta_id);
        if (elements == null || elements.isEmpty()) {
            return editorData;
        }
        AttVideo attVideo = attachment.getAtt_video();
        if (attVideo != null) {
            attVideo.setFile_path(null);
        }else {
            AttVoice attVoice = attachment.getAtt_voice();
            if(attVoice !=null){
                attVoice.setLocal_Path(null);
            }
        }

        for (Element element : elements) {
            String newName = "";
            try {
                newName = GsonHolder.gson().toJson(attachment);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (StringUtils3.isEmpty(newName)) {
                continue;
            }
            element.attr("id", attachment.getCid());
            element.attr("name", newName);
        }

        doc.outputSettings().prettyPrint(false);
        if (isXml) {
            editorData.setContent(doc.toString());
        } else {
            editorData.setContent(doc.body().html());
        }
        ArrayList<Attachment> attaList = editorData.getAttachmentList();
        for (int i = 0; i < attaList.size(); i++) {
            if (StringUtils3.isEqual(atta_id, attaList.get(i).getCid())) {
                attaList.remove(i);
                attaList.add(i, attachment);
                break;
            }
        }
        editorData.setAttachmentList(attaList);
        return editorData;
    }
    
    /**
     * 保存图片记录
     */
    public final void saveNoteImage(NoteImage noteImage) {
        // A blank code is replaced by a random UUID before saving, because findNoteImage, getById
        // and deleteById in GlideImageTarget all find records by this code.
        if (StringUtils3.isBlank(noteImage.getCode())) {
            noteImage.setCode(UUID.randomUUID().toString());
        }
        NoteImageDao.getInstance(context).save(noteImage);
    }
}
