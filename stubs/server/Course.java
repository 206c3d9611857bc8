/*
 * Stand-in for the course servers the course part calls: the mobile-learning course api
 * (mobilelearn.example/apis/course: insertNewChapter, updateCourseInfo; study-api apis/active/courseOffered: getCourseOffered,
 * updateCourseOffered; study-api.learning apis/config/courseClass: get/setSynActiveToOtherClassEnable), the course manage page's teaching team (teachingClassPhoneManage/phone/getTeacher), class list
 * (getclazzmanage) and cover switch (update-hidcoucover), and the mooc
 * hosts' gas/course, gas/clazz and clazz/editclazzname reads and writes (DomainConfig MOOC_BASE_URL and
 * MOOC1_API_URL). A course is known from the first chapter added to it, or made by its teacher on the course
 * creation screen (phone/coursecontroller/create, in one of the units mycourse/phone/createcoufidlist lists;
 * backend.local/course/create makes one for a test); the courses a
 * user teaches are their course list (apis/course/backClazzData), each with the bbsid of its group, which courseapi/createGroup
 * makes when first asked for; chapters, introduction and classes are kept here.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Course {

    static final class Chapter {
        final String id = String.valueOf(IDS.incrementAndGet());
        String name, parentId = "0";
        int layer = 1, index;
    }

    static final class Rec {
        final String id;
        String name = "", teacher = "", info = "", owner = "";
        /** its description line (the course info page's "schools") */
        String schools = "";
        /** how its tasks reach the students (courseOffered: 1 to the students, 2 by QR code; 0 not set yet); the cover hidden (1) */
        int tranMode, hiddenCover;
        /** 1 once its teacher has Manage's Sync tasks to all classes on (setSynActiveToOtherClassEnable), 0 while off */
        int synActive;
        /** 1 once its teacher has deleted it from the Manage page (leftSlip): it leaves the teaching lists */
        int deleted;
        /** 1 once its teacher has ended it (updatecoursestate; its classes are then in the ended mode), 0 while it runs */
        int state;
        /** the key of its clone addresses (getTeacher's cloneJson), which another teacher the creator hands them to presents */
        final String cloneKey = java.util.UUID.randomUUID().toString().replace("-", "");
        /** the teachers (puids) who may manage the course's activities in synced classrooms */
        final Set<String> syncManagers = java.util.concurrent.ConcurrentHashMap.newKeySet();
        /** the teachers (role 1) and assistants (role 3) added to its teaching team, puids in the order added */
        final Set<String> teachers = java.util.Collections.synchronizedSet(new LinkedHashSet<>()), assistants = java.util.Collections.synchronizedSet(new LinkedHashSet<>());
        final List<Chapter> chapters = new ArrayList<>();

        Rec(String id) {
            this.id = id;
        }

        /** the bbsid of its group (its teachers' topics), known before the group is made (createGroup) */
        String bbsid() {
            return "course" + id;
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("name", name);
            o.addProperty("teacherfactor", teacher);
            o.addProperty("infocontent", info);
            o.addProperty("schools", schools);
            o.addProperty("coursestate", state);
            JsonObject setting = new JsonObject();
            setting.addProperty("courseid", id);
            setting.addProperty("hiddencoursecover", hiddenCover);
            JsonArray settings = new JsonArray();
            settings.add(setting);
            data(o, "coursesetting", settings);
            JsonArray clazz = new JsonArray();
            for (Clazz z : classesOf(id)) {
                JsonObject k = new JsonObject();
                k.addProperty("id", z.id);
                k.addProperty("name", z.name);
                k.addProperty("studentcount", z.students.size());
                k.addProperty("invitecode", z.inviteCode);
                k.addProperty("isstart", true);
                k.addProperty("chatid", z.chatid);
                clazz.add(k);
            }
            data(o, "clazz", clazz);
            JsonArray list = new JsonArray();
            synchronized (chapters) {
                for (Chapter c : chapters) {
                    JsonObject k = new JsonObject();
                    k.addProperty("id", c.id);
                    k.addProperty("name", c.name);
                    k.addProperty("parentnodeid", c.parentId);
                    k.addProperty("layer", c.layer);
                    k.addProperty("indexorder", c.index);
                    k.addProperty("label", label(c));
                    k.addProperty("status", "open");
                    list.add(k);
                }
            }
            return data(o, "knowledge", list);
        }

        /** the chapter's number as the list shows it: its place among its siblings, after its parent's number (1, 1.2) */
        String label(Chapter c) {
            int place = 1;
            Chapter parent = null;
            for (Chapter x : chapters) {
                if (x.parentId.equals(c.parentId) && x.index < c.index) place++;
                if (x.id.equals(c.parentId)) parent = x;
            }
            return parent == null ? String.valueOf(place) : label(parent) + "." + place;
        }
    }

    static final class Clazz {
        final String id, courseId;
        final String inviteCode = String.valueOf(INVITE_CODES.incrementAndGet());
        final long created = System.currentTimeMillis();
        String name;
        /** its place in the course's class list (the teacher sorts them) */
        int order = ORDERS.incrementAndGet();
        /** its score weights by key (getweights), a new class's: homework 40, exams 40, sign-ins 20 */
        final Map<String, Integer> weights = new java.util.LinkedHashMap<>(Map.of("work", 40, "exam", 40, "sign", 20));
        /** its students' puids, in the order they joined */
        final Set<String> students = new LinkedHashSet<>();
        /** its group chat's IM group id (create-clazz-chat), empty until the teacher makes it */
        String chatid = "";
        /** 1 once its teacher has filed it away (the course page's Delete, updateClassFiled) */
        int filed;
        /** 1 while its teacher lets its students drop it (the class manage page's switch, updateRetire) */
        int retire;
        /** the puids of students who dropped it (their course list's Delete), till they rejoin */
        final Set<String> dropped = new LinkedHashSet<>();
        /** its groups (of its default grouping plan): id to name, in the order made */
        final Map<Long, String> groups = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<>());

        Clazz(String id, String courseId, String name) {
            this.id = id;
            this.courseId = courseId;
            this.name = name;
        }

        /** the class's invite code as the QR code page shows it (CourseQrCode: a week valid) */
        JsonObject qrCode() {
            JsonObject q = new JsonObject();
            q.addProperty("id", id);
            q.addProperty("clazzid", id);
            q.addProperty("invitecode", inviteCode);
            q.addProperty("createtime", String.valueOf(created));
            q.addProperty("validtime", created + 7L * 24 * 3600 * 1000);
            q.addProperty("cls2dbcurl", "https://mooc1-api.learnhub.example/clazz/qrcode?invitecode=" + inviteCode);
            return q;
        }
    }

    /** a folder of a course's teaching resources (phone/data): in the top (parent "0") or in another folder */
    static final class Folder {
        final String id = String.valueOf(IDS.incrementAndGet()), courseId, parentId;
        String name, isOpen;

        Folder(String courseId, String parentId) {
            this.courseId = courseId;
            this.parentId = parentId;
        }
    }

    static final Map<String, Folder> FOLDERS = new java.util.concurrent.ConcurrentSkipListMap<>();

    /** resources forwarded into a course's teaching resources (phone/data/forwardData), as sent, with courseId, rootId and dataId */
    static final Map<String, JsonObject> FORWARDED = new java.util.concurrent.ConcurrentSkipListMap<>();

    /** a folder of a course's slides (widget/teachingPlan; type 4: a folder), in the top (parent 0) or in another */
    static final class Slides {
        final long aid = IDS.incrementAndGet();
        final String courseId;
        long parent;
        String title;
        int shareType;
        /** 4 a folder, 1 slides uploaded from the disk (extraInfo: the address they are seen at) */
        int type = 4;
        String extraInfo;
        /** 1 stuck to the top of its folder (fileSetTop), listed first */
        int top;

        Slides(String courseId) {
            this.courseId = courseId;
        }

        JsonObject toJson() {
            int files = 0, folders = 0;
            for (Slides x : SLIDES.values()) if (x.parent == aid && x.type == 4) folders++; else if (x.parent == aid) files++;
            JsonObject o = new JsonObject();
            o.addProperty("aid", aid);
            o.addProperty("paid", parent);
            o.addProperty("title", title);
            o.addProperty("type", type);
            if (extraInfo != null) o.addProperty("extraInfo", extraInfo);
            o.addProperty("shareType", shareType);
            o.addProperty("topsign", top);
            o.addProperty("childFolderNum", folders);
            o.addProperty("childFileNum", files);
            return o;
        }
    }

    static final Map<Long, Slides> SLIDES = new java.util.concurrent.ConcurrentSkipListMap<>();
    static final AtomicInteger IDS = new AtomicInteger(880000);
    static final AtomicInteger ORDERS = new AtomicInteger();
    /** class invite codes, eight digits, given in order: the first class made here gets 10000001 */
    static final AtomicInteger INVITE_CODES = new AtomicInteger(10000000);
    static final Map<String, Rec> COURSES = new ConcurrentHashMap<>();
    static final Map<String, Clazz> CLASSES = new java.util.concurrent.ConcurrentSkipListMap<>(); // by id: in the order made

    private Course() {
    }

    static void register() {
        Backend.route("mobilelearn.example/apis/course/insertNewChapter", Course::insertChapter);
        Backend.route("mobilelearn.example/apis/course/updateCourseInfo", Course::updateInfo);
        for (String host : new String[]{"mooc.learnhub.example", "mooc1-api.learnhub.example", "mobilelearn.example"}) {
            Backend.route(host + "/gas/course", Course::course);
            Backend.route(host + "/gas/clazz", Course::clazz);
            Backend.route(host + "/clazz/editclazzname", r -> rename(r, r.param("courseid"), r.param("clazzid"), r.param("clazzname")));
        }
        Backend.route("backend.local/course/create", Course::create);
        Backend.route("mobilelearn.example/apis/course/backClazzData", Course::taught);
        Backend.route("mobilelearn.example/apis/course/clazzPersons", Course::clazzPersons);
        Backend.route("mobilelearn.example/apis/course/addClassMember", Course::addMembers);
        Backend.route("mobilelearn.example/apis/course/addClsMultiMember", Course::addMembers);
        Backend.route("mooc1-api.learnhub.example/phone/coursecontroller/create", Course::createByTeacher);
        Backend.route("mooc1-api.learnhub.example/phone/coursecontroller/clone", Course::cloneCourse);
        Backend.route("mooc1-api.learnhub.example/phone/coursecontroller/clone-verify", Course::cloneVerify);
        // the Manage page's Restart the course: the course again, under the new name, for a new term (its chapters, no classes)
        Backend.route("mooc1-api.learnhub.example/course/phone/start-again", Course::cloneCourse);
        Backend.route("mooc1-api.learnhub.example/phone/coursecontroller/updateCourseCover_client", Course::saveCourseInfo);
        Backend.route("mooc1-api.learnhub.example/teachingClassPhoneManage/phone/courseManage-permissionSettings", Course::permissions);
        Backend.route("mooc1-api.learnhub.example/mycourse/phone/createcoufidlist", Course::creationUnits);
        Backend.route("apps.app.example/apis/resource/appCataInfo", Course::catalogue);
        Backend.route("mooc1-api.learnhub.example/teachingClassPhoneManage/phone/getTeacher", Course::team);
        Backend.route("study-api.learnhub.example/apis/active/courseOffered/getCourseOffered", r -> offered(r, null));
        Backend.route("study-api.learnhub.example/apis/active/courseOffered/updateCourseOffered", r -> offered(r, r.param("activityTranMode")));
        Backend.route("mooc1-api.learnhub.example/teachingClassPhoneManage/phone/update-hidcoucover", Course::hideCover);
        Backend.route("study-api.learning.example/apis/config/courseClass/getSynActiveToOtherClassEnable", r -> synActive(r, null));
        Backend.route("study-api.learning.example/apis/config/courseClass/setSynActiveToOtherClassEnable", r -> synActive(r, r.param("enable")));
        Backend.route("api.example/apis/common/leftSlip", Course::deleteCourse);
        Backend.route("mooc1-api.learnhub.example/teachingClassManage/updateRetire", Course::allowDrop);
        Backend.route("mooc1-api.learnhub.example/mycourse/getdropclazzlist", Course::droppedClasses);
        Backend.route("mooc1-api.learnhub.example/visit/recoveryDropClazzRecord", Course::rejoin);
        Backend.route("mooc1-api.learnhub.example/updatecoursestate", Course::endCourse);
        Backend.route("api.example/apis/common/moveTop", Course::stick);
        Backend.route("mooc1-api.learnhub.example/teachingClassPhoneManage/phone/getclazzmanage", Course::classes);
        Backend.route("mooc1-api.learnhub.example/teachingClassPhoneManage/phone/createTeachingClass", Course::createClass);
        Backend.route("mooc1-api.learnhub.example/clazz/getinvitationcode", Course::invitation);
        Backend.route("mooc1-api.learnhub.example/teachingClassPhoneManage/phone/update-clazzorder", Course::sortClasses);
        Backend.route("mooc1-api.learnhub.example/phone/data/teacher-datalist", Course::dataList);
        Backend.route("learning.example/widget/courseClassConfig/getCourseManageStatus", r -> syncManager(r, null));
        Backend.route("learning.example/widget/courseClassConfig/setCourseManageStatus", r -> syncManager(r, r.param("status")));
        for (String host : new String[]{"mobile.example", "courseapi.example", "courses.example", "mobilelearn.elnoren.com"}) {
            Backend.route(host + "/widget/teachingPlan/getPPTFileList", r -> slides(r, r.param("parentFolderId")));
            Backend.route(host + "/widget/teachingPlan/getFolderList", r -> slides(r, r.param("folderId")));
            Backend.route(host + "/widget/teachingPlan/createPPTFolder", r -> saveSlides(r, null));
            Backend.route(host + "/widget/teachingPlan/updatePPTFolderStatus", r -> saveSlides(r, r.param("folderId")));
            Backend.route(host + "/widget/teachingPlan/movePPTFiles", Course::moveSlides);
            Backend.route(host + "/widget/teachingPlan/getPPTSameNameCount", Course::sameNameSlides);
            Backend.route(host + "/v2/apis/activePlan/createCourseware", Course::uploadSlides);
            Backend.route(host + "/widget/teachingPlan/fileSetTop", Course::stickSlides);
            Backend.route(host + "/widget/CWareDataController/deleteCPlansById", Course::deleteSlides);
        }
        Backend.route("mooc1-api.learnhub.example/phone/data/mkdir", Course::makeFolder);
        Backend.route("mooc1-api.learnhub.example/phone/data/allFolder", Course::allFolders);
        Backend.route("mooc1-api.learnhub.example/phone/data/forwardData", Course::forwardData);
        Backend.route("mooc1-api.learnhub.example/courseapi/createGroup", Course::createGroup);
        Backend.route("mooc1-api.learnhub.example/phone/data/dataReNameNew", Course::renameFolder);
        Backend.route("mooc1-api.learnhub.example/teachingClassPhoneManage/phone/fetchClsDetail_client", Course::classDetail);
        Backend.route("mooc1-api.learnhub.example/teachingClassPhoneManage/phone/getclassperson", Course::classStudents);
        Backend.route("mooc1-api.learnhub.example/teachingClassPhoneManage/phone/getclazzgroupplan", Course::groupPlans);
        Backend.route("mooc1-api.learnhub.example/teachingClassPhoneManage/phone/createClsInnerGroup", r -> saveGroup(r, null, r.param("clsInnerGroupName")));
        Backend.route("mooc1-api.learnhub.example/teachingClassPhoneManage/phone/clsGroupSetting", r -> saveGroup(r, r.param("clsInnerGroupId"), r.param("clsGroupName")));
        Backend.route("mooc1-api.learnhub.example/teachingClassPhoneManage/phone/disMissClsInnerGroup", Course::dismissGroup);
        Backend.route("mooc1-api.learnhub.example/scoreAnalysis/phone/getweights", Course::weights);
        Backend.route("mooc1-api.learnhub.example/phone/moocAnalysis/stu/study-record-v3", Course::studyRecord);
        Backend.route("mooc1-api.learnhub.example/scoreAnalysis/phone/setWeights", Course::setWeights);
        Backend.route("mooc1-api.learnhub.example/clazz/qrcode", Course::qrImage);
        Backend.route("apps.campus.example/apis/right/verifyIncode.jspx", Course::joinByCode);
        Backend.route("mooc1-api.learnhub.example/teachingClassPhoneManage/phone/create-clazz-chat", Course::createClassChat);
        Backend.route("mooc1-api.learnhub.example/teachingClassPhoneManage/phone/updateClassFiled", Course::fileClass);
    }

    /** whether a teacher (uid) of the course may manage its synced classrooms; with status (0, 1) its creator sets it */
    static Object syncManager(Backend.Request r, String status) {
        Account.User user = Account.signedIn(r);
        Rec c = COURSES.get(String.valueOf(r.param("courseId")));
        String uid = String.valueOf(r.param("uid"));
        String refused = user == null ? "Sign in first" : c == null ? "no such course"
                : status != null && !c.owner.equals(user.puid) ? "Only the course's creator may change this"
                : status != null && !status.equals("0") && !status.equals("1") ? "status is 0 or 1" : null;
        JsonObject o = new JsonObject();
        if (refused != null) return refusal("errorMsg", refused);
        if ("1".equals(status)) c.syncManagers.add(uid);
        if ("0".equals(status)) c.syncManagers.remove(uid);
        JsonObject data = new JsonObject();
        data.addProperty("show", 1);
        data.addProperty("hasPermission", c.syncManagers.contains(uid) ? 1 : 0);
        o.addProperty("result", 1);
        o.addProperty("msg", status == null ? "ok" : "1".equals(status) ? "Allowed" : "No longer allowed");
        o.add("data", data);
        return o.toString();
    }

    /** the course's slides in a folder (0: the top), folders by name */
    static Object slides(Backend.Request r, String folder) {
        long parent = parseInt(folder, 0);
        List<Slides> list = new ArrayList<>();
        for (Slides x : SLIDES.values()) if (x.courseId.equals(r.param("courseId")) && x.parent == parent) list.add(x);
        list.sort((a, b) -> a.top != b.top ? b.top - a.top : a.title.compareTo(b.title));
        JsonArray items = new JsonArray();
        for (Slides x : list) items.add(x.toJson());
        JsonObject data = new JsonObject(), o = new JsonObject();
        data.add("list", items);
        data.addProperty("totalCount", items.size());
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }

    /** a new folder of slides (folderId null), or a folder's new name and sharing, made by the course's teacher */
    static Object saveSlides(Backend.Request r, String folderId) {
        Account.User user = Account.signedIn(r);
        Slides x = folderId == null ? new Slides(String.valueOf(r.param("courseId"))) : SLIDES.get((long) parseInt(folderId, -1));
        Rec c = x == null ? null : COURSES.get(x.courseId);
        String name = r.param("name") == null ? "" : r.param("name").trim();
        long parent = parseInt(r.param("parentFolderId"), 0);
        String refused = user == null ? "Sign in first" : c == null ? (folderId == null ? "no such course" : "no such folder")
                : !c.owner.equals(user.puid) ? "Only the course's teacher may change its slides"
                : name.isEmpty() ? "The folder needs a name" : parent != 0 && !SLIDES.containsKey(parent) ? "no such folder" : null;
        for (Slides y : SLIDES.values()) {
            if (refused == null && y != x && y.courseId.equals(x.courseId) && y.parent == parent && y.title.equals(name)) refused = "The folder has one of that name";
        }
        JsonObject o = new JsonObject();
        if (refused != null) return refusal("errorMsg", refused);
        x.title = name;
        x.parent = parent;
        x.shareType = parseInt(r.param("shareType"), 0);
        SLIDES.put(x.aid, x);
        o.addProperty("result", 1);
        o.addProperty("msg", folderId == null ? "The folder was created" : "Saved");
        o.add("data", x.toJson());
        return o.toString();
    }

    /** the slides of the folder (parentFolderId) named as the disk's files (pptData) are: 1 none, 2 some, with how many */
    static Object sameNameSlides(Backend.Request r) {
        long parent = parseInt(r.param("parentFolderId"), 0);
        int same = 0;
        for (com.google.gson.JsonElement f : com.google.gson.JsonParser.parseString(r.param("pptData") == null ? "[]" : r.param("pptData")).getAsJsonArray()) {
            for (Slides x : SLIDES.values()) {
                if (x.type != 4 && x.courseId.equals(r.param("courseId")) && x.parent == parent && x.title.equals(f.getAsJsonObject().get("name").getAsString())) same++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", same == 0 ? 1 : 2);
        o.addProperty("msg", same == 0 ? "" : "The folder has " + same + " of these names: replace them?");
        return o.toString();
    }

    /** the disk's files (pptData) become the course's slides in the folder (parentFolderId), by its teacher; isUpdate 1 replaces those of the same name */
    static Object uploadSlides(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        Rec c = COURSES.get(String.valueOf(r.param("courseId")));
        long parent = parseInt(r.param("parentFolderId"), 0);
        JsonObject o = new JsonObject();
        String refused = user == null ? "Sign in first" : c == null ? "no such course" : !c.owner.equals(user.puid) ? "Only the course's teacher may change its slides"
                : parent != 0 && !SLIDES.containsKey(parent) ? "no such folder" : r.param("pptData") == null ? "No slides chosen" : null;
        if (refused != null) return refusal("errorMsg", refused);
        for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(r.param("pptData")).getAsJsonArray()) {
            JsonObject f = e.getAsJsonObject(), seen = new JsonObject();
            String name = f.get("name").getAsString();
            if ("1".equals(r.param("isUpdate"))) SLIDES.values().removeIf(x -> x.type != 4 && x.courseId.equals(c.id) && x.parent == parent && x.title.equals(name));
            Slides x = new Slides(c.id);
            x.type = 1;
            x.title = name;
            x.parent = parent;
            seen.addProperty("url", f.has("previewUrl") ? f.get("previewUrl").getAsString() : "");
            x.extraInfo = seen.toString();
            SLIDES.put(x.aid, x);
        }
        o.addProperty("result", 1);
        o.addProperty("msg", "Uploaded");
        return o.toString();
    }

    /** the course's teacher sticks a folder or slides (activeId) to the top of its folder (topsign 1), or unsticks them (0) */
    static Object stickSlides(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        Slides x = SLIDES.get((long) parseInt(r.param("activeId"), -1));
        Rec c = x == null ? null : COURSES.get(x.courseId);
        if (user == null || c == null || !c.owner.equals(user.puid)) return refusal("errorMsg", user == null ? "Sign in first" : "no such folder");
        x.top = parseInt(r.param("topsign"), 0);
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.addProperty("msg", x.top == 1 ? "Stuck to the top" : "Unstuck");
        return o.toString();
    }

    /** the course's teacher deletes folders or slides (cPlanIds), and what they hold */
    static Object deleteSlides(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        List<Long> gone = new ArrayList<>();
        for (String id : (r.param("cPlanIds") == null ? "" : r.param("cPlanIds")).split(",")) {
            Slides x = SLIDES.get((long) parseInt(id, -1));
            Rec c = x == null ? null : COURSES.get(x.courseId);
            if (user == null || c == null || !c.owner.equals(user.puid)) return refusal("errorMsg", user == null ? "Sign in first" : "no such folder");
            gone.add(x.aid);
        }
        for (int i = 0; i < gone.size(); i++) for (Slides y : SLIDES.values()) if (y.parent == gone.get(i)) gone.add(y.aid);
        SLIDES.keySet().removeAll(gone);
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.addProperty("msg", "Deleted");
        return o.toString();
    }

    /** folders of slides (activeIds) move into another (toFileId; 0: the top), not into themselves */
    static Object moveSlides(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        long to = parseInt(r.param("toFileId"), -1);
        List<Slides> moved = new ArrayList<>();
        String refused = user == null ? "Sign in first" : to != 0 && !SLIDES.containsKey(to) ? "no such folder" : null;
        for (String id : (r.param("activeIds") == null ? "" : r.param("activeIds")).split(",")) {
            Slides x = SLIDES.get((long) parseInt(id, -1));
            Rec c = x == null ? null : COURSES.get(x.courseId);
            if (refused == null && (c == null || !c.owner.equals(user.puid))) refused = "no such folder";
            for (long p = to; refused == null && p != 0; p = SLIDES.get(p).parent) if (p == x.aid) refused = "A folder can't go into itself";
            moved.add(x);
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", refused == null ? 1 : 0);
        o.addProperty(refused == null ? "msg" : "errorMsg", refused == null ? "Moved" : refused);
        if (refused == null) for (Slides x : moved) x.parent = to;
        return o.toString();
    }

    /** the course's teaching resources in a folder (rootId; the top without one): its folders, by name */
    static Object dataList(Backend.Request r) {
        String root = r.param("rootId") == null || r.param("rootId").isEmpty() ? "0" : r.param("rootId");
        String key = r.param("require") == null ? "" : r.param("require");
        List<Folder> list = new ArrayList<>();
        for (Folder f : FOLDERS.values()) {
            if (f.courseId.equals(r.param("courseId")) && (key.isEmpty() ? f.parentId.equals(root) : f.name.contains(key))) list.add(f);
        }
        list.sort((a, b) -> a.name.compareTo(b.name));
        JsonArray data = new JsonArray();
        for (JsonObject d : FORWARDED.values()) {
            if (d.get("courseId").getAsString().equals(r.param("courseId")) && (key.isEmpty() ? d.get("rootId").getAsString().equals(root) : d.get("dataName").getAsString().contains(key))) data.add(d);
        }
        for (Folder f : list) {
            int inside = 0;
            for (Folder x : FOLDERS.values()) if (x.parentId.equals(f.id)) inside++;
            JsonObject content = new JsonObject(), k = new JsonObject();
            content.addProperty("cfid", Long.parseLong(f.id));
            content.addProperty("folderName", f.name);
            content.addProperty("isOpen", f.isOpen);
            content.addProperty("pid", Long.parseLong(f.parentId));
            content.addProperty("subsCount", inside);
            k.addProperty("cataid", "100000017");
            k.addProperty("key", f.id);
            k.addProperty("dataId", f.id);
            k.addProperty("dataName", f.name);
            k.addProperty("courseId", f.courseId);
            k.addProperty("content", content.toString());
            data.add(k);
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.addProperty("count", data.size());
        o.add("data", data);
        return o.toString();
    }

    /** every folder of a course's teaching resources, flat (a top folder's pid -1), for the folder choosers */
    static Object allFolders(Backend.Request r) {
        JsonArray data = new JsonArray();
        for (Folder f : FOLDERS.values()) {
            if (!f.courseId.equals(r.param("courseId"))) continue;
            JsonObject content = new JsonObject(), k = new JsonObject();
            content.addProperty("cfid", Long.parseLong(f.id));
            content.addProperty("folderName", f.name);
            content.addProperty("pid", f.parentId.equals("0") ? -1 : Long.parseLong(f.parentId));
            k.addProperty("cataid", "100000017");
            k.addProperty("key", f.id);
            k.addProperty("dataId", f.id);
            k.addProperty("dataName", f.name);
            k.addProperty("cfid", f.parentId.equals("0") ? -1 : Long.parseLong(f.parentId));
            k.addProperty("content", content.toString());
            data.add(k);
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }

    /** resources forwarded by the course's teacher into its teaching resources, in rootId's folder (0 the top): dataStr {"selectInfo":"[resources]"} */
    static Object forwardData(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        Rec c = COURSES.get(String.valueOf(r.param("courseId")));
        String root = r.param("rootId") == null || r.param("rootId").isEmpty() ? "0" : r.param("rootId");
        boolean ok = user != null && c != null && c.owner.equals(user.puid) && (root.equals("0") || FOLDERS.containsKey(root)) && r.param("dataStr") != null;
        if (ok) {
            String info = com.google.gson.JsonParser.parseString(r.param("dataStr")).getAsJsonObject().get("selectInfo").getAsString();
            for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(info).getAsJsonArray()) {
                JsonObject d = e.getAsJsonObject(), content = com.google.gson.JsonParser.parseString(d.get("content").getAsString()).getAsJsonObject();
                String id = String.valueOf(IDS.incrementAndGet());
                d.addProperty("dataId", id);
                d.addProperty("dataName", content.has("name") ? content.get("name").getAsString() : content.has("title") ? content.get("title").getAsString() : "");
                d.addProperty("courseId", c.id);
                d.addProperty("rootId", root);
                FORWARDED.put(id, d);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", ok);
        o.addProperty("msg", ok ? "ok" : "no such course or folder");
        return o.toString();
    }

    /** a new folder of the course's teaching resources, in rootId's folder, named by its teacher (once a folder) */
    static Object makeFolder(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        Rec c = COURSES.get(String.valueOf(r.param("courseId")));
        String name = r.param("dataName") == null ? "" : r.param("dataName").trim();
        String root = r.param("rootId") == null || r.param("rootId").isEmpty() ? "0" : r.param("rootId");
        String refused = user == null ? "Sign in first" : c == null ? "no such course"
                : !c.owner.equals(user.puid) ? "Only the course's teacher may add folders"
                : name.isEmpty() ? "The folder needs a name" : !root.equals("0") && !FOLDERS.containsKey(root) ? "no such folder" : null;
        for (Folder f : FOLDERS.values()) {
            if (refused == null && f.courseId.equals(c.id) && f.parentId.equals(root) && f.name.equals(name)) refused = "The folder has one of that name";
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", refused == null ? 1 : 0);
        o.addProperty(refused == null ? "msg" : "errorMsg", refused == null ? "ok" : refused);
        if (refused == null) {
            Folder f = new Folder(c.id, root);
            f.name = name;
            f.isOpen = r.param("isOpen") == null ? "" : r.param("isOpen");
            FOLDERS.put(f.id, f);
            o.addProperty("dataId", f.id);
        }
        return o.toString();
    }

    /** a folder takes its new name (and who may see it) */
    static Object renameFolder(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        Folder f = FOLDERS.get(String.valueOf(r.param("dataId")));
        Rec c = f == null ? null : COURSES.get(f.courseId);
        String name = r.param("dataName") == null ? "" : r.param("dataName").trim();
        String refused = user == null ? "Sign in first" : c == null ? "no such folder"
                : !c.owner.equals(user.puid) ? "Only the course's teacher may rename folders" : name.isEmpty() ? "The folder needs a name" : null;
        JsonObject o = new JsonObject();
        o.addProperty("result", refused == null ? 1 : 0);
        o.addProperty(refused == null ? "msg" : "errorMsg", refused == null ? "ok" : refused);
        if (refused == null) {
            f.name = name;
            if (r.param("isOpen") != null) f.isOpen = r.param("isOpen");
        }
        return o.toString();
    }

    /** the course's classes in their order (not those filed away) */
    static List<Clazz> classesOf(String courseId) {
        List<Clazz> list = new ArrayList<>();
        for (Clazz z : CLASSES.values()) if (z.courseId.equals(courseId) && z.filed == 0) list.add(z);
        list.sort((a, b) -> Integer.compare(a.order, b.order));
        return list;
    }

    /** the course's teacher puts its classes in the order of clazzIds (every class of the course, once) */
    static Object sortClasses(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        Rec c = COURSES.get(String.valueOf(r.param("courseId")));
        String[] ids = r.param("clazzIds") == null ? new String[0] : r.param("clazzIds").split(",");
        List<Clazz> mine = c == null ? List.of() : classesOf(c.id);
        java.util.Set<String> given = new java.util.HashSet<>(List.of(ids));
        String refused = user == null ? "Sign in first" : c == null ? "no such course"
                : !c.owner.equals(user.puid) ? "Only the course's teacher may sort its classes"
                : given.size() != ids.length || ids.length != mine.size() ? "Give every class of the course once" : null;
        for (Clazz z : mine) if (refused == null && !given.contains(z.id)) refused = "Give every class of the course once";
        JsonObject o = new JsonObject();
        o.addProperty("result", refused == null ? 1 : 0);
        o.addProperty("msg", refused == null ? "Sorted" : refused);
        if (refused == null) for (int i = 0; i < ids.length; i++) CLASSES.get(ids[i]).order = ORDERS.incrementAndGet();
        return o.toString();
    }

    /** the class as its manage page shows it: its name, invite code, students, groups and whether the caller may add students and manage groups */
    static Object classDetail(Backend.Request r) {
        Clazz z = CLASSES.get(String.valueOf(r.param("classId")));
        JsonObject o = new JsonObject();
        if (z == null || !z.courseId.equals(r.param("courseId"))) return refusal("msg", "no such class");
        o.addProperty("result", 1);
        o.addProperty("clazzName", z.name);
        o.addProperty("studentCount", z.students.size());
        o.addProperty("clsInviteCode", z.inviteCode);
        o.addProperty("clsInviteCodeImg", z.qrCode().get("cls2dbcurl").getAsString());
        o.addProperty("enableInvitecode", 1);
        o.addProperty("isretire", z.retire);
        // its course's creator may add students to it (addClassMember)
        Account.User user = Account.signedIn(r);
        o.addProperty("addStudentBycouseSet", user != null && user.puid.equals(COURSES.get(z.courseId).owner) ? 1 : 0);
        // and rename or dismiss its groups (the groups' swipe buttons)
        o.addProperty("groupPower", user != null && user.puid.equals(COURSES.get(z.courseId).owner) ? 1 : 0);
        JsonArray groups = new JsonArray();
        synchronized (z.groups) {
            for (Map.Entry<Long, String> g : z.groups.entrySet()) {
                JsonObject k = new JsonObject();
                k.addProperty("groupId", g.getKey());
                k.addProperty("groupName", g.getValue());
                k.addProperty("groupStudentCount", 0);
                groups.add(k);
            }
        }
        o.add("group", groups);
        return o.toString();
    }

    /**
     * A group of the class made (id null: createClsInnerGroup) or renamed (clsGroupSetting) by the course's creator; with
     * checkGroupName 1 a name another of its groups has is refused. Answered {status, msg, id}.
     */
    static Object saveGroup(Backend.Request r, String id, String name) {
        Account.User user = Account.signedIn(r);
        Clazz z = CLASSES.get(String.valueOf(r.param("classId")));
        Rec c = z == null ? null : COURSES.get(z.courseId);
        String given = name == null ? "" : name.trim();
        Long groupId = id == null ? null : (long) parseInt(id, -1);
        boolean taken = false;
        if (z != null) synchronized (z.groups) {
            for (Map.Entry<Long, String> g : z.groups.entrySet()) taken |= g.getValue().equals(given) && !g.getKey().equals(groupId);
        }
        String refused = user == null ? "Sign in first" : c == null || !c.id.equals(r.param("courseId")) ? "no such class"
                : !c.owner.equals(user.puid) ? "Only the course's creator may manage its groups"
                : given.isEmpty() ? "Enter a group name"
                : groupId != null && !z.groups.containsKey(groupId) ? "no such group"
                : taken && "1".equals(r.param("checkGroupName")) ? "The class has a group of that name" : null;
        JsonObject o = new JsonObject();
        o.addProperty("status", refused == null);
        o.addProperty("result", refused == null ? 1 : 0);
        o.addProperty("msg", refused == null ? (groupId == null ? "Group created" : "Renamed") : refused);
        if (refused == null) {
            if (groupId == null) groupId = (long) IDS.incrementAndGet();
            z.groups.put(groupId, given);
            o.addProperty("id", groupId);
        }
        return o.toString();
    }

    /** a group of the class dismissed (disMissClsInnerGroup) by the course's creator; answered {status, msg} */
    static Object dismissGroup(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        Clazz z = CLASSES.get(String.valueOf(r.param("classId")));
        Rec c = z == null ? null : COURSES.get(z.courseId);
        long groupId = parseInt(r.param("clsInnerGroupId"), -1);
        String refused = user == null ? "Sign in first" : c == null || !c.id.equals(r.param("courseId")) ? "no such class"
                : !c.owner.equals(user.puid) ? "Only the course's creator may manage its groups"
                : z.groups.remove(groupId) == null ? "no such group" : null;
        JsonObject o = new JsonObject();
        o.addProperty("status", refused == null);
        o.addProperty("result", refused == null ? 1 : 0);
        o.addProperty("msg", refused == null ? "Dismissed" : refused);
        return o.toString();
    }

    /** the class's grouping plans for its manage page: its default plan, which holds its groups (none other is made here) */
    static Object groupPlans(Backend.Request r) {
        Clazz z = CLASSES.get(String.valueOf(r.param("clazzId")));
        JsonObject o = new JsonObject();
        if (z == null || !z.courseId.equals(r.param("courseId"))) return refusal("msg", "no such class");
        JsonObject plan = new JsonObject();
        plan.addProperty("groupPlanId", z.id);
        plan.addProperty("groupPlanName", "Default");
        plan.addProperty("defaultPlan", "1");
        JsonArray plans = new JsonArray();
        plans.add(plan);
        JsonObject data = new JsonObject();
        data.add("groupPlanList", plans);
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }

    /** the class's students for the notice picker, from offset a page (pageSize), as CourseTaskParser.parseContactPersons reads them */
    static Object clazzPersons(Backend.Request r) {
        Clazz z = CLASSES.get(String.valueOf(r.param("classId")));
        List<String> all = z == null ? new ArrayList<>() : new ArrayList<>(z.students);
        int from = Math.max(0, parseInt(r.param("offset"), 0)), size = Math.max(1, parseInt(r.param("pageSize"), 20));
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            Account.User u = Account.byPuid(all.get(i));
            JsonObject k = new JsonObject();
            k.addProperty("userid", u.puid);
            k.addProperty("username", u.name);
            list.add(k);
        }
        JsonObject person = new JsonObject();
        person.addProperty("count", all.size());
        person.add("data", list);
        JsonObject item = new JsonObject();
        item.add("person", person);
        JsonArray data = new JsonArray();
        data.add(item);
        JsonObject o = new JsonObject();
        o.addProperty("result", z == null ? 0 : 1);
        o.add("data", data);
        return o.toString();
    }

    /** the class's students, a page at a time, in the order they joined */
    static Object classStudents(Backend.Request r) {
        Clazz z = CLASSES.get(String.valueOf(r.param("classId")));
        JsonObject o = new JsonObject();
        if (z == null) return refusal("msg", "no such class");
        int page = Math.max(1, parseInt(r.param("page"), 1)), size = Math.max(1, parseInt(r.param("pageSize"), 20));
        List<String> all = new ArrayList<>(z.students);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            Account.User u = Account.byPuid(all.get(i));
            JsonObject k = new JsonObject();
            k.addProperty("personId", u.puid);
            k.addProperty("userId", u.puid);
            k.addProperty("uid", u.uid);
            k.addProperty("name", u.name);
            k.addProperty("loginName", u.uname);
            k.addProperty("role", 4); // a student (the page reads 3 as an assistant)
            list.add(k);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("page", page);
        data.addProperty("pageCount", (all.size() + size - 1) / size);
        data.addProperty("allCount", all.size());
        data.addProperty("lastClazzPersonId", list.size() == 0 ? "0" : all.get(Math.min(all.size(), page * size) - 1));
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }

    /** the signed-in student's record in a class: the class, the course's chapters, their classmates */
    static Object studyRecord(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        Clazz z = CLASSES.get(String.valueOf(r.param("classId")));
        Rec c = z == null ? null : COURSES.get(z.courseId);
        JsonObject o = new JsonObject();
        String refused = user == null ? "Sign in first" : c == null || !c.id.equals(r.param("courseId")) ? "no such class"
                : !z.students.contains(user.puid) ? "You are not in this class" : null;
        if (refused != null) return refusal("msg", refused);
        JsonArray list = new JsonArray();
        String[][] rows = {{"Class", z.name}, {"Chapters", String.valueOf(c.chapters.size())},
                {"Classmates", String.valueOf(z.students.size() - 1)}};
        for (String[] row : rows) {
            JsonObject k = new JsonObject();
            k.addProperty("type", row[0]);
            k.addProperty("left", row[0]);
            k.addProperty("right", row[1]);
            list.add(k);
        }
        o.addProperty("result", 1);
        o.addProperty("data", list.toString());
        return o.toString();
    }

    static int parseInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return otherwise;
        }
    }

    static final String[][] WEIGHT_ITEMS = {{"work", "Homework"}, {"exam", "Exams"}, {"sign", "Sign-ins"}};

    /** the class's score weights: an item a kind of work, its share of the score in per cent */
    static Object weights(Backend.Request r) {
        Clazz z = CLASSES.get(String.valueOf(r.param("classId")));
        JsonObject o = new JsonObject();
        if (z == null || !z.courseId.equals(r.param("courseId"))) return refusal("msg", "no such class");
        JsonArray list = new JsonArray();
        for (String[] item : WEIGHT_ITEMS) {
            JsonObject k = new JsonObject(), proportion = new JsonObject();
            proportion.addProperty("key", item[0]);
            proportion.addProperty("value", z.weights.get(item[0]) + "%");
            k.addProperty("title", item[1]);
            k.add("proportion", proportion);
            list.add(k);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }

    /** the course's teacher sets a class's weights (analysisWeight: {key: per cent}), which add up to 100 */
    static Object setWeights(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        Clazz z = CLASSES.get(String.valueOf(r.param("classId")));
        Rec c = z == null ? null : COURSES.get(z.courseId);
        Map<String, Integer> given = new java.util.HashMap<>();
        String refused = user == null ? "Sign in first" : c == null || !c.id.equals(r.param("courseId")) ? "no such class"
                : !c.owner.equals(user.puid) ? "Only the course's teacher may set its weights" : null;
        if (refused == null) {
            try {
                JsonObject w = com.google.gson.JsonParser.parseString(r.param("analysisWeight")).getAsJsonObject();
                int total = 0;
                for (String[] item : WEIGHT_ITEMS) {
                    int v = w.get(item[0]).getAsInt();
                    if (v < 0) throw new IllegalArgumentException();
                    given.put(item[0], v);
                    total += v;
                }
                if (total != 100) refused = "The weights add up to 100";
            } catch (Exception e) {
                refused = "Give every weight as a whole number";
            }
        }
        if (refused != null) return status(false, refused);
        z.weights.putAll(given);
        return status(true, "The weights are saved");
    }

    /** the course's classes for its class management list, each taught by the course's teacher (no students kept here) */
    static Object classes(Backend.Request r) {
        Rec c = COURSES.get(String.valueOf(r.param("courseId")));
        JsonObject o = new JsonObject();
        if (c == null) return refusal("errorMsg", "no such course");
        JsonArray list = new JsonArray();
        for (Clazz z : classesOf(c.id)) {
            JsonObject k = new JsonObject(), teacher = new JsonObject();
            k.addProperty("id", z.id);
            k.addProperty("name", z.name);
            k.addProperty("isFiled", 0);
            k.addProperty("studentCount", z.students.size());
            teacher.addProperty("userId", c.owner);
            teacher.addProperty("userName", c.teacher);
            JsonArray assigned = new JsonArray();
            assigned.add(teacher);
            k.add("clazzAssign", assigned);
            list.add(k);
        }
        o.addProperty("result", 1);
        o.add("data", list);
        return o.toString();
    }

    /** a new class of the course, made by its teacher; answered with the class's invite code */
    static Object createClass(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        Rec c = COURSES.get(String.valueOf(r.param("courseId")));
        String name = r.param("teachingClassName") == null ? "" : r.param("teachingClassName").trim();
        String refused = user == null ? "Sign in first" : c == null ? "no such course"
                : !c.owner.equals(user.puid) ? "Only the course's teacher may add a class"
                : name.isEmpty() ? "The class needs a name" : null;
        for (Clazz x : CLASSES.values()) {
            if (refused == null && x.courseId.equals(c.id) && x.name.equals(name)) refused = "The course has a class of that name";
        }
        JsonObject o = new JsonObject();
        if (refused != null) return refusal("errorMsg", refused);
        Clazz z = new Clazz(String.valueOf(IDS.incrementAndGet()), c.id, name);
        CLASSES.put(z.id, z);
        o.addProperty("result", 1);
        o.addProperty("msg", "The class was created");
        o.add("data", z.qrCode());
        return o.toString();
    }

    /**
     * The class's group chat (the class task page's Class space), made by the course's teacher under the name given: an
     * IM group of the teacher and the class's students (students who join later are added), kept as the class's chatid.
     */
    static Object createClassChat(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        Clazz z = CLASSES.get(String.valueOf(r.param("clazzId")));
        Rec c = z == null || !z.courseId.equals(r.param("courseId")) ? null : COURSES.get(z.courseId);
        String name = r.param("groupChatName") == null ? "" : r.param("groupChatName").trim();
        String refused = user == null ? "Sign in first" : c == null ? "no such class"
                : !c.owner.equals(user.puid) ? "Only the course's teacher may make the class's chat"
                : name.isEmpty() ? "The chat needs a name" : !z.chatid.isEmpty() ? "The class has a group chat" : null;
        JsonObject o = new JsonObject();
        if (refused != null) return refusal("errorMsg", refused);
        List<String> members = new ArrayList<>(List.of(user.uid));
        members.addAll(z.students);
        String id = Chat.newGroup(name, user.uid, members);
        z.chatid = id;
        JsonObject data = new JsonObject();
        data.addProperty("groupid", id);
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }

    /** the course's teacher files a class away (isfiled 1) or brings it back (0) */
    static Object fileClass(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        Clazz z = CLASSES.get(String.valueOf(r.param("classId")));
        Rec c = z == null || !z.courseId.equals(r.param("courseId")) ? null : COURSES.get(z.courseId);
        String refused = user == null ? "Sign in first" : c == null ? "no such class"
                : !c.owner.equals(user.puid) ? "Only the course's teacher may file a class"
                : !"0".equals(r.param("isfiled")) && !"1".equals(r.param("isfiled")) ? "isfiled is 0 or 1" : null;
        JsonObject o = new JsonObject();
        o.addProperty("status", refused == null);
        o.addProperty("msg", refused == null ? "ok" : refused);
        if (refused == null) z.filed = Integer.parseInt(r.param("isfiled"));
        return o.toString();
    }

    /** the class's invite code for its QR code page */
    static Object invitation(Backend.Request r) {
        Clazz z = CLASSES.get(String.valueOf(r.param("clazzId")));
        JsonObject o = new JsonObject();
        o.addProperty("result", z == null ? 0 : 1);
        if (z == null) o.addProperty("errorMsg", "no such class");
        else o.add("data", z.qrCode());
        return o.toString();
    }

    /** the class's QR code (a PNG of its invite code's join address) */
    static Object qrImage(Backend.Request r) throws Exception {
        String code = r.param("invitecode");
        if (code == null || !code.matches("\\d{8}")) return null;
        return CourseInvite.qrPng("https://mooc1-api.learnhub.example/clazz/join?invitecode=" + code);
    }

    /**
     * A code typed on the invitation code page: a class's invite code makes the signed-in user its student, answered
     * as a code of another system (result 5, sysid course) with the class's course page, which the app opens; other
     * codes are unknown here.
     */
    static Object joinByCode(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        String code = r.param("invitecode") == null ? "" : r.param("invitecode").trim();
        if (user != null && MobileCore.UNIT_CODES.containsKey(code)) return MobileCore.joinUnit(user, MobileCore.UNIT_CODES.get(code));
        Clazz z = null;
        for (Clazz x : CLASSES.values()) if (x.inviteCode.equals(code)) z = x;
        Rec c = z == null ? null : COURSES.get(z.courseId);
        JsonObject o = new JsonObject();
        String refused = user == null ? "Sign in first" : c == null ? "No class has this invite code"
                : c.owner.equals(user.puid) ? "You teach this course" : null;
        if (refused != null) return refusal("errorMsg", refused);
        z.students.add(user.puid);
        JsonObject chat = Chat.IM_GROUPS.get(z.chatid);
        if (chat != null) synchronized (chat) { Chat.addMembers(chat, List.of(user.uid)); }
        JsonObject data = new JsonObject();
        data.addProperty("url", "https://mooc1-api.learnhub.example/mycourse/studentcourse?courseid=" + c.id + "&clazzid=" + z.id);
        data.addProperty("toolbarType", 1);
        data.addProperty("abandonFlag", 1);
        o.addProperty("result", 5);
        o.addProperty("sysid", "course");
        o.addProperty("msg", "You joined " + z.name + " of " + c.name);
        o.add("data", data);
        return o.toString();
    }

    /** a class the caller studies, as a resource of their course list (a "stu_" key: its content a class) */
    static JsonObject studied(Clazz z, Rec c, Account.User user) {
        JsonObject course = new JsonObject();
        course.addProperty("id", c.id);
        course.addProperty("name", c.name);
        course.addProperty("teacherfactor", c.teacher);
        JsonArray courses = new JsonArray();
        courses.add(course);
        JsonObject content = new JsonObject();
        content.addProperty("id", z.id);
        content.addProperty("name", z.name);
        content.addProperty("cpi", user.puid);
        content.addProperty("isstart", true);
        content.addProperty("roletype", 3);
        content.addProperty("studentcount", z.students.size());
        content.addProperty("chatid", z.chatid);
        content.addProperty("isretire", z.retire);
        data(content, "course", courses);
        JsonObject o = new JsonObject();
        o.addProperty("cataid", "100000002");
        o.addProperty("key", "stu_" + z.id);
        o.addProperty("id", z.id);
        o.add("content", content);
        return o;
    }

    /** the teachers (role 1) and assistants (role 3) added to the course: {puid, role} */
    static List<String[]> addedTeam(Rec c) {
        List<String[]> team = new ArrayList<>();
        synchronized (c.teachers) { for (String puid : c.teachers) team.add(new String[]{puid, "1"}); }
        synchronized (c.assistants) { for (String puid : c.assistants) team.add(new String[]{puid, "3"}); }
        return team;
    }

    /**
     * People picked in the member picker and added by the course's creator (apis/course/addClassMember from a class's
     * add-student page, addClsMultiMember from the teaching team's: memberInfo {"memberInfo": [{"uid": puid}, ...]}):
     * memberType 0 makes them students of the class (classId), 1 teachers of the course, 2 its assistants.
     */
    static Object addMembers(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        Rec c = COURSES.get(String.valueOf(r.param("courseId")));
        Clazz z = CLASSES.get(String.valueOf(r.param("classId")));
        int type = parseInt(r.param("memberType"), -1);
        List<Account.User> picked = new ArrayList<>();
        try {
            for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(r.param("memberInfo")).getAsJsonObject().getAsJsonArray("memberInfo")) {
                Account.User u = Account.byPuid(e.getAsJsonObject().get("uid").getAsString());
                if (u != null) picked.add(u);
            }
        } catch (RuntimeException e) {
            picked.clear();
        }
        String refused = user == null ? "Sign in first" : c == null ? "no such course"
                : !c.owner.equals(user.puid) ? "Only the course's creator may add members"
                : type < 0 || type > 2 ? "memberType is 0, 1 or 2"
                : type == 0 && (z == null || !z.courseId.equals(c.id)) ? "no such class"
                : picked.isEmpty() ? "Pick someone to add" : null;
        JsonObject o = new JsonObject();
        if (refused != null) {
            o.addProperty("result", 0);
            o.addProperty("errorMsg", refused);
            o.addProperty("msg", refused);
            return o.toString();
        }
        for (Account.User u : picked) {
            if (u.puid.equals(c.owner)) continue;
            if (type == 0) {
                z.students.add(u.puid);
                JsonObject chat = Chat.IM_GROUPS.get(z.chatid);
                if (chat != null) synchronized (chat) { Chat.addMembers(chat, List.of(u.uid)); }
            } else {
                (type == 1 ? c.teachers : c.assistants).add(u.puid);
            }
        }
        o.addProperty("result", 1);
        o.addProperty("msg", "Added");
        return o.toString();
    }

    /** the course's teaching team (its creator: role 0, the teachers and assistants added) and whether the caller created it */
    static Object team(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        Rec c = COURSES.get(String.valueOf(r.param("courseId")));
        JsonObject o = new JsonObject();
        if (user == null || c == null) return refusal("errorMsg", user == null ? "Sign in first" : "no such course");
        boolean creator = c.owner.equals(user.puid);
        JsonArray teachers = new JsonArray();
        Account.User owner = Account.byPuid(c.owner);
        if (owner != null) {
            JsonObject t = new JsonObject();
            t.addProperty("id", owner.puid);
            t.addProperty("personId", owner.puid);
            t.addProperty("userId", owner.puid);
            t.addProperty("personName", c.teacher.isEmpty() ? owner.name : c.teacher);
            t.addProperty("role", 0);
            teachers.add(t);
        }
        JsonArray assistants = new JsonArray();
        for (String[] added : addedTeam(c)) {
            Account.User u = Account.byPuid(added[0]);
            JsonObject t = new JsonObject();
            t.addProperty("id", u.puid);
            t.addProperty("personId", u.puid);
            t.addProperty("userId", u.puid);
            t.addProperty("personName", u.name);
            t.addProperty("role", Integer.parseInt(added[1]));
            (added[1].equals("1") ? teachers : assistants).add(t);
        }
        JsonObject data = new JsonObject();
        data.addProperty("courseId", c.id);
        data.addProperty("courseWeight", 1); // every course keeps its score weights
        data.add("teamTeacherList", teachers);
        data.add("teamAssistantList", assistants);
        o.addProperty("result", 1);
        o.addProperty("isCreater", creator ? 1 : 0);
        // its creator may clone the course, at the address given here
        o.addProperty("clonecourse", creator ? 1 : 0);
        if (creator) {
            JsonObject clone = new JsonObject();
            clone.addProperty("cloneCourseUrl", "https://mooc1-api.learnhub.example/phone/coursecontroller/clone?courseId=" + c.id + "&key=" + c.cloneKey);
            clone.addProperty("verificationUrl", "https://mooc1-api.learnhub.example/phone/coursecontroller/clone-verify?courseId=" + c.id + "&key=" + c.cloneKey);
            o.add("cloneJson", clone);
        }
        o.add("data", data);
        return o.toString();
    }

    /** the course's task publishing mode; with mode (1 or 2) its teacher sets it first */
    static Object offered(Backend.Request r, String mode) {
        Account.User user = Account.signedIn(r);
        Rec c = COURSES.get(String.valueOf(r.param("courseId")));
        JsonObject o = new JsonObject();
        String refused = user == null ? "Sign in first" : c == null ? "no such course"
                : mode != null && !c.owner.equals(user.puid) ? "Only the course's teacher may change this"
                : mode != null && !mode.equals("1") && !mode.equals("2") ? "unknown mode" : null;
        if (refused != null) return refusal("errorMsg", refused);
        if (mode != null) c.tranMode = Integer.parseInt(mode);
        JsonObject data = new JsonObject();
        data.addProperty("courseId", c.id);
        data.addProperty("activityTranMode", c.tranMode);
        o.addProperty("result", 1);
        o.addProperty("msg", mode == null ? "ok" : "Saved");
        o.add("data", data);
        return o.toString();
    }

    /** Manage's Sync tasks to all classes: read (enable null) by anyone signed in, switched on (1) or off (0) by the course's teacher */
    static Object synActive(Backend.Request r, String enable) {
        Account.User user = Account.signedIn(r);
        Rec c = COURSES.get(String.valueOf(r.param("courseId")));
        String refused = user == null ? "Sign in first" : c == null ? "no such course"
                : enable != null && !c.owner.equals(user.puid) ? "Only the course's teacher may change this"
                : enable != null && !enable.equals("0") && !enable.equals("1") ? "enable is 0 or 1" : null;
        JsonObject o = new JsonObject();
        if (refused != null) return refusal("errorMsg", refused);
        if (enable != null) c.synActive = Integer.parseInt(enable);
        o.addProperty("result", 1);
        if (enable == null) o.addProperty("data", c.synActive);
        else o.addProperty("msg", c.synActive == 1 ? "Tasks now go to all the course's classes" : "Tasks go only to the class they are published in");
        return o.toString();
    }

    /** the course's teacher shows (0) or hides (1) its cover; the course's setting keeps it */
    static Object hideCover(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        Rec c = COURSES.get(String.valueOf(r.param("courseId")));
        String hidden = r.param("hiddenCourseCover");
        if (user == null) return status(false, "Sign in first");
        if (c == null) return status(false, "no such course");
        if (!c.owner.equals(user.puid)) return status(false, "Only the course's teacher may change this");
        if (!"0".equals(hidden) && !"1".equals(hidden)) return status(false, "hiddenCourseCover is 0 or 1");
        c.hiddenCover = Integer.parseInt(hidden);
        return status(true, c.hiddenCover == 1 ? "The course cover is hidden" : "The course cover is shown");
    }

    /** the courses (their ids) and classes ("class " and its id) each user (puid) has stuck to the top of their course list */
    static final Map<String, Set<String>> STUCK = new ConcurrentHashMap<>();

    /** My courses' Stick and Unstick (moveTop): the caller sticks (top 1) or unsticks (0) a course they teach or a class they study */
    static Object stick(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        Rec c = COURSES.get(String.valueOf(r.param("courseId")));
        String clazzId = r.param("clazzId") == null ? "" : r.param("clazzId");
        Clazz z = CLASSES.get(clazzId);
        String top = r.param("top");
        String error = user == null ? "Sign in first" : c == null || c.deleted == 1 ? "no such course"
                : clazzId.isEmpty() ? (c.owner.equals(user.puid) || c.teachers.contains(user.puid) || c.assistants.contains(user.puid) ? null : "Not a course you teach")
                : z == null || !z.students.contains(user.puid) ? "Not a class you study" : null;
        if (error == null && !"0".equals(top) && !"1".equals(top)) error = "top is 0 or 1";
        JsonObject o = new JsonObject();
        if (error == null) {
            Set<String> mine = STUCK.computeIfAbsent(user.puid, k -> ConcurrentHashMap.newKeySet());
            String key = clazzId.isEmpty() ? c.id : "class " + clazzId;
            if ("1".equals(top)) mine.add(key); else mine.remove(key);
        }
        o.addProperty("result", error == null ? 1 : 0);
        o.addProperty(error == null ? "msg" : "errorMsg", error == null ? ("1".equals(top) ? "Stuck to the top" : "Unstuck") : error);
        return o.toString();
    }

    /** My courses' End course and Reopen course: its teacher sets the course's state (1 ended, 0 running) */
    static Object endCourse(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        Rec c = COURSES.get(String.valueOf(r.param("courseid")));
        String state = r.param("state");
        if (user == null) return status(false, "Sign in first");
        if (c == null || c.deleted == 1) return status(false, "no such course");
        if (!c.owner.equals(user.puid)) return status(false, "Only the course's teacher may end it");
        if (!"0".equals(state) && !"1".equals(state)) return status(false, "state is 0 or 1");
        c.state = Integer.parseInt(state);
        return status(true, c.state == 1 ? "The course has ended" : "The course is open again");
    }

    /** the Manage page's Delete: the course's teacher takes it out of the teaching lists (result 1, or 0 with errorMsg) */
    static Object deleteCourse(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if ("1".equals(r.param("role"))) return dropClass(r, user);
        Rec c = COURSES.get(String.valueOf(r.param("courseId")));
        JsonObject o = new JsonObject();
        String error = user == null ? "Sign in first" : c == null || c.deleted == 1 ? "no such course"
                : !c.owner.equals(user.puid) ? "Only the course's teacher may delete it" : null;
        if (error == null) c.deleted = 1;
        o.addProperty("result", error == null ? 1 : 0);
        o.addProperty(error == null ? "msg" : "errorMsg", error == null ? "Deleted" : error);
        return o.toString();
    }

    /** a student drops a class of their course list (role 1), if its teacher lets them; kept as dropped till they rejoin */
    static Object dropClass(Backend.Request r, Account.User user) {
        Clazz z = CLASSES.get(String.valueOf(r.param("classId")));
        String error = user == null ? "Sign in first" : z == null || !z.courseId.equals(r.param("courseId")) ? "no such class"
                : !z.students.contains(user.puid) ? "Not a class you study" : z.retire == 0 ? "The teacher doesn't let students drop this class" : null;
        if (error == null) {
            z.students.remove(user.puid);
            z.dropped.add(user.puid);
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", error == null ? 1 : 0);
        o.addProperty(error == null ? "msg" : "errorMsg", error == null ? "Dropped" : error);
        return o.toString();
    }

    /** the class manage page's switch: whether the class's students may drop it (retire 1) or not (0); its course's teacher only */
    static Object allowDrop(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        Clazz z = CLASSES.get(String.valueOf(r.param("classId")));
        Rec c = z == null || !z.courseId.equals(r.param("courseId")) ? null : COURSES.get(z.courseId);
        String refused = user == null ? "Sign in first" : c == null ? "no such class"
                : !c.owner.equals(user.puid) ? "Only the course's teacher may change this"
                : !"0".equals(r.param("retire")) && !"1".equals(r.param("retire")) ? "retire is 0 or 1" : null;
        JsonObject o = new JsonObject();
        o.addProperty("status", refused == null);
        o.addProperty("msg", refused == null ? "ok" : refused);
        if (refused == null) z.retire = Integer.parseInt(r.param("retire"));
        return o.toString();
    }

    /** the classes the caller dropped, as their course list had them (content as text) */
    static Object droppedClasses(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        JsonObject o = new JsonObject();
        if (user == null) return refusal("errorMsg", "Sign in first");
        JsonArray list = new JsonArray();
        for (Clazz z : CLASSES.values()) {
            Rec c = COURSES.get(z.courseId);
            if (c == null || !z.dropped.contains(user.puid)) continue;
            JsonObject res = studied(z, c, user);
            res.addProperty("content", res.get("content").toString());
            list.add(res);
        }
        JsonObject data = new JsonObject();
        data.add("coursedata", list);
        o.addProperty("result", 1);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o.toString();
    }

    /** a dropped class's Rejoin (its record named by the class's id): the caller is its student again */
    static Object rejoin(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        Clazz z = CLASSES.get(String.valueOf(r.param("dropClazzRecordId")));
        String error = user == null ? "Sign in first" : z == null || !z.dropped.contains(user.puid) ? "You have not dropped this class" : null;
        if (error == null) {
            z.dropped.remove(user.puid);
            z.students.add(user.puid);
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", error == null ? 1 : 0);
        o.addProperty(error == null ? "msg" : "errorMsg", error == null ? "Rejoined" : error);
        return o.toString();
    }

    /** the kinds of resources a list may hold that this stand-in keeps (courses), opened without a further sign-in */
    static Object catalogue(Backend.Request r) {
        JsonObject course = new JsonObject();
        course.addProperty("cataid", "100000002");
        course.addProperty("cataName", "Course");
        course.addProperty("available", 1);
        course.addProperty("needLogin", 0);
        JsonArray kinds = new JsonArray();
        kinds.add(course);
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("cataChannelList", kinds);
        return o.toString();
    }

    /** a course of the list as a resource (cataid 100000002; a "tea_" key: the caller teaches it) */
    static JsonObject resource(Rec c) {
        JsonObject content = new JsonObject();
        content.addProperty("id", c.id);
        content.addProperty("name", c.name);
        content.addProperty("teacherfactor", c.teacher);
        content.addProperty("schools", c.schools);
        content.addProperty("roletype", 1);
        content.addProperty("coursestate", c.state);
        content.addProperty("cpi", c.owner);
        content.addProperty("bbsid", c.bbsid());
        JsonArray person = new JsonArray();
        JsonObject p = new JsonObject();
        p.addProperty("userid", c.owner);
        person.add(p);
        JsonObject persons = new JsonObject();
        persons.add("data", person);
        content.add("person", persons);
        JsonArray clazz = new JsonArray();
        for (Clazz z : CLASSES.values()) {
            if (!z.courseId.equals(c.id)) continue;
            JsonObject k = new JsonObject();
            k.addProperty("clazzId", z.id);
            k.addProperty("clazzName", z.name);
            k.addProperty("clazzStudentCount", z.students.size());
            k.addProperty("chatid", z.chatid);
            clazz.add(k);
        }
        content.add("clazz", clazz);
        JsonObject o = new JsonObject();
        o.addProperty("cataid", "100000002");
        o.addProperty("key", "tea_" + c.id);
        o.addProperty("id", c.id);
        o.add("content", content);
        return o;
    }

    /** the caller's course list: the courses they teach, newest first, then the classes they study */
    static Object taught(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        JsonObject o = new JsonObject();
        if (user == null) return refusal("errorMsg", "Sign in first");
        List<Rec> mine = new ArrayList<>();
        for (Rec c : COURSES.values()) if (c.deleted == 0 && (c.owner.equals(user.puid) || c.teachers.contains(user.puid) || c.assistants.contains(user.puid))) mine.add(c);
        mine.sort((a, b) -> Integer.compare(Integer.parseInt(b.id), Integer.parseInt(a.id)));
        Set<String> stuck = STUCK.getOrDefault(user.puid, Set.of());
        JsonArray list = new JsonArray();
        for (Rec c : mine) {
            JsonObject res = resource(c);
            res.addProperty("topsign", stuck.contains(c.id) ? 1 : 0);
            list.add(res);
        }
        for (Clazz z : CLASSES.values()) {
            Rec c = COURSES.get(z.courseId);
            if (c == null || !z.students.contains(user.puid)) continue;
            JsonObject res = studied(z, c, user);
            res.addProperty("topsign", stuck.contains("class " + z.id) ? 1 : 0);
            list.add(res);
        }
        o.addProperty("result", 1);
        o.addProperty("msg", "ok");
        o.add("channelList", list);
        return o.toString();
    }

    /** the course's group, made for its teachers when first asked for (a topic forwarded to the course), under the bbsid its list gives */
    static Object createGroup(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        Rec c = COURSES.get(String.valueOf(r.param("courseId")));
        JsonObject o = new JsonObject();
        if (user == null || c == null || !(c.owner.equals(user.puid) || c.teachers.contains(user.puid) || c.assistants.contains(user.puid))) {
            o.addProperty("result", 0);
            o.addProperty("errorMsg", user == null ? "Sign in first" : "Only the course's teachers make its group");
            return o.toString();
        }
        synchronized (Group.CIRCLES) {
            boolean made = false;
            for (Group.Circle g : Group.CIRCLES.values()) made |= g.bbsid.equals(c.bbsid());
            if (!made) {
                Group.Circle g = new Group.Circle(c.name, c.owner, c.bbsid());
                for (String puid : List.of(c.owner, user.puid)) {
                    g.members.put(puid, System.currentTimeMillis());
                    g.folderOf.put(puid, 0L);
                }
                Group.CIRCLES.put(g.id, g);
            }
        }
        o.addProperty("result", 1);
        o.addProperty("msg", "The course's group is ready");
        return o.toString();
    }

    /** a new course named on the creation screen, taught by the caller; answered with its resource (content as text) */
    static Object createByTeacher(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        String name = r.param("name");
        JsonObject o = new JsonObject();
        if (user == null || name == null || name.trim().isEmpty()) return refusal("errorMsg", user == null ? "Sign in first" : "The course needs a name");
        Rec c = new Rec(String.valueOf(IDS.incrementAndGet()));
        c.name = name.trim();
        String teacher = r.param("teacher");
        c.teacher = teacher == null || teacher.trim().isEmpty() ? user.name : teacher.trim();
        c.owner = user.puid;
        COURSES.put(c.id, c);
        JsonObject data = resource(c);
        data.addProperty("content", data.get("content").toString());
        o.addProperty("result", 1);
        o.addProperty("msg", "The course was created");
        o.add("data", data);
        return o.toString();
    }

    static final String[] PERMISSIONS = {"paperlibrary", "activity", "examine", "courseData", "qbank", "piyueexam",
            "fetchQbankQuestion", "piyuework", "clazzManage", "editchapter", "editCoursedata", "editwork", "editExamRelation",
            "teamteacherManage", "notice", "scoreWeightManage", "downloadCoursedata", "homework", "editQbankQuestion",
            "editWorkRelation", "coursereuse", "worklibrary", "editexam", "courseManage", "courseset", "information",
            "allowedUsePpt", "statistics", "discuss", "allowedExportQuestion", "courseware"};

    /** what the caller may do in the course: its teacher (the creator) everything, anyone else nothing */
    static Object permissions(Backend.Request r) {
        Rec c = COURSES.get(String.valueOf(r.param("courseId")));
        String userId = r.param("userid");
        Account.User user = Account.signedIn(r);
        if (userId == null || userId.isEmpty()) userId = user == null ? "" : user.puid;
        int allowed = c != null && c.owner.equals(userId) ? 1 : 0;
        JsonObject o = new JsonObject();
        for (String p : PERMISSIONS) o.addProperty(p, allowed);
        return o.toString();
    }

    /** the course info page's save: the course's name, teachers and description (schools), by its teacher */
    static Object saveCourseInfo(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        Rec c = COURSES.get(String.valueOf(r.param("courseId")));
        String name = r.param("name") == null ? "" : r.param("name").trim();
        String teachers = r.param("teachers") == null ? "" : r.param("teachers").trim();
        String refused = user == null ? "Sign in first" : c == null ? "no such course"
                : !c.owner.equals(user.puid) ? "Only the course's teacher may change it"
                : name.isEmpty() ? "The course needs a name" : teachers.isEmpty() ? "The course needs a teacher" : null;
        JsonObject o = new JsonObject();
        if (refused != null) return refusal("errorMsg", refused);
        c.name = name;
        c.teacher = teachers;
        c.schools = r.param("schools") == null ? "" : r.param("schools").trim();
        JsonObject data = resource(c);
        data.addProperty("content", data.get("content").toString());
        o.addProperty("result", 1);
        o.addProperty("data", data.toString());
        return o.toString();
    }

    /** whether the caller may copy the course by the clone addresses handed to them (its key), before they name the copy */
    static Object cloneVerify(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        Rec c = COURSES.get(String.valueOf(r.param("courseId")));
        String refused = user == null ? "Sign in first" : c == null || c.deleted == 1 ? "This course is no longer there"
                : !c.owner.equals(user.puid) && !c.cloneKey.equals(r.param("key")) ? "This copy of the course is not yours to take" : null;
        JsonObject o = new JsonObject();
        o.addProperty("status", refused == null ? 1 : 0);
        o.addProperty("msg", refused == null ? "" : refused);
        return o.toString();
    }

    /** a copy of the course (its chapters and introduction, no classes) for its creator, or for a teacher it was handed to (its key), under courseName; answered as its resource */
    static Object cloneCourse(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        Rec c = COURSES.get(String.valueOf(r.param("courseId")));
        String name = r.param("courseName") == null ? "" : r.param("courseName").trim();
        String refused = user == null ? "Sign in first" : c == null ? "no such course"
                : !c.owner.equals(user.puid) && !c.cloneKey.equals(r.param("key")) ? "Only the course's creator may clone it" : name.isEmpty() ? "The course needs a name" : null;
        JsonObject o = new JsonObject();
        if (refused != null) {
            o.addProperty("status", 0);
            o.addProperty("msg", refused);
            return o.toString();
        }
        Rec copy = new Rec(String.valueOf(IDS.incrementAndGet()));
        copy.name = name;
        copy.teacher = c.owner.equals(user.puid) ? c.teacher : user.name;
        copy.owner = user.puid;
        copy.info = c.info;
        copy.schools = c.schools;
        Map<String, String> ids = new java.util.HashMap<>();
        synchronized (c.chapters) {
            for (Chapter k : c.chapters) {
                Chapter n = new Chapter();
                ids.put(k.id, n.id);
                n.name = k.name;
                n.layer = k.layer;
                n.index = k.index;
                n.parentId = ids.getOrDefault(k.parentId, "0");
                copy.chapters.add(n);
            }
        }
        COURSES.put(copy.id, copy);
        JsonObject data = resource(copy);
        data.addProperty("content", data.get("content").toString());
        o.addProperty("status", 1);
        o.addProperty("msg", "The course was cloned");
        o.addProperty("data", data.toString());
        return o.toString();
    }

    /** the units the caller may make a course in (their units, MobileCore's), the first the default; none: no unit row */
    static Object creationUnits(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        JsonObject o = new JsonObject();
        if (user == null) return refusal("errorMsg", "Sign in first");
        JsonArray list = new JsonArray();
        for (com.google.gson.JsonElement e : MobileCore.units(user.puid, false)) {
            JsonObject u = e.getAsJsonObject(), k = new JsonObject();
            k.add("fid", u.get("fid"));
            k.add("personId", u.get("uname"));
            k.add("schoolName", u.get("unitname"));
            list.add(k);
        }
        JsonObject data = new JsonObject();
        data.addProperty("showunit", list.size() == 0 ? 0 : 1);
        if (list.size() > 0) {
            JsonObject first = list.get(0).getAsJsonObject();
            data.add("fid", first.get("fid"));
            data.add("personid", first.get("personId"));
            data.add("schoolName", first.get("schoolName"));
        }
        data.add("selectlist", list);
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }

    /** {"data":[one]} under key, the gear bean form of a nested list */
    static JsonObject data(JsonObject o, String key, JsonArray list) {
        JsonObject nested = new JsonObject();
        nested.add("data", list);
        o.add(key, nested);
        return o;
    }

    static String status(boolean ok, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", ok);
        o.addProperty("msg", msg);
        return o.toString();
    }

    /** a refused call's answer: result 0, and why under key (msg or errorMsg, as the route's page reads it) */
    static String refusal(String key, String reason) {
        JsonObject o = new JsonObject();
        o.addProperty("result", 0);
        o.addProperty(key, reason);
        return o.toString();
    }

    /** a new course (name, teacher), or with courseId one more class of that course */
    static Object create(Backend.Request r) {
        Rec c = r.param("courseId") == null ? null : COURSES.get(r.param("courseId"));
        if (c == null) {
            c = new Rec(String.valueOf(IDS.incrementAndGet()));
            c.name = r.param("name") == null ? "" : r.param("name");
            c.teacher = r.param("teacher") == null ? "" : r.param("teacher");
            COURSES.put(c.id, c);
        }
        JsonObject o = new JsonObject();
        o.addProperty("courseId", c.id);
        String clazzName = r.param("clazz");
        if (clazzName != null && !clazzName.isEmpty()) {
            Clazz z = new Clazz(String.valueOf(IDS.incrementAndGet()), c.id, clazzName);
            CLASSES.put(z.id, z);
            o.addProperty("clazzId", z.id);
        }
        return o.toString();
    }

    /** layer 1 adds a chapter of the course after knowledgeId (at the end without one); a deeper layer adds a unit under it */
    static Object insertChapter(Backend.Request r) {
        String courseId = r.param("courseId"), name = r.param("chapterName"), after = r.param("knowledgeId");
        if (courseId == null || courseId.isEmpty()) return status(false, "course is needed");
        if (name == null || name.trim().isEmpty()) return status(false, "chapter name is needed");
        Rec c = COURSES.computeIfAbsent(courseId, Rec::new);
        int layer;
        try {
            layer = Integer.parseInt(r.param("layer"));
        } catch (Exception e) {
            layer = 1;
        }
        Chapter k = new Chapter();
        k.name = name.trim();
        synchronized (c.chapters) {
            Chapter anchor = null;
            for (Chapter x : c.chapters) if (x.id.equals(after)) anchor = x;
            if (after != null && !after.isEmpty() && anchor == null) return status(false, "no such chapter");
            if (layer > 1 && anchor != null) {
                k.parentId = anchor.id;
                k.layer = anchor.layer + 1;
            } else {
                k.parentId = anchor == null ? "0" : anchor.parentId;
                k.layer = anchor == null ? 1 : anchor.layer;
            }
            // siblings after the anchor move one place down
            int index = 0;
            for (Chapter x : c.chapters) {
                if (!x.parentId.equals(k.parentId)) continue;
                if (anchor != null && k.parentId.equals(anchor.parentId) && x.index > anchor.index) x.index++;
                index = Math.max(index, x.index + 1);
            }
            k.index = anchor != null && k.parentId.equals(anchor.parentId) ? anchor.index + 1 : index;
            c.chapters.add(k);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("msg", "ok");
        JsonObject d = new JsonObject();
        d.addProperty("id", k.id);
        o.add("data", d);
        return o.toString();
    }

    static Object updateInfo(Backend.Request r) {
        Rec c = COURSES.get(String.valueOf(r.param("courseId")));
        if (c == null) return status(false, "no such course");
        String info = r.param("infoContent");
        c.info = info == null ? "" : info;
        return status(true, "ok");
    }

    static Object course(Backend.Request r) {
        JsonArray list = new JsonArray();
        Rec c = COURSES.get(String.valueOf(r.param("id")));
        if (c != null) {
            JsonObject o = c.toJson();
            o.addProperty("role", c.owner.equals(r.param("userid")) ? 1 : 0); // 1: its teacher
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("data", list);
        return o.toString();
    }

    static Object clazz(Backend.Request r) {
        JsonArray list = new JsonArray();
        Clazz z = CLASSES.get(String.valueOf(r.param("id")));
        if (z != null) {
            JsonObject o = new JsonObject();
            o.addProperty("id", z.id);
            o.addProperty("name", z.name);
            o.addProperty("isstart", true);
            JsonArray courses = new JsonArray();
            Rec c = COURSES.get(z.courseId);
            if (c != null) courses.add(c.toJson());
            list.add(data(o, "course", courses));
        }
        JsonObject o = new JsonObject();
        o.add("data", list);
        return o.toString();
    }

    /** the class takes the new name; checkClazzName=1 refuses a name another class of the course has */
    static Object rename(Backend.Request r, String courseId, String clazzId, String name) {
        JsonObject o = new JsonObject();
        Clazz z = CLASSES.get(String.valueOf(clazzId));
        if (z == null || !z.courseId.equals(courseId)) return refusal("errorMsg", "no such class");
        if (name == null || name.trim().isEmpty()) return refusal("errorMsg", "class name is needed");
        if ("1".equals(r.param("checkClazzName"))) {
            for (Clazz x : CLASSES.values()) {
                if (x != z && x.courseId.equals(courseId) && x.name.equals(name.trim())) return refusal("errorMsg", "the course has a class of that name");
            }
        }
        z.name = name.trim();
        o.addProperty("result", 1);
        o.addProperty("msg", "ok");
        return o.toString();
    }
}
