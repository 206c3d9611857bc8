/*
 * Receives calls from page JavaScript in an Android WebView and turns them into calls on an
 * EditorPresenter. The page sends a request description through commonRequest, names an event with
 * a string array of arguments through commonMessage, or returns a result keyed by id through
 * onResult. commonMessage matches the type string against a fixed set of names, unpacks positional
 * arguments or a JSON payload from the array, and forwards them, and an unknown type does nothing.
 * Every forward is skipped while no presenter is set, so calls that arrive before setCallback or
 * after release are dropped. Only the onPasteEvent type returns a non-null value to the page.
 */
package com.elnoren.libhtmleditor.ui;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.elnoren.android.log.LogFacade;
import com.elnoren.libhtmleditor.bean.OpenImage;
import com.elnoren.libhtmleditor.bean.PastedImage;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.NoteImage;
import com.gartetor.util.NumberUtils;
import com.gartetor.util.StringUtils3;

import app.content.GsonHolder;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.database.NoteImageDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonUtils;

import attachment2.AttachmentParser;

public class CommonJsBridge extends JsBridgeBase{

    /**
     * Receives every forwarded event. It is set through setCallback, cleared by release, and
     * checked for null before each use.
     */
    public EditorPresenter callback;
    /**
     * Passed along when an attachment is clicked, and used as the context for the note image
     * lookup in reuploadImage.
     */
    public Activity activity;

    public CommonJsBridge(Activity activity, String interfaceName){
        super(interfaceName);
        this.activity=activity;
    }

    /**
     * Drops the presenter so later JavaScript calls become no-ops. The activity reference is kept.
     */
    @Override
    public void release(){
        callback = null;
    }

    public void setCallback(EditorPresenter callback){
        this.callback=callback;
    }

    /**
     * Called from page JavaScript, which WebView runs off the UI thread. Expects a JSON object
     * with an optional method (default "get"), a required url and an optional flat data object.
     * callBack is passed through untouched for the presenter to answer later, and empty json does
     * nothing.
     */
    @JavascriptInterface
    public void commonRequest(String json,String callBack){
        LogFacade.createWriter().i("console","---commonRequest---json="+json+"----callBack=="+callBack);
        if (!StringUtils3.isEmpty(json)) {
            try {
                JSONObject request = new JSONObject(json);
                String method = request.optString("method","get");
                // getString throws when url is missing, so the request is dropped in the catch
                // below rather than forwarded without a target.
                String url = request.getString("url");
                JSONObject dataObj = request.optJSONObject("data");
                LinkedHashMap<String,String> datas = null;
                if(dataObj!=null){
                    // The data object is converted through its string form into a string-to-string
                    // map.
                    datas = (LinkedHashMap<String, String>) JsonUtils.fromJsonType(dataObj.toString(),new TypeToken<LinkedHashMap<String, String>>(){}.getType());
                }
                // A missing data object, or a conversion that returns null, still yields an empty
                // map, so the presenter never gets null. Example: {"url":"u"} arrives as method
                // "get", url "u" and an empty map.
                if(datas==null){
                    datas = new LinkedHashMap<>();
                }
                if(callback!=null){
                    callback.commonRequest(method,url,datas,callBack);
                }
            } catch (JSONException e) {
                // Malformed JSON or a missing url only prints the trace, and nothing is forwarded,
                // so nothing is answered through callBack from this path.
                e.printStackTrace();
            }
        }
    }


