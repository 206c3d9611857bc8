/*
 * Every query builder passes its fixed endpoint plus two parallel arrays, query names and argument
 * values, to url, which appends the pairs in array order and encodes each value through enc; an
 * Iterable of NameValuePair in a slot is spread into its own pairs. template builds the '%s' form
 * used by the no-argument builders whose values come later, and buildParams turns parallel name
 * and value arrays into a form-field map. gasUrl is the only field that can change; every builder
 * returns a new string built from its arguments alone.
 */
package com.elnoren.mobile;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The server addresses the app calls. Each builder puts its values, URL-encoded, into the query of the
 * endpoint its name tells; a builder without values gives the bare endpoint (posted to) or, where callers
 * fill it with String.format, a template with one placeholder for each value they pass.
 */
public class ApiUrls {

    /**
     * Default for gasUrl, which starts equal to it.
     */
    public static final String GAS_URL = "https://mobilelearn.example/gas/";

    /**
     * Non-final, so it can be pointed elsewhere at run time while GAS_URL keeps the default.
     */
    public static String gasUrl = GAS_URL;

    /**
     * Ends in '?', so a caller can append name=value pairs straight after it.
     */
    public static final String SIGN_IN_URL = "https://mobilelearn.example/apis/sign/signIn?";

    /**
     * Null becomes an empty string, so url writes 'name=' rather than 'name=null'. Other values go
     * through String.valueOf and form encoding: 'a b&c' becomes 'a+b%26c' and '?' becomes %3F.
     */
    static String enc(Object value) {
        if (value == null) {
            return "";
        }
        try {
            // UTF-8 is a charset every Java platform must support, so the fallback returning the
            // raw text is not reached in practice.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Walks names and values side by side, so values needs at least names.length entries or an
     * ArrayIndexOutOfBoundsException follows; extra values are ignored. Example: names {aid},
     * values {42} gives the endpoint plus '?aid=42', and empty arrays give the endpoint unchanged.
     */
    static String url(String endpoint, String[] names, Object[] values) {
        StringBuilder sb = new StringBuilder(endpoint);
        for (int i = 0; i < names.length; i++) {
            // The slot's own name is dropped for an Iterable; items that are not NameValuePair are
            // skipped and an empty Iterable adds nothing. A String is not an Iterable, so it goes
            // in under the slot's name.
            if (values[i] instanceof Iterable) {
                // a caller's list of name/value pairs goes into the query pair by pair
                for (Object pair : (Iterable<?>) values[i]) {
                    if (pair instanceof org.apache.http.NameValuePair) {
                        org.apache.http.NameValuePair p = (org.apache.http.NameValuePair) pair;
                        // Both name and value of each pair are encoded; the separator check runs
                        // anew for every pair.
                        sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(enc(p.getName())).append('=').append(enc(p.getValue()));
                    }
                }
                continue;
            }
            // The first pair gets '?' and later ones '&'; enc encodes any '?' in a value, so only
            // the endpoint or an earlier separator can supply one. names[i] is written as it is.
            sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(names[i]).append('=').append(enc(values[i]));
        }
        return sb.toString();
    }

    /**
     * One 'name=%s' per name, e.g. courseId, clazzId give '?courseId=%s&clazzId=%s'. Values filled
     * in later by String.format are not encoded here, and the first separator is always '?'.
     */
    static String template(String endpoint, String... names) {
        StringBuilder sb = new StringBuilder(endpoint);
        for (int i = 0; i < names.length; i++) {
            sb.append(i == 0 ? '?' : '&').append(names[i]).append("=%s");
        }
        return sb.toString();
    }

    /**
     * aid 42 gives 'activeInfo?aid=42'; a null aid gives 'activeInfo?aid='.
     */
    public static String activeInfoUrl(Object aid) {
        return url("https://mobilelearn.example/apis/course/activeInfo", new String[]{"aid"}, new Object[]{aid});
    }

    /**
     * Keys follow the parameter order: puid 1 and uid 2 give '?puid=1&uid=2'.
     */
    public static String activityGraphCountUrl(Object puid, Object uid) {
        return url("https://api.example/apis/common/activityGraphCount", new String[]{"puid", "uid"}, new Object[]{puid, uid});
    }

    /**
     * Only cfid and folderName reach the query; 'My Files' goes in as 'My+Files'.
     */
    public static String addChildFolderUrl(Object cfid, Object folderName, Object context) {
        return url("https://apps.app.example/apis/resource/addChildFolder", new String[]{"cfid", "folderName"}, new Object[]{cfid, folderName});
    }

    /**
     * Eight keys in parameter order, each named like its argument; a Boolean isCheck of true is
     * written 'isCheck=true'.
     */
    public static String addCircleUrl(Object name, Object isCheck, Object folderId, Object groupIntroduction, Object publicType, Object showCircleCloud, Object showCircleChat, Object clientType) {
        return url("https://group.example/apis/group/addCircle", new String[]{"name", "isCheck", "folderId", "groupIntroduction", "publicType", "showCircleCloud", "showCircleChat", "clientType"}, new Object[]{name, isCheck, folderId, groupIntroduction, publicType, showCircleCloud, showCircleChat, clientType});
    }

    /**
     * No query is added; a caller appending one must start it with '?'.
     */
    public static String addClsMultiMemberUrl() {
        return "https://mobilelearn.example/apis/course/addClsMultiMember";
    }

    public static String addCommendUrl() {
        return "https://api.example/apis/common/addCommend";
    }

    /**
     * When nvps is an Iterable of NameValuePair, its pairs appear under their own names and no
     * 'nvps' key does: pairs (a,1), (b,2) give '?a=1&b=2'. Any other object goes in as 'nvps='
     * plus its encoded text.
     */
    public static String addCommentUrl(Object nvps) {
        return url("https://api.example/apis/common/addComment", new String[]{"nvps"}, new Object[]{nvps});
    }

    /**
     * pid 5 gives 'addDeptUser?pid=5'.
     */
    public static String addDeptUserUrl(Object pid) {
        return url("https://contactsyd.example/apis/contacts/addDeptUser", new String[]{"pid"}, new Object[]{pid});
    }

    public static String addExternalSubscribeUrl() {
        return "https://apps.app.example/apis/resource/addExternalSubscribe";
    }

    public static String addFolderAddUrl() {
        return "https://apps.app.example/apis/resource/addFolderAdd";
    }

    /**
     * Three keys, folderName first; a null parentId still adds 'parentId='.
     */
    public static String addFolderUrl(Object context, Object folderName, Object parentId, Object ignored) {
        return url("https://apps.app.example/apis/resource/addFolder", new String[]{"folderName", "parentId", "ignored"}, new Object[]{folderName, parentId, ignored});
    }

    /**
     * addUids and delUids are encoded whole, so a list '1,2' goes in as '1%2C2'.
     */
    public static String addFriendGroupUserUrl(Object context, Object tag, Object addUids, Object delUids) {
        return url("https://group.example/apis/group/addFriendGroupUser", new String[]{"tag", "addUids", "delUids"}, new Object[]{tag, addUids, delUids});
    }

    /**
     * Five keys in parameter order; resultImageWidth 300 is written as 'resultImageWidth=300'.
     */
    public static String addInvitationReplyUrl(Object puid, Object noteCid, Object parentUuid, Object resultImageWidth, Object replyUuid) {
        return url("https://group.example/apis/group/addInvitationReply", new String[]{"puid", "noteCid", "parentUuid", "resultImageWidth", "replyUuid"}, new Object[]{puid, noteCid, parentUuid, resultImageWidth, replyUuid});
    }

    /**
     * posInfo and notePartContent are encoded, so JSON such as {"x":1} arrives as
     * %7B%22x%22%3A1%7D and stays one value.
     */
    public static String addNoteCommonReplyUrl(Object puid, Object noteCid, Object sid, Object parentUuid, Object replyUuid, Object replyType, Object posInfo, Object notePartContent) {
        return url("https://notes.example/apis/note/addNoteCommonReply", new String[]{"puid", "noteCid", "sid", "parentUuid", "replyUuid", "replyType", "posInfo", "notePartContent"}, new Object[]{puid, noteCid, sid, parentUuid, replyUuid, replyType, posInfo, notePartContent});
    }

    /**
     * Only cid reaches the query.
     */
    public static String addNotePraiseUrl(Object context, Object cid) {
        return url("https://notes.example/apis/note/addNotePraise", new String[]{"cid"}, new Object[]{cid});
    }

    public static String addNoteResourceUrl() {
        return "https://notes.example/apis/note/addNoteResource";
    }

    /**
     * isPraise true and praiseType 1 give 'isPraise=true&praiseType=1' after groupId and uid.
     */
    public static String addOrCancelCirclePraiseUrl(Object groupId, Object uid, Object isPraise, Object praiseType) {
        return url("https://group.example/apis/group/addOrCancelCirclePraise", new String[]{"groupId", "uid", "isPraise", "praiseType"}, new Object[]{groupId, uid, isPraise, praiseType});
    }

    /**
     * Four placeholders in the order courseId, currentClazzId, puid, isClass; formatting with 1,
     * 2, 3, 1 gives '?courseId=1&currentClazzId=2&puid=3&isClass=1'.
     */
    public static String addPageUrl() {
        return template("https://api.example/apis/common/addPage", "courseId", "currentClazzId", "puid", "isClass");
    }

    public static String addRecommendUrl() {
        return "https://api.example/apis/common/addRecommend";
    }

    /**
     * Same endpoint as the overload below; this one sends uuid and sourceKey.
     */
    public static String addReplyPraiseUrl(Object uuid, Object sourceKey) {
        return url("https://group.example/apis/group/addReplyPraise", new String[]{"uuid", "sourceKey"}, new Object[]{uuid, sourceKey});
    }

    /**
     * This overload sends puid, uuid and bbsid instead of sourceKey.
     */
    public static String addReplyPraiseUrl(Object puid, Object uuid, Object bbsid) {
        return url("https://group.example/apis/group/addReplyPraise", new String[]{"puid", "uuid", "bbsid"}, new Object[]{puid, uuid, bbsid});
    }

    /**
     * uid first, then shareType.
     */
    public static String addShareUrl(Object uid, Object shareType) {
        return url("https://api.example/apis/common/addShare", new String[]{"uid", "shareType"}, new Object[]{uid, shareType});
    }

    public static String addSubscribeBatchUrl() {
        return "https://apps.app.example/apis/resource/addSubscribeBatch";
    }

    public static String addSubscriptionUrl() {
        return "https://apps.app.example/apis/resource/addSubscription";
    }

    /**
     * name is UTF-8 percent-encoded; spaces become '+', so 'Week 1' goes in as 'Week+1'.
     */
    public static String addTopicFolderUrl(Object groupId, Object bbsid, Object name, Object rootFolderId, Object courseKey) {
        return url("https://group.example/apis/group/addTopicFolder", new String[]{"groupId", "bbsid", "name", "rootFolderId", "courseKey"}, new Object[]{groupId, bbsid, name, rootFolderId, courseKey});
    }

    /**
     * An Iterable of NameValuePair spreads into separate keys; a plain value goes in as 'params='.
     */
    public static String addTopicUrl(Object params) {
        return url("https://group.example/apis/group/addTopic", new String[]{"params"}, new Object[]{params});
    }

    /**
     * Four keys in parameter order; a null fromSource still adds 'fromSource='.
     */
    public static String addUserFollowUrl(Object puid, Object truncpuid, Object truncuid, Object fromSource) {
        return url("https://useryd.example/apis/user/addUserFollow", new String[]{"puid", "truncpuid", "truncuid", "fromSource"}, new Object[]{puid, truncpuid, truncuid, fromSource});
    }

    public static String alipayNotifyUrl() {
        return "https://apps.app.example/apis/resource/alipayNotify";
    }

    /**
     * baseUrl and parentPath are encoded whole, so 'a/b?c=d' becomes 'a%2Fb%3Fc%3Dd' and cannot
     * split the outer query.
     */
    public static String ananasStatusUrl(Object baseUrl, Object parentPath) {
        return url("https://api.example/apis/common/ananasStatus", new String[]{"baseUrl", "parentPath"}, new Object[]{baseUrl, parentPath});
    }

    /**
     * mcode is the only key.
     */
    public static String appCataInfoUrl(Object mcode) {
        return url("https://apps.app.example/apis/resource/appCataInfo", new String[]{"mcode"}, new Object[]{mcode});
    }

    public static String appConfigUrl() {
        return "https://apps.app.example/apis/resource/appConfig";
    }

    public static String appHomeUrl() {
        return "https://apps.app.example/apis/resource/appHome";
    }

    /**
     * attention goes in as String.valueOf: Boolean false gives 'attention=false'.
     */
    public static String attentionCircleUrl(Object id, Object uid, Object attention) {
        return url("https://group.example/apis/group/attentionCircle", new String[]{"id", "uid", "attention"}, new Object[]{id, uid, attention});
    }

    /**
     * type is the only key.
     */
    public static String authSignUrl(Object type) {
        return url("https://mobilelearn.example/apis/course/authSign", new String[]{"type"}, new Object[]{type});
    }

    public static String backSortUrl() {
        return "https://api.example/apis/common/backSort";
    }

    public static String batchDeleteUrl() {
        return "https://api.example/apis/common/batchDelete";
    }

    public static String batchMoveProjectUrl() {
        return "https://api.example/apis/common/batchMoveProject";
    }

    /**
     * Only uuid reaches the query.
     */
    public static String bindAppUrl(Object context, Object uuid) {
        return url("https://apps.app.example/apis/resource/bindApp", new String[]{"uuid"}, new Object[]{uuid});
    }

    /**
     * Only cataId reaches the query.
     */
    public static String boundAppsUrl(Object context, Object cataId) {
        return url("https://apps.app.example/apis/resource/boundApps", new String[]{"cataId"}, new Object[]{cataId});
    }

    /**
     * listPic is one encoded value, so an '&' inside it becomes %26 instead of starting a new key.
     */
    public static String buildAddChatGroupUrl(Object groupId, Object groupName, Object listPic) {
        return url("https://group.example/apis/group/addChatGroup", new String[]{"groupId", "groupName", "listPic"}, new Object[]{groupId, groupName, listPic});
    }

    /**
     * to is encoded like the rest; 'a b' goes in as 'a+b'.
     */
    public static String buildAddChatMessageUrl(Object chatType, Object to, Object msgId, Object chatMode) {
        return url("https://im.example/apis/chat/addChatMessage", new String[]{"chatType", "to", "msgId", "chatMode"}, new Object[]{chatType, to, msgId, chatMode});
    }

    /**
     * Same endpoint as addCircleUrl, with six keys: puid, groupName, isGroupCheck,
     * isMarketVisible, folderId, groupIntroduction.
     */
    public static String buildAddCircleUrl(Object puid, Object groupName, Object isGroupCheck, Object isMarketVisible, Object folderId, Object groupIntroduction) {
        return url("https://group.example/apis/group/addCircle", new String[]{"puid", "groupName", "isGroupCheck", "isMarketVisible", "folderId", "groupIntroduction"}, new Object[]{puid, groupName, isGroupCheck, isMarketVisible, folderId, groupIntroduction});
    }

    public static String buildAddCmemsUrl() {
        return "https://api.example/apis/common/addCmems";
    }

    public static String buildAddSpecialSubscribeUrl() {
        return "https://apps.app.example/apis/resource/addSpecialSubscribe";
    }

    /**
     * Five keys, owner first and source last.
     */
    public static String buildAddSubscribeUrl(Object owner, Object cataid, Object key, Object cfid, Object source) {
        return url("https://apps.app.example/apis/resource/addSubscribe", new String[]{"owner", "cataid", "key", "cfid", "source"}, new Object[]{owner, cataid, key, cfid, source});
    }

    /**
     * The key is spelled folder_uuid, underscore included.
     */
    public static String buildAddTopicToFolderUrl(Object puid, Object uuid, Object folderId, Object folder_uuid) {
        return url("https://group.example/apis/group/addTopicToFolder", new String[]{"puid", "uuid", "folderId", "folder_uuid"}, new Object[]{puid, uuid, folderId, folder_uuid});
    }

    /**
     * puid, uuid, bbsid in that order.
     */
    public static String buildAddTopicWithCheckUrl(Object puid, Object uuid, Object bbsid) {
        return url("https://group.example/apis/group/addTopicWithCheck", new String[]{"puid", "uuid", "bbsid"}, new Object[]{puid, uuid, bbsid});
    }

    public static String buildAppIndexUrl() {
        return "https://apps.app.example/apis/resource/appIndex";
    }

    /**
     * mcode is the only key.
     */
    public static String buildBackClazzDataUrl(Object mcode) {
        return url("https://mobilelearn.example/apis/course/backClazzData", new String[]{"mcode"}, new Object[]{mcode});
    }

    /**
     * type, uuid and folderId, the same keys getAddScribeUrl sends.
     */
    public static String buildCancelScribeUrl(Object context, Object type, Object uuid, Object folderId) {
        return url("https://api.example/apis/common/cancelScribe", new String[]{"type", "uuid", "folderId"}, new Object[]{type, uuid, folderId});
    }

    /**
     * Same four keys as stickSubscribeUrl (uid, key, cataid, cfid) on its own endpoint.
     */
    public static String buildCancelStickSubscribeUrl(Object uid, Object key, Object cataid, Object cfid) {
        return url("https://apps.app.example/apis/resource/cancelStickSubscribe", new String[]{"uid", "key", "cataid", "cfid"}, new Object[]{uid, key, cataid, cfid});
    }

    /**
     * Three keys; cancelSubscribeUrl and getCancelSubscribeUrl reach the same endpoint with no
     * query or with uid only.
     */
    public static String buildCancelSubscribeUrl(Object uid, Object key, Object cataid) {
        return url("https://apps.app.example/apis/resource/cancelSubscribe", new String[]{"uid", "key", "cataid"}, new Object[]{uid, key, cataid});
    }

    /**
     * courseId 12 gives 'chapterSetting?courseId=12'.
     */
    public static String buildChapterSettingUrl(Object courseId) {
        return url("https://mobilelearn.example/apis/course/chapterSetting", new String[]{"courseId"}, new Object[]{courseId});
    }

    /**
     * page 2 and page_size 20 give '&page=2&page_size=20' after uid.
     */
    public static String buildCircleActivityUrl(Object uid, Object page, Object page_size) {
        return url("https://group.example/apis/group/circleActivity", new String[]{"uid", "page", "page_size"}, new Object[]{uid, page, page_size});
    }

    /**
     * isCheck is written as String.valueOf, e.g. 'isCheck=1'.
     */
    public static String buildCircleCheckUrl(Object bbsid, Object groupId, Object isCheck) {
        return url("https://group.example/apis/group/circleCheck", new String[]{"bbsid", "groupId", "isCheck"}, new Object[]{bbsid, groupId, isCheck});
    }

    /**
     * When params is an Iterable of NameValuePair its pairs are spliced in at that slot, between
     * lastValue and maxCount, with no 'params' key.
     */
    public static String buildCircleDataUrl(Object context, Object keyword, Object pageSize, Object lastValue, Object params, Object maxCount, Object page, Object count) {
        return url("https://group.example/apis/group/circleData", new String[]{"keyword", "pageSize", "lastValue", "params", "maxCount", "page", "count"}, new Object[]{keyword, pageSize, lastValue, params, maxCount, page, count});
    }

    /**
     * A Long 1000 as timestamp gives 'timestamp=1000', the number's decimal text.
     */
    public static String buildCircleExpireUrl(Object bbsid, Object groupId, Object timestamp) {
        return url("https://group.example/apis/group/circleExpire", new String[]{"bbsid", "groupId", "timestamp"}, new Object[]{bbsid, groupId, timestamp});
    }

    /**
     * Four keys with showPic last.
     */
    public static String buildCircleExtendUrl(Object puid, Object groupId, Object bbsid, Object showPic) {
        return url("https://group.example/apis/group/circleExtend", new String[]{"puid", "groupId", "bbsid", "showPic"}, new Object[]{puid, groupId, bbsid, showPic});
    }

    /**
     * A null keyword still leaves 'keyword=' between pageSize and sortOrder.
     */
    public static String buildCircleListUrl(Object uid, Object fid, Object page, Object pageSize, Object keyword, Object sortOrder, Object categoryId) {
        return url("https://group.example/apis/group/circleList", new String[]{"uid", "fid", "page", "pageSize", "keyword", "sortOrder", "categoryId"}, new Object[]{uid, fid, page, pageSize, keyword, sortOrder, categoryId});
    }

    /**
     * groupId, puid, page, pageSize in that order.
     */
    public static String buildCircleManagersUrl(Object groupId, Object puid, Object page, Object pageSize) {
        return url("https://group.example/apis/group/circleManagers", new String[]{"groupId", "puid", "page", "pageSize"}, new Object[]{groupId, puid, page, pageSize});
    }

    /**
     * title is encoded, so a '#' goes in as %23 instead of starting a fragment.
     */
    public static String buildCircleMarketUrl(Object title, Object fid) {
        return url("https://group.example/apis/group/circleMarket", new String[]{"title", "fid"}, new Object[]{title, fid});
    }

    /**
     * An Iterable params spreads into its own keys; anything else goes under 'params'.
     */
    public static String buildCircleUpdateFromParamsUrl(Object params) {
        return url("https://group.example/apis/group/circleUpdateFromParams", new String[]{"params"}, new Object[]{params});
    }

    /**
     * showQrcode is the last of three keys.
     */
    public static String buildCircleUpdateUrl(Object bbsid, Object groupId, Object showQrcode) {
        return url("https://group.example/apis/group/circleUpdate", new String[]{"bbsid", "groupId", "showQrcode"}, new Object[]{bbsid, groupId, showQrcode});
    }

    /**
     * logoWidth sits between uid and circleId.
     */
    public static String buildCircleUrl(Object uid, Object logoWidth, Object circleId) {
        return url("https://group.example/apis/group/circle", new String[]{"uid", "logoWidth", "circleId"}, new Object[]{uid, logoWidth, circleId});
    }

    /**
     * memberVisible is the last of three keys.
     */
    public static String buildCircleVisibleUrl(Object bbsid, Object groupId, Object memberVisible) {
        return url("https://group.example/apis/group/circleVisible", new String[]{"bbsid", "groupId", "memberVisible"}, new Object[]{bbsid, groupId, memberVisible});
    }

    /**
     * puid is the only key.
     */
    public static String buildClassTaskCountUrl(Object puid) {
        return url("https://mobilelearn.example/apis/course/classTaskCount", new String[]{"puid"}, new Object[]{puid});
    }

    /**
     * Same four keys as deleteRecsByOwnerUrl: type, groupId, resourceId, deleteCloud.
     */
    public static String buildCloudDeleteUrl(Object type, Object groupId, Object resourceId, Object deleteCloud) {
        return url("https://api.example/apis/common/cloudDelete", new String[]{"type", "groupId", "resourceId", "deleteCloud"}, new Object[]{type, groupId, resourceId, deleteCloud});
    }

    /**
     * contactCodeId, datatype, dataKey in that order.
     */
    public static String buildContactCodeUrl(Object contactCodeId, Object datatype, Object dataKey) {
        return url("https://contactsyd.example/apis/contacts/contactCode", new String[]{"contactCodeId", "datatype", "dataKey"}, new Object[]{contactCodeId, datatype, dataKey});
    }

    /**
     * puid is the only key.
     */
    public static String buildCourseActiveCountUrl(Object puid) {
        return url("https://mobilelearn.example/apis/course/courseActiveCount", new String[]{"puid"}, new Object[]{puid});
    }

    /**
     * clazzId is the only key.
     */
    public static String buildCourseBeginUrl(Object clazzId) {
        return url("https://mobilelearn.example/apis/course/courseBegin", new String[]{"clazzId"}, new Object[]{clazzId});
    }

    /**
     * clazzId first, then courseId.
     */
    public static String buildCourseClassUrl(Object clazzId, Object courseId) {
        return url("https://mobilelearn.example/apis/course/courseClass", new String[]{"clazzId", "courseId"}, new Object[]{clazzId, courseId});
    }

    public static String buildCoursesUrl() {
        return "https://mobilelearn.example/apis/course/courses";
    }

    /**
     * uid then groupId.
     */
    public static String buildCreateAnnouncementUrl(Object uid, Object groupId) {
        return url("https://api.example/apis/common/createAnnouncement", new String[]{"uid", "groupId"}, new Object[]{uid, groupId});
    }

    /**
     * An Iterable paramList spreads into its own keys with no 'paramList' key.
     */
    public static String buildEditReplyUrl(Object paramList) {
        return url("https://group.example/apis/group/editReply", new String[]{"paramList"}, new Object[]{paramList});
    }

    /**
     * faces is one encoded value, so a comma-joined list keeps its commas as %2C.
     */
    public static String buildGroupInviteCodeUrl(Object groupId, Object nickName, Object faces, Object reload) {
        return url("https://group.example/apis/group/groupInviteCode", new String[]{"groupId", "nickName", "faces", "reload"}, new Object[]{groupId, nickName, faces, reload});
    }

    public static String buildICourseListUrl() {
        return "https://mobilelearn.example/apis/course/iCourseList";
    }

    /**
     * Returns the same string as importCourseUrl.
     */
    public static String buildImportCourseUrl() {
        return "https://mobilelearn.example/apis/course/importCourse";
    }

    public static String buildInsertRecsUrl() {
        return "https://apps.app.example/apis/resource/insertRecs";
    }

    /**
     * Same endpoint as leftSlipUrl, which sends courseId, classId, cfid, role and cpi instead.
     */
    public static String buildLeftSlipUrl(Object type, Object courseId, Object handle, Object catalogId) {
        return url("https://api.example/apis/common/leftSlip", new String[]{"type", "courseId", "handle", "catalogId"}, new Object[]{type, courseId, handle, catalogId});
    }

    /**
     * streamName, vdoid, puid in that order.
     */
    public static String buildLivePraiseCountUrl(Object streamName, Object vdoid, Object puid) {
        return url("https://live.example/apis/live/livePraiseCount", new String[]{"streamName", "vdoid", "puid"}, new Object[]{streamName, vdoid, puid});
    }

    /**
     * streamName is the only key.
     */
    public static String buildLiveReviewUrl(Object streamName) {
        return url("https://live.example/apis/live/liveReview", new String[]{"streamName"}, new Object[]{streamName});
    }

    /**
     * streamName then vdoid.
     */
    public static String buildLiveSharePageUrl(Object streamName, Object vdoid) {
        return url("https://live.example/apis/live/liveSharePage", new String[]{"streamName", "vdoid"}, new Object[]{streamName, vdoid});
    }

    /**
     * messageProfileId is the only key.
     */
    public static String buildMessageDetailUrl(Object messageProfileId) {
        return url("https://im.example/apis/chat/messageDetail", new String[]{"messageProfileId"}, new Object[]{messageProfileId});
    }

    /**
     * Only speciesId through page_size reach the query; a null keyword adds 'keyword='.
     */
    public static String buildMessageListUrl(Object context, Object speciesId, Object extend_param, Object keyword, Object page, Object page_size) {
        return url("https://im.example/apis/chat/messageList", new String[]{"speciesId", "extend_param", "keyword", "page", "page_size"}, new Object[]{speciesId, extend_param, keyword, page, page_size});
    }

    /**
     * conversationId then type.
     */
    public static String buildMessageTransInfoUrl(Object conversationId, Object type) {
        return url("https://im.example/apis/chat/messageTransInfo", new String[]{"conversationId", "type"}, new Object[]{conversationId, type});
    }

    /**
     * fid, itemId, itemType in that order.
     */
    public static String buildMoveItemsUrl(Object context, Object fid, Object itemId, Object itemType) {
        return url("https://api.example/apis/common/moveItems", new String[]{"fid", "itemId", "itemType"}, new Object[]{fid, itemId, itemType});
    }

    /**
     * currentShowMode is the only key.
     */
    public static String buildMyFiledCourseUrl(Object currentShowMode) {
        return url("https://mobilelearn.example/apis/course/myFiledCourse", new String[]{"currentShowMode"}, new Object[]{currentShowMode});
    }

    /**
     * sign is the last of four keys.
     */
    public static String buildMyJoinedCirclesSignUrl(Object puid, Object fid, Object pageSize, Object sign) {
        return url("https://group.example/apis/group/myJoinedCirclesSign", new String[]{"puid", "fid", "pageSize", "sign"}, new Object[]{puid, fid, pageSize, sign});
    }

    /**
     * uid, fid, pageSize, lastValue, folderId in that order.
     */
    public static String buildMyJoinedCirclesUrl(Object uid, Object fid, Object pageSize, Object lastValue, Object folderId) {
        return url("https://group.example/apis/group/myJoinedCircles", new String[]{"uid", "fid", "pageSize", "lastValue", "folderId"}, new Object[]{uid, fid, pageSize, lastValue, folderId});
    }

    /**
     * Seven keys with application first; tags is encoded as one value.
     */
    public static String buildMyNoticesUrl(Object application, Object type, Object pageSize, Object lastValue, Object tags, Object page, Object count) {
        return url("https://notice.example/apis/notice/myNotices", new String[]{"application", "type", "pageSize", "lastValue", "tags", "page", "count"}, new Object[]{application, type, pageSize, lastValue, tags, page, count});
    }

    /**
     * Like buildEditReplyUrl, an Iterable paramList spreads into its own keys.
     */
    public static String buildNewReplyUrl(Object paramList) {
        return url("https://group.example/apis/group/newReply", new String[]{"paramList"}, new Object[]{paramList});
    }

    /**
     * Same endpoint as noteLiveUrl, here with source only.
     */
    public static String buildNoteLiveUrl(Object context, Object source) {
        return url("https://notes.example/apis/note/noteLive", new String[]{"source"}, new Object[]{source});
    }

    /**
     * token is encoded like any other value.
     */
    public static String buildNotePraisesUrl(Object noteId, Object token, Object size, Object page) {
        return url("https://notes.example/apis/note/notePraises", new String[]{"noteId", "token", "size", "page"}, new Object[]{noteId, token, size, page});
    }

    /**
     * noteId, lastValue, bench, nextPage in that order.
     */
    public static String buildNoteReadPersonsPoffUrl(Object noteId, Object lastValue, Object bench, Object nextPage) {
        return url("https://notes.example/apis/note/noteReadPersonsPoff", new String[]{"noteId", "lastValue", "bench", "nextPage"}, new Object[]{noteId, lastValue, bench, nextPage});
    }

    /** A notice's outside readers, page by page, filtered by the search keyword kw (NoticeApi.getOtherReaders). */
    public static String buildOtherReadersUrl(Object context, Object noticeId, Object sid, Object kw, Object lastId, Object pageSize) {
        // Keys in order noticeId, sid, kw, lastId, pageSize.
        return url("https://notice.example/apis/notice/getOtherReaders", new String[]{"noticeId", "sid", "kw", "lastId", "pageSize"}, new Object[]{noticeId, sid, kw, lastId, pageSize});
    }

    public static String buildPacketSendUrl() {
        return "https://api.example/apis/common/packetSend";
    }

    /**
     * redPacketId is the only key.
     */
    public static String buildPacketStatusUrl(Object redPacketId) {
        return url("https://api.example/apis/common/packetStatus", new String[]{"redPacketId"}, new Object[]{redPacketId});
    }

    /** Form fields of a POST: each name with the value at the same index. */
    public static java.util.Map<String, String> buildParams(String[] names, String[] values) {
        // A HashMap: a repeated name keeps its last value, and iteration order need not match the
        // arrays.
        java.util.Map<String, String> params = new java.util.HashMap<>();
        // Loops over names, so values must be at least as long; values are stored as given,
        // unencoded, null included.
        for (int i = 0; i < names.length; i++) {
            params.put(names[i], values[i]);
        }
        return params;
    }

    /**
     * Same endpoint as phoneTimeListUrl, which sends groupId and source instead.
     */
    public static String buildPhoneTimeListUrl(Object courseid, Object classid, Object source) {
        return url("https://passport.example/apis/account/phoneTimeList", new String[]{"courseid", "classid", "source"}, new Object[]{courseid, classid, source});
    }

    /**
     * source is the only key.
     */
    public static String buildProductAnswerUrl(Object context, Object source) {
        return url("https://api.example/apis/common/productAnswer", new String[]{"source"}, new Object[]{source});
    }

    /**
     * catalogId is the only key.
     */
    public static String buildRecMarketsUrl(Object context, Object catalogId) {
        return url("https://api.example/apis/common/recMarkets", new String[]{"catalogId"}, new Object[]{catalogId});
    }

    /**
     * Empty arrays: url returns the endpoint with no '?'.
     */
    public static String buildRedPacketBlessUrl(Object context) {
        return url("https://api.example/apis/common/redPacketBless", new String[]{}, new Object[]{});
    }

    /**
     * redPacketId then isOpen.
     */
    public static String buildRedPacketSplitUrl(Object redPacketId, Object isOpen) {
        return url("https://api.example/apis/common/redPacketSplit", new String[]{"redPacketId", "isOpen"}, new Object[]{redPacketId, isOpen});
    }

    public static String buildRenWuUpdateUrl() {
        return "https://api.example/apis/common/renWuUpdate";
    }

    /**
     * An Iterable params spreads into its own keys.
     */
    public static String buildReplyAddUrl(Object params) {
        return url("https://group.example/apis/group/replyAdd", new String[]{"params"}, new Object[]{params});
    }

    /**
     * uuid then cid.
     */
    public static String buildReplyPraiseUrl(Object uuid, Object cid) {
        return url("https://group.example/apis/group/replyPraise", new String[]{"uuid", "cid"}, new Object[]{uuid, cid});
    }

    /**
     * An Iterable params spreads into its own keys.
     */
    public static String buildReplyUrlByTopicId(Object params) {
        return url("https://group.example/apis/group/replyUrlByTopicId", new String[]{"params"}, new Object[]{params});
    }

    /**
     * response is encoded, so free text with spaces goes in with '+'.
     */
    public static String buildResponseUrl(Object uid, Object messageId, Object response) {
        return url("https://api.example/apis/common/response", new String[]{"uid", "messageId", "response"}, new Object[]{uid, messageId, response});
    }

    public static String buildSaveDiscussUrl() {
        return "https://mobilelearn.example/apis/course/saveDiscuss";
    }

    /**
     * type, courseId, puid, groupId in that order.
     */
    public static String buildSavePlanIdUrl(Object type, Object courseId, Object puid, Object groupId) {
        return url("https://api.example/apis/common/savePlanId", new String[]{"type", "courseId", "puid", "groupId"}, new Object[]{type, courseId, puid, groupId});
    }

    /**
     * key is encoded; page and pageSize follow.
     */
    public static String buildSearchPersonUrl(Object key, Object page, Object pageSize) {
        return url("https://contactsyd.example/apis/contacts/searchPerson", new String[]{"key", "page", "pageSize"}, new Object[]{key, page, pageSize});
    }

    /**
     * courseId is the only key.
     */
    public static String buildSpecialInfoUrl(Object courseId) {
        return url("https://apps.app.example/apis/resource/specialInfo", new String[]{"courseId"}, new Object[]{courseId});
    }

    public static String buildTeachingResourceUrl() {
        return "https://apps.app.example/apis/resource/teachingResource";
    }

    /**
     * puid, uuid, pageSize, type in that order.
     */
    public static String buildTopicCheckUrl(Object puid, Object uuid, Object pageSize, Object type) {
        return url("https://group.example/apis/group/topicCheck", new String[]{"puid", "uuid", "pageSize", "type"}, new Object[]{puid, uuid, pageSize, type});
    }

    /**
     * Six-argument overload; the eleven-argument one below sends another key set to the same
     * endpoint.
     */
    public static String buildTopicListUrl(Object uid, Object fid, Object page, Object pageSize, Object sortOrder, Object categoryId) {
        return url("https://group.example/apis/group/topicList", new String[]{"uid", "fid", "page", "pageSize", "sortOrder", "categoryId"}, new Object[]{uid, fid, page, pageSize, sortOrder, categoryId});
    }

    /**
     * Eleven keys in parameter order; folderUuid6 and folderUuid8 keep their digits in the key
     * names.
     */
    public static String buildTopicListUrl(Object bbsid, Object puid, Object keyword, Object w, Object lastPageValue, Object pageSize, Object folderUuid6, Object tags, Object folderUuid8, Object order, Object currentPage) {
        return url("https://group.example/apis/group/topicList", new String[]{"bbsid", "puid", "keyword", "w", "lastPageValue", "pageSize", "folderUuid6", "tags", "folderUuid8", "order", "currentPage"}, new Object[]{bbsid, puid, keyword, w, lastPageValue, pageSize, folderUuid6, tags, folderUuid8, order, currentPage});
    }

    /**
     * An Iterable params spreads into its own keys.
     */
    public static String buildTopicUuidReplyUrl(Object params) {
        return url("https://group.example/apis/group/topicUuidReply", new String[]{"params"}, new Object[]{params});
    }

    public static String buildUpdateCourseInfoUrl() {
        return "https://mobilelearn.example/apis/course/updateCourseInfo";
    }

    /**
     * Seventeen keys from cid to category in parameter order; top, sort and delete go in as
     * String.valueOf, so Boolean true gives 'delete=true'.
     */
    public static String buildUploadNotebookUrl(Object context, Object cid, Object name, Object pcid, Object openedState, Object top, Object sort, Object delete, Object friendsGroupIds, Object circleGroupIds, Object version, Object introduce, Object usersGroupId, Object deptIds, Object coverUrl, Object logo, Object authorName, Object category) {
        return url("https://notes.example/apis/note/uploadNotebook", new String[]{"cid", "name", "pcid", "openedState", "top", "sort", "delete", "friendsGroupIds", "circleGroupIds", "version", "introduce", "usersGroupId", "deptIds", "coverUrl", "logo", "authorName", "category"}, new Object[]{cid, name, pcid, openedState, top, sort, delete, friendsGroupIds, circleGroupIds, version, introduce, usersGroupId, deptIds, coverUrl, logo, authorName, category});
    }

    /**
     * puid is the only key.
     */
    public static String buildUserStatisticUrl(Object puid) {
        return url("https://useryd.example/apis/user/userStatistic", new String[]{"puid"}, new Object[]{puid});
    }

    /**
     * type is the only key.
     */
    public static String buildUserStatusUrl(Object type) {
        return url("https://useryd.example/apis/user/userStatus", new String[]{"type"}, new Object[]{type});
    }

    /**
     * uid, sessionUid, account in that order.
     */
    public static String buildUserUrl(Object uid, Object sessionUid, Object account) {
        return url("https://useryd.example/apis/user/user", new String[]{"uid", "sessionUid", "account"}, new Object[]{uid, sessionUid, account});
    }

    /**
     * Empty arrays: the endpoint comes back unchanged.
     */
    public static String buildVipRedPacketCfgUrl(Object context) {
        return url("https://api.example/apis/common/vipRedPacketCfg", new String[]{}, new Object[]{});
    }

    /**
     * Same endpoint as getWordCloudUrl, which sends topicBodyId instead of topicId.
     */
    public static String buildWordCloudUrl(Object topicId) {
        return url("https://api.example/apis/common/wordCloud", new String[]{"topicId"}, new Object[]{topicId});
    }

    /**
     * Only cid reaches the query, as in addNotePraiseUrl.
     */
    public static String cancelNotePraiseUrl(Object context, Object cid) {
        return url("https://notes.example/apis/note/cancelNotePraise", new String[]{"cid"}, new Object[]{cid});
    }

    /**
     * uuid then cid.
     */
    public static String cancelNoteReplyPraiseUrl(Object uuid, Object cid) {
        return url("https://notes.example/apis/note/cancelNoteReplyPraise", new String[]{"uuid", "cid"}, new Object[]{uuid, cid});
    }

    /**
     * Same endpoint as the overload below; this one sends uuid and sourceKey.
     */
    public static String cancelReplyPraiseUrl(Object uuid, Object sourceKey) {
        return url("https://group.example/apis/group/cancelReplyPraise", new String[]{"uuid", "sourceKey"}, new Object[]{uuid, sourceKey});
    }

    /**
     * This overload sends puid, uuid and bbsid.
     */
    public static String cancelReplyPraiseUrl(Object puid, Object uuid, Object bbsid) {
        return url("https://group.example/apis/group/cancelReplyPraise", new String[]{"puid", "uuid", "bbsid"}, new Object[]{puid, uuid, bbsid});
    }

    /**
     * Same endpoint as buildCancelSubscribeUrl and getCancelSubscribeUrl, with no query.
     */
    public static String cancelSubscribeUrl() {
        return "https://apps.app.example/apis/resource/cancelSubscribe";
    }

    /**
     * puid then idType.
     */
    public static String cancelUserPraiseUrl(Object puid, Object idType) {
        return url("https://group.example/apis/group/cancelUserPraise", new String[]{"puid", "idType"}, new Object[]{puid, idType});
    }

    public static String changeActiveNameUrl() {
        return "https://mobilelearn.example/apis/course/changeActiveName";
    }

    /**
     * jsonOptions is encoded whole, so its braces and quotes become %7B, %22 and so on.
     */
    public static String checkCircleUrl(Object inviteCode, Object jsonOptions) {
        return url("https://group.example/apis/group/checkCircle", new String[]{"inviteCode", "jsonOptions"}, new Object[]{inviteCode, jsonOptions});
    }

    /**
     * key then cataid.
     */
    public static String checkResdataRightsUrl(Object key, Object cataid) {
        return url("https://api.example/apis/common/checkResdataRights", new String[]{"key", "cataid"}, new Object[]{key, cataid});
    }

    /**
     * groupId, bbsid, puid, logoWidth in that order.
     */
    public static String circleInfoUrl(Object groupId, Object bbsid, Object puid, Object logoWidth) {
        return url("https://group.example/apis/group/circleInfo", new String[]{"groupId", "bbsid", "puid", "logoWidth"}, new Object[]{groupId, bbsid, puid, logoWidth});
    }

    /**
     * firstResult 40 with page_size 20 gives '&firstResult=40&page_size=20'.
     */
    public static String circleMemberListUrl(Object groupId, Object uid, Object firstResult, Object page_size) {
        return url("https://group.example/apis/group/circleMemberList", new String[]{"groupId", "uid", "firstResult", "page_size"}, new Object[]{groupId, uid, firstResult, page_size});
    }

    /**
     * searchContent is encoded; eight keys in parameter order.
     */
    public static String circleMembers2NamedUrl(Object groupId, Object bbsid, Object puid, Object searchContent, Object lastJoinTime, Object lastId, Object page, Object pageSize) {
        return url("https://group.example/apis/group/circleMembers2Named", new String[]{"groupId", "bbsid", "puid", "searchContent", "lastJoinTime", "lastId", "page", "pageSize"}, new Object[]{groupId, bbsid, puid, searchContent, lastJoinTime, lastId, page, pageSize});
    }

    /**
     * Seven keys; circleMembers2NamedUrl adds searchContent after puid.
     */
    public static String circleMembers2Url(Object groupId, Object bbsid, Object puid, Object lastJoinTime, Object lastId, Object page, Object pageSize) {
        return url("https://group.example/apis/group/circleMembers2", new String[]{"groupId", "bbsid", "puid", "lastJoinTime", "lastId", "page", "pageSize"}, new Object[]{groupId, bbsid, puid, lastJoinTime, lastId, page, pageSize});
    }

    /**
     * searchContent is encoded; loadPageNo and page_size close the query.
     */
    public static String circleMembersNamedUrl(Object groupId, Object bbsid, Object uid, Object searchContent, Object order, Object loadPageNo, Object page_size) {
        return url("https://group.example/apis/group/circleMembersNamed", new String[]{"groupId", "bbsid", "uid", "searchContent", "order", "loadPageNo", "page_size"}, new Object[]{groupId, bbsid, uid, searchContent, order, loadPageNo, page_size});
    }

    /**
     * order comes before firstResult.
     */
    public static String circleMembersUrl(Object groupId, Object bbsid, Object uid, Object order, Object firstResult, Object page_size) {
        return url("https://group.example/apis/group/circleMembers", new String[]{"groupId", "bbsid", "uid", "order", "firstResult", "page_size"}, new Object[]{groupId, bbsid, uid, order, firstResult, page_size});
    }

    /**
     * Seven keys ending in isStudent.
     */
    public static String classDetailSearchUrl(Object clazzId, Object courseId, Object key, Object groupId, Object page, Object page_size, Object isStudent) {
        return url("https://mobilelearn.example/apis/course/classDetailSearch", new String[]{"clazzId", "courseId", "key", "groupId", "page", "page_size", "isStudent"}, new Object[]{clazzId, courseId, key, groupId, page, page_size, isStudent});
    }

    /**
     * clazzId then uid.
     */
    public static String classInviteCodeUrl(Object clazzId, Object uid) {
        return url("https://mobilelearn.example/apis/course/classInviteCode", new String[]{"clazzId", "uid"}, new Object[]{clazzId, uid});
    }

    /**
     * Seven keys; scoreSortCursor and sortType close the query.
     */
    public static String classPersonOrderStudentUrl(Object id, Object clazzId, Object groupId, Object desPage, Object pageSize, Object scoreSortCursor, Object sortType) {
        return url("https://mobilelearn.example/apis/course/classPersonOrderStudent", new String[]{"id", "clazzId", "groupId", "desPage", "pageSize", "scoreSortCursor", "sortType"}, new Object[]{id, clazzId, groupId, desPage, pageSize, scoreSortCursor, sortType});
    }

    /**
     * Three placeholders: String.format with 7, 0, 20 gives '?classId=7&offset=0&pageSize=20'.
     */
    public static String clazzPersonsUrl() {
        return template("https://mobilelearn.example/apis/course/clazzPersons", "classId", "offset", "pageSize");
    }

    /**
     * contactCodeId, page, pageSize in that order.
     */
    public static String contactMembersUrl(Object contactCodeId, Object page, Object pageSize) {
        return url("https://contactsyd.example/apis/contacts/contactMembers", new String[]{"contactCodeId", "page", "pageSize"}, new Object[]{contactCodeId, page, pageSize});
    }

    /**
     * Ten keys in parameter order, the same set rosterUsers4ClientUrl sends.
     */
    public static String contactsRosterUsersUrl(Object puid, Object type, Object deptId, Object keyword, Object md5Code, Object fid, Object lastValue, Object pageSize, Object offsetValue, Object offsetAuxValue) {
        return url("https://contactsyd.example/apis/contacts/contactsRosterUsers", new String[]{"puid", "type", "deptId", "keyword", "md5Code", "fid", "lastValue", "pageSize", "offsetValue", "offsetAuxValue"}, new Object[]{puid, type, deptId, keyword, md5Code, fid, lastValue, pageSize, offsetValue, offsetAuxValue});
    }

    public static String courseBulletFormatUrl() {
        return "https://mobilelearn.example/apis/course/courseBulletFormat";
    }

    /**
     * courseId then personId.
     */
    public static String coursePermissionUrl(Object courseId, Object personId) {
        return url("https://mobilelearn.example/apis/course/coursePermission", new String[]{"courseId", "personId"}, new Object[]{courseId, personId});
    }

    /**
     * Five keys; a null keyword still adds 'keyword='.
     */
    public static String courseResourceListUrl(Object courseId, Object rootId, Object keyword, Object pageNumber, Object page_size) {
        return url("https://mobilelearn.example/apis/course/courseResourceList", new String[]{"courseId", "rootId", "keyword", "pageNumber", "page_size"}, new Object[]{courseId, rootId, keyword, pageNumber, page_size});
    }

    /**
     * inputText is encoded; latitude and longitude go in as their text, and '-' and '.' stay as
     * they are.
     */
    public static String createContactCodeUrl(Object context, Object inputText, Object latitude, Object longitude) {
        return url("https://contactsyd.example/apis/contacts/createContactCode", new String[]{"inputText", "latitude", "longitude"}, new Object[]{inputText, latitude, longitude});
    }

    /**
     * deptInfoId then name.
     */
    public static String createDeptCircleUrl(Object deptInfoId, Object name) {
        return url("https://group.example/apis/group/createDeptCircle", new String[]{"deptInfoId", "name"}, new Object[]{deptInfoId, name});
    }

    /**
     * Bare form of the endpoint the overload below fills.
     */
    public static String createFolderUrl() {
        return "https://apps.app.example/apis/resource/createFolder";
    }

    /**
     * courseId, folderName, shareType in that order.
     */
    public static String createFolderUrl(Object courseId, Object folderName, Object shareType, Object context) {
        return url("https://apps.app.example/apis/resource/createFolder", new String[]{"courseId", "folderName", "shareType"}, new Object[]{courseId, folderName, shareType});
    }

    /**
     * uid, puid, folderName in that order.
     */
    public static String createPersonalFolderUrl(Object uid, Object puid, Object folderName) {
        return url("https://contactsyd.example/apis/contacts/createPersonalFolder", new String[]{"uid", "puid", "folderName"}, new Object[]{uid, puid, folderName});
    }

    /**
     * courseId, clazzId, puid in that order.
     */
    public static String createStuFeedbackUrl(Object courseId, Object clazzId, Object puid) {
        return url("https://api.example/apis/common/createStuFeedback", new String[]{"courseId", "clazzId", "puid"}, new Object[]{courseId, clazzId, puid});
    }

    /**
     * Six placeholders: courseId, clazzId, isClass, puid, activeId, fromCourse.
     */
    public static String createTaskGradeUrl() {
        return template("https://mobilelearn.example/apis/course/createTaskGrade", "courseId", "clazzId", "isClass", "puid", "activeId", "fromCourse");
    }

    /**
     * puid, replyId, bbsid in that order.
     */
    public static String curDataRecordUrl(Object puid, Object replyId, Object bbsid) {
        return url("https://api.example/apis/common/curDataRecord", new String[]{"puid", "replyId", "bbsid"}, new Object[]{puid, replyId, bbsid});
    }

    /**
     * targetReplyId comes before lastValue.
     */
    public static String curNoteReplyUrl(Object puid, Object targetReplyId, Object lastValue, Object cid) {
        return url("https://notes.example/apis/note/curNoteReply", new String[]{"puid", "targetReplyId", "lastValue", "cid"}, new Object[]{puid, targetReplyId, lastValue, cid});
    }

    public static String currentUserUrl() {
        return "https://useryd.example/apis/user/currentUser";
    }

    /**
     * page and page_size follow uid and puid.
     */
    public static String dataActivityUrl(Object uid, Object puid, Object page, Object page_size) {
        return url("https://api.example/apis/common/dataActivity", new String[]{"uid", "puid", "page", "page_size"}, new Object[]{uid, puid, page, page_size});
    }

    /**
     * groupId, adminId, delMemberId in that order.
     */
    public static String delCmemsUrl(Object groupId, Object adminId, Object delMemberId) {
        return url("https://api.example/apis/common/delCmems", new String[]{"groupId", "adminId", "delMemberId"}, new Object[]{groupId, adminId, delMemberId});
    }

    /**
     * Only folderId reaches the query.
     */
    public static String delFolderUrl(Object context, Object folderId) {
        return url("https://apps.app.example/apis/resource/delFolder", new String[]{"folderId"}, new Object[]{folderId});
    }

    /**
     * folderId, itemId, itemType in that order.
     */
    public static String delFromFolderUrl(Object folderId, Object itemId, Object itemType) {
        return url("https://apps.app.example/apis/resource/delFromFolder", new String[]{"folderId", "itemId", "itemType"}, new Object[]{folderId, itemId, itemType});
    }

    /**
     * groupId is the only key.
     */
    public static String delUnFidUsersUrl(Object groupId) {
        return url("https://useryd.example/apis/user/delUnFidUsers", new String[]{"groupId"}, new Object[]{groupId});
    }

    /**
     * Only tag reaches the query.
     */
    public static String delUserFriendGroupUrl(Object context, Object tag) {
        return url("https://group.example/apis/group/delUserFriendGroup", new String[]{"tag"}, new Object[]{tag});
    }

    /**
     * courseId then teacherId.
     */
    public static String deleteAssistantOrTeacherUrl(Object courseId, Object teacherId) {
        return url("https://api.example/apis/common/deleteAssistantOrTeacher", new String[]{"courseId", "teacherId"}, new Object[]{courseId, teacherId});
    }

    /**
     * folderId is the only key.
     */
    public static String deleteCircleFolderUrl(Object folderId) {
        return url("https://group.example/apis/group/deleteCircleFolder", new String[]{"folderId"}, new Object[]{folderId});
    }

    /**
     * uuid then cid.
     */
    public static String deleteCommonReplyUrl(Object uuid, Object cid) {
        return url("https://group.example/apis/group/deleteCommonReply", new String[]{"uuid", "cid"}, new Object[]{uuid, cid});
    }

    /**
     * key is the only key.
     */
    public static String deleteFolderOrSubjectUrl(Object key) {
        return url("https://apps.app.example/apis/resource/deleteFolderOrSubject", new String[]{"key"}, new Object[]{key});
    }

    /**
     * uid1 and uid2 keep their digits as key names.
     */
    public static String deleteMemberUrl(Object groupId, Object uid1, Object uid2) {
        return url("https://contactsyd.example/apis/contacts/deleteMember", new String[]{"groupId", "uid1", "uid2"}, new Object[]{groupId, uid1, uid2});
    }

    /**
     * puid then replyId.
     */
    public static String deleteMessageNewsUrl(Object puid, Object replyId) {
        return url("https://im.example/apis/chat/deleteMessageNews", new String[]{"puid", "replyId"}, new Object[]{puid, replyId});
    }

    /**
     * Only noteId reaches the query.
     */
    public static String deleteNoteUrl(Object context, Object noteId) {
        return url("https://notes.example/apis/note/deleteNote", new String[]{"noteId"}, new Object[]{noteId});
    }

    /**
     * Same four keys as buildCloudDeleteUrl.
     */
    public static String deleteRecsByOwnerUrl(Object type, Object groupId, Object resourceId, Object deleteCloud) {
        return url("https://apps.app.example/apis/resource/deleteRecsByOwner", new String[]{"type", "groupId", "resourceId", "deleteCloud"}, new Object[]{type, groupId, resourceId, deleteCloud});
    }

    public static String deleteRecsUrl() {
        return "https://apps.app.example/apis/resource/deleteRecs";
    }

    /**
     * topicBodyId, replyDetailId, uid in that order.
     */
    public static String deleteReplyUrl(Object topicBodyId, Object replyDetailId, Object uid) {
        return url("https://group.example/apis/group/deleteReply", new String[]{"topicBodyId", "replyDetailId", "uid"}, new Object[]{topicBodyId, replyDetailId, uid});
    }

    /**
     * uuid, productId, replyType in that order.
     */
    public static String deleteReplyWithProductUrl(Object uuid, Object productId, Object replyType) {
        return url("https://group.example/apis/group/deleteReplyWithProduct", new String[]{"uuid", "productId", "replyType"}, new Object[]{uuid, productId, replyType});
    }

    public static String deleteSubscriptionsUrl() {
        return "https://apps.app.example/apis/resource/deleteSubscriptions";
    }

    /**
     * Same endpoint and keys as the five-argument getDeleteTopicUrl.
     */
    public static String deleteTopicUrl(Object puid, Object groupId, Object bbsid, Object uuid, Object topicId) {
        return url("https://group.example/apis/group/deleteTopic", new String[]{"puid", "groupId", "bbsid", "uuid", "topicId"}, new Object[]{puid, groupId, bbsid, uuid, topicId});
    }

    /**
     * uuid is the only key.
     */
    public static String discussInviteDetailUrl(Object uuid) {
        return url("https://mobilelearn.example/apis/course/discussInviteDetail", new String[]{"uuid"}, new Object[]{uuid});
    }

    /**
     * uid then groupId.
     */
    public static String dismissCircleUrl(Object uid, Object groupId) {
        return url("https://group.example/apis/group/dismissCircle", new String[]{"uid", "groupId"}, new Object[]{uid, groupId});
    }

    public static String editFolderUrl() {
        return "https://apps.app.example/apis/resource/editFolder";
    }

    public static String editPhoneSaveUrl() {
        return "https://passport.example/apis/account/editPhoneSave";
    }

    /**
     * dxId is the only key.
     */
    public static String fetchMessageByDxid(Object dxId) {
        return url("https://im.example/apis/chat/fetchMessageByDxid", new String[]{"dxId"}, new Object[]{dxId});
    }

    /**
     * Five keys from cataId to pageSize.
     */
    public static String fetchMessageListResponse(Object context, Object cataId, Object userId, Object firstInstallTime, Object page, Object pageSize) {
        return url("https://im.example/apis/chat/fetchMessageListResponse", new String[]{"cataId", "userId", "firstInstallTime", "page", "pageSize"}, new Object[]{cataId, userId, firstInstallTime, page, pageSize});
    }

    /**
     * status is the only key.
     */
    public static String findFlowerScoreStatusUrl(Object status) {
        return url("https://api.example/apis/common/findFlowerScoreStatus", new String[]{"status"}, new Object[]{status});
    }

    public static String findScoreListUrl() {
        return "https://api.example/apis/common/findScoreList";
    }

    /**
     * type then groupId.
     */
    public static String folderHierarchyUrl(Object type, Object groupId) {
        return url("https://apps.app.example/apis/resource/folderHierarchy", new String[]{"type", "groupId"}, new Object[]{type, groupId});
    }

    /**
     * folderId, lastRequestTime, page, pageSize in that order.
     */
    public static String folderResourcesUrl(Object folderId, Object lastRequestTime, Object page, Object pageSize) {
        return url("https://apps.app.example/apis/resource/folderResources", new String[]{"folderId", "lastRequestTime", "page", "pageSize"}, new Object[]{folderId, lastRequestTime, page, pageSize});
    }

    /**
     * Five keys; getMeActivitysUrl sends the same set to another endpoint.
     */
    public static String getActivitiesUrl(Object context, Object pageSize, Object keyword, Object imageWidth, Object indexUpdateTime, Object indexId) {
        return url("https://api.example/apis/common/activities", new String[]{"pageSize", "keyword", "imageWidth", "indexUpdateTime", "indexId"}, new Object[]{pageSize, keyword, imageWidth, indexUpdateTime, indexId});
    }

    public static String getAddChatMembersUrl() {
        return "https://im.example/apis/chat/addChatMembers";
    }

    public static String getAddClassMemberApplyUrl() {
        return "https://mobilelearn.example/apis/course/addClassMemberApply";
    }

    public static String getAddClassMemberUrl() {
        return "https://mobilelearn.example/apis/course/addClassMember";
    }

    /**
     * pid is the only key.
     */
    public static String getAddContactsUrl(Object pid) {
        return url("https://contactsyd.example/apis/contacts/addContacts", new String[]{"pid"}, new Object[]{pid});
    }

    /**
     * Bare form of the endpoint addFolderUrl fills with a query.
     */
    public static String getAddFolderUrl() {
        return "https://apps.app.example/apis/resource/addFolder";
    }

    /**
     * uid, friendUid, friendPuid in that order.
     */
    public static String getAddFriendUrl(Object uid, Object friendUid, Object friendPuid) {
        return url("https://contactsyd.example/apis/contacts/addFriend", new String[]{"uid", "friendUid", "friendPuid"}, new Object[]{uid, friendUid, friendPuid});
    }

    /**
     * uuid then puid.
     */
    public static String getAddPraiseUrl(Object uuid, Object puid) {
        return url("https://group.example/apis/group/addPraise", new String[]{"uuid", "puid"}, new Object[]{uuid, puid});
    }

    public static String getAddScoreUrl() {
        return "https://api.example/apis/common/addScore";
    }

    /**
     * Same type, uuid, folderId keys as buildCancelScribeUrl.
     */
    public static String getAddScribeUrl(Object context, Object type, Object uuid, Object folderId) {
        return url("https://api.example/apis/common/addScribe", new String[]{"type", "uuid", "folderId"}, new Object[]{type, uuid, folderId});
    }

    /**
     * puid then idType, as in cancelUserPraiseUrl.
     */
    public static String getAddUserPraiseUrl(Object puid, Object idType) {
        return url("https://group.example/apis/group/addUserPraise", new String[]{"puid", "idType"}, new Object[]{puid, idType});
    }

    /**
     * appId then puid.
     */
    public static String getAppInfoUrl(Object appId, Object puid) {
        return url("https://apps.app.example/apis/resource/appInfo", new String[]{"appId", "puid"}, new Object[]{appId, puid});
    }

    /**
     * Only type reaches the query.
     */
    public static String getAppMarketUrl(Object context, Object type) {
        return url("https://apps.app.example/apis/resource/appMarket", new String[]{"type"}, new Object[]{type});
    }

    public static String getAppTUrl() {
        return "https://mobilelearn.example/apis/course/appT";
    }

    /**
     * Six keys ending in attention.
     */
    public static String getAttentionActivitysUrl(Object context, Object pageSize, Object keyword, Object imageWidth, Object indexUpdateTime, Object indexId, Object attention) {
        return url("https://contactsyd.example/apis/contacts/attentionActivitys", new String[]{"pageSize", "keyword", "imageWidth", "indexUpdateTime", "indexId", "attention"}, new Object[]{pageSize, keyword, imageWidth, indexUpdateTime, indexId, attention});
    }

    /**
     * objectId2 keeps its digit in the key name.
     */
    public static String getAudioStatusUrl(Object objectId2) {
        return url("https://api.example/apis/common/audioStatus", new String[]{"objectId2"}, new Object[]{objectId2});
    }

    /**
     * objectid, lower-case i, is the only key.
     */
    public static String getBelongerUrl(Object objectid) {
        return url("https://api.example/apis/common/belonger", new String[]{"objectid"}, new Object[]{objectid});
    }

    /**
     * groupId, inviteCode, expireTime in that order.
     */
    public static String getCancelInviteCodeUrl(Object groupId, Object inviteCode, Object expireTime) {
        return url("https://api.example/apis/common/cancelInviteCode", new String[]{"groupId", "inviteCode", "expireTime"}, new Object[]{groupId, inviteCode, expireTime});
    }

    /**
     * uuid then puid.
     */
    public static String getCancelPraiseTopicUrl(Object uuid, Object puid) {
        return url("https://group.example/apis/group/cancelPraiseTopic", new String[]{"uuid", "puid"}, new Object[]{uuid, puid});
    }

    /**
     * uuid then puid.
     */
    public static String getCancelPraiseUrl(Object uuid, Object puid) {
        return url("https://group.example/apis/group/cancelPraise", new String[]{"uuid", "puid"}, new Object[]{uuid, puid});
    }

    /**
     * Same endpoint as buildCancelSubscribeUrl, here with uid only.
     */
    public static String getCancelSubscribeUrl(Object uid) {
        return url("https://apps.app.example/apis/resource/cancelSubscribe", new String[]{"uid"}, new Object[]{uid});
    }

    public static String getCancelTopSignUrl() {
        return "https://mobilelearn.example/apis/course/cancelTopSign";
    }

    /**
     * uuid then puid.
     */
    public static String getCancelTopicChoiceUrl(Object uuid, Object puid) {
        return url("https://group.example/apis/group/cancelTopicChoice", new String[]{"uuid", "puid"}, new Object[]{uuid, puid});
    }

    /**
     * uuid then topicId.
     */
    public static String getCancelTopicTopUrl(Object uuid, Object topicId) {
        return url("https://group.example/apis/group/cancelTopicTop", new String[]{"uuid", "topicId"}, new Object[]{uuid, topicId});
    }

    /**
     * Only cataId reaches the query.
     */
    public static String getCataUrl(Object context, Object cataId) {
        return url("https://apps.app.example/apis/resource/cata", new String[]{"cataId"}, new Object[]{cataId});
    }

    /**
     * uid, page, page_size in that order.
     */
    public static String getChapterBookmarksListUrl(Object uid, Object page, Object page_size) {
        return url("https://mobilelearn.example/apis/course/chapterBookmarksList", new String[]{"uid", "page", "page_size"}, new Object[]{uid, page, page_size});
    }

    /**
     * keyword is encoded; count closes the query.
     */
    public static String getChatFileListUrl(Object chatId, Object keyword, Object lastValue, Object count) {
        return url("https://im.example/apis/chat/chatFileList", new String[]{"chatId", "keyword", "lastValue", "count"}, new Object[]{chatId, keyword, lastValue, count});
    }

    /**
     * avatars is one encoded value; op comes last.
     */
    public static String getChatGroupInviteCodeUrl(Object groupId, Object name, Object avatars, Object op) {
        return url("https://group.example/apis/group/chatGroupInviteCode", new String[]{"groupId", "name", "avatars", "op"}, new Object[]{groupId, name, avatars, op});
    }

    /**
     * Empty arrays: the endpoint comes back unchanged.
     */
    public static String getChatMembersUrl(Object context) {
        return url("https://im.example/apis/chat/chatMembers", new String[]{}, new Object[]{});
    }

    /**
     * An Iterable params spreads into its own keys.
     */
    public static String getCircleByParamsUrl(Object params) {
        return url("https://group.example/apis/group/circleByParams", new String[]{"params"}, new Object[]{params});
    }

    /**
     * Six keys ending in page_size.
     */
    public static String getCircleListUrl(Object uid, Object fid, Object keyword, Object type, Object page, Object page_size) {
        return url("https://group.example/apis/group/circleList", new String[]{"uid", "fid", "keyword", "type", "page", "page_size"}, new Object[]{uid, fid, keyword, type, page, page_size});
    }

    /**
     * The key is bbsId with a capital I, unlike bbsid in circleInfoUrl.
     */
    public static String getCircleUrl(Object groupId, Object bbsId, Object puid, Object logoWidth) {
        return url("https://group.example/apis/group/circle", new String[]{"groupId", "bbsId", "puid", "logoWidth"}, new Object[]{groupId, bbsId, puid, logoWidth});
    }

    /**
     * Empty arrays: the endpoint comes back unchanged.
     */
    public static String getCirclesByGroupChatUrl(Object context) {
        return url("https://group.example/apis/group/circlesByGroupChat", new String[]{}, new Object[]{});
    }

    /**
     * Empty arrays: the endpoint comes back unchanged.
     */
    public static String getCirclesGroupChatUrl(Object context) {
        return url("https://group.example/apis/group/circlesGroupChat", new String[]{}, new Object[]{});
    }

    /**
     * invitecode, all lower case, is the only key.
     */
    public static String getClassInviteUrl(Object invitecode) {
        return url("https://mobilelearn.example/apis/course/classInvite", new String[]{"invitecode"}, new Object[]{invitecode});
    }

    /**
     * Only types reaches the query.
     */
    public static String getCleanAllUrl(Object context, Object types) {
        return url("https://api.example/apis/common/cleanAll", new String[]{"types"}, new Object[]{types});
    }

    /**
     * streamName, vdoid, status, finishLive in that order.
     */
    public static String getCloseLiveUrl(Object streamName, Object vdoid, Object status, Object finishLive) {
        return url("https://live.example/apis/live/closeLive", new String[]{"streamName", "vdoid", "status", "finishLive"}, new Object[]{streamName, vdoid, status, finishLive});
    }

    /**
     * objectId is the only key.
     */
    public static String getCloudFilePreviewUrl(Object objectId) {
        return url("https://api.example/apis/common/cloudFilePreview", new String[]{"objectId"}, new Object[]{objectId});
    }

    /**
     * type, parentId, lastValue, page in that order.
     */
    public static String getCloudRecsV2Url(Object type, Object parentId, Object lastValue, Object page) {
        return url("https://apps.app.example/apis/resource/cloudRecsV2", new String[]{"type", "parentId", "lastValue", "page"}, new Object[]{type, parentId, lastValue, page});
    }

    /**
     * Empty arrays: the endpoint comes back unchanged.
     */
    public static String getContentCenterUrl(Object context) {
        return url("https://api.example/apis/common/contentCenter", new String[]{}, new Object[]{});
    }

    /**
     * Six keys from bbsid to tags.
     */
    public static String getCourseCommentTopicListUrl(Object bbsid, Object puid, Object itemWidth, Object pageIndex, Object folderUid, Object tags) {
        return url("https://group.example/apis/group/courseCommentTopicList", new String[]{"bbsid", "puid", "itemWidth", "pageIndex", "folderUid", "tags"}, new Object[]{bbsid, puid, itemWidth, pageIndex, folderUid, tags});
    }

    public static String getCourseDeleteGroupUrl() {
        return "https://group.example/apis/group/courseDeleteGroup";
    }

    /**
     * clazzId then courseId.
     */
    public static String getCourseExamWorkUrl(Object clazzId, Object courseId) {
        return url("https://mobilelearn.example/apis/course/courseExamWork", new String[]{"clazzId", "courseId"}, new Object[]{clazzId, courseId});
    }

    public static String getCourseMoveToGroupUrl() {
        return "https://group.example/apis/group/courseMoveToGroup";
    }

    public static String getCoursePublishUrl() {
        return "https://mobilelearn.example/apis/course/coursePublish";
    }

    public static String getCourseRenameGroupUrl() {
        return "https://group.example/apis/group/courseRenameGroup";
    }

    public static String getCourseSortGroupUrl() {
        return "https://group.example/apis/group/courseSortGroup";
    }

    /**
     * streamName is the only key.
     */
    public static String getCoursewareUrl(Object streamName) {
        return url("https://mobilelearn.example/apis/course/courseware", new String[]{"streamName"}, new Object[]{streamName});
    }

    /**
     * puid, md5, token in that order.
     */
    public static String getCrcCheckUrl(Object puid, Object md5, Object token) {
        return url("https://api.example/apis/common/crcCheck", new String[]{"puid", "md5", "token"}, new Object[]{puid, md5, token});
    }

    public static String getCrcSaveUrl() {
        return "https://api.example/apis/common/crcSave";
    }

    public static String getCreateChatGroupUrl() {
        return "https://group.example/apis/group/createChatGroup";
    }

    /**
     * folderId, foldername, shareType; the key foldername is all lower case.
     */
    public static String getCreateFolderUrl(Object folderId, Object foldername, Object shareType, Object context) {
        return url("https://apps.app.example/apis/resource/createFolder", new String[]{"folderId", "foldername", "shareType"}, new Object[]{folderId, foldername, shareType});
    }

    public static String getCreateGroupUrl() {
        return "https://group.example/apis/group/createGroup";
    }

    /**
     * uid then bookmarkId.
     */
    public static String getDeleteChapterBookmarksByIdUrl(Object uid, Object bookmarkId) {
        return url("https://mobilelearn.example/apis/course/deleteChapterBookmarksById", new String[]{"uid", "bookmarkId"}, new Object[]{uid, bookmarkId});
    }

    /**
     * puid is the only key.
     */
    public static String getDeleteChapterBookmarksUrl(Object puid) {
        return url("https://mobilelearn.example/apis/course/deleteChapterBookmarks", new String[]{"puid"}, new Object[]{puid});
    }

    /**
     * id then types.
     */
    public static String getDeleteMessageUrl(Object context, Object id, Object types) {
        return url("https://im.example/apis/chat/deleteMessage", new String[]{"id", "types"}, new Object[]{id, types});
    }

    /**
     * puid then replyId.
     */
    public static String getDeleteReplyUrl(Object puid, Object replyId) {
        return url("https://group.example/apis/group/deleteReply", new String[]{"puid", "replyId"}, new Object[]{puid, replyId});
    }

    /**
     * uid is the only key.
     */
    public static String getDeleteResourceUrl(Object uid) {
        return url("https://apps.app.example/apis/resource/deleteResource", new String[]{"uid"}, new Object[]{uid});
    }

    /**
     * key then cataid.
     */
    public static String getDeleteResourcesUrl(Object key, Object cataid) {
        return url("https://apps.app.example/apis/resource/deleteResources", new String[]{"key", "cataid"}, new Object[]{key, cataid});
    }

    /**
     * puid, uuid, bbsid in that order.
     */
    public static String getDeleteTopicCheckUrl(Object puid, Object uuid, Object bbsid) {
        return url("https://group.example/apis/group/deleteTopicCheck", new String[]{"puid", "uuid", "bbsid"}, new Object[]{puid, uuid, bbsid});
    }

    /**
     * Five keys; folder_uuid keeps its underscore.
     */
    public static String getDeleteTopicFolderUrl(Object groupId, Object bbsid, Object folderId, Object folder_uuid, Object mode) {
        return url("https://group.example/apis/group/deleteTopicFolder", new String[]{"groupId", "bbsid", "folderId", "folder_uuid", "mode"}, new Object[]{groupId, bbsid, folderId, folder_uuid, mode});
    }

    /**
     * Two-key overload of the same endpoint: puid and uuid.
     */
    public static String getDeleteTopicUrl(Object puid, Object uuid) {
        return url("https://group.example/apis/group/deleteTopic", new String[]{"puid", "uuid"}, new Object[]{puid, uuid});
    }

    /**
     * Five-key overload, the same set deleteTopicUrl sends.
     */
    public static String getDeleteTopicUrl(Object puid, Object groupId, Object bbsid, Object uuid, Object topicId) {
        return url("https://group.example/apis/group/deleteTopic", new String[]{"puid", "groupId", "bbsid", "uuid", "topicId"}, new Object[]{puid, groupId, bbsid, uuid, topicId});
    }

    /**
     * Six keys; getDeptsUrl sends pageNum where this sends offsetValue.
     */
    public static String getDepts4ClientUrl(Object puid, Object type, Object unitFid, Object offsetValue, Object dept_page_size, Object deptsMd5) {
        return url("https://contactsyd.example/apis/contacts/depts4Client", new String[]{"puid", "type", "unitFid", "offsetValue", "dept_page_size", "deptsMd5"}, new Object[]{puid, type, unitFid, offsetValue, dept_page_size, deptsMd5});
    }

    /**
     * Six keys with pageNum in the fourth slot.
     */
    public static String getDeptsUrl(Object puid, Object type, Object unitFid, Object pageNum, Object dept_page_size, Object deptsMd5) {
        return url("https://contactsyd.example/apis/contacts/depts", new String[]{"puid", "type", "unitFid", "pageNum", "dept_page_size", "deptsMd5"}, new Object[]{puid, type, unitFid, pageNum, dept_page_size, deptsMd5});
    }

    /**
     * courseId, clazzId, personId, the same keys getFaceCheckUrl sends.
     */
    public static String getExpandReadUrl(Object courseId, Object clazzId, Object personId) {
        return url("https://api.example/apis/common/expandRead", new String[]{"courseId", "clazzId", "personId"}, new Object[]{courseId, clazzId, personId});
    }

    /**
     * resid then token.
     */
    public static String getExtFilesInfoUrl(Object resid, Object token) {
        return url("https://api.example/apis/common/extFilesInfo", new String[]{"resid", "token"}, new Object[]{resid, token});
    }

    /**
     * Same three keys as getExpandReadUrl, to another endpoint.
     */
    public static String getFaceCheckUrl(Object courseId, Object clazzId, Object personId) {
        return url("https://api.example/apis/common/faceCheck", new String[]{"courseId", "clazzId", "personId"}, new Object[]{courseId, clazzId, personId});
    }

    public static String getFileUploadUrl() {
        return "https://api.example/apis/common/fileUpload";
    }

    /**
     * type then tag.
     */
    public static String getFixedNotebookUrl(Object type, Object tag) {
        return url("https://notes.example/apis/note/fixedNotebook", new String[]{"type", "tag"}, new Object[]{type, tag});
    }

    /**
     * puid then groupId.
     */
    public static String getFolderListUrl(Object puid, Object groupId) {
        return url("https://apps.app.example/apis/resource/folderList", new String[]{"puid", "groupId"}, new Object[]{puid, groupId});
    }

    /**
     * Eight keys; folderId and folderUid both appear.
     */
    public static String getFolderTopicListUrl(Object bbsid, Object puid, Object keyword, Object itemWidth, Object pageIndex, Object folderId, Object tags, Object folderUid) {
        return url("https://group.example/apis/group/folderTopicList", new String[]{"bbsid", "puid", "keyword", "itemWidth", "pageIndex", "folderId", "tags", "folderUid"}, new Object[]{bbsid, puid, keyword, itemWidth, pageIndex, folderId, tags, folderUid});
    }

    /**
     * Only cfid reaches the query.
     */
    public static String getFolderUrl(Object context, Object cfid) {
        return url("https://apps.app.example/apis/resource/folder", new String[]{"cfid"}, new Object[]{cfid});
    }

    /**
     * Empty arrays: the endpoint comes back unchanged.
     */
    public static String getFoldersUrl(Object context) {
        return url("https://apps.app.example/apis/resource/folders", new String[]{}, new Object[]{});
    }

    /**
     * sendUids is one encoded value; '1,2' goes in as '1%2C2'.
     */
    public static String getFollowStatesUrl(Object sendUids, Object uid) {
        return url("https://api.example/apis/common/followStates", new String[]{"sendUids", "uid"}, new Object[]{sendUids, uid});
    }

    /**
     * uid is the only key.
     */
    public static String getFollowStatusUrl(Object uid) {
        return url("https://api.example/apis/common/followStatus", new String[]{"uid"}, new Object[]{uid});
    }

    /**
     * puid is the only key.
     */
    public static String getFriendFlowerUrl(Object puid) {
        return url("https://contactsyd.example/apis/contacts/friendFlower", new String[]{"puid"}, new Object[]{puid});
    }

    /**
     * Six keys from groupId to indexId.
     */
    public static String getFriendsGroupActivitysUrl(Object context, Object groupId, Object pageSize, Object keyword, Object imageWidth, Object indexUpdateTime, Object indexId) {
        return url("https://group.example/apis/group/friendsGroupActivitys", new String[]{"groupId", "pageSize", "keyword", "imageWidth", "indexUpdateTime", "indexId"}, new Object[]{groupId, pageSize, keyword, imageWidth, indexUpdateTime, indexId});
    }

    /**
     * groupId then source.
     */
    public static String getGroupActionHistoryUrl(Object groupId, Object source) {
        return url("https://group.example/apis/group/groupActionHistory", new String[]{"groupId", "source"}, new Object[]{groupId, source});
    }

    /**
     * An Iterable params spreads into its own keys.
     */
    public static String getGroupByQrCodeUrl(Object params) {
        return url("https://group.example/apis/group/groupByQrCode", new String[]{"params"}, new Object[]{params});
    }

    /**
     * uid, pid, keyword in that order.
     */
    public static String getGroupCategoryUrl(Object uid, Object pid, Object keyword) {
        return url("https://group.example/apis/group/groupCategory", new String[]{"uid", "pid", "keyword"}, new Object[]{uid, pid, keyword});
    }

    public static String getGroupDeleteGroupUrl() {
        return "https://group.example/apis/group/groupDeleteGroup";
    }

    /**
     * puid, groupId, bbsId in that order.
     */
    public static String getGroupDetailUrl(Object puid, Object groupId, Object bbsId) {
        return url("https://group.example/apis/group/groupDetail", new String[]{"puid", "groupId", "bbsId"}, new Object[]{puid, groupId, bbsId});
    }

    /**
     * type, groupId, cfid in that order.
     */
    public static String getGroupFolderUrl(Object type, Object groupId, Object cfid) {
        return url("https://group.example/apis/group/groupFolder", new String[]{"type", "groupId", "cfid"}, new Object[]{type, groupId, cfid});
    }

    /**
     * One-key overload: chatGroupId.
     */
    public static String getGroupInfoUrl(Object chatGroupId) {
        return url("https://group.example/apis/group/groupInfo", new String[]{"chatGroupId"}, new Object[]{chatGroupId});
    }

    /**
     * Four-key overload: groupId, bbsid, puid, logoWidth.
     */
    public static String getGroupInfoUrl(Object groupId, Object bbsid, Object puid, Object logoWidth) {
        return url("https://group.example/apis/group/groupInfo", new String[]{"groupId", "bbsid", "puid", "logoWidth"}, new Object[]{groupId, bbsid, puid, logoWidth});
    }

    /**
     * Same endpoint as buildGroupInviteCodeUrl with groupName, memberPics and op as the other
     * keys.
     */
    public static String getGroupInviteCodeUrl(Object groupId, Object groupName, Object memberPics, Object op) {
        return url("https://group.example/apis/group/groupInviteCode", new String[]{"groupId", "groupName", "memberPics", "op"}, new Object[]{groupId, groupName, memberPics, op});
    }

    /**
     * Five keys ending in lastValue.
     */
    public static String getGroupMessageListUrl(Object groupId, Object uid, Object logoWidth, Object stype, Object lastValue) {
        return url("https://group.example/apis/group/groupMessageList", new String[]{"groupId", "uid", "logoWidth", "stype", "lastValue"}, new Object[]{groupId, uid, logoWidth, stype, lastValue});
    }

    public static String getGroupMoveToGroupUrl() {
        return "https://group.example/apis/group/groupMoveToGroup";
    }

    public static String getGroupRenameGroupUrl() {
        return "https://group.example/apis/group/groupRenameGroup";
    }

    /**
     * type, groupId, cfid, page in that order.
     */
    public static String getGroupResourceUrl(Object type, Object groupId, Object cfid, Object page) {
        return url("https://group.example/apis/group/groupResource", new String[]{"type", "groupId", "cfid", "page"}, new Object[]{type, groupId, cfid, page});
    }

    public static String getGroupSortGroupUrl() {
        return "https://group.example/apis/group/groupSortGroup";
    }

    /**
     * Eight keys ending in groupPlanId.
     */
    public static String getGroupStudentListUrl(Object courseId, Object clazzId, Object groupId, Object index, Object page_size, Object searchMore, Object lastPersonId, Object groupPlanId) {
        return url("https://group.example/apis/group/groupStudentList", new String[]{"courseId", "clazzId", "groupId", "index", "page_size", "searchMore", "lastPersonId", "groupPlanId"}, new Object[]{courseId, clazzId, groupId, index, page_size, searchMore, lastPersonId, groupPlanId});
    }

    /**
     * groupId, bbsid, puid, logoWidth in that order.
     */
    public static String getGroupTopicListUrl(Object groupId, Object bbsid, Object puid, Object logoWidth) {
        return url("https://group.example/apis/group/groupTopicList", new String[]{"groupId", "bbsid", "puid", "logoWidth"}, new Object[]{groupId, bbsid, puid, logoWidth});
    }

    public static String getHomePageUrl() {
        return "https://api.example/apis/common/homePage";
    }

    /**
     * Six placeholders: homeworkId, puid, workType, page_size, start, page.
     */
    public static String getHomeworkStatusUrl() {
        return template("https://mobilelearn.example/apis/course/homeworkStatus", "homeworkId", "puid", "workType", "page_size", "start", "page");
    }

    public static String getImageMoveUrl() {
        return "https://api.example/apis/common/imageMove";
    }

    public static String getImageRotateUrl() {
        return "https://api.example/apis/common/imageRotate";
    }

    public static String getImageZoomUrl() {
        return "https://api.example/apis/common/imageZoom";
    }

    /**
     * friendUid then friendPuid.
     */
    public static String getIsFriendUrl(Object friendUid, Object friendPuid) {
        return url("https://contactsyd.example/apis/contacts/isFriend", new String[]{"friendUid", "friendPuid"}, new Object[]{friendUid, friendPuid});
    }

    /**
     * puid, groupId, folderId, bbsId in that order.
     */
    public static String getJoinCircleFolderUrl(Object puid, Object groupId, Object folderId, Object bbsId) {
        return url("https://group.example/apis/group/joinCircleFolder", new String[]{"puid", "groupId", "folderId", "bbsId"}, new Object[]{puid, groupId, folderId, bbsId});
    }

    /**
     * The parameter named url doesn't hide the url method, as Java keeps method and variable names
     * apart; its value is encoded under the key 'url'.
     */
    public static String getJoinCircleUrl(Object puid, Object groupId, Object url) {
        return url("https://group.example/apis/group/joinCircle", new String[]{"puid", "groupId", "url"}, new Object[]{puid, groupId, url});
    }

    /**
     * puid, groupId, bbsId in that order.
     */
    public static String getJoinGroupUrl(Object puid, Object groupId, Object bbsId) {
        return url("https://group.example/apis/group/joinGroup", new String[]{"puid", "groupId", "bbsId"}, new Object[]{puid, groupId, bbsId});
    }

    public static String getLiveStatusUrl() {
        return "https://live.example/apis/live/liveStatus";
    }

    public static String getLiveTelecastUrl() {
        return "https://live.example/apis/live/liveTelecast";
    }

    /**
     * One-argument overload: masterLiveId.
     */
    public static String getLiveUrl(Object masterLiveId) {
        return url("https://live.example/apis/live/live", new String[]{"masterLiveId"}, new Object[]{masterLiveId});
    }

    /**
     * Two-argument overload: only source reaches the query.
     */
    public static String getLiveUrl(Object context, Object source) {
        return url("https://live.example/apis/live/live", new String[]{"source"}, new Object[]{source});
    }

    /**
     * Empty arrays: the endpoint comes back unchanged.
     */
    public static String getMarketUrl(Object context) {
        return url("https://api.example/apis/common/market", new String[]{}, new Object[]{});
    }

    /**
     * Same five keys as getMeActivitysUrl, to another endpoint.
     */
    public static String getMeActivitysReadUrl(Object context, Object pageSize, Object keyword, Object imageWidth, Object indexUpdateTime, Object indexId) {
        return url("https://api.example/apis/common/meActivitysRead", new String[]{"pageSize", "keyword", "imageWidth", "indexUpdateTime", "indexId"}, new Object[]{pageSize, keyword, imageWidth, indexUpdateTime, indexId});
    }

    /**
     * Five keys from pageSize to indexId.
     */
    public static String getMeActivitysUrl(Object context, Object pageSize, Object keyword, Object imageWidth, Object indexUpdateTime, Object indexId) {
        return url("https://api.example/apis/common/meActivitys", new String[]{"pageSize", "keyword", "imageWidth", "indexUpdateTime", "indexId"}, new Object[]{pageSize, keyword, imageWidth, indexUpdateTime, indexId});
    }

    /**
     * puid, resid, objectId2, token in that order.
     */
    public static String getMediaInfoUrl(Object puid, Object resid, Object objectId2, Object token) {
        return url("https://api.example/apis/common/mediaInfo", new String[]{"puid", "resid", "objectId2", "token"}, new Object[]{puid, resid, objectId2, token});
    }

    /**
     * objectId is the only key.
     */
    public static String getMediaUrl(Object objectId) {
        return url("https://api.example/apis/common/media", new String[]{"objectId"}, new Object[]{objectId});
    }

    /**
     * Six keys ending in page_size.
     */
    public static String getMessageNewsListUrl(Object puid, Object type, Object lastValue, Object imageSize, Object page, Object page_size) {
        return url("https://im.example/apis/chat/messageNewsList", new String[]{"puid", "type", "lastValue", "imageSize", "page", "page_size"}, new Object[]{puid, type, lastValue, imageSize, page, page_size});
    }

    /**
     * yunUrl is encoded whole, so a '/' inside it becomes %2F.
     */
    public static String getMirrorCrcCheckUrl(Object yunUrl, Object puid, Object md5, Object token) {
        return url("https://api.example/apis/common/mirrorCrcCheck", new String[]{"yunUrl", "puid", "md5", "token"}, new Object[]{yunUrl, puid, md5, token});
    }

    /**
     * yunUrl is the only key.
     */
    public static String getMirrorCrcSaveUrl(Object yunUrl) {
        return url("https://api.example/apis/common/mirrorCrcSave", new String[]{"yunUrl"}, new Object[]{yunUrl});
    }

    /**
     * yunUrl is the only key.
     */
    public static String getMirrorUploadUrl(Object yunUrl) {
        return url("https://api.example/apis/common/mirrorUpload", new String[]{"yunUrl"}, new Object[]{yunUrl});
    }

    public static String getMoveResourceUrl() {
        return "https://apps.app.example/apis/resource/moveResource";
    }

    /**
     * Eleven keys from type to nextIndexId.
     */
    public static String getNewestNotesUrl(Object context, Object type, Object groupId, Object personPuid, Object order, Object page_size, Object keyword, Object sortType, Object folderId, Object imageWidth, Object nextUpdateTime, Object nextIndexId) {
        return url("https://notes.example/apis/note/newestNotes", new String[]{"type", "groupId", "personPuid", "order", "page_size", "keyword", "sortType", "folderId", "imageWidth", "nextUpdateTime", "nextIndexId"}, new Object[]{type, groupId, personPuid, order, page_size, keyword, sortType, folderId, imageWidth, nextUpdateTime, nextIndexId});
    }

    /**
     * pageCids and fields are each one encoded value.
     */
    public static String getNoteCidsUrl(Object puid, Object pageCids, Object fields, Object columnWidth) {
        return url("https://notes.example/apis/note/noteCids", new String[]{"puid", "pageCids", "fields", "columnWidth"}, new Object[]{puid, pageCids, fields, columnWidth});
    }

    /**
     * Only source reaches the query.
     */
    public static String getNoteFormUrl(Object context, Object source) {
        return url("https://notes.example/apis/note/noteForm", new String[]{"source"}, new Object[]{source});
    }

    /**
     * noteKey, enterMarkType, imageWidth in that order.
     */
    public static String getNoteUrlByKey(Object context, Object noteKey, Object enterMarkType, Object imageWidth) {
        return url("https://notes.example/apis/note/noteUrlByKey", new String[]{"noteKey", "enterMarkType", "imageWidth"}, new Object[]{noteKey, enterMarkType, imageWidth});
    }

    /**
     * cid, fid, size, page, the same keys getNotebookReadPersonsUrl sends.
     */
    public static String getNotebookPraisesUrl(Object cid, Object fid, Object size, Object page) {
        return url("https://notes.example/apis/note/notebookPraises", new String[]{"cid", "fid", "size", "page"}, new Object[]{cid, fid, size, page});
    }

    /**
     * Same four keys as getNotebookPraisesUrl.
     */
    public static String getNotebookReadPersonsUrl(Object cid, Object fid, Object size, Object page) {
        return url("https://notes.example/apis/note/notebookReadPersons", new String[]{"cid", "fid", "size", "page"}, new Object[]{cid, fid, size, page});
    }

    /**
     * lastUpdateTime, page, pageSize in that order.
     */
    public static String getNotesVersionUrl(Object context, Object lastUpdateTime, Object page, Object pageSize) {
        return url("https://notes.example/apis/note/notesVersion", new String[]{"lastUpdateTime", "page", "pageSize"}, new Object[]{lastUpdateTime, page, pageSize});
    }

    public static String getOaUrl() {
        return "https://api.example/apis/common/oa";
    }

    /**
     * The activity argument goes in as its String.valueOf text under the key 'activity'.
     */
    public static String getOpenedNoteUrl(Object activity, Object noteId, Object enterMarkType, Object readOnly, Object preloadNoteVersion, Object imageWidth) {
        return url("https://notes.example/apis/note/openedNote", new String[]{"activity", "noteId", "enterMarkType", "readOnly", "preloadNoteVersion", "imageWidth"}, new Object[]{activity, noteId, enterMarkType, readOnly, preloadNoteVersion, imageWidth});
    }

    /**
     * Eight keys; folder_uuid keeps its underscore.
     */
    public static String getOpenedTopicListWithPoffUrl(Object bbsid, Object puid, Object keyword, Object w, Object lastPageValue, Object pageSize, Object folder_uuid, Object tags) {
        return url("https://group.example/apis/group/openedTopicListWithPoff", new String[]{"bbsid", "puid", "keyword", "w", "lastPageValue", "pageSize", "folder_uuid", "tags"}, new Object[]{bbsid, puid, keyword, w, lastPageValue, pageSize, folder_uuid, tags});
    }

    public static String getOperationUrl() {
        return "https://api.example/apis/common/operation";
    }

    /**
     * puid, lastValue, pageSize in that order.
     */
    public static String getPraiseListUrl(Object puid, Object lastValue, Object pageSize) {
        return url("https://group.example/apis/group/praiseList", new String[]{"puid", "lastValue", "pageSize"}, new Object[]{puid, lastValue, pageSize});
    }

    /**
     * uuid then puid.
     */
    public static String getPraiseTopicUrl(Object uuid, Object puid) {
        return url("https://group.example/apis/group/praiseTopic", new String[]{"uuid", "puid"}, new Object[]{uuid, puid});
    }

    /**
     * puid is the only key.
     */
    public static String getPraiseUnreadCountUrl(Object puid) {
        return url("https://group.example/apis/group/praiseUnreadCount", new String[]{"puid"}, new Object[]{puid});
    }

    /**
     * Five keys ending in currentPage.
     */
    public static String getPraisesUrl(Object topicId, Object lastValue, Object page_size, Object startIndex, Object currentPage) {
        return url("https://group.example/apis/group/praises", new String[]{"topicId", "lastValue", "page_size", "startIndex", "currentPage"}, new Object[]{topicId, lastValue, page_size, startIndex, currentPage});
    }

    /**
     * Same endpoint and key as preAddTestPaperUrl.
     */
    public static String getPreAddTestPaperUrl(Object context, Object source) {
        return url("https://api.example/apis/common/preAddTestPaper", new String[]{"source"}, new Object[]{source});
    }

    /**
     * puid is the only key.
     */
    public static String getProjectListUrl(Object puid) {
        return url("https://api.example/apis/common/projectList", new String[]{"puid"}, new Object[]{puid});
    }

    /**
     * One placeholder: String.format with 5 gives '?id=5'.
     */
    public static String getQaUrl() {
        return template("https://api.example/apis/common/qa", "id");
    }

    /**
     * Same endpoint as the template above, filled here with source instead of id.
     */
    public static String getQaUrl(Object context, Object source) {
        return url("https://api.example/apis/common/qa", new String[]{"source"}, new Object[]{source});
    }

    /**
     * Only source reaches the query.
     */
    public static String getQuestionAnswerUrl(Object context, Object source) {
        return url("https://mobilelearn.example/apis/course/questionAnswer", new String[]{"source"}, new Object[]{source});
    }

    public static String getReadTimeUrl() {
        return "https://api.example/apis/common/readTime";
    }

    /**
     * bookShelfKey is the only key.
     */
    public static String getRecDatasCountUrl(Object bookShelfKey) {
        return url("https://api.example/apis/common/recDatasCount", new String[]{"bookShelfKey"}, new Object[]{bookShelfKey});
    }

    /**
     * type, groupId, cfid in that order.
     */
    public static String getRecsUrl(Object type, Object groupId, Object cfid) {
        return url("https://apps.app.example/apis/resource/recs", new String[]{"type", "groupId", "cfid"}, new Object[]{type, groupId, cfid});
    }

    public static String getRedPacketAttachUrl() {
        return "https://api.example/apis/common/redPacketAttach";
    }

    /**
     * puid, uuid, bbsid in that order.
     */
    public static String getReleaseTopicCheckUrl(Object puid, Object uuid, Object bbsid) {
        return url("https://group.example/apis/group/releaseTopicCheck", new String[]{"puid", "uuid", "bbsid"}, new Object[]{puid, uuid, bbsid});
    }

    /**
     * uuid then puid.
     */
    public static String getRemoveHighlightUrl(Object uuid, Object puid) {
        return url("https://api.example/apis/common/removeHighlight", new String[]{"uuid", "puid"}, new Object[]{uuid, puid});
    }

    /**
     * missionKey is the only key.
     */
    public static String getRenWuTitleAndContentUrl(Object missionKey) {
        return url("https://api.example/apis/common/renWuTitleAndContent", new String[]{"missionKey"}, new Object[]{missionKey});
    }

    /**
     * Six keys ending in nextPageCursor.
     */
    public static String getReplyMeListUrl(Object puid, Object type, Object searchContent, Object imageWidth, Object pageSize, Object nextPageCursor) {
        return url("https://group.example/apis/group/replyMeList", new String[]{"puid", "type", "searchContent", "imageWidth", "pageSize", "nextPageCursor"}, new Object[]{puid, type, searchContent, imageWidth, pageSize, nextPageCursor});
    }

    /**
     * uuid is the only key.
     */
    public static String getReplyUrl(Object uuid) {
        return url("https://group.example/apis/group/reply", new String[]{"uuid"}, new Object[]{uuid});
    }

    /**
     * reportInfo is encoded free text and comes last.
     */
    public static String getReportTopicUrl(Object puid, Object groupId, Object bbsid, Object uuid, Object topicId, Object reportInfo) {
        return url("https://group.example/apis/group/reportTopic", new String[]{"puid", "groupId", "bbsid", "uuid", "topicId", "reportInfo"}, new Object[]{puid, groupId, bbsid, uuid, topicId, reportInfo});
    }

    /**
     * uid, puid, folderId, source in that order.
     */
    public static String getResourceInfoUrl(Object uid, Object puid, Object folderId, Object source) {
        return url("https://apps.app.example/apis/resource/resourceInfo", new String[]{"uid", "puid", "folderId", "source"}, new Object[]{uid, puid, folderId, source});
    }

    public static String getRewardUrl() {
        return "https://api.example/apis/common/reward";
    }

    /**
     * bodyId is the only key.
     */
    public static String getScreenCastUrl(Object bodyId) {
        return url("https://mobilelearn.example/apis/course/screenCast", new String[]{"bodyId"}, new Object[]{bodyId});
    }

    /**
     * cataId, cataType, pageNumber in that order.
     */
    public static String getScribeCataResPageUrl(Object cataId, Object cataType, Object pageNumber) {
        return url("https://apps.app.example/apis/resource/scribeCataResPage", new String[]{"cataId", "cataType", "pageNumber"}, new Object[]{cataId, cataType, pageNumber});
    }

    /**
     * cataId then resourceType.
     */
    public static String getScribeCataResUrl(Object cataId, Object resourceType) {
        return url("https://apps.app.example/apis/resource/scribeCataRes", new String[]{"cataId", "resourceType"}, new Object[]{cataId, resourceType});
    }

    /**
     * cataType is the only key.
     */
    public static String getScribeCatasUrl(Object cataType) {
        return url("https://apps.app.example/apis/resource/scribeCatas", new String[]{"cataType"}, new Object[]{cataType});
    }

    // keyWord comes URL-encoded by the search screen (ContentSearchActivity), so it goes in as it is
    public static String getScribeNpSearchUrl(Object keyWord, Object curPage) {
        // curPage alone goes through enc, so a null page gives 'curPage='.
        return "https://api.example/apis/common/scribeNpSearch?keyWord=" + keyWord + "&curPage=" + enc(curPage);
    }

    /**
     * Eight keys; k is written as the single letter k.
     */
    public static String getSearchStudentByPlanUrl(Object courseId, Object clazzId, Object k, Object groupId, Object index, Object page_size, Object searchMore, Object groupPlanId) {
        return url("https://api.example/apis/common/searchStudentByPlan", new String[]{"courseId", "clazzId", "k", "groupId", "index", "page_size", "searchMore", "groupPlanId"}, new Object[]{courseId, clazzId, k, groupId, index, page_size, searchMore, groupPlanId});
    }

    /**
     * Seven keys, the set getSearchStudentByPlanUrl sends less groupPlanId.
     */
    public static String getSearchStudentUrl(Object courseId, Object clazzId, Object k, Object groupId, Object index, Object page_size, Object searchMore) {
        return url("https://api.example/apis/common/searchStudent", new String[]{"courseId", "clazzId", "k", "groupId", "index", "page_size", "searchMore"}, new Object[]{courseId, clazzId, k, groupId, index, page_size, searchMore});
    }

    /**
     * puid then selectedLimit.
     */
    public static String getSetActivityTimeLimitUrl(Object puid, Object selectedLimit) {
        return url("https://api.example/apis/common/setActivityTimeLimit", new String[]{"puid", "selectedLimit"}, new Object[]{puid, selectedLimit});
    }

    /**
     * uuid then puid.
     */
    public static String getSetTopicChoiceUrl(Object uuid, Object puid) {
        return url("https://group.example/apis/group/setTopicChoice", new String[]{"uuid", "puid"}, new Object[]{uuid, puid});
    }

    /**
     * uuid then topicId.
     */
    public static String getSetTopicTopUrl(Object uuid, Object topicId) {
        return url("https://group.example/apis/group/setTopicTop", new String[]{"uuid", "topicId"}, new Object[]{uuid, topicId});
    }

    /**
     * One-argument form: only source reaches the query.
     */
    public static String getSignInUrl(Object context, Object source) {
        return url("https://mobilelearn.example/apis/course/signIn", new String[]{"source"}, new Object[]{source});
    }

    /**
     * Same endpoint with bbsid and groupId after source.
     */
    public static String getSignInUrl(Object context, Object source, Object bbsid, Object groupId) {
        return url("https://mobilelearn.example/apis/course/signIn", new String[]{"source", "bbsid", "groupId"}, new Object[]{source, bbsid, groupId});
    }

    public static String getSortResourceUrl() {
        return "https://apps.app.example/apis/resource/sortResource";
    }

    /**
     * specialId is the only key.
     */
    public static String getSpecialChaptersUrl(Object specialId) {
        return url("https://mobilelearn.example/apis/course/specialChapters", new String[]{"specialId"}, new Object[]{specialId});
    }

    /**
     * clazzId then uid.
     */
    public static String getStudentDetailUrl(Object clazzId, Object uid) {
        return url("https://api.example/apis/common/studentDetail", new String[]{"clazzId", "uid"}, new Object[]{clazzId, uid});
    }

    /**
     * Five keys ending in personId.
     */
    public static String getStudentPageUrl(Object clazzId, Object courseId, Object uid, Object role, Object personId) {
        return url("https://api.example/apis/common/studentPage", new String[]{"clazzId", "courseId", "uid", "role", "personId"}, new Object[]{clazzId, courseId, uid, role, personId});
    }

    public static String getSubscribeUrl() {
        return "https://apps.app.example/apis/resource/subscribe";
    }

    /**
     * version, configType, flowerVersion in that order.
     */
    public static String getSuperFlowerConfigsUrl(Object version, Object configType, Object flowerVersion) {
        return url("https://api.example/apis/common/superFlowerConfigs", new String[]{"version", "configType", "flowerVersion"}, new Object[]{version, configType, flowerVersion});
    }

    /**
     * classId then teachPlanId.
     */
    public static String getTeachPlanUrl(Object classId, Object teachPlanId) {
        return url("https://api.example/apis/common/teachPlan", new String[]{"classId", "teachPlanId"}, new Object[]{classId, teachPlanId});
    }

    /**
     * groupId then bbsid, the same keys setTopUrl sends.
     */
    public static String getTopCancelUrl(Object groupId, Object bbsid) {
        return url("https://api.example/apis/common/topCancel", new String[]{"groupId", "bbsid"}, new Object[]{groupId, bbsid});
    }

    /**
     * Same endpoint as topicBodyUrl, with contentWidth where that one sends imageWidth.
     */
    public static String getTopicBodyUrl(Object topicId, Object uuid, Object puid, Object contentWidth) {
        return url("https://group.example/apis/group/topicBody", new String[]{"topicId", "uuid", "puid", "contentWidth"}, new Object[]{topicId, uuid, puid, contentWidth});
    }

    /**
     * Five keys ending in page_size.
     */
    public static String getTopicCheckListUrl(Object puid, Object bbsid, Object lastValue, Object keyword, Object page_size) {
        return url("https://group.example/apis/group/topicCheckList", new String[]{"puid", "bbsid", "lastValue", "keyword", "page_size"}, new Object[]{puid, bbsid, lastValue, keyword, page_size});
    }

    /**
     * An Iterable params spreads into its own keys.
     */
    public static String getTopicEditUrl(Object params) {
        return url("https://group.example/apis/group/topicEdit", new String[]{"params"}, new Object[]{params});
    }

    /**
     * uuid then puid.
     */
    public static String getTopicInfoUrl(Object uuid, Object puid) {
        return url("https://group.example/apis/group/topicInfo", new String[]{"uuid", "puid"}, new Object[]{uuid, puid});
    }

    /**
     * Six keys ending in searchContent.
     */
    public static String getTopicListUrl(Object uid, Object itemWidth, Object lastValue, Object pageNo, Object page_size, Object searchContent) {
        return url("https://group.example/apis/group/topicList", new String[]{"uid", "itemWidth", "lastValue", "pageNo", "page_size", "searchContent"}, new Object[]{uid, itemWidth, lastValue, pageNo, page_size, searchContent});
    }

    /**
     * Only source reaches the query.
     */
    public static String getTopicPageUrl(Object context, Object source) {
        return url("https://group.example/apis/group/topicPage", new String[]{"source"}, new Object[]{source});
    }

    /**
     * Five keys from topicId to page.
     */
    public static String getTopicReadPersonsUrl(Object topicId, Object uuid, Object lastValue, Object size, Object page) {
        return url("https://group.example/apis/group/topicReadPersons", new String[]{"topicId", "uuid", "lastValue", "size", "page"}, new Object[]{topicId, uuid, lastValue, size, page});
    }

    /**
     * puid then uuid.
     */
    public static String getTopicUrl(Object puid, Object uuid) {
        return url("https://group.example/apis/group/topic", new String[]{"puid", "uuid"}, new Object[]{puid, uuid});
    }

    /**
     * bodyId is the only key.
     */
    public static String getTopicWebUrl(Object bodyId) {
        return url("https://group.example/apis/group/topicWeb", new String[]{"bodyId"}, new Object[]{bodyId});
    }

    /**
     * uid0 and uid1 keep their digits as key names.
     */
    public static String getUidTopicListUrl(Object uid0, Object uid1, Object itemWidth, Object lastValue, Object pageNo, Object page_size, Object searchContent) {
        return url("https://group.example/apis/group/uidTopicList", new String[]{"uid0", "uid1", "itemWidth", "lastValue", "pageNo", "page_size", "searchContent"}, new Object[]{uid0, uid1, itemWidth, lastValue, pageNo, page_size, searchContent});
    }

    /**
     * Five keys from pageSize to indexId.
     */
    public static String getUnitActivitysUrl(Object context, Object pageSize, Object keyword, Object imageWidth, Object indexUpdateTime, Object indexId) {
        return url("https://contactsyd.example/apis/contacts/unitActivitys", new String[]{"pageSize", "keyword", "imageWidth", "indexUpdateTime", "indexId"}, new Object[]{pageSize, keyword, imageWidth, indexUpdateTime, indexId});
    }

    /**
     * An Iterable nvps spreads into its own keys, as in addCommentUrl.
     */
    public static String getUpdateCommentUrl(Object nvps) {
        return url("https://api.example/apis/common/updateComment", new String[]{"nvps"}, new Object[]{nvps});
    }

    /**
     * Six keys; posInfo and notePartContent are encoded whole.
     */
    public static String getUpdateCommonReplyEncUrl(Object puid, Object uuid, Object noteCid, Object replyType, Object posInfo, Object notePartContent) {
        return url("https://group.example/apis/group/updateCommonReplyEnc", new String[]{"puid", "uuid", "noteCid", "replyType", "posInfo", "notePartContent"}, new Object[]{puid, uuid, noteCid, replyType, posInfo, notePartContent});
    }

    /**
     * Five keys ending in noteCid.
     */
    public static String getUpdateCommonReplyUrl(Object puid, Object uuid, Object parentId, Object resultImageWidth, Object noteCid) {
        return url("https://group.example/apis/group/updateCommonReply", new String[]{"puid", "uuid", "parentId", "resultImageWidth", "noteCid"}, new Object[]{puid, uuid, parentId, resultImageWidth, noteCid});
    }

    /**
     * folderId, folderName, ignored in that order.
     */
    public static String getUpdateFolderUrl(Object folderId, Object folderName, Object ignored) {
        return url("https://apps.app.example/apis/resource/updateFolder", new String[]{"folderId", "folderName", "ignored"}, new Object[]{folderId, folderName, ignored});
    }

    /**
     * The key is spelled persionType as written.
     */
    public static String getUpdateFollowTopSignUrl(Object puid, Object uid1, Object persionType, Object uid3, Object top) {
        return url("https://mobilelearn.example/apis/course/updateFollowTopSign", new String[]{"puid", "uid1", "persionType", "uid3", "top"}, new Object[]{puid, uid1, persionType, uid3, top});
    }

    /**
     * Only cid, page and pageSize reach the query.
     */
    public static String getUpdateNoteUrl(Object context, Object cid, Object page, Object pageSize) {
        return url("https://notes.example/apis/note/updateNote", new String[]{"cid", "page", "pageSize"}, new Object[]{cid, page, pageSize});
    }

    public static String getUpdateTopicFolderSortUrl() {
        return "https://group.example/apis/group/updateTopicFolderSort";
    }

    /**
     * folderUuid, name, bbsid, pid; updateTopicFolderUrl sends another key set to the same
     * endpoint.
     */
    public static String getUpdateTopicFolderUrl(Object context, Object folderUuid, Object name, Object bbsid, Object pid) {
        return url("https://group.example/apis/group/updateTopicFolder", new String[]{"folderUuid", "name", "bbsid", "pid"}, new Object[]{folderUuid, name, bbsid, pid});
    }

    /**
     * The key topic_id keeps its underscore.
     */
    public static String getUpdateTopicUrl(Object uuid, Object topic_id, Object pageSize) {
        return url("https://group.example/apis/group/updateTopic", new String[]{"uuid", "topic_id", "pageSize"}, new Object[]{uuid, topic_id, pageSize});
    }

    /**
     * id then status.
     */
    public static String getUpdateValidateStatusUrl(Object context, Object id, Object status) {
        return url("https://api.example/apis/common/updateValidateStatus", new String[]{"id", "status"}, new Object[]{id, status});
    }

    public static String getUploadUrl() {
        return "https://api.example/apis/common/upload";
    }

    /**
     * puid, uid, bbsid, tags in that order.
     */
    public static String getUserCircleTopicStatsUrl(Object puid, Object uid, Object bbsid, Object tags) {
        return url("https://group.example/apis/group/userCircleTopicStats", new String[]{"puid", "uid", "bbsid", "tags"}, new Object[]{puid, uid, bbsid, tags});
    }

    /**
     * puid0 then puid1.
     */
    public static String getUserFieldsUrl(Object puid0, Object puid1) {
        return url("https://useryd.example/apis/user/userFields", new String[]{"puid0", "puid1"}, new Object[]{puid0, puid1});
    }

    /**
     * parentUserId then idType.
     */
    public static String getUserPraiseStatusUrl(Object parentUserId, Object idType) {
        return url("https://group.example/apis/group/userPraiseStatus", new String[]{"parentUserId", "idType"}, new Object[]{parentUserId, idType});
    }

    /**
     * uid, fid, rights in that order.
     */
    public static String getUserRightsUrl(Object uid, Object fid, Object rights) {
        return url("https://useryd.example/apis/user/userRights", new String[]{"uid", "fid", "rights"}, new Object[]{uid, fid, rights});
    }

    /**
     * Same five keys as getUsersDeptsUrl, to another endpoint.
     */
    public static String getUsersDeptsClientUrl(Object puid, Object fid, Object pageSize, Object offsetValue, Object lastAuxValue) {
        return url("https://contactsyd.example/apis/contacts/usersDeptsClient", new String[]{"puid", "fid", "pageSize", "offsetValue", "lastAuxValue"}, new Object[]{puid, fid, pageSize, offsetValue, lastAuxValue});
    }

    /**
     * Five keys ending in lastAuxValue.
     */
    public static String getUsersDeptsUrl(Object puid, Object fid, Object pageSize, Object offsetValue, Object lastAuxValue) {
        return url("https://contactsyd.example/apis/contacts/usersDepts", new String[]{"puid", "fid", "pageSize", "offsetValue", "lastAuxValue"}, new Object[]{puid, fid, pageSize, offsetValue, lastAuxValue});
    }

    /**
     * page, pageSize, types, status in that order.
     */
    public static String getValidateMessagesUrl(Object context, Object page, Object pageSize, Object types, Object status) {
        return url("https://im.example/apis/chat/validateMessages", new String[]{"page", "pageSize", "types", "status"}, new Object[]{page, pageSize, types, status});
    }

    public static String getWebAppUrl() {
        return "https://apps.app.example/apis/resource/webApp";
    }

    /**
     * Only source reaches the query.
     */
    public static String getWebToolUrl(Object context, Object source) {
        return url("https://api.example/apis/common/webTool", new String[]{"source"}, new Object[]{source});
    }

    /**
     * topicBodyId is the only key.
     */
    public static String getWordCloudUrl(Object topicBodyId) {
        return url("https://api.example/apis/common/wordCloud", new String[]{"topicBodyId"}, new Object[]{topicBodyId});
    }

    /**
     * streamName, puid, vdoid in that order.
     */
    public static String goChatroomUrl(Object streamName, Object puid, Object vdoid) {
        return url("https://im.example/apis/chat/goChatroom", new String[]{"streamName", "puid", "vdoid"}, new Object[]{streamName, puid, vdoid});
    }

    /**
     * Four placeholders: courseId, clazzId, puid, isClass.
     */
    public static String groupAddUrl() {
        return template("https://group.example/apis/group/groupAdd", "courseId", "clazzId", "puid", "isClass");
    }

    public static String haveElectiveCourseUrl() {
        return "https://mobilelearn.example/apis/course/haveElectiveCourse";
    }

    /**
     * pageNo, pageSize, logoWidth in that order.
     */
    public static String hideActivityCirclesUrl(Object context, Object pageNo, Object pageSize, Object logoWidth) {
        return url("https://group.example/apis/group/hideActivityCircles", new String[]{"pageNo", "pageSize", "logoWidth"}, new Object[]{pageNo, pageSize, logoWidth});
    }

    /**
     * hisSpecialListUrl's five keys plus searchKeyword at the end.
     */
    public static String hisSpecialListKwUrl(Object puid, Object userPuid, Object hisUid, Object page, Object page_size, Object searchKeyword) {
        return url("https://apps.app.example/apis/resource/hisSpecialListKw", new String[]{"puid", "userPuid", "hisUid", "page", "page_size", "searchKeyword"}, new Object[]{puid, userPuid, hisUid, page, page_size, searchKeyword});
    }

    /**
     * Five keys ending in page_size.
     */
    public static String hisSpecialListUrl(Object puid, Object userPuid, Object hisUid, Object page, Object page_size) {
        return url("https://apps.app.example/apis/resource/hisSpecialList", new String[]{"puid", "userPuid", "hisUid", "page", "page_size"}, new Object[]{puid, userPuid, hisUid, page, page_size});
    }

    public static String importCoursePageUrl() {
        return "https://mobilelearn.example/apis/course/importCoursePage";
    }

    public static String importCourseUrl() {
        return "https://mobilelearn.example/apis/course/importCourse";
    }

    public static String importCourseUrl2() {
        return "https://mobilelearn.example/apis/course/importCourseUrl2";
    }

    /**
     * dxfid is the only key.
     */
    public static String indexAppUrl(Object dxfid) {
        return url("https://apps.app.example/apis/resource/indexApp", new String[]{"dxfid"}, new Object[]{dxfid});
    }

    public static String insertNewChapterUrl() {
        return "https://mobilelearn.example/apis/course/insertNewChapter";
    }

    /**
     * Two placeholders: String.format with 3 and 8 gives '?courseId=3&chatId=8'.
     */
    public static String isupCourseUrl() {
        return template("https://mobilelearn.example/apis/course/isupCourse", "courseId", "chatId");
    }

    /**
     * uid, first_page, page_size in that order.
     */
    public static String joinCheckUrl(Object uid, Object first_page, Object page_size) {
        return url("https://api.example/apis/common/joinCheck", new String[]{"uid", "first_page", "page_size"}, new Object[]{uid, first_page, page_size});
    }

    /**
     * Three-key overload: puid, groupId, bbsid.
     */
    public static String joinCircleUrl(Object puid, Object groupId, Object bbsid) {
        return url("https://group.example/apis/group/joinCircle", new String[]{"puid", "groupId", "bbsid"}, new Object[]{puid, groupId, bbsid});
    }

    /**
     * Five-key overload: uid, groupId, type, folderId, bbsid.
     */
    public static String joinCircleUrl(Object uid, Object groupId, Object type, Object folderId, Object bbsid) {
        return url("https://group.example/apis/group/joinCircle", new String[]{"uid", "groupId", "type", "folderId", "bbsid"}, new Object[]{uid, groupId, type, folderId, bbsid});
    }

    /**
     * courseId, classId, cfid, role, cpi in that order.
     */
    public static String leftSlipUrl(Object courseId, Object classId, Object cfid, Object role, Object cpi) {
        return url("https://api.example/apis/common/leftSlip", new String[]{"courseId", "classId", "cfid", "role", "cpi"}, new Object[]{courseId, classId, cfid, role, cpi});
    }

    public static String liveImageUrl() {
        return "https://live.example/apis/live/liveImage";
    }

    /**
     * streamName then vdoid.
     */
    public static String liveParamsUrl(Object streamName, Object vdoid) {
        return url("https://live.example/apis/live/liveParams", new String[]{"streamName", "vdoid"}, new Object[]{streamName, vdoid});
    }

    /**
     * streamName then vdoid.
     */
    public static String livePariseCountUrl(Object streamName, Object vdoid) {
        return url("https://live.example/apis/live/livePariseCount", new String[]{"streamName", "vdoid"}, new Object[]{streamName, vdoid});
    }

    public static String liveStatusListUrl() {
        return "https://live.example/apis/live/liveStatusList";
    }

    /**
     * courseId, clazzId, puid, isClass in that order.
     */
    public static String liveTaskPageUrl(Object courseId, Object clazzId, Object puid, Object isClass) {
        return url("https://live.example/apis/live/liveTaskPage", new String[]{"courseId", "clazzId", "puid", "isClass"}, new Object[]{courseId, clazzId, puid, isClass});
    }

    /**
     * Same four keys as registerUmengUrl.
     */
    public static String logoffUmengUrl(Object puid, Object fid, Object version, Object token) {
        return url("https://api.example/apis/common/logoffUmeng", new String[]{"puid", "fid", "version", "token"}, new Object[]{puid, fid, version, token});
    }

    /**
     * Empty arrays: the endpoint comes back unchanged.
     */
    public static String menusUrl(Object context) {
        return url("https://api.example/apis/common/menus", new String[]{}, new Object[]{});
    }

    /**
     * Two placeholders: courseId, clazzId.
     */
    public static String mirrorCourseStatUrl() {
        return template("https://mobilelearn.example/apis/course/mirrorCourseStat", "courseId", "clazzId");
    }

    public static String moveFolderUserSubsUrl() {
        return "https://useryd.example/apis/user/moveFolderUserSubs";
    }

    /**
     * Only cfid, key and cataid reach the query.
     */
    public static String moveFolderUserSubsWithCfidUrl(Object context, Object cfid, Object key, Object cataid) {
        return url("https://useryd.example/apis/user/moveFolderUserSubsWithCfid", new String[]{"cfid", "key", "cataid"}, new Object[]{cfid, key, cataid});
    }

    public static String moveRecsUrl() {
        return "https://apps.app.example/apis/resource/moveRecs";
    }

    /**
     * courseId, clazzId, top, cpi in that order.
     */
    public static String moveTopUrl(Object courseId, Object clazzId, Object top, Object cpi) {
        return url("https://api.example/apis/common/moveTop", new String[]{"courseId", "clazzId", "top", "cpi"}, new Object[]{courseId, clazzId, top, cpi});
    }

    /**
     * lastId, pageSize, keyword in that order.
     */
    public static String myClassListUrl(Object context, Object lastId, Object pageSize, Object keyword) {
        return url("https://mobilelearn.example/apis/course/myClassList", new String[]{"lastId", "pageSize", "keyword"}, new Object[]{lastId, pageSize, keyword});
    }

    /**
     * Five keys with page in the third slot.
     */
    public static String myRepliesUrl(Object puid, Object searchContent, Object page, Object page_size, Object imageWidth) {
        return url("https://api.example/apis/common/myReplies", new String[]{"puid", "searchContent", "page", "page_size", "imageWidth"}, new Object[]{puid, searchContent, page, page_size, imageWidth});
    }

    /**
     * Like myRepliesUrl but lastValue takes the place of page.
     */
    public static String myRepliesWithPoffUrl(Object puid, Object searchContent, Object lastValue, Object page_size, Object imageWidth) {
        return url("https://api.example/apis/common/myRepliesWithPoff", new String[]{"puid", "searchContent", "lastValue", "page_size", "imageWidth"}, new Object[]{puid, searchContent, lastValue, page_size, imageWidth});
    }

    /**
     * courseId then clazzId.
     */
    public static String newCgUrl(Object courseId, Object clazzId) {
        return url("https://api.example/apis/common/newCg", new String[]{"courseId", "clazzId"}, new Object[]{courseId, clazzId});
    }

    /**
     * Five keys ending in maxCount.
     */
    public static String noteListUrl(Object context, Object lastUpdateTime, Object keyword, Object page, Object pageSize, Object maxCount) {
        return url("https://notes.example/apis/note/noteList", new String[]{"lastUpdateTime", "keyword", "page", "pageSize", "maxCount"}, new Object[]{lastUpdateTime, keyword, page, pageSize, maxCount});
    }

    /**
     * puid, uid, groupId, source in that order.
     */
    public static String noteLiveUrl(Object puid, Object uid, Object groupId, Object source) {
        return url("https://notes.example/apis/note/noteLive", new String[]{"puid", "uid", "groupId", "source"}, new Object[]{puid, uid, groupId, source});
    }

    /**
     * noteId, pageTotal, page_size in that order.
     */
    public static String notePraisesUrl(Object noteId, Object pageTotal, Object page_size) {
        return url("https://notes.example/apis/note/notePraises", new String[]{"noteId", "pageTotal", "page_size"}, new Object[]{noteId, pageTotal, page_size});
    }

    /**
     * lastUpdateTime, page, pageSize in that order.
     */
    public static String notebookListUrl(Object context, Object lastUpdateTime, Object page, Object pageSize) {
        return url("https://notes.example/apis/note/notebookList", new String[]{"lastUpdateTime", "page", "pageSize"}, new Object[]{lastUpdateTime, page, pageSize});
    }

    /**
     * shareIds is one encoded value.
     */
    public static String openedNoteListUrl(Object context, Object shareIds, Object contentLength, Object itemWidth) {
        return url("https://notes.example/apis/note/openedNoteList", new String[]{"shareIds", "contentLength", "itemWidth"}, new Object[]{shareIds, contentLength, itemWidth});
    }

    /**
     * Eight keys; the application argument goes in as its String.valueOf text.
     */
    public static String openedNoteUrl(Object application, Object noteId, Object enterMarkType, Object readOnly, Object preloadNoteVersion, Object imageWidth, Object cooperate, Object version) {
        return url("https://notes.example/apis/note/openedNote", new String[]{"application", "noteId", "enterMarkType", "readOnly", "preloadNoteVersion", "imageWidth", "cooperate", "version"}, new Object[]{application, noteId, enterMarkType, readOnly, preloadNoteVersion, imageWidth, cooperate, version});
    }

    /**
     * redPacketId is the only key.
     */
    public static String packetPayStatusUrl(Object redPacketId) {
        return url("https://apps.app.example/apis/resource/packetPayStatus", new String[]{"redPacketId"}, new Object[]{redPacketId});
    }

    public static String payOrderUrl() {
        return "https://apps.app.example/apis/resource/payOrder";
    }

    public static String personalActiveLibraryPostUrl() {
        return "https://mobilelearn.example/apis/course/personalActiveLibraryPost";
    }

    /**
     * Six keys; courseid4 and courseid5 keep their digits.
     */
    public static String personalActiveLibraryUrl(Object puid, Object page_size, Object pageIndex, Object clazzid, Object courseid4, Object courseid5) {
        return url("https://mobilelearn.example/apis/course/personalActiveLibrary", new String[]{"puid", "page_size", "pageIndex", "clazzid", "courseid4", "courseid5"}, new Object[]{puid, page_size, pageIndex, clazzid, courseid4, courseid5});
    }

    public static String phoneCoursesUrl() {
        return "https://mobilelearn.example/apis/course/phoneCourses";
    }

    /**
     * groupId then source.
     */
    public static String phoneTimeListUrl(Object groupId, Object source) {
        return url("https://passport.example/apis/account/phoneTimeList", new String[]{"groupId", "source"}, new Object[]{groupId, source});
    }

    /**
     * source then courseId.
     */
    public static String preAddPptQuestionUrl(Object context, Object source, Object courseId) {
        return url("https://mobilelearn.example/apis/course/preAddPptQuestion", new String[]{"source", "courseId"}, new Object[]{source, courseId});
    }

    /**
     * Only source reaches the query.
     */
    public static String preAddSelectUrl(Object context, Object source) {
        return url("https://api.example/apis/common/preAddSelect", new String[]{"source"}, new Object[]{source});
    }

    /**
     * Same endpoint and key as getPreAddTestPaperUrl.
     */
    public static String preAddTestPaperUrl(Object context, Object source) {
        return url("https://api.example/apis/common/preAddTestPaper", new String[]{"source"}, new Object[]{source});
    }

    /**
     * Only source reaches the query.
     */
    public static String preAddTestQuestionUrl(Object context, Object source) {
        return url("https://mobilelearn.example/apis/course/preAddTestQuestion", new String[]{"source"}, new Object[]{source});
    }

    /**
     * Only source reaches the query.
     */
    public static String preAddVoteUrl(Object context, Object source) {
        return url("https://mobilelearn.example/apis/course/preAddVote", new String[]{"source"}, new Object[]{source});
    }

    /**
     * aid then selectFolder.
     */
    public static String previewPptUrl(Object aid, Object selectFolder) {
        return url("https://mobilelearn.example/apis/course/previewPpt", new String[]{"aid", "selectFolder"}, new Object[]{aid, selectFolder});
    }

    /**
     * Only source reaches the query.
     */
    public static String produceSignViewUrl(Object context, Object source) {
        return url("https://mobilelearn.example/apis/course/produceSignView", new String[]{"source"}, new Object[]{source});
    }

    /**
     * source, bbsid, groupId in that order.
     */
    public static String produceSignViewWithBbsUrl(Object context, Object source, Object bbsid, Object groupId) {
        return url("https://group.example/apis/group/produceSignViewWithBbs", new String[]{"source", "bbsid", "groupId"}, new Object[]{source, bbsid, groupId});
    }

    public static String publishForTeachPlanUrl() {
        return "https://api.example/apis/common/publishForTeachPlan";
    }

    /**
     * courseId, chapterId, isUnit in that order.
     */
    public static String publishSettingChapterUrl(Object courseId, Object chapterId, Object isUnit) {
        return url("https://mobilelearn.example/apis/course/publishSettingChapter", new String[]{"courseId", "chapterId", "isUnit"}, new Object[]{courseId, chapterId, isUnit});
    }

    /**
     * Nine keys from keyword to tags.
     */
    public static String queryCommendUrl(Object keyword, Object pageSize, Object pageIndex, Object lastValue, Object imageWidth, Object cataIds, Object puid, Object fid, Object tags) {
        return url("https://api.example/apis/common/queryCommend", new String[]{"keyword", "pageSize", "pageIndex", "lastValue", "imageWidth", "cataIds", "puid", "fid", "tags"}, new Object[]{keyword, pageSize, pageIndex, lastValue, imageWidth, cataIds, puid, fid, tags});
    }

    /**
     * Same three keys as quitCircleUrl, to another endpoint.
     */
    public static String quitCircleByIdUrl(Object uid, Object groupId, Object bbsid) {
        return url("https://group.example/apis/group/quitCircleById", new String[]{"uid", "groupId", "bbsid"}, new Object[]{uid, groupId, bbsid});
    }

    /**
     * puid then groupId.
     */
    public static String quitCircleToCreaterUrl(Object puid, Object groupId) {
        return url("https://group.example/apis/group/quitCircleToCreater", new String[]{"puid", "groupId"}, new Object[]{puid, groupId});
    }

    /**
     * uid, groupId, bbsid in that order.
     */
    public static String quitCircleUrl(Object uid, Object groupId, Object bbsid) {
        return url("https://group.example/apis/group/quitCircle", new String[]{"uid", "groupId", "bbsid"}, new Object[]{uid, groupId, bbsid});
    }

    /**
     * Seven keys from cataIds to imageWidth.
     */
    public static String randCommendUrl(Object context, Object cataIds, Object lastValue, Object pageSize, Object keyword, Object page, Object type, Object imageWidth) {
        return url("https://api.example/apis/common/randCommend", new String[]{"cataIds", "lastValue", "pageSize", "keyword", "page", "type", "imageWidth"}, new Object[]{cataIds, lastValue, pageSize, keyword, page, type, imageWidth});
    }

    public static String readOrderUrl() {
        return "https://api.example/apis/common/readOrder";
    }

    public static String readReportUrl() {
        return "https://api.example/apis/common/readReport";
    }

    /**
     * puid, fid, version, token in that order.
     */
    public static String registerUmengUrl(Object puid, Object fid, Object version, Object token) {
        return url("https://api.example/apis/common/registerUmeng", new String[]{"puid", "fid", "version", "token"}, new Object[]{puid, fid, version, token});
    }

    /**
     * Five keys ending in tags.
     */
    public static String replyListUrl(Object uuid, Object puid, Object imageWidth, Object orders, Object tags) {
        return url("https://group.example/apis/group/replyList", new String[]{"uuid", "puid", "imageWidth", "orders", "tags"}, new Object[]{uuid, puid, imageWidth, orders, tags});
    }

    /**
     * uid, replyId, top, bbsid in that order.
     */
    public static String replySetTopUrl(Object uid, Object replyId, Object top, Object bbsid) {
        return url("https://group.example/apis/group/replySetTop", new String[]{"uid", "replyId", "top", "bbsid"}, new Object[]{uid, replyId, top, bbsid});
    }

    /**
     * An Iterable params spreads into its own keys.
     */
    public static String replyUpdateUrl(Object params) {
        return url("https://group.example/apis/group/replyUpdate", new String[]{"params"}, new Object[]{params});
    }

    /**
     * userId then id.
     */
    public static String requestMarkReadResponse(Object context, Object userId, Object id) {
        return url("https://api.example/apis/common/requestMarkReadResponse", new String[]{"userId", "id"}, new Object[]{userId, id});
    }

    /**
     * Returns the same string as getRewardUrl.
     */
    public static String rewardUrl() {
        return "https://api.example/apis/common/reward";
    }

    /**
     * puid then type.
     */
    public static String rosterUnitListUrl(Object puid, Object type) {
        return url("https://contactsyd.example/apis/contacts/rosterUnitList", new String[]{"puid", "type"}, new Object[]{puid, type});
    }

    /**
     * Ten keys, the same set contactsRosterUsersUrl sends.
     */
    public static String rosterUsers4ClientUrl(Object puid, Object type, Object deptId, Object keyword, Object md5Code, Object fid, Object lastValue, Object pageSize, Object offsetValue, Object offsetAuxValue) {
        return url("https://useryd.example/apis/user/rosterUsers4Client", new String[]{"puid", "type", "deptId", "keyword", "md5Code", "fid", "lastValue", "pageSize", "offsetValue", "offsetAuxValue"}, new Object[]{puid, type, deptId, keyword, md5Code, fid, lastValue, pageSize, offsetValue, offsetAuxValue});
    }

    public static String rssCataListUrl() {
        return "https://apps.app.example/apis/resource/rssCataList";
    }

    public static String saveBeginDiscussUrl() {
        return "https://mobilelearn.example/apis/course/saveBeginDiscuss";
    }

    /**
     * The key is classId2, digit included.
     */
    public static String scannerClassPageUrl(Object classId2) {
        return url("https://mobilelearn.example/apis/course/scannerClassPage", new String[]{"classId2"}, new Object[]{classId2});
    }

    /**
     * courseId is the only key.
     */
    public static String scannerCoursePageUrl(Object courseId) {
        return url("https://mobilelearn.example/apis/course/scannerCoursePage", new String[]{"courseId"}, new Object[]{courseId});
    }

    /**
     * Empty arrays: the endpoint comes back unchanged.
     */
    public static String schoolCircleUrl(Object context) {
        return url("https://group.example/apis/group/schoolCircle", new String[]{}, new Object[]{});
    }

    /**
     * Same four keys as scoreTopicReplyUrl, to another endpoint.
     */
    public static String scoreTopicReplyByTopicUrl(Object cpi, Object resourceId, Object score, Object bbsid) {
        return url("https://group.example/apis/group/scoreTopicReplyByTopic", new String[]{"cpi", "resourceId", "score", "bbsid"}, new Object[]{cpi, resourceId, score, bbsid});
    }

    /**
     * cpi, resourceId, score, bbsid in that order.
     */
    public static String scoreTopicReplyUrl(Object cpi, Object resourceId, Object score, Object bbsid) {
        return url("https://group.example/apis/group/scoreTopicReply", new String[]{"cpi", "resourceId", "score", "bbsid"}, new Object[]{cpi, resourceId, score, bbsid});
    }

    /**
     * objectId is the only key.
     */
    public static String screenFileUrl(Object objectId) {
        return url("https://mobilelearn.example/apis/course/screenFile", new String[]{"objectId"}, new Object[]{objectId});
    }

    // keyWord comes URL-encoded by the search screen (ContentSearchActivity), so it goes in as it is
    public static String scribeAudioSearchUrl(Object keyWord, Object page) {
        // page alone goes through enc, so a null page gives 'page='.
        return "https://api.example/apis/common/scribeAudioSearch?keyWord=" + keyWord + "&page=" + enc(page);
    }

    public static String scribeNpRecsUrl() {
        return "https://apps.app.example/apis/resource/scribeNpRecs";
    }

    public static String scribeRssRecommUrl() {
        return "https://api.example/apis/common/scribeRssRecomm";
    }

    /**
     * Same two keys as searchMoocNameUrl2, to another endpoint.
     */
    public static String searchMoocNameTypeTwoUrl(Object courseId, Object courseName) {
        return url("https://api.example/apis/common/searchMoocNameTypeTwo", new String[]{"courseId", "courseName"}, new Object[]{courseId, courseName});
    }

    /**
     * name then courseId.
     */
    public static String searchMoocNameUrl(Object name, Object courseId) {
        return url("https://api.example/apis/common/searchMoocName", new String[]{"name", "courseId"}, new Object[]{name, courseId});
    }

    /**
     * courseId then courseName.
     */
    public static String searchMoocNameUrl2(Object courseId, Object courseName) {
        return url("https://api.example/apis/common/searchMoocNameUrl2", new String[]{"courseId", "courseName"}, new Object[]{courseId, courseName});
    }

    /**
     * groupId then keyword.
     */
    public static String searchRecsUrl(Object groupId, Object keyword) {
        return url("https://apps.app.example/apis/resource/searchRecs", new String[]{"groupId", "keyword"}, new Object[]{groupId, keyword});
    }

    /**
     * fids then keyword.
     */
    public static String searchRosterUserUrl(Object context, Object fids, Object keyword) {
        return url("https://useryd.example/apis/user/searchRosterUser", new String[]{"fids", "keyword"}, new Object[]{fids, keyword});
    }

    /**
     * The key is encodedKeyword, the parameter's own name.
     */
    public static String searchUrl(Object encodedKeyword) {
        return url("https://api.example/apis/common/search", new String[]{"encodedKeyword"}, new Object[]{encodedKeyword});
    }

    /**
     * The argument keyword9 goes in under the key 'keyword'.
     */
    public static String searchUserWithCountUrl(Object keyword9, Object page, Object page_size) {
        return url("https://useryd.example/apis/user/searchUserWithCount", new String[]{"keyword", "page", "page_size"}, new Object[]{keyword9, page, page_size});
    }

    public static String selectMoneyUrl() {
        return "https://api.example/apis/common/selectMoney";
    }

    public static String semesterListUrl() {
        return "https://api.example/apis/common/semesterList";
    }

    /**
     * content is encoded free text.
     */
    public static String sendLiveMessageUrl(Object puid, Object name, Object content, Object streamName) {
        return url("https://live.example/apis/live/sendLiveMessage", new String[]{"puid", "name", "content", "streamName"}, new Object[]{puid, name, content, streamName});
    }

    /**
     * source, remindKey, title, type in that order.
     */
    public static String sendRemindUrl(Object context, Object source, Object remindKey, Object title, Object type) {
        return url("https://api.example/apis/common/sendRemind", new String[]{"source", "remindKey", "title", "type"}, new Object[]{source, remindKey, title, type});
    }

    /**
     * msg is encoded free text and comes last.
     */
    public static String sendValidateUrl(Object uid, Object friendUid, Object friendPuid, Object msg) {
        return url("https://api.example/apis/common/sendValidate", new String[]{"uid", "friendUid", "friendPuid", "msg"}, new Object[]{uid, friendUid, friendPuid, msg});
    }

    /**
     * One placeholder: courseId.
     */
    public static String serviceOnlineUrl() {
        return template("https://api.example/apis/common/serviceOnline", "courseId");
    }

    /**
     * bbsid then newCreaterPuid.
     */
    public static String setCreaterUrl(Object bbsid, Object newCreaterPuid) {
        return url("https://api.example/apis/common/setCreater", new String[]{"bbsid", "newCreaterPuid"}, new Object[]{bbsid, newCreaterPuid});
    }

    /**
     * uids is one encoded value between uid and type.
     */
    public static String setManagerUrl(Object groupId, Object uid, Object uids, Object type) {
        return url("https://api.example/apis/common/setManager", new String[]{"groupId", "uid", "uids", "type"}, new Object[]{groupId, uid, uids, type});
    }

    public static String setTaskStatusPrefixUrl() {
        return "https://mobilelearn.example/apis/course/setTaskStatusPrefix";
    }

    /**
     * groupId then bbsid.
     */
    public static String setTopUrl(Object groupId, Object bbsid) {
        return url("https://api.example/apis/common/setTop", new String[]{"groupId", "bbsid"}, new Object[]{groupId, bbsid});
    }

    /**
     * cfid, folderName, shareType in that order.
     */
    public static String shareCustomFolderUrl(Object cfid, Object folderName, Object shareType, Object context) {
        return url("https://apps.app.example/apis/resource/shareCustomFolder", new String[]{"cfid", "folderName", "shareType"}, new Object[]{cfid, folderName, shareType});
    }

    /**
     * cfid is the only key.
     */
    public static String shareFolderUrl(Object cfid) {
        return url("https://apps.app.example/apis/resource/shareFolder", new String[]{"cfid"}, new Object[]{cfid});
    }

    /**
     * pageNum then pageSize.
     */
    public static String shieldingUsersUrl(Object context, Object pageNum, Object pageSize) {
        return url("https://useryd.example/apis/user/shieldingUsers", new String[]{"pageNum", "pageSize"}, new Object[]{pageNum, pageSize});
    }

    /**
     * circleId, uid, showActivity in that order.
     */
    public static String showCircleActivityUrl(Object circleId, Object uid, Object showActivity) {
        return url("https://group.example/apis/group/showCircleActivity", new String[]{"circleId", "uid", "showActivity"}, new Object[]{circleId, uid, showActivity});
    }

    /**
     * Five placeholders: courseId, clazzId, puid, isClass, fromCourse.
     */
    public static String signUrl() {
        return template("https://mobilelearn.example/apis/course/sign", "courseId", "clazzId", "puid", "isClass", "fromCourse");
    }

    public static String specialMoocUrl() {
        return "https://apps.app.example/apis/resource/specialMooc";
    }

    /**
     * courseid then classid, both lower case.
     */
    public static String stdStatisticsUrl(Object courseid, Object classid) {
        return url("https://api.example/apis/common/stdStatistics", new String[]{"courseid", "classid"}, new Object[]{courseid, classid});
    }

    /**
     * uid, key, cataid, cfid in that order.
     */
    public static String stickSubscribeUrl(Object uid, Object key, Object cataid, Object cfid) {
        return url("https://apps.app.example/apis/resource/stickSubscribe", new String[]{"uid", "key", "cataid", "cfid"}, new Object[]{uid, key, cataid, cfid});
    }

    /**
     * Same five keys as unitDeptUserLogsUrl.
     */
    public static String structureUnitDeptLogsUrl(Object puid, Object unitFid, Object pageSize, Object offsetValue, Object offsetAuxValue) {
        return url("https://contactsyd.example/apis/contacts/structureUnitDeptLogs", new String[]{"puid", "unitFid", "pageSize", "offsetValue", "offsetAuxValue"}, new Object[]{puid, unitFid, pageSize, offsetValue, offsetAuxValue});
    }

    /**
     * classId, courseId, contact in that order.
     */
    public static String stuDetailUrl(Object classId, Object courseId, Object contact) {
        return url("https://api.example/apis/common/stuDetail", new String[]{"classId", "courseId", "contact"}, new Object[]{classId, courseId, contact});
    }

    public static String stuTrackUrl() {
        return "https://api.example/apis/common/stuTrack";
    }

    /**
     * clazzId then courseId.
     */
    public static String stuWorkAndExamSkipUrl(Object clazzId, Object courseId) {
        return url("https://mobilelearn.example/apis/course/stuWorkAndExamSkip", new String[]{"clazzId", "courseId"}, new Object[]{clazzId, courseId});
    }

    /**
     * scanResult is encoded whole, so a scanned text with '&' or '=' stays one value.
     */
    public static String studentSignUrl(Object scanResult, Object puid) {
        return url("https://mobilelearn.example/apis/course/studentSign", new String[]{"scanResult", "puid"}, new Object[]{scanResult, puid});
    }

    /**
     * Six keys; enc here is only a key name and value, not the encoding method.
     */
    public static String studyLogUrl(Object puid, Object courseId, Object clazzId, Object knowledgeId, Object personId, Object enc) {
        return url("https://api.example/apis/common/studyLog", new String[]{"puid", "courseId", "clazzId", "knowledgeId", "personId", "enc"}, new Object[]{puid, courseId, clazzId, knowledgeId, personId, enc});
    }

    /**
     * uid then puid.
     */
    public static String subscribeByUidUrl(Object uid, Object puid) {
        return url("https://apps.app.example/apis/resource/subscribeByUid", new String[]{"uid", "puid"}, new Object[]{uid, puid});
    }

    /**
     * timestamp is the only key.
     */
    public static String syncSubscriptionsUrl(Object timestamp) {
        return url("https://apps.app.example/apis/resource/syncSubscriptions", new String[]{"timestamp"}, new Object[]{timestamp});
    }

    /**
     * clazzId, courseId, cpi in that order.
     */
    public static String taskListUrl(Object clazzId, Object courseId, Object cpi) {
        return url("https://mobilelearn.example/apis/course/taskList", new String[]{"clazzId", "courseId", "cpi"}, new Object[]{clazzId, courseId, cpi});
    }

    public static String teachClassAddMembersUrl() {
        return "https://mobilelearn.example/apis/course/teachClassAddMembers";
    }

    /**
     * Six placeholders like createTaskGradeUrl, but with currentClazzId where that has clazzId.
     */
    public static String thesisExistUrl() {
        return template("https://api.example/apis/common/thesisExist", "courseId", "currentClazzId", "isClass", "puid", "activeId", "fromCourse");
    }

    /**
     * Only source reaches the query.
     */
    public static String thesisTeacherStartUrl(Object context, Object source) {
        return url("https://api.example/apis/common/thesisTeacherStart", new String[]{"source"}, new Object[]{source});
    }

    /**
     * An Iterable params spreads into its own keys.
     */
    public static String thirdPartyLoginUrl(Object params) {
        return url("https://passport.example/apis/account/thirdPartyLogin", new String[]{"params"}, new Object[]{params});
    }

    /**
     * invitecode, all lower case, is the only key.
     */
    public static String toParticipateClassUrl(Object invitecode) {
        return url("https://mobilelearn.example/apis/course/toParticipateClass", new String[]{"invitecode"}, new Object[]{invitecode});
    }

    public static String toScreenStatusUrl() {
        return "https://mobilelearn.example/apis/course/toScreenStatus";
    }

    /**
     * uid, groupId, top in that order.
     */
    public static String toggleTopUrl(Object uid, Object groupId, Object top) {
        return url("https://api.example/apis/common/toggleTop", new String[]{"uid", "groupId", "top"}, new Object[]{uid, groupId, top});
    }

    /**
     * uuid then topicId, the same keys topSetUrl sends.
     */
    public static String topCancelUrl(Object uuid, Object topicId) {
        return url("https://api.example/apis/common/topCancel", new String[]{"uuid", "topicId"}, new Object[]{uuid, topicId});
    }

    /**
     * uuid then topicId.
     */
    public static String topSetUrl(Object uuid, Object topicId) {
        return url("https://api.example/apis/common/topSet", new String[]{"uuid", "topicId"}, new Object[]{uuid, topicId});
    }

    public static String topSignUrl() {
        return "https://mobilelearn.example/apis/course/topSign";
    }

    /**
     * puid, imageWidth, topicKey in that order.
     */
    public static String topicBodyByKeyUrl(Object puid, Object imageWidth, Object topicKey) {
        return url("https://group.example/apis/group/topicBodyByKey", new String[]{"puid", "imageWidth", "topicKey"}, new Object[]{puid, imageWidth, topicKey});
    }

    /**
     * Same endpoint as getTopicBodyUrl, with imageWidth in the last slot.
     */
    public static String topicBodyUrl(Object topicId, Object uuid, Object puid, Object imageWidth) {
        return url("https://group.example/apis/group/topicBody", new String[]{"topicId", "uuid", "puid", "imageWidth"}, new Object[]{topicId, uuid, puid, imageWidth});
    }

    /**
     * Seven keys ending in lastValue.
     */
    public static String topicCheckList2Url(Object bbsid, Object puid, Object itemWidth, Object param, Object keyword, Object page_size, Object lastValue) {
        return url("https://group.example/apis/group/topicCheckList2", new String[]{"bbsid", "puid", "itemWidth", "param", "keyword", "page_size", "lastValue"}, new Object[]{bbsid, puid, itemWidth, param, keyword, page_size, lastValue});
    }

    /**
     * As in getJoinCircleUrl, the url parameter's value goes under the key 'url'.
     */
    public static String topicFolderTreeUrl(Object groupId, Object url, Object puid) {
        return url("https://group.example/apis/group/topicFolderTree", new String[]{"groupId", "url", "puid"}, new Object[]{groupId, url, puid});
    }

    /**
     * Nine keys from groupId to tagId.
     */
    public static String topicListUrl(Object groupId, Object uid, Object openStatusUUID, Object itemWidth, Object lastValue, Object page, Object pageSize, Object folderId, Object tagId) {
        return url("https://group.example/apis/group/topicList", new String[]{"groupId", "uid", "openStatusUUID", "itemWidth", "lastValue", "page", "pageSize", "folderId", "tagId"}, new Object[]{groupId, uid, openStatusUUID, itemWidth, lastValue, page, pageSize, folderId, tagId});
    }

    /**
     * Only folderId and uuid reach the query.
     */
    public static String unbindAppUrl(Object context, Object folderId, Object uuid) {
        return url("https://apps.app.example/apis/resource/unbindApp", new String[]{"folderId", "uuid"}, new Object[]{folderId, uuid});
    }

    /**
     * puid, unitFid, pageSize, offsetValue, offsetAuxValue in that order.
     */
    public static String unitDeptUserLogsUrl(Object puid, Object unitFid, Object pageSize, Object offsetValue, Object offsetAuxValue) {
        return url("https://contactsyd.example/apis/contacts/unitDeptUserLogs", new String[]{"puid", "unitFid", "pageSize", "offsetValue", "offsetAuxValue"}, new Object[]{puid, unitFid, pageSize, offsetValue, offsetAuxValue});
    }

    public static String updateAttachsUrl() {
        return "https://api.example/apis/common/updateAttachs";
    }

    /**
     * chatId is the only key.
     */
    public static String updateChatAttachmentUrl(Object chatId) {
        return url("https://im.example/apis/chat/updateChatAttachment", new String[]{"chatId"}, new Object[]{chatId});
    }

    /**
     * groupId, inviteCode, expireTime in that order.
     */
    public static String updateChatGroupIncodeUrl(Object groupId, Object inviteCode, Object expireTime) {
        return url("https://group.example/apis/group/updateChatGroupIncode", new String[]{"groupId", "inviteCode", "expireTime"}, new Object[]{groupId, inviteCode, expireTime});
    }

    /**
     * bbsid, groupId, check in that order.
     */
    public static String updateCircleCheckUrl(Object bbsid, Object groupId, Object check) {
        return url("https://group.example/apis/group/updateCircleCheck", new String[]{"bbsid", "groupId", "check"}, new Object[]{bbsid, groupId, check});
    }

    /**
     * showGroupChat is the last of four keys.
     */
    public static String updateCircleExtendUrl(Object puid, Object groupId, Object bbsid, Object showGroupChat) {
        return url("https://group.example/apis/group/updateCircleExtend", new String[]{"puid", "groupId", "bbsid", "showGroupChat"}, new Object[]{puid, groupId, bbsid, showGroupChat});
    }

    /**
     * folderIds is one encoded value.
     */
    public static String updateCircleFolderOrderUrl(Object userId, Object folderIds) {
        return url("https://group.example/apis/group/updateCircleFolderOrder", new String[]{"userId", "folderIds"}, new Object[]{userId, folderIds});
    }

    /**
     * groupFolderId then folderName.
     */
    public static String updateCircleFolderUrl(Object groupFolderId, Object folderName) {
        return url("https://group.example/apis/group/updateCircleFolder", new String[]{"groupFolderId", "folderName"}, new Object[]{groupFolderId, folderName});
    }

    /**
     * The last key is showActivity.
     */
    public static String updateCircleLockAddUrl(Object bbsid, Object groupId, Object showActivity) {
        return url("https://group.example/apis/group/updateCircleLockAdd", new String[]{"bbsid", "groupId", "showActivity"}, new Object[]{bbsid, groupId, showActivity});
    }

    /**
     * bbsid, groupId, showQrcode in that order.
     */
    public static String updateCircleShowUrl(Object bbsid, Object groupId, Object showQrcode) {
        return url("https://group.example/apis/group/updateCircleShow", new String[]{"bbsid", "groupId", "showQrcode"}, new Object[]{bbsid, groupId, showQrcode});
    }

    /**
     * An Iterable params spreads into its own keys.
     */
    public static String updateCircleWithParamsUrl(Object params) {
        return url("https://group.example/apis/group/updateCircleWithParams", new String[]{"params"}, new Object[]{params});
    }

    /**
     * bbsid, puid, msgId in that order.
     */
    public static String updateMessageReadStatusUrl(Object bbsid, Object puid, Object msgId) {
        return url("https://im.example/apis/chat/updateMessageReadStatus", new String[]{"bbsid", "puid", "msgId"}, new Object[]{bbsid, puid, msgId});
    }

    /**
     * Two placeholders: puid, id.
     */
    public static String updateMsgUrl() {
        return template("https://api.example/apis/common/updateMsg", "puid", "id");
    }

    public static String updateNorderUrl() {
        return "https://api.example/apis/common/updateNorder";
    }

    /**
     * Empty arrays: the endpoint comes back unchanged.
     */
    public static String updateNoticeUrl(Object context) {
        return url("https://notice.example/apis/notice/updateNotice", new String[]{}, new Object[]{});
    }

    /**
     * puid0, puid1, open in that order.
     */
    public static String updateShieldingUserUrl(Object puid0, Object puid1, Object open) {
        return url("https://useryd.example/apis/user/updateShieldingUser", new String[]{"puid0", "puid1", "open"}, new Object[]{puid0, puid1, open});
    }

    /**
     * Five keys; updateTopicFolder also gets getUpdateTopicFolderUrl's set.
     */
    public static String updateTopicFolderUrl(Object folder_uuid, Object parentFolderId, Object name, Object puid, Object bbsid) {
        return url("https://group.example/apis/group/updateTopicFolder", new String[]{"folder_uuid", "parentFolderId", "name", "puid", "bbsid"}, new Object[]{folder_uuid, parentFolderId, name, puid, bbsid});
    }

    /**
     * uid then code.
     */
    public static String updateUserRightsUrl(Object uid, Object code) {
        return url("https://useryd.example/apis/user/updateUserRights", new String[]{"uid", "code"}, new Object[]{uid, code});
    }

    /**
     * fid then groupId.
     */
    public static String updateValidateMsgStatusUrl(Object context, Object fid, Object groupId) {
        return url("https://api.example/apis/common/updateValidateMsgStatus", new String[]{"fid", "groupId"}, new Object[]{fid, groupId});
    }

    /**
     * bbsid then groupId.
     */
    public static String uploadCircleLogoUrl(Object bbsid, Object groupId) {
        return url("https://group.example/apis/group/uploadCircleLogo", new String[]{"bbsid", "groupId"}, new Object[]{bbsid, groupId});
    }

    /**
     * from is the only key.
     */
    public static String uploadNoteUrl(Object from) {
        return url("https://notes.example/apis/note/uploadNote", new String[]{"from"}, new Object[]{from});
    }

    /**
     * uid, groupId, topicId in that order.
     */
    public static String userAuthUrl(Object uid, Object groupId, Object topicId) {
        return url("https://useryd.example/apis/user/userAuth", new String[]{"uid", "groupId", "topicId"}, new Object[]{uid, groupId, topicId});
    }

    /**
     * Only resourceType reaches the query.
     */
    public static String userScribesPageUrl(Object context, Object resourceType) {
        return url("https://useryd.example/apis/user/userScribesPage", new String[]{"resourceType"}, new Object[]{resourceType});
    }

    public static String userValidUrl() {
        return "https://useryd.example/apis/user/userValid";
    }

    /**
     * md5Code then puid.
     */
    public static String verifyBindStatusUrl(Object md5Code, Object puid) {
        return url("https://api.example/apis/common/verifyBindStatus", new String[]{"md5Code", "puid"}, new Object[]{md5Code, puid});
    }

    /**
     * An Iterable pairs spreads into its own keys with no 'pairs' key.
     */
    public static String verifyInCodeUrl(Object pairs) {
        return url("https://api.example/apis/common/verifyInCode", new String[]{"pairs"}, new Object[]{pairs});
    }

    /**
     * Empty arrays: the endpoint comes back unchanged.
     */
    public static String walletBalanceUrl(Object context) {
        return url("https://api.example/apis/common/walletBalance", new String[]{}, new Object[]{});
    }

    public static String wrongCollectionUrl() {
        return "https://api.example/apis/common/wrongCollection";
    }

}
