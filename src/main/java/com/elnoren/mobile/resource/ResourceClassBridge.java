/*
 * Converts between the generic Resource record (a cataid, a key and a JSON content string) and the
 * typed models the app shows. parseContentByCataid and parseCollectionsByCataid dispatch on the
 * cataid to per-type parsers, and the xxxToResource methods go the other way by stamping a cataid,
 * a catalog name from ResourceCatalog.CATA_NAMES, a key and JSON content. The hand-written parsers
 * catch JSON errors, print the stack trace and return whatever was filled before the failure.
 * groupToJsonString trims Gson output using the two static tables, which are the only state shared
 * across calls, and no call order is required.
 */
package com.elnoren.mobile.resource;

import com.elnoren.document.BookWeb;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.ExcellentCourse;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.ui.ResCourseTask;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.study.account.model.Account;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import app.content.GsonHolder;
import app.json.JsonUtils;
import app.launch.AppJsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the two tables are only read here, so there is no instance state to
 * set up before calling any converter.
 */
public class ResourceClassBridge {

    // 转group时忽略的字段
    public static final String[] ignoredGroupKeys = new String[]{"folderId", "groupAuth", "isCheck", "ispublic", "lastTopic", "lastUpdateTime",
            "logo", "mem_count", "status_join", "top", "topic_Count", "nowTime", "notice", "check", "groupUnReadMsgCount",
            "joinState", "source", "fid"};
    // 值为默认值时转json会移除的字段
    public static final Map<String, Object> defaultValues = new HashMap<String, Object>() {
        {
            // groupToJsonString removes stype only when the parsed value equals this Integer 0
            // under equals, so a value read back as another numeric type would keep the key.
            put("stype", 0);
        }
    };

