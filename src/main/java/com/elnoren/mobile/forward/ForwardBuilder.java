/*
 * Turns a forward request into data for the server. buildRequestBody reads the single attachment
 * in ForwardParams and, based on its numeric type, fills an okhttp form with a type, a relation
 * id, a title, content, author fields and an attachment JSON made from a Resource. The other
 * builders make Resource objects for notes and cloud files, or hand the work to ForwardHeader for
 * header and list resources. All Resource contents are serialized with the shared Gson from
 * GsonHolder. getInstance shares one lazily created instance, and the class holds no other state.
 */
package com.elnoren.mobile.forward;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.SubjectSettings;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttGroupInfo;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.util.StringUtils3;
import app.content.GsonHolder;
import app.book.Md5Util;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ForwardBuilder {
    public static ForwardBuilder instance;
    public static final String KEY_TYPE = "type";
    public static final String KEY_RELATION_ID = "relationId";
    public static final String KEY_PUID = "puid";
    public static final String KEY_UNAME = "uname";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_CPUID = "cpuid";
    public static final String KEY_ATTACHMENT = "attachment";
    public static final String TYPE_TOPIC = "1";
    public static final String TYPE_NOTE = "4";
    public static final String TYPE_GROUP = "5";
    public static final String TYPE_SUBJECT = "6";

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static ForwardBuilder getInstance() {
        if (instance == null) {
            synchronized (ForwardBuilder.class) {
                if (instance == null) {
                    instance = new ForwardBuilder();
                }
            }
        }
        return instance;
    }

    /**
     * 构造用于转发的RequestBody
     */
    public RequestBody buildRequestBody(Account account,
                                        SourceData sourceData,
                                        ForwardParams forwardParams) {

        // Returns null unless there is exactly one attachment, sourceData is present and the
        // forward mode is not 2; it also returns null when any step inside the try throws. An
        // attachment type that no branch handles, or a handled type whose model object is missing,
        // gives an empty form rather than null. Every branch that adds the cpuid needs a non-null
        // account.
        List<Attachment> attachmentList = forwardParams.getAttachmentList();
        if (attachmentList == null || attachmentList.size() != 1
                || sourceData == null || forwardParams.getForwardMode() == 2) {
            return null;
        }
        Attachment attachment = attachmentList.get(0);
        int attType = attachment.getAttachmentType();
        FormBody.Builder builder = new FormBody.Builder();
        try {
            // Types 3 to 6 all carry an AttSubject, and a missing one throws and yields null.
            // attType matters only in category 0, where 3 sends TYPE_SUBJECT and the others send
            // the unified category id.
            if (attType == 3 || attType == 4
                    || attType == 5 || attType == 6) {
                AttSubject attSubject = attachment.getAtt_subject();
                Resource resource = new Resource();
                // A category other than 0 or 1 adds none of the fields in either block, but the
                // request still carries the author fields, the cpuid and an attachment for an
                // empty Resource.
                if (attSubject.getCategory() == 0) {
                    resource.setCataid(attSubject.getUnifiedCateID());
                    resource.setKey(attSubject.getAid());
                    resource.setContent(GsonHolder.gson().toJson(attSubject.getSettings()));
                    if (attType == 3) {
                        builder.add(KEY_TYPE, TYPE_SUBJECT);
                    } else {
                        builder.add(KEY_TYPE, attSubject.getUnifiedCateID());
                    }
                    builder.add(KEY_RELATION_ID, attSubject.getAid());
                    builder.add(KEY_TITLE, attSubject.getSubjectTitle());
                    builder.add(KEY_CONTENT, attSubject.getSubjectDescription());
                } else if (attSubject.getCategory() == 1) {
                    String[] tokens = null;
                    if (!StringUtils3.isEmpty(attSubject.getTransferKey())) {
                        // split drops trailing empty strings, so "a_b" gives two tokens with
                        // source "a", while "a" or "a_" gives one token and falls through to the
                        // aid branch.
                        tokens = attSubject.getTransferKey().split("_");
                    }

                    // transferKey 形如 "来源_标识" 时按网页资源转发
                    if (tokens != null && tokens.length > 1) {
                        ResWeb resWeb = new ResWeb();
                        resWeb.setResLogo(attSubject.getChapterLogo());
                        resWeb.setResTitle(attSubject.getChapterTitle());
                        resWeb.setResUrl(attSubject.getChapterLink());
                        SubjectSettings subjectSettings = attSubject.getSettings();
                        if (subjectSettings != null) {
                            resWeb.setSourceConfig(subjectSettings.getSourceConfig());
                        }
                        resWeb.set_source_(tokens[0]);
                        resWeb.setResUid(attSubject.getTransferKey());
                        resWeb.setToolbarType(2);
                        resWeb.setSummary(attSubject.getChapterDescription());
                        resWeb.setImgs(attSubject.getImgs());

                        resource.setKey(attSubject.getTransferKey());
                        // Same category id as the type the attType 25 branch sends; here the key
                        // and the relation id come from transferKey, not from aid.
                        resource.setCataid("100000015");
                        resource.setContent(GsonHolder.gson().toJson(resWeb));
                        builder.add(KEY_RELATION_ID, attSubject.getTransferKey());
                    } else {
                        resource.setCataid(attSubject.getUnifiedCateID());
                        resource.setKey(attSubject.getAid());
                        resource.setContent(GsonHolder.gson().toJson(attSubject.getSettings()));
                        builder.add(KEY_RELATION_ID, attSubject.getAid());
                    }
                    // In category 1 the type is always the unified category id, even when attType
                    // is 3.
                    builder.add(KEY_TYPE, attSubject.getUnifiedCateID());
                    builder.add(KEY_TITLE, attSubject.getChapterTitle());
                    builder.add(KEY_CONTENT, attSubject.getChapterDescription());
                }

                int authorPuid = 0;
                String author = "0";
                // A null settings object leaves no other config, so the defaults below are sent.
                SubjectSettings settings = attSubject.getSettings();
                String subject = settings != null ? settings.getOtherConfig() : null;
                if (!StringUtils3.isEmpty(subject)) {
                    // Malformed otherConfig makes the JSONObject constructor throw, and the outer
                    // catch turns that into a null request. A missing authorPuid reads as 0, and a
                    // missing or empty author keeps "0".
                    JSONObject jsonObjectSubject = new JSONObject(subject);
                    authorPuid = jsonObjectSubject.optInt("authorPuid");
                    String authorStr = jsonObjectSubject.optString("author");
                    if (!StringUtils3.isEmpty(authorStr)) {
                        author = authorStr;
                    }
                }
                builder.add(KEY_PUID, "" + authorPuid);
                builder.add(KEY_UNAME, author);
                builder.add(KEY_CPUID, account.getPuid());
                builder.add(KEY_ATTACHMENT, GsonHolder.gson().toJson(resource));
            } else if (attType == 1) {
                //帖子
                AttTopic topic = attachment.getAtt_topic();
                // A missing topic leaves the form empty. Unlike the other branches, puid is sent
                // here as an empty string.
                if (topic != null) {
                    builder.add(KEY_TYPE, TYPE_TOPIC);
                    builder.add(KEY_RELATION_ID, topic.getId() + "");
                    builder.add(KEY_CPUID, account.getPuid());
                    builder.add(KEY_PUID, "");
                }
            } else if (attType == 2) {
                //笔记
                AttNote attNote = attachment.getAtt_note();
                if (attNote != null) {
                    builder.add(KEY_TYPE, TYPE_NOTE);
                    builder.add(KEY_RELATION_ID, attNote.getCid());
                    builder.add(KEY_CPUID, account.getPuid());
                }
            } else if (attType == 7) {
                //小组信息
                AttGroupInfo attGroupInfo = attachment.getAtt_group();
                if (attGroupInfo != null) {
                    builder.add(KEY_TYPE, TYPE_GROUP);
                    builder.add(KEY_RELATION_ID, attGroupInfo.getGroupId());
                    builder.add(KEY_CPUID, account.getPuid());
                }
            } else if (attType == 15) {
                //直播间
                AttChatCourse chatCourse = attachment.getAtt_chat_course();
                // Only chat courses of type 4 are forwarded, and any other type leaves the form
                // empty. A missing chat course throws and yields null.
                if (chatCourse.getType() == 4) {
                    Resource resource = new Resource();
                    // A streamName that is not a String throws ClassCastException, which the outer
                    // catch handles. The stream name serves as both the resource key and the
                    // relation id.
                    String streamName = (String) chatCourse.getDescription().get("streamName");
                    resource.setKey(streamName);
                    resource.setCataid("100000022");
                    resource.setContent(GsonHolder.gson().toJson(chatCourse));
                    builder.add(KEY_TYPE, "100000022");
                    builder.add(KEY_RELATION_ID, streamName);
                    builder.add(KEY_TITLE, chatCourse.getTitle());
                    builder.add(KEY_ATTACHMENT, GsonHolder.gson().toJson(resource));
                    builder.add(KEY_CPUID, account.getPuid());
                }
            } else if (attType == 25) {
                // 外链
                Resource resource = null;
                String uname = "0";
                // Two sources: a Resource JSON that sourceData already holds, or a new ResWeb
                // built from the attachment's web page.
                if (!StringUtils3.isEmpty(sourceData.getResWebJson())) {
                    try {
                        String resJson = sourceData.getResWebJson();
                        JSONObject jsonObject = new JSONObject(resJson);
                        // A missing cataid reads as an empty string, so any value other than the
                        // expected category id ends the whole request with null.
                        String cataid = jsonObject.optString("cataid");
                        if (!StringUtils3.isEqual(cataid, "100000015")) {
                            return null;
                        }
                        resource = new Resource();
                        JSONObject content = jsonObject.optJSONObject("content");
                        // Without a content object the Resource stays empty, but it is still sent
                        // below.
                        if (content != null) {
                            ResWeb resWeb = ResWeb.parse(content.toString());
                            resource.setCataid(cataid);
                            resource.setKey(resWeb.getResUid());
                            resource.setContent(content.toString());

                            if (resWeb.getSourceConfig() != null) {
                                uname = resWeb.getSourceConfig().getAuthor();
                            }
                        }
                    } catch (JSONException e) {
                        // A parse error here is only logged. If it happens before the Resource
                        // exists, resource stays null, nothing is added, and an empty form is
                        // returned instead of null.
                        e.printStackTrace();
                    }
                } else {
                    ResWeb resWeb = new ResWeb();
                    AttWebPage attWebPage = attachment.getAtt_web();
                    // Without a URL, resWeb keeps a null URL and the whole request is null.
                    if (attWebPage != null && !StringUtils3.isEmpty(attWebPage.getUrl())) {
                        resWeb.setResTitle(attWebPage.getTitle());
                        resWeb.setResUrl(attWebPage.getUrl());
                        resWeb.setToolbarType(attWebPage.getToolbarType());
                    }
                    resource = new Resource();
                    resource.setCataid("100000015");
                    String resUrl = resWeb.getResUrl();
                    if (StringUtils3.isEmpty(resUrl)) {
                        return null;
                    }
                    // One trailing slash is dropped before hashing, so "x/y/" and "x/y" get the
                    // same MD5 key.
                    if (resUrl.lastIndexOf("/") == resUrl.length() - 1) {
                        resUrl = resUrl.substring(0, resUrl.length() - 1);
                        resUrl = Md5Util.md5Hex(resUrl);
                    } else {
                        resUrl = Md5Util.md5Hex(resUrl);
                    }
                    resource.setKey(resUrl);
                    resource.setContent(GsonHolder.gson().toJson(resWeb));
                    // Only this path sends a title; the JSON path above sends none.
                    if (!StringUtils3.isEmpty(resWeb.getResTitle())) {
                        builder.add(KEY_TITLE, resWeb.getResTitle());
                    }
                }

                if (resource != null) {
                    builder.add(KEY_TYPE, "100000015");
                    builder.add(KEY_RELATION_ID, resource.getKey());
                    builder.add(KEY_ATTACHMENT, GsonHolder.gson().toJson(resource));
                    builder.add(KEY_CPUID, account.getPuid());
                    builder.add(KEY_PUID, "0");
                    // The source config's author is used when non-empty, otherwise "0"; the
                    // web-page path never sets an author.
                    builder.add(KEY_UNAME, (!StringUtils3.isEmpty(uname) ? uname : "0"));
                }
            } else if (attType == 18) {
                // 云盘类转发
                DalneTiaFile1 originFile = sourceData.getDalneTiaFile();
                if (originFile != null) {
                    // sourceData.getUser() may be null; buildDalneTiaResource then uses the
                    // current account.
                    Resource res = buildDalneTiaResource(originFile, sourceData.getUser());
                    // The form type is the category id that buildDalneTiaResource sets, and the
                    // relation id is the cloud file's object id.
                    builder.add(KEY_TYPE, res.getCataid());
                    builder.add(KEY_TITLE, originFile.getName());
                    builder.add(KEY_RELATION_ID, originFile.getObjectId());
                    builder.add(KEY_ATTACHMENT, GsonHolder.gson().toJson(res));
                    builder.add(KEY_CPUID, account.getPuid());
                }
            } else if (attType == 11) {
                // Types 11 and 37 are handled the same way, from the Resource that sourceData
                // already holds; a null Resource throws and yields null.
                Resource res = sourceData.getResource();
                builder.add(KEY_TYPE, res.getCataid());
                builder.add(KEY_RELATION_ID, res.getKey());
                // Assumes the resource contents are a FolderInfo; anything else throws
                // ClassCastException, which is caught and makes the whole request null.
                builder.add(KEY_TITLE, ((FolderInfo) res.getContents()).getFolderName());
                builder.add(KEY_ATTACHMENT, GsonHolder.gson().toJson(res));
                builder.add(KEY_CPUID, account.getPuid());
            }else if (attType == 37){
                Resource res = sourceData.getResource();
                builder.add(KEY_TYPE, res.getCataid());
                builder.add(KEY_RELATION_ID, res.getKey());
                builder.add(KEY_TITLE, ((FolderInfo) res.getContents()).getFolderName());
                builder.add(KEY_ATTACHMENT, GsonHolder.gson().toJson(res));
                builder.add(KEY_CPUID, account.getPuid());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return builder.build();
    }

    public Resource buildHeaderResource(SourceData sourceData, ForwardParams forwardParams) {
        return ForwardHeader.getAttachmentResource(sourceData, forwardParams);
    }

    public List<Resource> buildResourceList(SourceData sourceData, ForwardParams forwardParams) {
        // Applies the same sourceData and mode checks as buildRequestBody but accepts any number
        // of attachments. When the checks fail it returns an empty list, never null. It skips null
        // attachments and any attachment that ForwardHeader cannot turn into a Resource.
        List<Attachment> attachmentList = forwardParams.getAttachmentList();
        List<Resource> list = new ArrayList<>();
        if (attachmentList != null && sourceData != null && forwardParams.getForwardMode() != 2) {
            for (Attachment attachment : attachmentList) {
                if (attachment == null) continue;
                Resource resource = ForwardHeader.buildResource(attachment, sourceData, 1);
                if (resource == null) continue;
                list.add(resource);
            }
        }
        return list;
    }

    /**
     * 目前对任何资源均返回 false
     */
    public boolean isForwardableResource(Resource resource) {
        if (resource == null) return false;
        String cataid = resource.getCataid();
        if ("100000020".equals(cataid)
                || "100000001".equals(cataid)
                || "100000021".equals(cataid)
                || "100000019".equals(cataid)
                || "100000015".equals(cataid)
                || "100000017".equals(cataid)
                || "100000006".equals(cataid)) {
            return false;
        }
        return false;
    }

    public Resource buildNoteResource(NoteInfo noteInfo, Context context) {
        // Returns null for a null note. An empty title becomes a fixed placeholder, and a blank
        // share URL, including a whitespace-only one, is replaced by one built from the cid, which
        // is also the Resource key.
        if (noteInfo != null) {
            ResNote resNote = new ResNote();
            resNote.setCid(noteInfo.getCid());
            String title = noteInfo.getNoteTitle(context);
            if (StringUtils3.isEmpty(title)) {
                title = "未命名笔记";
            }
            resNote.setCreaterName(noteInfo.getCreaterName());
            resNote.setTitle(title);
            if (StringUtils3.isBlank(noteInfo.getShareUrl())) {
                resNote.setShareUrl(String.format("https://share.example/share/note/%s/note_detail", noteInfo.getCid()));
            } else {
                resNote.setShareUrl(noteInfo.getShareUrl());
            }
            Resource resource = new Resource();
            resource.setKey(noteInfo.getCid());
            resource.setCataid("100000021");
            resource.setContent(GsonHolder.gson().toJson(resNote));
            return resource;
        }
        return null;
    }

    public Resource buildDalneTiaResource(DalneTiaFile1 originFile, Account account) {
        if (originFile == null) return null;
        // A null account falls back to the account AccountManager currently holds, and its uid
        // fills both the owner and the unit id.
        if (account == null) {
            account = AccountManager.getInstance().getAccount();
        }
        Resource res = new Resource();
        res.setCataid("100000019");
        res.setCataName("云盘");
        // The YunPan made from the file supplies the content JSON and the id, and that id also
        // serves as the key.
        YunPan yunPan = DalneTiaFileUtils.cloudFileToYunPan(originFile);
        res.setContent(GsonHolder.gson().toJson(yunPan));
        res.setId(yunPan.getId());
        res.setKey(yunPan.getId());
        res.setOwner(account.getUid());
        res.setUnitId(account.getUid());

        return res;
    }

    public static String truncateTitle(String title) {
        // Returns null rather than an empty string for empty input. Otherwise it keeps at most the
        // first 80 UTF-16 chars, so a 100-char title becomes 80 chars and an 80-char title is
        // unchanged.
        if (StringUtils3.isEmpty(title)) {
            return null;
        }
        return title.length() > 80 ? title.substring(0, 80) : title;
    }
}