    /**
     * Dispatches on type by string equality, and data holds positional string arguments whose
     * meaning depends on the type. Most branches need at least one element and do nothing when
     * data is null or empty. Returns null except for onPasteEvent with a presenter set.
     */
    @JavascriptInterface
    public String commonMessage(String type,String[]data) {
        LogFacade.createWriter().i("console","----commonMessage----name----"+type);
        if(StringUtils3.isEqual(type,"addNoteHeji")){
            if(null!=callback) {
                callback.onEmptyA();
            }
        }else if(StringUtils3.isEqual(type,"dealPasteTitle")){
            if(data!=null&&data.length>0){
                String title = data[0];
                if(null!=callback){
                    callback.setEditorTitle(title);
                }
            }
        }else if(StringUtils3.isEqual(type,"showacopyPrompt")){
            if(data!=null&&data.length>0){
                String content = data[0];
                // Coordinates default to 0 when missing. For example, ["text","12"] gives x 12 and
                // y 0.
                int x = 0,y = 0;
                if(data.length>1){
                    x = NumberUtils.toInt(data[1]);
                }
                if(data.length>2){
                    y = NumberUtils.toInt(data[2]);
                }
                if(null!=callback){
                    callback.setEditorCenterPosition(content,x,y);
                }
            }
        }else if(StringUtils3.isEqual(type,"showimageForward")){
            if(data!=null&&data.length>0){
                String content = data[0];
                if (!StringUtils3.isEmpty(content)) {
                    try {
                        // Payload keys are html (read into url), y, addr, position and a required
                        // id. The optional keys default to an empty string or 0.
                        JSONObject jsonObject = new JSONObject(content);
                        String url = jsonObject.optString("html");
                        int type1 = jsonObject.optInt("y");
                        String longImage = jsonObject.optString("addr");
                        int pageType = jsonObject.optInt("position");
                        // getString throws when id is absent, which skips both updates. An id that
                        // is present but empty picks the update without an id.
                        String id = jsonObject.getString("id");
                        if(StringUtils3.isEmpty(id)) {
                            if(null!=callback){
                                callback.updateEditorImage(url,type1,longImage,pageType);
                            }
                        }else{
                            if(null!=callback){
                                callback.updateEditorImageWithId(url,type1,longImage,pageType,id);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else if(StringUtils3.isEqual(type,"onClickFullscreen")){
            if(data!=null&&data.length>0){
                String fullScreenInfo=data[0];
                if (null!=callback && !StringUtils3.isEmpty(fullScreenInfo)) {
                    try {
                        JSONObject jsonObject = new JSONObject(fullScreenInfo);
                        String videoUrl = jsonObject.optString("url");
                        // playtime and attachment are required. If either is missing the call
                        // throws and nothing is forwarded.
                        long playTime = jsonObject.getLong("playtime");
                        String attachmentString = jsonObject.getString("attachment");
                        if (!StringUtils3.isEmpty(attachmentString)) {
                            // Only an attachment that parses and has a video part is forwarded,
                            // with its video URL replaced by the url from the payload.
                            Attachment attachment = AttachmentParser.parseAttachment(attachmentString);
                            if (null != attachment && attachment.getAtt_video() != null) {
                                attachment.getAtt_video().setUrl(videoUrl);
                                // playtime is multiplied by 1000 before forwarding, so 5 becomes
                                // 5000.
                                callback.setAttachmentDuration(attachment, playTime * 1000L);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }else if(StringUtils3.isEqual(type,"sendClassStatus")){
            if(data!=null&&data.length>0){
                String word = data[0];
                if(null!=callback) {
                    callback.setClassTime(word);

                }
            }
        }else if(StringUtils3.isEqual(type,"onEditingItemStatusChanged")){
            if(data!=null&&data.length>0){
                String objective = data[0];
                if(null!=callback){
                    callback.onEditingItemStatusChanged(objective);
                }
            }
        }else if(StringUtils3.isEqual(type,"isExistContent")){
            if(data!=null&&data.length>0){
                String isExistContent = data[0];
                if(null!=callback){
                    // Gives true only when the argument equals "true", and false for any other
                    // value.
                    callback.setEditorFlagA(StringUtils3.isEqual(isExistContent,"true"));
                }
            }
        }else if(StringUtils3.isEqual(type,"isFocusTitle")){
            if(data!=null&&data.length>0){
                String isFocusTitle = data[0];
                if(null!=callback){
                    // Same rule as isExistContent: true only when the argument equals "true".
                    callback.setEditorFlagB(StringUtils3.isEqual(isFocusTitle,"true"));
                }
            }

        }else if(StringUtils3.isEqual(type,"onClickBtn")){
            if(data!=null&&data.length>0){
                String objective = data[0];
                String questionType = "";
                // The second element, when present, is the question type; otherwise an empty
                // string is passed.
                if(data.length>0&&data.length>1){
                    questionType = data[1];
                }
                if(null!=callback){
                    callback.setEditorPair(objective,questionType);
                }
            }
        }else if(StringUtils3.isEqual(type,"onClickVideoAttachment")){
            if(data!=null&&data.length>0){
                String videoUrl = data[0];
                if(null!=callback){
                    callback.editorPlayVideo(videoUrl);
                }
            }
        }else if(StringUtils3.isEqual(type,"refreshContent")){
            // Needs no arguments and ignores data.
            if(null!=callback){
                callback.syncEditor();
            }
        }else if(StringUtils3.isEqual(type,"onClickAttachment")){
            if(data!=null&&data.length>0){
                String url = data[0];
                if(null!=callback){
                    callback.onClickAttachment(activity,url);
                }
            }
        }else if(StringUtils3.isEqual(type,"openLabelPage")){
            if(data!=null&&data.length>0){
                String iframe = data[0];
                if(null!=callback){
                    callback.setEditorStateType(iframe);
                }
            }
        }else if(StringUtils3.isEqual(type,"reuploadFile")){//重新上传
            if(data!=null&&data.length>0){
                String content = data[0];
                if(null!=callback){
                    callback.reuploadFile(content);
                }
            }
        }else if(StringUtils3.isEqual(type,"showiframeForward")){
            if(data!=null&&data.length>0){
                String content = data[0];
                // Unlike showimageForward, content is not checked for emptiness first, so an empty
                // or malformed string throws and is only logged. Reads the name and y keys, with y
                // defaulting to 0.
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String url = jsonObject.optString("name");
                    int y = jsonObject.optInt("y");
                    if(null!=callback){
                        callback.updateAttachmentAt(url,y);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else if(StringUtils3.isEqual(type,"onImageClick")){
            if(data!=null&&data.length>0){
                String url = data[0];
                // data[0] is a JSON array of image URLs, data[1] is the start index (default 0),
                // and data[2] is an optional JSON array of ids matched to the URLs by position.
                int index = 0;
                if(data.length>1){
                    index = NumberUtils.toInt(data[1]);
                }
                String localImages = "";
                if(data.length>2){
                    localImages = data[2];
                }
                ArrayList<OpenImage> imageList = new ArrayList<>();
                if(!StringUtils3.isEmpty(url)){
                    try {
                        JSONArray jsonArray = new JSONArray(url);
                        for (int i=0; i<jsonArray.length(); i++){
                            String link = jsonArray.optString(i);
                            OpenImage openImage = new OpenImage();
                            // A missing or empty entry stays in the list with an empty URL, so
                            // positions keep lining up with the ids and the index.
                            if(!StringUtils3.isEmpty(link)) {
                                openImage.setUrl(link);
                            }else {
                                openImage.setUrl("");
                            }
                            imageList.add(openImage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(!StringUtils3.isEmpty(localImages)){
                    try {
                        JSONArray jsonArray = new JSONArray(localImages);
                        for(int j=0; j<jsonArray.length(); j++){
                            String jsonArrayItem = jsonArray.optString(j);
                            // Ids beyond the number of URLs are dropped. For example, two URLs
                            // with ids ["1","2","3"] pair url0 with 1 and url1 with 2, and "3" is
                            // ignored. Fewer ids leave the later images' ids unset.
                            if(j<=imageList.size()-1) {
                                OpenImage openImage = imageList.get(j);
                                if (null != openImage) {
                                    openImage.setId(jsonArrayItem);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // If the URL array is empty or fails to parse, nothing is opened.
                if(imageList.size()>0){
                    if(null!=callback){
                        callback.playOpenImages(imageList,index);
                    }
                }
            }
        }else if(StringUtils3.isEqual(type,"removeIframeEnd")){
            if(data!=null&&data.length>0){
                String str = data[0];
                if(null!=callback){
                    callback.forwardStringToEditor(str);
                }
            }

        }else if(StringUtils3.isEqual(type,"allAnnexLoaded")){
            if(null!=callback) {
                callback.online();
            }
        }else if(StringUtils3.isEqual(type,"clickPartComment")){
            if(data!=null&&data.length>0){
                String ids = data[0];
                if(null!=callback){
                    callback.setSelectedIds(ids);
                }
            }
        }else if(StringUtils3.isEqual(type,"ydocFinishedRender")){
            if(null!=callback){
                callback.onEditorLoaded();
            }
        }else if(StringUtils3.isEqual(type,"editorContentFinishedRender")){
            if(null!=callback) {
                callback.onEditorFinish();
            }
        }else if(StringUtils3.isEqual(type,"onMarktimeClick")){
            if(data!=null&&data.length>0){
                String start = data[0];
                // data[1] is not read here. src comes from data[2] and attachment from data[3],
                // each empty when missing, and the rect argument is null on this path.
                String src = data.length>2?data[2]:"";
                String attachment = data.length>3?data[3]:"";
                if(null!=callback){
                    callback.playVoiceAt(NumberUtils.toInt(start),null,src,attachment);
                }
            }
        }else if(StringUtils3.isEqual(type,"revoiceTit")){
            if(data!=null&&data.length>0){
                String msg = data[0];
                if(!StringUtils3.isEmpty(msg)){
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        // The attachment value goes into the variable named title and the title
                        // value into content, and both reach reVoiceTitle in that order.
                        String title = jsonObject.optString("attachment");
                        if(title!=null) {
                            String content = jsonObject.optString("title");
                            if (null != callback) {
                                callback.reVoiceTitle(title, content);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else if(StringUtils3.isEqual(type,"changeScreenLockControl")){
            if(data!=null&&data.length>0){
                String ad = data[0];
                // The screen is kept on only when the argument equals "true"; any other value
                // turns keep-on off.
                if(StringUtils3.isEqual(ad,"true")){
                    if(null!=callback){
                        callback.setKeepScreenOn(true);
                    }
                }else{
                    if(null!=callback) {
                        callback.setKeepScreenOn(false);
                    }
                }
            }
        }else if(StringUtils3.isEqual(type,"checkPastedImages")){
            if(data!=null&&data.length>0){
                String json = data[0];
                if(!StringUtils3.isEmpty(json)){
                    try {
                        // Parsed with Gson into a list of PastedImage. Any exception, not only a
                        // JSON error, is caught and printed. The upload starts only for a
                        // non-empty list.
                        java.lang.reflect.Type type1 = new TypeToken<ArrayList<PastedImage>>(){}.getType();
                        ArrayList<PastedImage> pastedImages = (ArrayList<PastedImage>) GsonHolder.gson().fromJson(json, type1);
                        if (callback != null && pastedImages != null && !pastedImages.isEmpty()) {
                            callback.uploadPastedImages(pastedImages);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }else if(StringUtils3.isEqual(type,"openfocusPos")){
            // Unlike most branches, the presenter is called even without arguments, receiving an
            // empty string.
            String rawText = "";
            if(data!=null&&data.length>0){
                rawText = data[0];
            }
            if(null!=callback){
                callback.setEditorRawText(rawText);
            }
        }else if(StringUtils3.isEqual(type,"focusEditor")){
            if(null!=callback) {
                callback.refresh();
            }
        }else if(StringUtils3.isEqual(type,"beginCreateDraft")){
            // beginCreateDraft and saveDrafNoteData both end in syncJson with the first argument,
            // or an empty string when none is given.
            String json = "";
            if(data!=null&&data.length>0){
                json = data[0];
            }
            LogFacade.createWriter().i("console","----beginCreateDraft----json="+json);
            if(null!=callback) {
                callback.syncJson(json);
            }
        }else if(StringUtils3.isEqual(type,"saveDrafNoteData")){
            String json = "";
            if(data!=null&&data.length>0){
                json = data[0];
            }
            LogFacade.createWriter().i("console","-----saveDrafNoteData----json="+json);
            if(null!=callback) {
                callback.syncJson(json);
            }
        }else if(StringUtils3.isEqual(type,"reuploadImage")){
            String id = "";
            if(data!=null&&data.length>0){
                id = data[0];
            }
            // The id is looked up in the note image store on the calling JavaScript thread, and
            // only a found image is handed to saveNoteImage.
            if(!StringUtils3.isEmpty(id)){
                NoteImage noteImage = NoteImageDao.getInstance(activity).getById(id);
                if(null!=callback) {
                    if(noteImage!=null) {
                        callback.saveNoteImage(noteImage);
                    }
                }
            }
        }else if(StringUtils3.isEqual(type,"onPasteEvent")){
            if(null!=callback) {
                // This is the only branch that returns content to the page. Without a presenter it
                // falls through to null.
                return callback.getPasteContent();
            }
        }
        return null;
    }

    /**
     * Delivers the answer to an earlier request, keyed by id, to the presenter's dispatcher.
     */
    @JavascriptInterface
    public void onResult(String id, String result) {
        if (null != callback) {
            callback.dispatchResult(id, result);
        }
    }

}