    /**
     * 按cataid解析资源内容
     */
    public static Object parseContentByCataid(Resource res) {
        // Stays null for any cataid not listed below. Some branches assign contents and fall
        // through while others return at once; both give the same result.
        Object contents = null;
        // Container cataids, as decided by ResourceCatalog.isContainerCataId, are tested before
        // any literal id, so a container id that also matched a number below would be parsed as
        // AppInfo.
        if (ResourceCatalog.isContainerCataId(res.getCataid())) {
            contents = resourceToAppInfo(res);
        } else if (Objects.equals(res.getCataid(), "100000002")) {
            // The key alone chooses the model, for example a key "tea_123" yields a Course with
            // its class list, while any key without "tea" yields a single Clazz with its first
            // course.
            if (res.getKey().contains("tea")) {
                contents = resourceToCourse(res);
            } else {
                contents = resourceToClazz(res);
            }
        } else if (Objects.equals(res.getCataid(), "100000005")) {
            // These four channel parsers set resourceType 2, 5, 3 and 4, the same codes
            // channelInfoToResource maps back to these cataids, so parsing a Resource and
            // rebuilding it keeps its cataid.
            contents = resourceToNewspaperChannelInfo(res);
        } else if (Objects.equals(res.getCataid(), "100000008")) {
            contents = resourceToSiteChannelInfo(res);
        } else if (Objects.equals(res.getCataid(), "100000011")) {
            contents = resourceToVideoChannelInfo(res);
        } else if (Objects.equals(res.getCataid(), "100000012")) {
            contents = resourceToAudioChannelInfo(res);
        } else if (Objects.equals(res.getCataid(), "100000017")) {
            // This cataid reads the folder id from the content's cfid, while the next branch takes
            // it from the Resource id.
            return resourceToFolderInfo(res);
        } else if (Objects.equals(res.getCataid(), "100000014")) {
            return resourceToFolderById(res);
        } else if (StringUtils3.isEqual(res.getCataid(), "100000016")) {
            return resourceToVideo(res);
        } else if (StringUtils3.isEqual(res.getCataid(), "100000015")) {
            return resourceToWeb(res);
        } else if (StringUtils3.isEqual(res.getCataid(), "100000013") ||
                StringUtils3.isEqual(res.getCataid(), "100000024")) {
            // Both cataids share one Gson-based Group parser.
            contents = resourceToGroup(res);
        } else if (StringUtils3.isEqual(res.getCataid(), "100000018")) {
            return resourceToRegion(res);
        } else if (StringUtils3.isEqual(res.getCataid(), "100000019") ||
                StringUtils3.isEqual(res.getCataid(), "100000036")) {
            // Both cataids go through the id repair in resourceToYunPan.
            return resourceToYunPan(res);
        } else if (StringUtils3.isEqual(res.getCataid(), "100000020")) {
            return resourceToResTopic(res);
        } else if (StringUtils3.isEqual(res.getCataid(), "100000021")) {
            return resourceToResNote(res);
        } else if (StringUtils3.isEqual(res.getCataid(), "100000013")) {
            return GsonHolder.gson().fromJson(res.getContent(), Group.class);
        } else if (StringUtils3.isEqual(res.getCataid(), "100000023")) {
            return GsonHolder.gson().fromJson(res.getContent(), NoteBook.class);
        } else if (StringUtils3.isEqual(res.getCataid(), "100000026")) {
            return GsonHolder.gson().fromJson(res.getContent(), ResMicroCourse.class);
        } else if (StringUtils3.isEqual(res.getCataid(), "100000027")) {
            return GsonHolder.gson().fromJson(res.getContent(), ExcellentCourse.class);
        } else if (StringUtils3.isEqual(res.getCataid(), "100000028")) {
            return GsonHolder.gson().fromJson(res.getContent(), ResNotice.class);
        }

        else if (StringUtils3.isEqual(res.getCataid(), "100000027")) {
            return GsonHolder.gson().fromJson(res.getContent(), ExcellentCourse.class);
        } else if (StringUtils3.isEqual(res.getCataid(), "100000022")) {
            return GsonHolder.gson().fromJson(res.getContent(), ResLive.class);
        } else if (StringUtils3.isEqual(res.getCataid(), "100000032")) {
            // This path uses the slimmer parser, which keeps ids exactly as given and does not
            // strip a "_fy_" prefix.
            return resourceToClazzWithCourse(res);
        } else if (StringUtils3.isEqual(res.getCataid(), "100000033")) {
            return GsonHolder.gson().fromJson(res.getContent(), ResCourseTask.class);
        } else if (StringUtils3.isEqual(res.getCataid(), "100000031")) {
            return GsonHolder.gson().fromJson(res.getContent(), InviteCode.class);
        } else if (StringUtils3.isEqual(res.getCataid(), "100000034")) {
            return GsonHolder.gson().fromJson(res.getContent(), ResXyCourse.class);
        }
        else if (StringUtils3.isEqual(res.getCataid(), "100000035")) {
            return GsonHolder.gson().fromJson(res.getContent(), ResActive.class);
        } else if (Objects.equals(res.getCataid(), "100000004")) {
            // key的第一段为类型
            String[] arr = res.getKey().split("_");
            // Starts at -1 so a key whose first segment is not a number, such as "abc_1", matches
            // neither type below and the method returns null.
            int frType = -1;
            try {
                // For example the key "14_987" splits to "14", so the content is read as YunPan
                // directly, without the id repair done by resourceToYunPan.
                frType = Integer.parseInt(arr[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (frType == 4) {
                return JsonUtils.fromJson(res.getContent(), BookWeb.class);
            } else if (frType == 14) {
                return JsonUtils.fromJson(res.getContent(), YunPan.class);
            }
        }
        // Null for any cataid not handled above, and for 100000004 when the key type is neither 4
        // nor 14.
        return contents;
    }

    /**
     * Copies only header fields from the Resource and never reads the content; the collection
     * converters below start from this object and overwrite parts of it.
     */
    public static RssCollectionsInfo resourceToCollectionsInfo(Resource r) {
        RssCollectionsInfo info = new RssCollectionsInfo();
        info.setCateId(r.getCataid());
        info.setCateName(r.getCataName());
        info.setOwner(r.getOwner());
        info.setUnitId(r.getUnitId());
        return info;
    }

    public static Clazz resourceToClazz(Resource r) {
        Clazz tc = new Clazz();
        Course c = new Course();
        try {
            // If parsing fails, fields assigned before the error remain set and tc.course is left
            // as Clazz's own default, because the assignment to it comes last.
            JSONObject json = new JSONObject(r.getContent());
            String id = json.optString("id");
            tc.cpi = json.optString("cpi");
            tc.knowledgeId = json.optString("knowledgeId");
            tc.comeFrom = json.optInt("comeFrom");
            tc.id = id;
            if (!StringUtils3.isEmpty(id)) {
                // Keeps only the text after the first "_fy_", for example "abc_fy_12345" gives
                // index 3 and substring(7) is "12345"; an id without the marker is kept whole.
                int index = id.indexOf("_fy_");
                if (index > -1) {
                    tc.id = id.substring(index + 4);
                }
            }
            tc.bbsid = json.optString("bbsid");
            tc.state = json.optInt("state", 0);
            tc.isretire = json.optInt("isretire");
            tc.chatid = json.optString("chatid");
            tc.isstart = json.optBoolean("isstart");
            tc.roletype = json.optInt("roletype");
            tc.studentcount = json.optInt("studentcount");
            tc.name = json.optString("name");
            JSONObject jdata = json.optJSONObject("course");
            if (jdata != null) {
                JSONArray arr = jdata.optJSONArray("data");
                // Only the first entry of course.data is used; any further entries are ignored.
                if (arr != null && arr.length() > 0) {
                    JSONObject temp = arr.optJSONObject(0);
                    String courseId = temp.optString("id");
                    c.isCourseSquare = temp.optInt("isCourseSquare", 0);
                    c.courseSquareUrl = temp.optString("courseSquareUrl");
                    c.id = courseId;
                    if (!StringUtils3.isEmpty(courseId)) {
                        int courseIndex = courseId.indexOf("_fy_");
                        if (courseIndex > -1) {
                            c.id = courseId.substring(courseIndex + 4);
                        }
                    }
                    c.isMirror = temp.optInt("isMirror", 0);
                    c.fid = temp.optString("fid");
                    c.imageurl = temp.optString("imageurl");
                    c.coursestate = temp.optInt("coursestate", 0);
                    c.name = temp.optString("name");
                    c.schools = temp.optString("schools");
                    c.teacherfactor = temp.optString("teacherfactor");
                }
            }
            // The Course is attached even when course or data is missing, in which case it is an
            // empty Course.
            tc.course = c;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tc;
    }

    /**
     * Reads fewer fields than resourceToClazz and stores the class and course ids unchanged.
     */
    public static Clazz resourceToClazzWithCourse(Resource r) {
        Clazz tc = new Clazz();
        Course c = new Course();
        try {
            JSONObject json = new JSONObject(r.getContent());
            tc.id = json.optString("id");
            tc.bbsid = json.optString("bbsid");
            tc.chatid = json.optString("chatid");
            tc.name = json.optString("name");
            JSONObject jdata = json.optJSONObject("course");
            if (jdata != null) {
                JSONArray arr = jdata.optJSONArray("data");
                if (arr != null && arr.length() > 0) {
                    JSONObject temp = arr.optJSONObject(0);
                    c.id = temp.optString("id");
                    c.isMirror = temp.optInt("isMirror", 0);
                    c.imageurl = temp.optString("imageurl");
                    c.name = temp.optString("name");
                    c.teacherfactor = temp.optString("teacherfactor");
                }
            }
            tc.course = c;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tc;
    }

    public static Course resourceToCourse(Resource r) {
        Course course = new Course();
        ArrayList<Clazz> list = new ArrayList<Clazz>();
        try {
            JSONObject json = new JSONObject(r.getContent());
            String id = json.optString("id");
            // The raw id is stored first and replaced only if it contains "_fy_", using the same
            // rule as resourceToClazz.
            course.id = json.optString("id");
            if (!StringUtils3.isEmpty(id)) {
                int index = id.indexOf("_fy_");
                if (index > -1) {
                    course.id = id.substring(index + 4);
                }
            }
            // 先获取person数组
            JSONObject temp = json.optJSONObject("person");
            if (temp != null) {
                JSONArray arrPerson = temp.optJSONArray("data");
                // The creator is the userid of the first person.data entry; with no person object
                // or no data array createrid is not set.
                JSONObject personObj = arrPerson != null ? arrPerson.optJSONObject(0) : null;
                if (personObj != null) {
                    course.createrid = personObj.optString("userid");
                }
            }
            course.isMirror = json.optInt("isMirror", 0);
            course.fid = json.optString("fid");
            course.isCourseSquare = json.optInt("isCourseSquare", 0);
            course.courseSquareUrl = json.optString("courseSquareUrl");
            course.imageurl = json.optString("imageurl");
            course.coursestate = json.optInt("coursestate", 0);
            course.schools = json.optString("schools");
            course.cpi = json.optString("cpi");
            course.name = json.optString("name");
            course.teacherfactor = json.optString("teacherfactor");
            course.roletype = json.optInt("roletype");
            course.bbsid = json.optString("bbsid");
            // Class entries here use clazzId, clazzName and clazzStudentCount, not the id and name
            // keys resourceToClazz reads, and each Clazz gets only these four fields.
            JSONArray arr = json.optJSONArray("clazz");
            if (arr != null && arr.length() != 0) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject clazzobj = arr.optJSONObject(i);
                    Clazz c = new Clazz();
                    c.id = clazzobj.optString("clazzId");
                    c.name = clazzobj.optString("clazzName");
                    c.studentcount = clazzobj.optInt("clazzStudentCount");
                    c.chatid = clazzobj.optString("chatid");
                    list.add(c);
                }
            }
            // Assigned after the loop, so an exception at any earlier step leaves clazzList at
            // Course's default rather than a partial list.
            course.clazzList = list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return course;
    }

    public static FolderInfo resourceToFolderInfo(Resource r) {
        FolderInfo f = new FolderInfo();
        try {
            JSONObject json = new JSONObject(r.getContent());
            // optLong yields 0 when cfid is absent or not numeric.
            f.setCfid(json.optLong("cfid"));
            f.setFolderName(json.optString("folderName"));
            f.setSubsCount(json.optInt("subsCount"));
            f.setUid(json.optString("uid"));
            f.setCpi(json.optString("cpi"));
            // Set only when the key exists, so FolderInfo's own default survives for content
            // without isOpen.
            if (json.has("isOpen")) {
                f.setIsOpen(json.optString("isOpen"));
            }
            f.setPid(json.optLong("pid"));
            // The unit id comes from the Resource header, not from the JSON content.
            f.setUnitId(r.getUnitId());
            f.setShareType(json.optInt("shareType"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return f;
    }

    public static FolderInfo resourceToFolderById(Resource r) {
        FolderInfo f = new FolderInfo();
        try {
            JSONObject json = new JSONObject(r.getContent());
            // The folder id comes from the Resource id; a non-numeric id throws
            // NumberFormatException, which is caught below, so pid, name and the other fields stay
            // unset.
            if (!StringUtils3.isEmpty(r.getId())) {
                f.setCfid(Long.parseLong(r.getId()));
            }
            f.setPid(json.optLong("pid"));
            f.setFolderName(json.optString("folderName"));
            f.setLogopath(json.optString("logopath"));
            f.setUseClientTool(json.optInt("useClientTool"));
            f.setHasSubItem(json.optInt("hasSubItem"));
            f.setResurl(json.optString("resurl"));
            f.setUid(json.optString("uid"));
            f.setUnitId(r.getUnitId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * Returns null for any item that is neither AppInfo nor RssChannelInfo; for both types the
     * account's uid and fid replace whatever owner and unit id the builder copied.
     */
    public static Resource objectToResource(Object item, Account account) {
        Resource res = null;
        if (item instanceof AppInfo) {
            res = appToResource((AppInfo) item);
            res.setOwner(account.getUid());
            res.setUnitId(account.getFid());
        } else if (item instanceof RssChannelInfo) {
            RssChannelInfo channelRes = (RssChannelInfo) item;
            res = channelInfoToResource(channelRes);
            res.setContent(channelRes.getJsonStr());
            res.setOwner(account.getUid());
            res.setUnitId(account.getFid());
        }
        return res;
    }

    public static Resource channelInfoToResource(RssChannelInfo channel) {
        Resource res = null;
        // The codes 2, 5, 3 and 4 select the newspaper, site, video and audio builders; any other
        // resourceType returns null.
        if (channel.getResourceType() == 2) {
            res = newspaperToResource(channel);
        } else if (channel.getResourceType() == 5) {
            res = channelToSiteResource(channel);
        } else if (channel.getResourceType() == 3) {
            res = channelToVideoResource(channel);
        } else if (channel.getResourceType() == 4) {
            res = channelToAudioResource(channel);
        }
        return res;
    }

    /**
     * The key is the channel uuid and the content is the channel's JSON text stored unchanged;
     * resourceToNewspaperChannelInfo later reads the uuid from dxid inside that content, not from
     * the key.
     */
    public static Resource newspaperToResource(RssChannelInfo channel) {
        Resource n = new Resource();
        n.setCataid("100000005");
        n.setCataName(ResourceCatalog.CATA_NAMES.get("100000005"));
        n.setKey(channel.getUuid());
        n.setContent(channel.getJsonStr());
        return n;
    }

    public static Resource channelToSiteResource(RssChannelInfo site) {
        Resource n = new Resource();
        String cataid = "100000008";
        n.setCataid(cataid);
        n.setCataName(ResourceCatalog.CATA_NAMES.get("100000008"));
        n.setKey(site.getUuid());
        n.setContent(site.getJsonStr());
        return n;
    }

    public static Resource channelToVideoResource(RssChannelInfo video) {
        Resource n = new Resource();
        String cataid = "100000011";
        n.setCataid(cataid);
        n.setCataName(ResourceCatalog.CATA_NAMES.get("100000011"));
        n.setKey(video.getUuid());
        n.setContent(video.getJsonStr());
        return n;
    }

    /**
     * When the app has no JSON text, a minimal object is built from its fields, such as aid,
     * cataid, appid, appname and appurl; otherwise its own JSON text is stored as the content
     * unchanged.
     */
    public static Resource appToResource(AppInfo app) {
        Resource n = new Resource();
        n.setCataid(app.getCataId());
        n.setCataName(ResourceCatalog.CATA_NAMES.get(app.getCataId()));
        n.setKey(app.getAid());
        if (StringUtils3.isBlank(app.getJsonStr())) {
            JSONObject content = new JSONObject();
            try {
                content.put("aid", app.getAid());
                content.put("cataid", app.getCataId());
                content.put("appid", app.getAppId());
                content.put("appname", app.getName());
                content.put("appurl", app.getUrl());
                content.put("available", app.getAvailable());
                content.put("needLogin", app.getNeedLogin());
                content.put("loginId", app.getLoginId());
                content.put("description", app.getDescription());
                // The content is assigned inside the try, so a JSONException while building leaves
                // the Resource without content.
                n.setContent(content.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            n.setContent(app.getJsonStr());
        }
        // Owner and unit id come from the AppInfo here; objectToResource overwrites them with the
        // account's values.
        n.setOwner(app.getOwner());
        n.setUnitId(app.getUnitId());
        return n;
    }

    public static Resource channelToAudioResource(RssChannelInfo audio) {
        Resource n = new Resource();
        String cataid = "100000012";
        n.setCataid(cataid);
        n.setCataName(ResourceCatalog.CATA_NAMES.get("100000012"));
        n.setKey(audio.getUuid());
        n.setContent(audio.getJsonStr());
        return n;
    }

    /**
     * 把group转成resource
     */
    public static Resource groupToResource(Group group) {
        // The key is the group's bbsid and no catalog name is set, unlike folderToResource which
        // sets one.
        Resource resource = new Resource();
        resource.setKey(group.getBbsid());
        resource.setCataid("100000013");
        String groupJsonString = groupToJsonString(group);
        resource.setContent(groupJsonString);
        return resource;
    }

    /**
     * The key is cfid as a decimal string, and the content holds only cfid, folderName, subsCount
     * and uid, so resourceToFolderInfo reads pid and shareType back as 0 and leaves isOpen unset.
     */
    public static Resource folderToResource(FolderInfo folderInfo) {
        Resource resource = new Resource();
        resource.setCataid("100000017");
        resource.setCataName("文件夹");
        resource.setKey(folderInfo.getCfid() + "");
        JSONObject content = new JSONObject();
        try {
            content.put("cfid", folderInfo.getCfid());
            content.put("folderName", folderInfo.getFolderName());
            content.put("subsCount", folderInfo.getSubsCount());
            content.put("uid", folderInfo.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resource.setContent(content.toString());
        return resource;
    }

    public static Group resourceToGroup(Resource r) {
        Group group = new Group();
        try {
            JSONObject json = new JSONObject(r.getContent());
            // The JSONObject only checks that the content parses; Gson reads its re-serialized
            // text, and invalid JSON leaves the empty Group created above.
            group = GsonHolder.gson().fromJson(json.toString(), Group.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return group;
    }

    /**
     * Reads the same content twice, once as DalneTiaFile1 and once as YunPan, to fill in a
     * missing id. Empty content returns null.
     */
    public static Object resourceToYunPan(Resource r) {
        YunPan yunPan = null;
        try {
            DalneTiaFile1 diskFile = GsonHolder.gson().fromJson(r.getContent(), DalneTiaFile1.class);
            if(StringUtils3.isEmpty(r.getContent())) {
                return null;
            }
            yunPan = GsonHolder.gson().fromJson(r.getContent(), YunPan.class);
            // When neither parse gives an id, objectIdStr is tried first and then fileId, and the
            // result is written to both id and objectId. When only YunPan lacks an id, the
            // DalneTiaFile1 objectId is copied into it.
            if(StringUtils3.isEmpty(diskFile.getObjectId()) && StringUtils3.isEmpty(yunPan.getId())) {
                // The content is parsed a third time only in this branch, to reach the raw
                // objectIdStr and fileId keys that neither typed model supplies.
                JSONObject json = new JSONObject(r.getContent());
                String fileId = json.optString("objectIdStr");
                if (StringUtils3.isEmpty(fileId)) {
                    fileId = json.optString("fileId");
                }
                yunPan.setObjectId(fileId);
                yunPan.setId(fileId);
            } else if(StringUtils3.isEmpty(yunPan.getId())) {
                yunPan.setId(diskFile.getObjectId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when the content is empty or when an exception is thrown before the YunPan parse
        // completes.
        return yunPan;
    }

    public static RssCollectionsInfo resourceToNewspaperCollectionsInfo(Resource r) {
        RssCollectionsInfo info = resourceToCollectionsInfo(r);
        info.setCateId(r.getCataid());
        info.setCateName(r.getCataName());
        try {
            JSONObject json = new JSONObject(r.getContent());
            // Reads the same keys as resourceToNewspaperChannelInfo, but cover goes to cover and
            // coverUrl to the logo URL here, while the channel parser puts cover into imgUrl.
            info.setSiteId(json.optString("dxid"));
            info.setSiteName(json.optString("npName"));
            info.setCover(json.optString("cover"));
            info.setLogoUrl(json.optString("coverUrl"));
            info.setResourceType(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static RssCollectionsInfo resourceToSiteCollectionsInfo(Resource r) {
        RssCollectionsInfo info = resourceToCollectionsInfo(r);
        try {
            JSONObject json = new JSONObject(r.getContent());
            // Unlike the other collection converters, the category id and name are replaced with
            // the content's own cataid and cataName.
            info.setCateId(json.optString("cataid"));
            info.setCateName(json.optString("cataName"));
            info.setSiteId(json.optString("uuid"));
            info.setSiteName(json.optString("channel"));
            info.setLogoUrl(json.optString("imgUrl"));
            info.setResourceType(5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static RssCollectionsInfo resourceToVideoCollectionsInfo(Resource r) {
        RssCollectionsInfo info = resourceToCollectionsInfo(r);
        try {
            JSONObject json = new JSONObject(r.getContent());
            info.setSiteId(json.optString("dxid"));
            info.setSiteName(json.optString("videoName"));
            // seriesId overwrites the category name taken from the Resource header, matching where
            // resourceToVideoChannelInfo stores it.
            info.setCateName(json.optString("seriesId"));
            info.setCover(json.optString("cover"));
            info.setAbstracts(json.optString("author"));
            info.setResourceType(3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static RssCollectionsInfo resourceToAudioCollectionsInfo(Resource r) {
        RssCollectionsInfo info = resourceToCollectionsInfo(r);
        try {
            JSONObject json = new JSONObject(r.getContent());
            info.setSiteId(json.optString("dxid"));
            info.setSiteName(json.optString("audioName"));
            // itemCount becomes the episode count, as in resourceToAudioChannelInfo.
            info.setAudioEpisode(json.optInt("itemCount"));
            info.setResourceType(4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static RssChannelInfo resourceToNewspaperChannelInfo(Resource r) {
        // Channel parsers start from a fresh RssChannelInfo, so, unlike the collection converters,
        // owner and unit id are never copied from the Resource.
        RssChannelInfo rci = new RssChannelInfo();
        try {
            JSONObject json = new JSONObject(r.getContent());
            rci.setUuid(json.optString("dxid"));
            rci.setChannel(json.optString("npName"));
            rci.setLogoUrl(json.optString("coverUrl"));
            rci.setImgUrl(json.optString("cover"));
            rci.setAppurl(json.optString("appurl"));
            rci.setResourceType(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rci;
    }

    public static RssChannelInfo resourceToSiteChannelInfo(Resource r) {
        RssChannelInfo rci = new RssChannelInfo();
        try {
            JSONObject json = new JSONObject(r.getContent());
            rci.setCataId(json.optString("cataid"));
            rci.setCataName(json.optString("cataName"));
            rci.setUuid(json.optString("uuid"));
            rci.setChannel(json.optString("channel"));
            rci.setLogoUrl(json.optString("imgUrl"));
            rci.setSorder(json.optInt("sorder"));
            rci.setResourceType(5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rci;
    }

    public static RssChannelInfo resourceToVideoChannelInfo(Resource r) {
        RssChannelInfo rci = new RssChannelInfo();
        try {
            JSONObject json = new JSONObject(r.getContent());
            rci.setUuid(json.optString("dxid"));
            rci.setChannel(json.optString("videoName"));
            // seriesId is stored as the category name, the same mapping the video collection
            // converter uses.
            rci.setCataName(json.optString("seriesId"));
            rci.setImgUrl(json.optString("cover"));
            rci.setVideoOwner(json.optString("author"));
            rci.setResourceType(3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rci;
    }

    public static RssChannelInfo resourceToAudioChannelInfo(Resource r) {
        RssChannelInfo rci = new RssChannelInfo();
        try {
            JSONObject json = new JSONObject(r.getContent());
            rci.setUuid(json.optString("dxid"));
            rci.setCataId(json.optString("cataid"));
            rci.setChannel(json.optString("audioName"));
            rci.setEpisode(json.optInt("itemCount"));
            rci.setResourceType(4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rci;
    }

    public static AppInfo resourceToAppInfo(Resource r) {
        AppInfo appInfo = new AppInfo();
        // Owner and unit id are set before parsing so they remain even when the content is not
        // valid JSON; AppJsonParser.fillAppInfo fills the rest from the object.
        appInfo.setOwner(r.getOwner());
        appInfo.setUnitId(r.getUnitId());
        try {
            JSONObject json = new JSONObject(r.getContent());
            AppJsonParser.fillAppInfo(json, appInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    public static Region resourceToRegion(Resource resource) {
        Region region = new Region();
        // Empty content returns a blank Region rather than null, unlike resourceToYunPan.
        if(StringUtils3.isEmpty(resource.getContent())) {
            return region;
        }
        region = GsonHolder.gson().fromJson(resource.getContent(), Region.class);
        return region;
    }
    public static ResTopic resourceToResTopic(Resource resource) {
        return GsonHolder.gson().fromJson(resource.getContent(), ResTopic.class);
    }
    public static ResNote resourceToResNote(Resource resource) {
        return GsonHolder.gson().fromJson(resource.getContent(), ResNote.class);
    }

    public static Object resourceToVideo(Resource r) {
        ResVideo video = new ResVideo();
        try {
            JSONObject json = new JSONObject(r.getContent());
            video.setSeriesid(json.optString("seriesid"));
            video.setTitle(json.optString("title"));
            video.setImgUrl(json.optString("imgUrl"));
            video.setCreator(json.optString("creator"));
            video.setCandownload(json.optInt("candownload"));
            video.setVideoItemUrl(json.optString("videoItemUrl"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return video;
    }

    public static Object resourceToWeb(Resource r) {
        // Null content returns null; any other text, including an empty string, is handed to
        // ResWeb.parse.
        return r.getContent() != null ? ResWeb.parse(r.getContent()) : null;
    }

    // 从otherConfig中取authorPuid
    public static String getAuthorPuid(String content) {
        // Stays null when the content is empty, fails to parse or has no otherConfig object; if
        // otherConfig lacks authorPuid, optString returns an empty string instead.
        String authorPuid = null;
        try {
            if (!StringUtils3.isEmpty(content)) {
                JSONObject otherConfig = new JSONObject(content).optJSONObject("otherConfig");
                if (otherConfig != null) {
                    authorPuid = otherConfig.optString("authorPuid");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return authorPuid;
    }

    public static String groupToJsonString(Group group){
        // Gson output is re-read into org.json so keys can be removed before returning the text.
        String groupJsonString = GsonHolder.gson().toJson(group);
        JSONObject json = null;
        try {
            json = new JSONObject(groupJsonString);
            // Remove unnecessary fields
            for (int i = 0; i < ignoredGroupKeys.length; i++) {
                final String key = ignoredGroupKeys[i];
                if (json.has(key)) {
                    json.remove(key);
                }
            }
            // Remove default values
            for (Map.Entry<String, Object> entry : defaultValues.entrySet()) {
                if (json.has(entry.getKey())) {
                    final Object value = entry.getValue();
                    // The comparison uses equals on the parsed value, so a key is dropped only
                    // when both its type and its value match the table entry.
                    if (json.get(entry.getKey()).equals(value)) {
                        json.remove(entry.getKey());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Only container cataids and four channel cataids produce a value; cataid 100000002 and every
     * other id return null.
     */
    public static Object parseCollectionsByCataid(Resource res) {
        Object collection = null;
        // Container ids give the same AppInfo that parseContentByCataid returns for them.
        if (ResourceCatalog.isContainerCataId(res.getCataid())) {
            collection = resourceToAppInfo(res);
        } else if (Objects.equals(res.getCataid(), "100000002")) {

        } else if (Objects.equals(res.getCataid(), "100000005")) {
            // The four channel cataids give RssCollectionsInfo views whose header fields come from
            // resourceToCollectionsInfo and whose resourceType codes match the channel parsers.
            return resourceToNewspaperCollectionsInfo(res);
        } else if (Objects.equals(res.getCataid(), "100000008")) {
            return resourceToSiteCollectionsInfo(res);
        } else if (Objects.equals(res.getCataid(), "100000011")) {
            return resourceToVideoCollectionsInfo(res);
        } else if (Objects.equals(res.getCataid(), "100000012")) {
            return resourceToAudioCollectionsInfo(res);
        }
        return collection;
    }
}
