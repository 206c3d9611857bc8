/*
 * Converts cloud files, notes and mixed resource contents into Resource objects, and then into a
 * JSON array string of display cards. toResources and toNoteResources build Resource lists; the
 * note path stores a Gson-serialized ResNote as each Resource's content string. toJsonString walks
 * the Resources and picks a title, logo, subtitle and numeric resourceType according to the class
 * of each one's contents. It embeds the whole Resource as Gson JSON under "resourceData".
 * getResourceCover pulls the first image out of a note-like content string and supplies the logo
 * for topic and note cards.
 */
package com.elnoren.mobile.fanya;

import android.content.Context;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.resource.ResMicroCourse;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import app.content.GsonHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceConverter {

    public static final int RESOURCE_TYPE_APP_OR_WEB = 1;
    public static final int RESOURCE_TYPE_WEB_SOURCE = 1;
    public static final int RESOURCE_TYPE_TOPIC = 3;
    public static final int RESOURCE_TYPE_NOTE = 4;
    public static final int RESOURCE_TYPE_IMAGE_TEXT = 5;
    public static final int RESOURCE_TYPE_OTHER_FILE = 1000;
    /**
     * The cloud codes are picked in toJsonString from the file-kind checks in DalneTiaFileUtils.
     */
    public static final int RESOURCE_TYPE_CLOUD_1001 = 1001;
    public static final int RESOURCE_TYPE_CLOUD_1002 = 1002;
    public static final int RESOURCE_TYPE_CLOUD_1003 = 1003;
    public static final int RESOURCE_TYPE_CLOUD_1004 = 1004;
    public static final int RESOURCE_TYPE_CLOUD_1005 = 1005;
    public static final int RESOURCE_TYPE_CLOUD_1006 = 1006;
    public static final int RESOURCE_TYPE_CLOUD_1007 = 1007;
    public static final int RESOURCE_TYPE_CLOUD_1008 = 1008;
    public static final int RESOURCE_TYPE_CLOUD_1009 = 1009;
    public static final int RESOURCE_TYPE_CLOUD_1010 = 1010;
    public static final int RESOURCE_TYPE_CLOUD_1011 = 1011;
    public static final int RESOURCE_TYPE_CLOUD_2000 = 2000;

    /**
     * Returns an empty list for null or empty input; each file is converted with the current
     * account, which is fetched from AccountManager once per element.
     */
    public static List<Resource> toResources(List<DalneTiaFile1> dad) {
        List<Resource> resList = new ArrayList<>();
        if (dad == null || dad.isEmpty()) return resList;
        for (DalneTiaFile1 dalneTiaFile1 : dad) {
            Resource res = DalneTiaFileUtils.toResourceWithAccount(dalneTiaFile1, AccountManager.getInstance().getAccount());
            resList.add(res);
        }
        return resList;
    }

    public static List<Resource> toImageResources(String imgPaths) {

        return null;
    }

    /**
     * Each element of data yields exactly one Resource, so the output has the same size as the
     * input; a null note still adds an empty Resource with no key, cataid or content.
     */
    public static List<Resource> toNoteResources(Context mContext, ArrayList<Note> data) {
        List<Resource> resList = new ArrayList<>();
        if (data == null || data.isEmpty()) return resList;
        for (Note note : data) {
            Resource res = new Resource();
            if (note != null) {
                ResNote resNote = new ResNote();
                resNote.setCreaterId(AccountManager.getInstance().getAccount().getPuid());
                resNote.setCreaterName(AccountManager.getInstance().getAccount().getName());
                resNote.setCid(note.getCid());
                List<NoteImage> tempList = note.getImgs();
                List<String> imgs = new ArrayList<>();
                if (tempList != null) {
                    // Only each image's getLitimg value is kept in the list.
                    for (NoteImage img : tempList) {
                        imgs.add(img.getLitimg());
                    }
                }
                // Caps the list at five: with seven images, subList(0, 5) keeps the first five, as
                // a view backed by imgs.
                if (imgs.size() > 5) {
                    resNote.setImgs(imgs.subList(0, 5));
                } else {
                    resNote.setImgs(imgs);
                }
                String tempTitle = note.getNoteTitle(mContext);
                // Blank titles, including whitespace-only ones, fall back to a fixed placeholder
                // name.
                if (StringUtils3.isBlank(tempTitle)) {
                    tempTitle = "未命名笔记";
                }
                resNote.setTitle(tempTitle);
                resNote.setShareUrl(note.getShareUrl());

                res.setKey(note.getCid());
                // This cataid is one of the two values getResourceCover accepts, so note resources
                // built here get their first image as the card logo.
                res.setCataid("100000021");
                // The content is the Gson JSON of resNote, which is the string getResourceCover
                // later parses for an "imgs" array.
                res.setContent(GsonHolder.gson().toJson(resNote));

            }
            resList.add(res);
        }
        return resList;
    }

    /**
     * Produces one card per Resource whose contents is one of the six handled classes; any other
     * contents class is skipped without output. Cards carry "title", "logo", an optional
     * "subtitle", "resourceType" and "resourceData". Any exception, including iterating a null
     * list, makes the whole call return null rather than a partial array.
     */
    public static String toJsonString(List<Resource> resList) {
        try {
            JSONArray resArray = new JSONArray();
            for (Resource res : resList) {
                JSONObject resObj = new JSONObject();
                Object content = res.getContents();
                if (content instanceof AppInfo) {
                    AppInfo appInfo = (AppInfo) content;
                    resObj.put("title", appInfo.getName());
                    resObj.put("logo", appInfo.getLogoUrl());
                    // Only the two cataIds checked here add a subtitle and resourceType; an
                    // AppInfo with another cataId still yields a card with just title, logo and
                    // resourceData.
                    if (StringUtils3.isEqual(appInfo.getCataId(), "100000001")) {
                        resObj.put("subtitle", appInfo.getAuthor());
                        resObj.put("resourceType", RESOURCE_TYPE_APP_OR_WEB);
                    } else if (StringUtils3.isEqual(appInfo.getCataId(), "100000006")) {
                        resObj.put("subtitle", appInfo.getUnit());
                        resObj.put("resourceType", RESOURCE_TYPE_APP_OR_WEB);
                    }
                    resObj.put("resourceData", GsonHolder.gson().toJson(res));
                    resArray.put(resObj);
                } else if (content instanceof ResWeb) {
                    ResWeb webInfo = (ResWeb) content;
                    resObj.put("title", webInfo.getResTitle());
                    resObj.put("logo", webInfo.getResLogo());
                    SourceConfig sourceConfig = webInfo.getSourceConfig();
                    // Without a source config, the web card gets no subtitle and no resourceType.
                    if (sourceConfig != null) {
                        if (StringUtils3.isEqual(webInfo.getSourceConfig().getCataid(), "100000001")) {
                            // Author and magazine name are joined with a dot, and blanks are
                            // skipped: author "A" with magname "M" gives "A.M", and only "M" gives
                            // "M".
                            String subTitle = "";
                            if (!StringUtils3.isBlank(sourceConfig.getAuthor())) {
                                subTitle += sourceConfig.getAuthor();
                            }
                            if (!StringUtils3.isBlank(sourceConfig.getMagname())) {
                                if (!StringUtils3.isBlank(subTitle)) {
                                    subTitle += ".";
                                }
                                subTitle += sourceConfig.getMagname();
                            }
                            resObj.put("subtitle", subTitle);
                            resObj.put("resourceType", RESOURCE_TYPE_WEB_SOURCE);
                        } else if (StringUtils3.isEqual(webInfo.getSourceConfig().getCataid(), "100000006")) {
                            // Builds a citation-style subtitle. Author "A", magname "M", year "Y",
                            // issue "3" and page "12" give "A.M,Y(3):12.". With only page "12",
                            // the colon is skipped and the result is "12.".
                            String subTitle = "";
                            if (!StringUtils3.isBlank(sourceConfig.getAuthor())) {
                                subTitle += sourceConfig.getAuthor() + ".";
                            }
                            if (!StringUtils3.isBlank(sourceConfig.getMagname())) {
                                subTitle += sourceConfig.getMagname() + ",";
                            }
                            if (!StringUtils3.isBlank(sourceConfig.getYear())) {
                                subTitle += sourceConfig.getYear();
                            }
                            if (!StringUtils3.isBlank(sourceConfig.getIssue())) {
                                subTitle += "(" + sourceConfig.getIssue() + ")";
                            }
                            if (!StringUtils3.isBlank(sourceConfig.getPage())) {
                                if (!StringUtils3.isBlank(subTitle)) {
                                    subTitle += ":";
                                }
                                subTitle += sourceConfig.getPage() + ".";
                            }
                            resObj.put("subtitle", subTitle);
                            resObj.put("resourceType", RESOURCE_TYPE_WEB_SOURCE);
                        } else if (StringUtils3.isEqual(res.getCataid(), "100000015")) {
                            resObj.put("subtitle", webInfo.getResContent());
                            resObj.put("resourceType", RESOURCE_TYPE_IMAGE_TEXT);
                        }
                    }
                    resObj.put("resourceData", GsonHolder.gson().toJson(res));
                    resArray.put(resObj);
                } else if (content instanceof YunPan) {
                    YunPan cloudInfo = (YunPan) content;
                    // The checks run in this order and the first match wins, so a file that passes
                    // both the speed and image checks gets 2000; a file matching none gets 1000.
                    if (DalneTiaFileUtils.isSpeedYunPan(cloudInfo)) {
                        resObj.put("resourceType", RESOURCE_TYPE_CLOUD_2000);
                    } else if (DalneTiaFileUtils.isImageYunPan(cloudInfo)) {
                        resObj.put("resourceType", RESOURCE_TYPE_CLOUD_1003);
                    } else if (DalneTiaFileUtils.isAudioYunPan(cloudInfo)) {
                        resObj.put("resourceType", RESOURCE_TYPE_CLOUD_1005);
                    } else if (DalneTiaFileUtils.isVideoYunPan(cloudInfo)) {
                        resObj.put("resourceType", RESOURCE_TYPE_CLOUD_1004);
                    } else if (DalneTiaFileUtils.isPptYunPan(cloudInfo)) {
                        resObj.put("resourceType", RESOURCE_TYPE_CLOUD_1001);
                    } else if (DalneTiaFileUtils.isPdfYunPan(cloudInfo)) {
                        resObj.put("resourceType", RESOURCE_TYPE_CLOUD_1006);
                    } else if (DalneTiaFileUtils.isTxtYunPan(cloudInfo)) {
                        resObj.put("resourceType", RESOURCE_TYPE_CLOUD_1008);
                    } else if (DalneTiaFileUtils.isExcelYunPan(cloudInfo)) {
                        resObj.put("resourceType", RESOURCE_TYPE_CLOUD_1007);
                    } else if (DalneTiaFileUtils.isWordYunPan(cloudInfo)) {
                        resObj.put("resourceType", RESOURCE_TYPE_CLOUD_1002);
                    } else {
                        resObj.put("resourceType", RESOURCE_TYPE_OTHER_FILE);
                    }
                    resObj.put("title", cloudInfo.getName());
                    String thm = cloudInfo.getThumbnail();
                    // A blank thumbnail gives an empty logo; otherwise the URL comes from
                    // buildThumbnailUrl with the fixed arguments shown.
                    if (StringUtils3.isBlank(thm)) {
                        resObj.put("logo", "");
                    } else {
                        resObj.put("logo", DalneTiaFileUtils.buildThumbnailUrl(thm, 100, 100, 50));
                    }
                    resObj.put("resourceData", GsonHolder.gson().toJson(res));
                    resArray.put(resObj);
                } else if (content instanceof ResTopic) {
                    ResTopic topic = (ResTopic) content;
                    resObj.put("title", topic.getTitle());
                    // getResourceCover returns null unless the Resource's cataid is one of its two
                    // accepted values, and org.json's put with a null value removes the key, so
                    // such cards carry no "logo".
                    resObj.put("logo", getResourceCover(res));
                    resObj.put("resourceType", RESOURCE_TYPE_TOPIC);
                    resObj.put("resourceData", GsonHolder.gson().toJson(res));
                    resArray.put(resObj);
                } else if (content instanceof ResNote) {
                    ResNote note = (ResNote) content;
                    resObj.put("title", note.getTitle());
                    resObj.put("logo", getResourceCover(res));
                    resObj.put("resourceType", RESOURCE_TYPE_NOTE);
                    resObj.put("resourceData", GsonHolder.gson().toJson(res));
                    resArray.put(resObj);
                } else if (content instanceof ResMicroCourse) {
                    // Micro course cards use the insert time as their subtitle and get no
                    // resourceType.
                    ResMicroCourse microCourse = (ResMicroCourse) content;
                    resObj.put("title", microCourse.getTitle());
                    resObj.put("logo", microCourse.getCover());
                    resObj.put("subtitle", microCourse.getInsertTime());
                    resObj.put("resourceData", GsonHolder.gson().toJson(res));
                    resArray.put(resObj);
                }
            }
            return resArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the first entry of the "imgs" array in the Resource's content string, but only for
     * the two cataids tested. Any other cataid, empty content, invalid JSON, or a missing or empty
     * array returns null.
     */
    public static String getResourceCover(Resource resource) {
        if ("100000020".equals(resource.getCataid())
                || "100000021".equals(resource.getCataid())) {
            if (StringUtils3.isEmpty(resource.getContent())) return null;
            try {
                JSONObject jsonObject = new JSONObject(resource.getContent());
                JSONArray imgsArray = jsonObject.optJSONArray("imgs");
                if (imgsArray != null && imgsArray.length() > 0) {
                    return imgsArray.optString(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns a new mutable list on each call, so callers may add or remove entries without
     * affecting later calls.
     */
    public static List<String> getDocumentSuffixes() {
        List<String> suffixes = new ArrayList<>();
        suffixes.addAll(Arrays.asList("pptx", "ppt", "doc", "docx", "pdf", "xlsx", "xlt", "xlsm", "xls", "mov", "avi", "wmv",
                "mp4", "mkv", "vob", "flv", "rmvb", "vob", "m4v", "f4v", "mpg", "3gp", "amr", "mp3", "wma",
                "rm", "midi", "ape", "wav", "cd", "3gpp", "m4a", "png", "jpg", "jpeg", "bmp", "gif", "ogg"));
        return suffixes;
    }


}
