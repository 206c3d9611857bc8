/*
 * Builds the HTTP addresses the app calls, as static members of ApiUrls, from base addresses in
 * DomainConfig or from fixed hosts. Members come in two forms. Builders take arguments and return
 * a finished address through String.format or concatenation. Templates, which are fields or
 * no-argument methods, leave %s and %d specifiers that the caller must fill with String.format, in
 * the order the specifiers appear. A few builders pick a path or host from their input (blank unit
 * id, empty cpi, null chapter, status -1) or from FeatureFlags.USE_MOOC1_API. The static final
 * fields are computed once at class initialization, while methods re-read DomainConfig on every
 * call.
 */
package app.api2;

import com.gartetor.util.StringUtils3;

import app.config.DomainConfig;
import app.config.FeatureFlags;

import app.util4.CommonUtils2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 统一管理用到的接口地址
 *
 */
public class ApiUrls {

	/**
	 * 获取活动详情
	 */
	public static String activeDetailUrl(String activeId,int isclone){
		// Both values are formatted in directly. isclone is an int under %s, so 1 renders as "1".
		// activeId goes in as given, and a null id renders as the text "null".
		return String.format(DomainConfig.MOBILE_LEARN_URL + "ppt/renwuAPI/getActive?aid=%s&isclone=%s",activeId,isclone);
	}
	/**
	 * 视频播放进度上报参数
	 */
	public static final String progressQuery = "?otherInfo=%s&playingTime=%s&duration=%d&akid=null&jobid=%s&clipTime=%s&clazzId=%s&objectId=%s&userid=%s&isdrag=%d&enc=%s&dtype=Video&view=json";
	/**
	 * 作业专题
	 */
	public static String workSpecialUrl(){
		// Returns a template rather than a finished address. The caller fills six %s in this
		// order: workid, schoolid, knowledgeid, courseid, curschoolid, userid. needRedirect=true
		// is fixed text.
		return DomainConfig.COURSE_DOMAIN + "android/mworkspecial?workid=%s&schoolid=%s&needRedirect=true&knowledgeid=%s&courseid=%s&curschoolid=%s&userid=%s";
		}

	/**
	 * 答题
	 */
	public static String createTaskAnswerUrl(){
		// Six specifiers. The last one, showSaveBtn, is %d, so it must get an integer such as 0 or
		// 1; a String in that slot makes String.format throw IllegalFormatConversionException.
		return DomainConfig.MOBILE_LEARN_URL + "pptAnswer/createTaskAnswer?courseId=%s&classId=%s&source=%s&puid=%s&activePrimary=%s&showSaveBtn=%d";
	}
	/**
	 * 章节发布设置
	 */
	public static String publishSettingUrl(){
        // Template filled with courseId, then chapterId. chapterPublishSettingUrl builds the same
        // path already filled and adds isChapter.
        return DomainConfig.MOOC1_API_URL + "course/phone/node/publish-setting?courseId=%s&chapterId=%s&edit=true";
	}

	/**
	 * 注册
	 */
	public static String registerUrl(){
		// A finished address with no specifiers, so it can be used without String.format.
		return DomainConfig.PASSPORT2_API_URL + "v9/register?toIndex=true";
	}
	/**
	 * These two fixed addresses and the one below contain no format specifiers and do not depend
	 * on DomainConfig, so changing base domains leaves them untouched.
	 */
	public static final String supportChatUrl = "https://www2.53kf.com/webCompany.php?arg=YOUR_53KF_ARG&style=1";
	public static final String backupChatUrl = "https://www15.53kf.com/webCompany.php?arg=YOUR_53KF_ARG_2";

	public static String libarmUrl(){
		return "https://tmc.m.reader.example/so/libarm.so";
	}


	/**
	 * No specifiers; the base comes from DomainConfig.PASSPORT2_API_URL on each call.
	 */
	public static String customerServiceUrl(){
		return DomainConfig.PASSPORT2_API_URL + "v5/toCustomer";
	}
	/**
	 * 学校类型
	 */
	 public static final String schoolTypeUrl = "https://www.learning.example/schoolapi/stype?fid=%s";

	/**
	 * 考试是否达到完成标准
	 */
	public static String examPassStatusUrl(){
		// Template filled in the order examid, courseid, classid; view=json is fixed.
		return DomainConfig.MOOC1_API_URL + "exam/test/isPassFinishStandard?examid=%s&courseid=%s&classid=%s&view=json";
	}

	/**
	 * 判断教师的角色，返回教师的菜单列表
	 */
	public static String courseRoleUrl(String courseId,String puid){
		// Built by concatenation instead of String.format, so a % in either id is copied literally
		// and a null argument becomes the text "null".
		return DomainConfig.MOOC1_API_URL + "courseapi/courseRole?courseId="+courseId+"&userId="+puid;
	}

	/**
	 * 新建文件夹
	 */
	public static String createFolderUrl(String courseId,String dataName,String courseName,String rootId,String isOpen){
		// Five %s values in the order courseId, dataName, courseName, rootId, isOpen;
		// dataType=afolder and source=1 are fixed. dataName and courseName are inserted as given,
		// so the caller must encode any name containing &, = or spaces to keep it inside one
		// parameter.
		return String.format(DomainConfig.MOOC1_API_URL + "phone/data/mkdir?courseId=%s&dataName=%s&courseName=%s&rootId=%s&dataType=afolder&source=1&isOpen=%s",courseId,dataName,courseName,rootId,isOpen);
	}
	/**
	 * Evaluated once when ApiUrls is initialized, so DomainConfig.MOOC_BASE_URL is read at that
	 * moment only; the methods read it again on each call. The single %s is the last path segment.
	 */
	public static final String uploadUrl = DomainConfig.MOOC_BASE_URL + "u/28/%s"; // 上传资源地址
	/**
	 * 穿透分发地址
	 */
	public static final String gasUrl =   DomainConfig.MOOC_BASE_URL + "gas/";
	/**
	 * 设置活动状态
	 */


	public static String setActiveStatusUrl(){
		// Template filled with aid, oid, cstatus, in that order.
		return DomainConfig.MOBILE_LEARN_URL + "ppt/activeAPI/setcurrentstatus?aid=%s&oid=%s&cstatus=%s";
	}
	/**
	 * 设置开始状态
	 */

	 public static String setBeginsStatusUrl(){
		// Template filled with bsid, isbegins, tpid, in that order.
		return DomainConfig.MOBILE_LEARN_URL + "ppt/beginsAPI/setStatus?bsid=%s&isbegins=%s&tpid=%s";
	}
	/**
	 * 设置任务的状态
	 */
	public static String setTaskStatusUrl(){
        // Seven %s in the order aid, classId, status, uid, title, url, courseId. title and url are
        // free text, so the caller must encode them before formatting or their & and = would split
        // the query. setTaskStatusBaseUrl gives the same path ending at "?".
        return DomainConfig.MOBILE_LEARN_URL + "ppt/taskAPI/setstatus?aid=%s&classId=%s&status=%s&uid=%s&title=%s&url=%s&courseId=%s";
	}


	/**
	 * 云盘资料列表（教师）
	 */
	public static String phoneDataUrl(){
		// Takes only courseId; ut=t is fixed.
		return DomainConfig.MOOC1_API_URL + "phone/data?courseId=%s&ut=t";
	}
	public static String startFaceUrl(String courseId, String clazzId, String cpi){
		// Filled with courseId, clazzId, cpi in that order before returning.
		return String.format(DomainConfig.MOOC1_API_URL + "visit/course/startface?courseId=%s&clazzId=%s&cpi=%s", courseId,clazzId,cpi);
	}

	public static String bulletinFormatUrl(){
		// String.format with no arguments returns the text unchanged only while it holds no %
		// sign; a % in the base URL would be read as a specifier and throw.
		return String.format(DomainConfig.MOOC1_API_URL + "edit/coursebulletFormat");
	}

	/**
	 * 课程管理权限设置
	 */
	public static  String coursePermissionUrl(String courseId,String teacherId){
		// Filled with courseId and teacherId. permissionSettingsUrl builds the same path with
		// view=json added.
		return String.format(DomainConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/courseManage-permissionSettings?courseId=%s&teacherId=%s",courseId,teacherId);
	}
	/**
	 * 云盘，学生资料列表
	 */
	public static String studentDataListUrl(String courseId, String rootId, String searchKey, int pageIndex, String classId, String cpi){
		// cpi selects the query. When StringUtils3.isEmpty(cpi) is true, the cpi parameter is left
		// out; otherwise it is appended last. pageIndex is an int under %s, so page 2 renders as
		// "pageNum=2".
		if(StringUtils3.isEmpty(cpi)){
			// Example: courseId "10", rootId "0", searchKey "", pageIndex 1, classId "7", cpi ""
			// gives ...student-datalist?courseId=10&rootId=0&require=&pageNum=1&classId=7.
			return String.format(DomainConfig.MOOC1_API_URL + "phone/data/student-datalist?courseId=%s&rootId=%s&require=%s&pageNum=%s&classId=%s",courseId,rootId,searchKey,pageIndex,classId);
		}else{
			// Same query as the empty-cpi branch, with &cpi=<cpi> added as the sixth value.
			return String.format(DomainConfig.MOOC1_API_URL + "phone/data/student-datalist?courseId=%s&rootId=%s&require=%s&pageNum=%s&classId=%s&cpi=%s",courseId,rootId,searchKey,pageIndex,classId,cpi);
		}
	}

	/**
	 * 赞帖子
	 */
	public static final String addBbsPraiseUrl = DomainConfig.MOOC_BASE_URL + "bbsapi/addBBSPraise?schoolid=%s&discussid=%s&type=0&userid=%s&view=json";//赞

	/**
	 * Fixed at class initialization and has no specifiers.
	 */
	public static final String cityListUrl = DomainConfig.PASSPORT2_API_URL + "org/allcity";//城市列表

	/**
	 * Template filled with cityid, then pid; letter and allowjoin are always sent empty.
	 */
	public static final String schoolsByCityUrl = DomainConfig.PASSPORT2_API_URL + "org/froms?cityid=%s&letter=&allowjoin=&pid=%s";//城市学校列表

	/**
	 * Template filled with schoolid, then enc.
	 */
	public static final String schoolInfoUrl = DomainConfig.PASSPORT2_API_URL + "api/schoolinfo?schoolid=%s&enc=%s";
	/**
	 *课程简介
	 */
	public static final String courseHtmlUrl = DomainConfig.MOOC_BASE_URL + "phone/course/%s.html";
	/**
	 *统计课程学习总时长
	 */
	public static final String phoneStatsUrl = DomainConfig.MOOC1_API_URL + "phone/getphonetj?courseId=%s&classId=%s&schoolid=%s&userid=%s";
	/**
	 *统计课程学习总时长（不带userid）
	 */
	public static final String phoneStatsWithoutUserUrl = DomainConfig.MOOC1_API_URL + "phone/getphonetj?courseId=%s&classId=%s&schoolid=%s";
	/**
	 * 登录
	 */
	public static final String loginUrl = DomainConfig.PASSPORT2_API_URL + "api/login?schoolid=%s&name=%s&pwd=%s";

	/**
	 * Has no query string or specifiers, so any parameters must be supplied by the caller.
	 */
	public static final String ADD_DISCUSS_URL = DomainConfig.MOOC_BASE_URL + "bbsapi/addDiscuss"; //发帖
	/**
	 * 获取cookies
	 */
	public static String cookiesUrl(String fid){
		// When StringUtils3.isEmpty(fid) holds, the bare address is returned with no fid
		// parameter. The host is fixed here rather than taken from DomainConfig.
		if(StringUtils3.isEmpty(fid)){
            return "https://passport2.learning.example/api/cookies";
		}
		// Example: fid "100" gives .../api/cookies?fid=100.
		return String.format("https://passport2.learning.example/api/cookies?fid=%s",fid);
	}
	public static String cookieUrl(){
		// Uses the same fixed host as cookiesUrl, on the singular path, with no parameters.
		return "https://passport2.learning.example/api/cookie";
	}
	/**
	 * 任务消息列表
	 */
	public static String taskMsgUrl(){
        // Six %s in the order id, userid, type, limit, offset, orderway; order=time and the fields
        // list are fixed. The three pieces are joined with no separator, so each split must fall
        // where the text runs on directly, as after "courseid,".
        return DomainConfig.MOOC1_API_URL
                + "gas/taskmsg?id=%s&userid=%s&type=%s&limit=%s&offset=%s&order=time&orderway=%s&fields=id,userid,taskrefid,classid,courseid,"
                + "taskcreatetime,taskopentime,taskendtime,status,type,coursename,coursecover,title,dotaskurl,clientexam,finishstandard&view=json";
	}
	public static String courseLoginUrl(){
        // Takes only courseId; type=1 and app=4 are fixed.
        return DomainConfig.MOBILE_LEARN_URL + "login/index?type=1&app=4&courseId=%s";
	}
	/**
	 * 	话题回复, 对论坛回复或者回复其它人
	 */
    public static final String ADD_CLASS_DISCUSS_REPLY_URL = DomainConfig.MOOC_BASE_URL + "bbsapi/addClassDiscussReply";
	/**
	 * 	意见反馈，客户端使用
	 */
	public static String feedbackUrl(){
		// No parameters.
		return DomainConfig.MOOC_BASE_URL + "erya/feedback";
	}
	/**
	 * 	获取版本信息
	 */
	public static String mobileVersionUrl(String uid){
		// Filled with uid; view=json is fixed.
		return String.format(DomainConfig.HOST_URL_PLACEHOLDER + "api/mobile-version?uid=%s&view=json",uid);

	}
	/**
	 * 提醒更新
	 */
	public static String monitorVersionUrl(String uid,String version){
		// Filled with uid, then version.
		return String.format(DomainConfig.HOST_URL_PLACEHOLDER + "api/monitor-version?uid=%s&version=%s&view=json",uid,version);

	}

	public static String addLibResourceUrl(){
		// No query string; parameters come from the caller.
		return DomainConfig.MOOC1_API_URL + "phone/data/addlibresource";
	}
	public static String studyRecordUrl(String courseId, String classId){
        // Filled with courseId, then classId.
        return String.format(DomainConfig.MOOC1_API_URL + "phone/moocAnalysis/stu/study-record-v3?courseId=%s&classId=%s", courseId,classId);
	}

	/**
	 * 任务活动列表
	 */
	public static String taskActiveListUrl(){
		// Template filled with courseId, classId, uid.
		return DomainConfig.MOBILE_LEARN_URL + "ppt/activeAPI/taskactivelist?courseId=%s&classId=%s&uid=%s";
	}
	public static String addZjPageUrl(){
		// Template filled with courseId, classId, puid, source.
		return DomainConfig.MOBILE_LEARN_URL + "zj/goAddZjPage?courseId=%s&classId=%s&puid=%s&source=%s";
	}

	public static String factorsZtUrl(){
		// type=zt is fixed. exportZtFactorsUrl uses the same path with type=exportZT, and
		// coursectrlFactorsUrl uses it with no type.
		return DomainConfig.MOOC1_API_URL + "phone/coursecontroller/factors?type=zt";
	}
	public static String newActiveLibraryPublishUrl(String aid, String courseId, String classId) {
	    // Filled with aid, courseId, classId; activeLibraryOrNotBegin=1 is fixed.
	    return String.format(DomainConfig.MOBILE_LEARN_URL + "widget/renwu/newActiveLibraryPublishSetting?aid=%s&courseId=%s&classId=%s&activeLibraryOrNotBegin=1",aid,courseId,classId);
    }

    public static String updateClassStateUrl(){
	    // Ends in "?" with nothing after it, so the caller appends its own name=value pairs
	    // directly, with no leading "&".
	    return DomainConfig.MOOC1_API_URL + "teachingClassManage/updateClassState?";
    }

	public static String asyncActivePageUrl(String courseId, String uid,String classId){
		// Filled with courseId, uid, classId; asyncLibDataUrl below takes the same three values on
		// asyncActiveLibdata.
		return String.format(DomainConfig.MOBILE_LEARN_URL + "ppt/taskAPI/asyncActivePage?courseId=%s&uid=%s&classId=%s",courseId,uid,classId);
	}
	/**
	 * 活动数据请求
	 */
	public static String asyncLibDataUrl(String courseId, String uid,String classId){
		return String.format(DomainConfig.MOBILE_LEARN_URL + "ppt/taskAPI/asyncActiveLibdata?courseId=%s&uid=%s&classId=%s",courseId,uid,classId);
	}
	public static String groupTaskStatusUrl(){
		// Template filled with groupId, uid, tuid.
		return DomainConfig.MOBILE_LEARN_URL + "ppt/groupAPI/getTaskStatus?groupId=%s&uid=%s&tuid=%s";
	}
	public static String analysisJobByNodeUrl(){
		// Template filled with courseId, classId, chapterId.
		return DomainConfig.MOOC1_API_URL + "phone/moocAnalysis/analysisJobByNode?courseId=%s&classId=%s&chapterId=%s";
	}
	public static String groupListUrl(){
		// Six %s in the order groupId, uid, status, type, pstart, pconut.
		return DomainConfig.MOBILE_LEARN_URL + "ppt/groupAPI/getList?groupId=%s&uid=%s&status=%s&type=%s&pstart=%s&pconut=%s";
	}

	public static String preAddQuestionUrl(){
		// Template filled with circleId, uid, tid; appType=17 is fixed.
		return DomainConfig.MOBILE_LEARN_URL + "pptTestPaper/preAddQuestion?circleId=%s&uid=%s&tid=%s&appType=17";
	}
	public static String createTaskDataUrl(){
		// Template filled with courseId, classId, source, puid; logId=0 is fixed.
		return DomainConfig.MOBILE_LEARN_URL + "information/createTaskData?courseId=%s&classId=%s&source=%s&puid=%s&logId=0";
	}
	/**
	 * 删除学生
	 */
	public static String deleteStudentUrl(){
		// Ends in "?", so the caller appends its parameters.
		return DomainConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/deleteStu?";
	}
	public static String stuStatisticsUrl(){
        // Same path as statisticsStdUrl, but returned unfilled for courseId and classId.
        return DomainConfig.MOOC1_API_URL + "phone/moocAnalysis/statistics-std?courseId=%s&classId=%s";
	}


	//调查问卷
	public static String preAddQuestion2QuizUrl(){
		// The host is fixed, so this stays on that host whatever DomainConfig.MOBILE_LEARN_URL
		// holds. The caller fills courseId, classId, uid; appType, source and showSaveBtn are
		// fixed.
		return "https://mobilelearn.learning.example/pptTestPaper/preAddQuestion2quiz?courseId=%s&classId=%s&uid=%s&appType=15&source=1&showSaveBtn=0";
	}

	/**
	 * 选人
	 */
	public static String selectPersonUrl(){
		// Six specifiers; showSaveBtn is %d and must get an integer.
		return DomainConfig.MOBILE_LEARN_URL + "selectperson/goselectperson?courseId=%s&classId=%s&source=%s&uid=%s&activePrimaryId=%s&showSaveBtn=%d";
	}
	/**
	 * 积分详情
	 */
	public static String integralDetailUrl(String classId, String uid){
		// Filled with classId, then uid.
		return String.format(DomainConfig.MOBILE_LEARN_URL + "integral/getIntegraldetail?classId=%s&uid=%s", classId,uid);
	}
	/**
	 * 签到人数
	 */
	public static String userCountUrl(){
		// Template filled with bsid, then uid.
		return DomainConfig.MOBILE_LEARN_URL + "ppt/beginsAPI/getUsercount?bsid=%s&uid=%s";
	}

	/**
	 * 教学进度列表
	 */
	public static String techProgressUrl(){
		// Text after "#" is a URL fragment and is not sent in the HTTP request. courseId and
		// classId are filled before it, but anything appended to the returned string would land
		// inside the fragment.
		return DomainConfig.MOOC1_API_URL + "phone/moocAnalysis/tch-progress?courseId=%s&classId=%s#INNER";
	}

	public static String teacherNoticeUrl(String courseId){
		// Filled with courseId only.
		return String.format(DomainConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/getTeacher_notice?courseId=%s",courseId);
	}

	/**
	 * 任务状态
	 */
	public static String taskStatusQueryUrl(){
		// Takes only classId; qtype=work,exam is fixed.
		return  DomainConfig.MOOC1_API_URL+"api/task-status?classId=%s&qtype=work,exam&view=json";
	}
	public static String coursectrlFactorsUrl(){
		// Same path as factorsZtUrl but with no type parameter.
		return DomainConfig.MOOC1_API_URL + "phone/coursecontroller/factors";
	}

	/**
	 * 绑定登录
	 */
	public static String bindLoginUrl(){
		// No specifiers; status=bind and retainStatus=1 are fixed.
		return DomainConfig.PASSPORT2_API_URL + "v5/login?status=bind&retainStatus=1";
	}

	public static String pwdForAppUrl(){
		// No specifiers; t=1 and v=9 are fixed text.
		return DomainConfig.PASSPORT2_API_URL + "pwd/getpwdforapp?t=1&v=9";
	}

	/**
	 * 登录
	 */
	public static String loginV6Url(){
		return  DomainConfig.PASSPORT2_API_URL + "v6/login";
	}

	/**
	 * 获取文件夹列表
	 */
	public static String folderListUrl(){
		// Ends in "?", so the caller appends its parameters.
		return 	DomainConfig.MOOC1_API_URL + "phone/data/api/getfolderlist?";
	}
	/**
	 * 班级详情
	 */
	public static String fetchClassDetailUrl(String classId,String courseId){
		// classId is formatted first even though courseId comes second in the signature; each
		// value still lands under its own name.
		return 	 String.format(DomainConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/fetchClsDetail?classId=%s&courseId=%s&ut=t",classId,courseId);
	}
	public static String editConfigUrl(int type){
        // The host is fixed and type is an int under %s, so 3 renders as "type=3".
        return String.format("https://mobilelearn3.learning.example/ppt/renwuAPI/geteditconfig?type=%s",type);
	}
	/**
	 * 评分
	 */
	public static  String createTaskGradeUrl(){
        // Six specifiers; showSaveBtn is %d and must get an integer.
        return DomainConfig.MOBILE_LEARN_URL + "pptPingFen/createTaskGrade?courseId=%s&classId=%s&source=%s&puid=%s&activePrimary=%s&showSaveBtn=%d";
	}


	/**
	 * 创建作业
	 */
	public static String createWorkUrl(){
		// Template with one value, GroupId.
		return DomainConfig.MOOC1_API_URL + "work/phone/toCreateWork?GroupId=%s";
	}

	public static String examTeacherUrl(){
		return DomainConfig.MOOC1_API_URL + "exam/phone/exam-tch?courseId=%s";
	}
	//课堂统计
	public static String phoneTimeListUrl(){
		// Template filled with courseId, then classId.
		return DomainConfig.MOBILE_LEARN_URL + "phoneactivehistory/phonetimelist?courseId=%s&classId=%s";
	}
	//教学分析
	public static String moocScoreAnalysisUrl(){
		// Ends with a "#INNER" fragment, so extra parameters must go through the specifiers, not
		// be appended.
		return DomainConfig.MOOC1_API_URL + "phone/moocAnalysis/analysisScoreV2?courseId=%s&classId=%s#INNER";
	}
	//查看详情,小组获取成员列表的数据
	public static String classPersonUrl(String courseId, String classId, long groupId, int pageNum, int pageSize, int getAllStudent, String lastClazzPersonId) {
		// classId is formatted before courseId to match the query. groupId is a long and pageNum,
		// pageSize and getAllStudent are ints, all under %d. lastClazzPersonId is under %s, so
		// null renders as "lastClazzPersonId=null".
		return String.format(DomainConfig.MOOC1_API_URL+"teachingClassPhoneManage/phone/getclassperson?classId=%s&courseId=%s&innerGroupId=%d&page=%d&pageSize=%d&getAllStudent=%d&lastClazzPersonId=%s",
				classId,courseId,groupId,pageNum,pageSize,getAllStudent,lastClazzPersonId);
	}
	public static String workPublishListUrl(){
		// Template filled with courseId, then unitid; publishListUrl uses the same path without
		// unitid.
		return DomainConfig.MOOC1_API_URL + "work/phone/publish-list?courseId=%s&unitid=%s";
	}
	public static String scoreNewAnalysisUrl(){
		// Filled with courseId and classId ahead of the "#INNER" fragment.
		return DomainConfig.MOOC1_API_URL + "phone/moocAnalysis/analysisScore_new?courseId=%s&classId=%s#INNER";
	}
	public static String createGroupUrl(String courseId){
		// Filled with courseId only.
		return String.format(DomainConfig.MOOC1_API_URL + "courseapi/createGroup?courseId=%s",courseId);
	}
	public static String jumpExpandReadUrl(String courseId, String clazzId, String cpi) {
        // Filled with courseId, clazzId, cpi; ut=s is fixed.
        return String.format(DomainConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/jumpexpandread?courseId=%s&clazzId=%s&cpi=%s&ut=s", courseId, clazzId, cpi);
	}
	public static String jumpTpUrl(){
        // Template filled with uid, courseId, tpid, fid.
        return DomainConfig.MOBILE_LEARN_URL + "ppt/planAPI/jumptp?uid=%s&courseId=%s&tpid=%s&fid=%s";
	}

    public static String updateTpGroupUrl(){
        // This method and the next end in "?", so the caller appends its parameters.
        return DomainConfig.MOBILE_LEARN_URL + "ppt/groupAPI/updatetp?";
    }
    public static String moveTpGroupUrl(){
        return DomainConfig.MOBILE_LEARN_URL + "ppt/groupAPI/movetp?";
    }
    public static String deleteTpPlanUrl(){
        // Template with one value, tpid.
        return DomainConfig.MOBILE_LEARN_URL + "ppt/planAPI/deletetp?tpid=%s";
    }
    public static String planListUrl(){
        // Template filled with uid, then courseId.
        return DomainConfig.MOBILE_LEARN_URL + "ppt/planAPI/list?uid=%s&courseId=%s";
    }
    public static String saveTpUrl(){
        // Template filled with uid, courseId, mastSort, fid.
        return DomainConfig.MOBILE_LEARN_URL + "teachingPlanAPI/savetp?uid=%s&courseId=%s&mastSort=%s&fid=%s";
    }
    // 访问统计
	public static String visitStatisticUrl(){
		// Filled with courseId and classId ahead of the "#INNER" fragment.
		return DomainConfig.MOOC1_API_URL + "phone/moocAnalysis/visitStatistic_new?courseId=%s&classId=%s#INNER";
	}
	//查看详情,小组获取成员列表的数据
	public static String classPersonWithPlanUrl(String courseId, String classId, long groupId, int pageNum, int pageSize, int getAllStudent, String lastClazzPersonId,
                                                String groupPlanId) {
		// Same query as classPersonUrl, with groupPlanId appended last as a %s value.
		return String.format(DomainConfig.MOOC1_API_URL+"teachingClassPhoneManage/phone/getclassperson?classId=%s&courseId=%s&innerGroupId=%d&page=%d&pageSize=%d&getAllStudent=%d&lastClazzPersonId=%s&groupPlanId=%s",
				classId,courseId,groupId,pageNum,pageSize,getAllStudent,lastClazzPersonId,groupPlanId);
	}
	public static String classDetailHistoryUrl(String courseId, String classId, String kw, long groupId, int pageNum, int pageSize, int getAllStudent) {
		// The signature order is courseId, classId, kw, groupId, but the values are formatted as
		// classId, courseId, groupId, kw to match innerGroupId=%d coming before require=%s. kw is
		// inserted as given; classDetailHistoryStudentUrl is the variant that encodes its keyword.
		return String.format(DomainConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/fetchClsDetailByHistory_client?classId=%s&courseId=%s&innerGroupId=%d&require=%s&page=%d&pageSize=%d&getAllStudent=%d",
				classId, courseId, groupId, kw, pageNum, pageSize, getAllStudent);
	}
	public static String classDetailHistoryWithPlanUrl(String courseId, String classId, String kw, long groupId, int pageNum, int pageSize, int getAllStudent,
                                                       String groupPlanId) {
		// Same query as classDetailHistoryUrl, with groupPlanId appended as the last %s.
		return String.format(DomainConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/fetchClsDetailByHistory_client?classId=%s&courseId=%s&innerGroupId=%d&require=%s&page=%d&pageSize=%d&getAllStudent=%d&groupPlanId=%s",
				classId, courseId, groupId, kw, pageNum, pageSize, getAllStudent,groupPlanId);
	}
	public static String teachSettingUrl(){
        // Template with courseId; ut=t is fixed.
        return DomainConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/teach-setting-tch?courseId=%s&ut=t";
	}
	public static String teacherUrl(String courseId){
		return String.format(DomainConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/getTeacher?courseId=%s",courseId);
	}
	public static String courseIndexUrl(){
		// Template with one value, courseid, in lower case.
		return DomainConfig.MOOC1_API_URL + "phone/courseindex?courseid=%s";
	}
	public static String stuSettingUrl(){
		return DomainConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/stu-setting-tch?courseId=%s";
	}

	public static String stuSubmitUrl(){
		// A format call with no arguments on text without specifiers, so the address ends in "?"
		// for the caller to extend.
		return String.format(DomainConfig.MOBILE_LEARN_URL + "task/stuSubmit?");
	}
	//查看成绩
	public static String statisticsTchUrl(){
		// The template expects classId before courseId.
		return DomainConfig.MOOC1_API_URL + "phone/moocAnalysis/statistics-tch?classId=%s&courseId=%s";
	}

	//查看成绩
	public static String mirrorCourseStatUrl(){
		// Filled with courseId, classId, cpi ahead of the "#INNER" fragment.
		return DomainConfig.MOOC1_API_URL + "phone/mirror_course_statistic?courseId=%s&classId=%s&cpi=%s#INNER";
	}
	public static String editCatalogUrl(String courseId,String chapterId,int layer){
        // layer is an int under %d; specialType=new is fixed.
        return String.format(DomainConfig.MOOC1_API_URL + "editnewcatelog2?specialType=new&courseId=%s&chapterId=%s&layer=%d",courseId,chapterId,layer);
	}
	public static String updateGroupUrl(){
		// Ends in "?", so the caller appends its parameters.
		return DomainConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/updateGroup?";
	}

	/**
	 * 删除卡片
	 */
	public static String deleteCardUrl(String cardId,String courseId,String userId,String enc){
        // Filled with cardId as id, then courseId, userId, enc.
        return String.format(DomainConfig.MOOC1_API_URL + "courseapi/deletecard?id=%s&courseId=%s&userId=%s&enc=%s",cardId,courseId,userId,enc);
	}
	/**
	 * 删除分组
	 */
	public static String deleteGroupTpUrl(){
        return DomainConfig.MOBILE_LEARN_URL + "ppt/groupAPI/deltp?";
	}
	/**
	 * 新建资源活动
	 */
	public static String newResourceActiveUrl(){
		// The host is fixed and there are no parameters.
		return "https://study-api.learning.example/apis/active/resource/newResourceActive";
	}

	/**
	 * 回收站恢复和移入回收站
	 */
	public static String setTaskDelUrl(){
		// Template filled with aid, then status; groupDelUrl sends the same pair to groupAPI
		// instead of taskAPI.
		return DomainConfig.MOBILE_LEARN_URL + "ppt/taskAPI/setdel?aid=%s&status=%s";
	}

	/**
	 * 回收站恢复和移入回收站
	 */
	public static String groupDelUrl(){
		return DomainConfig.MOBILE_LEARN_URL + "ppt/groupAPI/setdel?aid=%s&status=%s";
	}

	public static String statisticsStdUrl(String courseid, String clazzid){
		// Filled version of the stuStatisticsUrl template.
		return String.format(DomainConfig.MOOC1_API_URL+"phone/moocAnalysis/statistics-std?courseId=%s&classId=%s",courseid,clazzid);
	}

	public static String preSignPptUrl(){
        // Five %s in the order activePrimaryId, chatId, general, classId, uid; sys, ls and appType
        // are fixed.
        return DomainConfig.MOBILE_LEARN_URL + "pptSign/preSign?activePrimaryId=%s&sys=1&chatId=%s&general=%s&ls=1&appType=15&classId=%s&uid=%s";
	}
	public static String gotoAddClsUrl(){
		// Template with courseId; onlyOneCls=true is fixed.
		return DomainConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/gotoAddCls?courseId=%s&onlyOneCls=true&ut=t";
	}
    //发布新活动
	public static String renwuPublishUrl(){
        // Ends in "?", so the caller appends the publish parameters.
        return DomainConfig.MOBILE_LEARN_URL + "widget/renwu/publishSetting?";
	}
	public static String clsSettingUrl(){
        // Template filled with courseId, then classId; editClsName=true is fixed.
        return DomainConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/toClsSetting?courseId=%s&classId=%s&ut=t&editClsName=true";
	}
	//学习信息
	public static String studyInfoUrl(String classId, String courseId, String uid, String ut, String personId){
        // personId is sent under the cpi parameter, and ut is given by the caller.
        return String.format(DomainConfig.MOBILE_LEARN_URL + "widget/userStudyInfo/studyInfo?classId=%s&courseId=%s&uid=%s&ut=%s&cpi=%s",classId,courseId,uid,ut,personId);
	}
	public static String classPersonOrderUrl(String courseId, String classId, long groupId, int pageNum, int pageSize, String lastClazzPersonId, int order) {
		// order is an int under %d and comes last; the other values follow classPersonUrl.
		return String.format(DomainConfig.MOOC1_API_URL+"teachingClassPhoneManage/phone/getclassperson_orderactiveScore?classId=%s&courseId=%s&innerGroupId=%d&page=%d&pageSize=%d&lastClazzPersonId=%s&order=%d",
				classId,courseId,groupId,pageNum,pageSize,lastClazzPersonId,order);
	}
	public static String classPersonOrderPlanUrl(String courseId, String classId, long groupId, int pageNum, int pageSize, String lastClazzPersonId, int order, String groupPlanId) {
		// Same query as classPersonOrderUrl, with groupPlanId appended last.
		return String.format(DomainConfig.MOOC1_API_URL+"teachingClassPhoneManage/phone/getclassperson_orderactiveScore?classId=%s&courseId=%s&innerGroupId=%d&page=%d&pageSize=%d&lastClazzPersonId=%s&order=%d&groupPlanId=%s",
				classId,courseId,groupId,pageNum,pageSize,lastClazzPersonId,order,groupPlanId);
	}
	//按成绩排列
	public static String classPersonOrderActiveUrlStudentUrl(String courseId, String classId, long groupId, int pageNum, int pageSize, String lastClazzPersonId, int order) {
		// The query puts order before lastClazzPersonId, and the arguments follow that order;
		// isStudent=1 and view=json are fixed.
		return String.format(DomainConfig.MOOC1_API_URL+"teachingClassPhoneManage/phone/getclassperson_orderactiveScore?classId=%s&courseId=%s&innerGroupId=%d&page=%d&pageSize=%d&order=%d&lastClazzPersonId=%s&isStudent=1&view=json",
				classId,courseId,groupId,pageNum,pageSize,order,lastClazzPersonId);
	}
	//查看详情,小组获取成员列表的数据（学生端）
	public static String classPersonStudentUrl(String courseId, String classId, long groupId, int pageNum, int pageSize, String lastClazzPersonId) {
		// Student form of classPersonUrl, without getAllStudent, adding isStudent=1 and view=json.
		return String.format(DomainConfig.MOOC1_API_URL+"teachingClassPhoneManage/phone/getclassperson?classId=%s&courseId=%s&innerGroupId=%d&page=%d&pageSize=%d&lastClazzPersonId=%s&isStudent=1&view=json",
				classId,courseId,groupId,pageNum,pageSize,lastClazzPersonId);
	}
	public static String selfServiceUrl(String clazzId, String nodeId, String code, String userId) {
        // Filled with clazzId, nodeId, code, userId in that order.
        return String.format(DomainConfig.MOOC1_API_URL + "courseapi/selfservice?clazzid=%s&nodeid=%s&code=%s&userid=%s",clazzId,nodeId,code,userId);
	}
	public static String workListUrl(){
		return DomainConfig.MOOC1_API_URL + "phone/moocAnalysis/workList?courseId=%s&classId=%s";
	}
	public static String archiveStudentUrl(){
		// Template with one value, clazzid.
		return DomainConfig.MOOC1_API_URL + "visit/doarchive/student?clazzid=%s";
	}
	public static String liveTelecastUrl(){
		// Fixed host with no parameters.
		return "https://live.learning.example/liveTelecast";
	}
	public static String liveTelecastPageUrl(){
		// Returns the same address as liveTelecastUrl.
		return "https://live.learning.example/liveTelecast";
	}
	public static String synActiveUrl(String courseId,int status){
		// status -1 selects the read path, which carries only courseId. Any other value selects
		// the set path and sends status as enable. For example, status 1 gives
		// ...setSynActiveToOtherClassEnable?courseId=<id>&enable=1.
		if(status == -1){
			return String.format("https://study-api.learning.example/apis/config/courseClass/getSynActiveToOtherClassEnable?courseId=%s",courseId);
		}
		return String.format("https://study-api.learning.example/apis/config/courseClass/setSynActiveToOtherClassEnable?courseId=%s&enable=%s",courseId,status);
	}
	/**
	 * 公共移入回收站接口
	 */
	public static String batchDelUrl(String aids){
		// aids is one string inserted as given, so the caller builds the whole list; status=-1 is
		// fixed.
		return String.format(DomainConfig.MOBILE_LEARN_URL + "ppt/taskAPI/batchsetdel?aids=%s&status=-1", aids);
	}

	public static String endActiveUrl(long activeId){
		// activeId is a long under %d on DomainConfig.STUDY_API_URL.
		return String.format(DomainConfig.STUDY_API_URL + "apis/active/common/endActive?activeId=%d",activeId);
	}

	public static String restartActiveUrl(long activeId){
		// The host is fixed; the long activeId under %s renders as plain digits, and timeLong is
		// sent with an empty value.
		return String.format("https://mobilelearn.learning.example/widget/active/restartActive?activePrimaryId=%s&timeLong=",activeId);
	}

	/**
	 * 发布签到
	 */
	public static String taskSignUrl() {
		// Template filled with circleId, uid, tid, appType.
		return DomainConfig.MOBILE_LEARN_URL + "newsign/gotasksign?circleId=%s&uid=%s&tid=%s&appType=%s";
	}

	/**
	 * 分组答题
	 */
	public static String groupAnswerUrl(){
        // Template filled with courseId, then source.
        return DomainConfig.MOBILE_LEARN_URL + "pptAnswer/groupAnswer?courseId=%s&source=%s";
	}
	/**
	 * 分组答题
	 */
	public static String groupAnswerWidgetUrl(String studentId){
		// The argument is sent as the groupId parameter.
		return String.format(DomainConfig.MOBILE_LEARN_URL + "widget/apis/renwu/groupAnswer?groupId=%s",studentId);
	}

	/**
	 * 提交学习记录
	 */
	public static String submitStudyUrl(){
        // Five %s in the order node, userid, clazzid, courseid, personid.
        return DomainConfig.MOOC_BASE_URL + "job/submitstudy?node=%s&userid=%s&clazzid=%s&courseid=%s&personid=%s&view=json";
	}

	public static String margUrl(){
        // Six %s: clazzid, courseid, knowledgeid, cardid, userid, and then control, which comes
        // after the fixed view=json.
        return DomainConfig.MOOC_BASE_URL + "knowledge/marg?clazzid=%s&courseid=%s&knowledgeid=%s&cardid=%s&userid=%s&view=json&control=%s";
	}
	/**
	 * 知识点卡片
	 */
	public static String knowledgeCardsUrl(String clazzid,String courseid,String knowledgeid,int num,int isPhone,String control,String personId) {
		// FeatureFlags.USE_MOOC1_API picks only the host; the query is the same on both branches.
		// num is an int under %s and isPhone an int under %d.
		if(FeatureFlags.USE_MOOC1_API){
			return String.format(DomainConfig.MOOC1_API_URL+"knowledge/cards?clazzid=%s&courseid=%s&knowledgeid=%s&num=%s&isPhone=%d&control=%s&cpi=%s",clazzid,courseid,knowledgeid,num,isPhone,control,personId);
		}
        // Example: with the flag off, num 0 and isPhone 1 give MOOC_BASE_URL +
        // knowledge/cards?...&num=0&isPhone=1&control=<control>&cpi=<personId>.
        return String.format(DomainConfig.MOOC_BASE_URL + "knowledge/cards?clazzid=%s&courseid=%s&knowledgeid=%s&num=%s&isPhone=%d&control=%s&cpi=%s",clazzid,courseid,knowledgeid,num,isPhone,control,personId);
	}
	public static String attendUrl(String studentId){
		// The argument is sent as the id parameter.
		return String.format(DomainConfig.MOBILE_LEARN_URL + "ppt/renwuAPI/getAttend?id=%s",studentId);
	}


	/**
	 * 班级gas接口
	 */
	public static String clazzUrl(String clazzId){
        // Filled with one id. The rest of the fields value, including the nested
        // course.fields(...) list, is fixed text.
        return String.format(DomainConfig.MOOC1_API_URL + "gas/clazz?id=%s&fields=id,bbsid,classscore,isstart,chatid,name,state,isfiled,course.fields(id,name,imageurl,teacherfactor)&view=json",clazzId);
	}
	// 活动库发布设置
	public static String activeLibraryPublishUrl(){
		 // This method and createPptUrl below end in "?" for the caller's parameters;
		 // createChapterPptUrl has no query.
		 return DomainConfig.MOBILE_LEARN_URL + "widget/renwu/activeLibraryPublishSetting?";
	}
	public static String createPptUrl(){
		return DomainConfig.MOBILE_LEARN_URL + "widget/teachingPlan/createPPT?";
	}
	public static String createChapterPptUrl(){
		return DomainConfig.MOBILE_LEARN_URL + "widget/teachingPlan/createChapterPPT";
	}

	/**
	 * 删除云盘资料
	 */
	public static String deleteDataBaseUrl(){
        // A format call with no arguments on text without specifiers; deleteDataUrl builds a
        // filled form on a chosen host.
        return String.format(DomainConfig.MOOC1_API_URL + "phone/data/delete?");
	}

	/**
	 * 分组设置
	 */
	public static String groupSettingUrl(){
        // Ends in "?", so the caller appends its parameters.
        return DomainConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/clsGroupSetting?";
	}
	/**
	 * 活动列表
	 */
	public static String taskListUrl(String courseId, String classId, String userId, int status, int type, String mcode, int role) {
		// status, type and role are ints under %d; mcode and the ids are %s.
		return String.format(DomainConfig.MOBILE_LEARN_URL + "ppt/taskAPI/getList?courseId=%s&classId=%s&uid=%s&status=%d&type=%d&mcode=%s&role=%d",courseId,classId,userId,status,type,mcode,role);
	}
	/**
	 * 移动排序
	 */
	public static String moveActiveSortUrl(){
        // Ends in "?" on taskAPI; groupMoveActiveSortUrl is the groupAPI counterpart.
        return DomainConfig.MOBILE_LEARN_URL + "ppt/taskAPI/moveActivesort?";
	}
	/**
	 * 活动详情
	 */
	public static String simpleActiveUrl(){
        // Template filled with bsid, uid, clazzid.
        return DomainConfig.MOBILE_LEARN_URL + "ppt/activeAPI/getSimpleActive?bsid=%s&uid=%s&clazzid=%s";
	}
	/**
	 * 快速投票
	 */
	public static String quickVoteUrl(){
        // Template filled with courseId, then classId.
        return DomainConfig.MOBILE_LEARN_URL + "widget/quickvote/goQVote?courseId=%s&classId=%s";
	}
	/**
	 * 移动排序
	 */
	public static String groupMoveActiveSortUrl(){
        return DomainConfig.MOBILE_LEARN_URL + "ppt/groupAPI/moveActivesort?";
	}
	/**
	 * 邀请码状态
	 */
	public static String inviteCodeStatusUrl(String courseId,String puid){
		// The host is fixed; puid is sent as uid.
		return String.format("https://x.learning.example/apis/connectInviteCode/getInviteCodeStatus?courseId=%s&uid=%s",courseId,puid);
	}
	/**
	 * 教师活动列表
	 */
	public static String teacherActiveListUrl(String courseId, String classId, String userId, String mcode, String status) {
        // Here status is a String under %s, unlike taskListUrl where it is an int.
        return String.format(DomainConfig.MOBILE_LEARN_URL + "ppt/taskAPI/getTeacherActiveListV2?courseId=%s&classId=%s&uid=%s&mcode=%s&status=%s",courseId,classId,userId,mcode,status);
	}
	public static String updateRetireUrl(){
        // This method and the next end in "?" for the caller's parameters.
        return DomainConfig.MOOC1_API_URL + "teachingClassManage/updateRetire?";
	}

	public static String moveTaskTpUrl(){
        return DomainConfig.MOBILE_LEARN_URL + "ppt/taskAPI/movetp?";
	}
	/**
	 * 创建班级内分组
	 */
	public static String createInnerGroupUrl(){
		// Ends in "?", so the caller appends its parameters.
		return DomainConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/createClsInnerGroup?";
	}
	public static String deleteDataUrl(String courseId,String dataId,String unitId){
		// Starts from MOOC2_ANS_URL and falls back to MOOC1_API_URL when
		// CommonUtils2.isBlank(unitId) holds. unitId is then set to "", so the query ends
		// "unitId=" rather than "unitId=null".
		String baseUrl = DomainConfig.MOOC2_ANS_URL;//云盘服务器
		if(CommonUtils2.isBlank(unitId)){
			unitId = "";
			baseUrl = DomainConfig.MOOC1_API_URL;
		}
        // dataId is formatted before courseId. Example: dataId "5", courseId "9", unitId null
        // gives MOOC1_API_URL + phone/data/delete?dataId=5&courseId=9&unitId=.
        return String.format(baseUrl + "phone/data/delete?dataId=%s&courseId=%s&unitId=%s",dataId,courseId,unitId);
	}



	public static String dataMoveUrl(String courseId,String dataId,long rootId,String unitId){
		// Same host choice and unitId reset as deleteDataUrl.
		String baseUrl = DomainConfig.MOOC2_ANS_URL;//云盘服务器
		if(CommonUtils2.isBlank(unitId)){
			unitId = "";
			baseUrl = DomainConfig.MOOC1_API_URL;
		}
		// A rootId of -1 sends "rootId=" empty. Any other value is a long under %s, so 42 gives
		// rootId=42.
		if(rootId != -1){
			return String.format(baseUrl + "phone/data/dataMove?courseId=%s&dataId=%s&rootId=%s&unitId=%s",courseId,dataId,rootId,unitId);
		}
        return String.format(baseUrl + "phone/data/dataMove?courseId=%s&dataId=%s&rootId=&unitId=%s",courseId,dataId,unitId);
	}

	/**
	 * 更新班级归档状态
	 */
	public static String updateClassFieldUrl(){
		// No specifiers; parameters come from the caller.
		return DomainConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/updateClassFiled";
	}

	/**
	 * 设置邀请码状态
	 */
	public static String setInviteCodeStatusUrl(String courseId,String puid,int status){
		// The host is fixed; status is an int under %d.
		return String.format("https://x.learning.example/apis/connectInviteCode/setInviteCodeStatus?courseId=%s&uid=%s&status=%d",courseId,puid,status);
	}

	public static String renameDataUrl(String courseId,String dataId,String dataName,String isOpen,boolean isFolder){
		// Only a folder rename sends isOpen; for a file, isOpen is ignored.
		if(isFolder){
			return String.format(DomainConfig.MOOC1_API_URL + "phone/data/dataReNameNew?courseId=%s&dataId=%s&dataName=%s&isOpen=%s",courseId,dataId,dataName,isOpen);
		}else{
			return  String.format(DomainConfig.MOOC1_API_URL + "phone/data/dataReNameNew?courseId=%s&dataId=%s&dataName=%s",courseId,dataId,dataName);
		}
	}
	public static String dataSortUrl(String courseId,String dataIds,String unitId){
		// Same host choice as deleteDataUrl; dataIds is sent whole under the dataId parameter.
		String baseUrl = DomainConfig.MOOC2_ANS_URL;//云盘服务器
		if(CommonUtils2.isBlank(unitId)){
			unitId = "";
			baseUrl = DomainConfig.MOOC1_API_URL;
		}
		return String.format(baseUrl + "phone/data/dataSort?courseId=%s&dataId=%s&unitId=%s",courseId,dataIds,unitId);
	}

	public static String importChapterUrl(){
        return DomainConfig.MOOC1_API_URL + "phone/data/import-ztchapter-zt";
	}

	/**
	 * 学生保存任务
	 */
	public static String studentSaveRenwuUrl() {
        // This method and the next are format calls with no arguments, returning addresses that
        // end in "?".
        return String.format(DomainConfig.MOBILE_LEARN_URL + "widget/apis/renwu/studentSaveRenwu?");
	}
	/**
	 * 学生提交任务
	 */
	public static String studentSubmitRenwuUrl() {
        return String.format(DomainConfig.MOBILE_LEARN_URL + "widget/apis/renwu/studentSubmitRenwu?");
	}

	/**
	 * 修改积分
	 */
	public static String changeScoreUrl(String classId,String fid,String tid,String uid,String score){
		// Filled with classId, fid, tid, uid, score, in that order; score is a String.
		return String.format(DomainConfig.STUDY_API_URL + "apis/active/courseintegral/changeScore?classid=%s&fid=%s&tid=%s&uid=%s&score=%s",classId,fid,tid,uid,score);

	}
	public static String updateNoticeUrl(){
        // Template filled with uid, then nid.
        return DomainConfig.MOBILE_LEARN_URL + "notice/updateNotice?uid=%s&nid=%s";
	}
	/**
	 * 公共移动，课堂，任务移动接口
	 */
	public static String moveActiveUrl(){
        // This method and the next differ only in groupAPI versus taskAPI; both end in "?".
        return DomainConfig.MOBILE_LEARN_URL + "ppt/groupAPI/moveActive?";
	}
	/**
	 * 公共移动，课堂，任务移动接口
	 */
	public static String taskMoveActiveUrl(){
        return DomainConfig.MOBILE_LEARN_URL + "ppt/taskAPI/moveActive?";
	}
	//删除单条消息
	public static String deleteMsgUrl(){
        // Template filled with userid, then id; updateMsgStatusUrl takes the same pair.
        return DomainConfig.MOOC1_API_URL + "api/phone/deleteOneMsg?userid=%s&id=%s&view=json";
	}

	/**
	 * 获取课程下所有的文件夹
	 */
	public static String allFolderUrl(String courseId){
        // Filled with courseId only.
        return String.format(DomainConfig.MOOC1_API_URL + "phone/data/allFolder?courseId=%s",courseId);
	}
	public static String mobileIndexUrl(){
		// Based on DomainConfig.STUDY_API_ALT_URL; courseid, clazzid and cpi come before the
		// "#INNER" fragment.
		return DomainConfig.STUDY_API_ALT_URL + "mobile/index?courseid=%s&clazzid=%s&cpi=%s&ut=t#INNER";
	}
	public static String deleteTaskTpUrl(){
        return DomainConfig.MOBILE_LEARN_URL + "ppt/taskAPI/deltp?";
	}
	//教师权限设置
	public static String permissionSettingsUrl(String courseId,String teacherId){
        // Same path as coursePermissionUrl, with view=json added.
        return String.format(DomainConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/courseManage-permissionSettings?courseId=%s&teacherId=%s&view=json",courseId,teacherId);
	}

	public static String studyUrl(String courseid,String clazzid,String cpi){
        // Filled with courseid, clazzid, cpi on STUDY_API_ALT_URL.
        return String.format(DomainConfig.STUDY_API_ALT_URL + "mobile/study?courseid=%s&clazzid=%s&cpi=%s",courseid,clazzid,cpi);


	}
	public static String editClazzNameUrl(){
		// Four specifiers; the last, checkClazzName, is %d and needs an integer.
		return DomainConfig.MOOC1_API_URL + "clazz/editclazzname?courseid=%s&clazzid=%s&clazzname=%s&checkClazzName=%d";
	}

	public static String addPlanUrl(){
		// The four %s values come before the "#INNER" fragment.
		return DomainConfig.MOBILE_LEARN_URL + "ppt/taskPlanAPI/addPlan?courseId=%s&classId=%s&puid=%s&source=%s#INNER";
	}

	public static String ktListUrl(String classId,String puid,String courseId){
		// Filled with classId, puid, courseId in that order.
		return String.format(DomainConfig.MOBILE_LEARN_URL + "kthd/ktlist?classId=%s&puid=%s&courseId=%s",classId,puid,courseId);
	}

	// 任务点未完成列表
	public static String jobUnfinishedListUrl() {
		// Six %s: courseid, clazzid, knowledgeid, jobid, page, pageSize; jobFinishedListUrl takes
		// the same values.
		return DomainConfig.MOOC1_API_URL + "api/phone/jobunfinishedList?courseid=%s&clazzid=%s&knowledgeid=%s&jobid=%s&page=%s&pageSize=%s&view=json";
	}
	// 任务点已完成列表
	public static String jobFinishedListUrl() {
		return DomainConfig.MOOC1_API_URL + "api/phone/jobfinishedList?courseid=%s&clazzid=%s&knowledgeid=%s&jobid=%s&page=%s&pageSize=%s&view=json";
	}
	//添加白板
	public static String addWhiteboardUrl(String courseId,String classId){
		// Filled with courseId and classId; isTeachingCalendar=1 is fixed.
		return String.format(DomainConfig.MOBILE_LEARN_URL + "widget/whiteboard/addwb?courseId=%s&classId=%s&isTeachingCalendar=1",courseId,classId);
	}
	//发布讨论
	public static String discussPageUrl(){
		// Six %s: courseId, classId, puid, type, activePriId, source.
		return DomainConfig.MOBILE_LEARN_URL + "newdiscuss/godiscuspage?courseId=%s&classId=%s&puid=%s&type=%s&activePriId=%s&source=%s";
	}
	public static String sortChapterUrl(){
        return DomainConfig.MOOC1_API_URL + "phone/edit/sortchapter";
	}
	public static String teachingPlanListUrl(){
        return DomainConfig.MOBILE_LEARN_URL + "teachingPlanAPI/list?uid=%s&courseId=%s";
	}

	//删除当前课程下面的某一节点
	public static String deleteChapterUrl(String courseId, String nodeId) {
        // Filled with courseId, then nodeId.
        return String.format(DomainConfig.MOOC1_API_URL + "edit/deletechapter?courseid=%s&nodeid=%s",courseId,nodeId);
	}
	/**
	 * 课程目录
	 */

	public static String catalogUrl(){
        return DomainConfig.MOOC1_API_URL + "tocatelog?courseId=%s";
	}
	public static String saveGroupTpUrl(){
        return DomainConfig.MOBILE_LEARN_URL + "ppt/groupAPI/savetp?";
	}

	public static String aqUrl(){
		// Template with courseid; isphone=true is fixed.
		return DomainConfig.MOOC1_API_URL + "third/aq?courseid=%s&isphone=true";
	}

	public static String saveEryaUrl(){
		return DomainConfig.MOOC_BASE_URL+"erya/savephone";
	}

   public static String sortCPlansUrl(){
	    return DomainConfig.MOBILE_LEARN_URL + "widget/CWareDataController/sortCPlans";
   }

	public static String deleteCPlansUrl(){
		// A format call with no arguments on text without specifiers.
		return String.format(DomainConfig.MOBILE_LEARN_URL + "widget/CWareDataController/deleteCPlansById");
	}

	public static String addIosUnitForStuUrl(){
        // Ends in "?", so the caller appends its parameters.
        return DomainConfig.MOBILE_LEARN_URL + "ppt/taskAPI/addIosUnintForStu?";
    }
	public static String deleteTeachingPlanUrl(){
		return DomainConfig.MOBILE_LEARN_URL + "teachingPlanAPI/deletetp?id=%s";
	}
	public static String preAddQuestionCourseUrl(){
		// Seven specifiers; showSaveBtn is %d and needs an integer, while appType=15 is fixed.
		return DomainConfig.MOBILE_LEARN_URL + "pptTestPaper/preAddQuestion?courseId=%s&classId=%s&uid=%s&tid=%s&appType=15&source=%s&showSaveBtn=%d";
	}

	public static String setLogUrl(String uid,String courseId,String clazzId,String chapterId,String personId,String enc){
		// A null chapterId, not an empty one, drops the chapterId parameter, so "" still takes
		// this branch and sends "chapterId=". StringUtils3.isEmpty(personId) then decides whether
		// personid is added; enc is sent as encode.
		if(chapterId != null){
			if(StringUtils3.isEmpty(personId)){
				// Example: chapterId "3", personId "" gives
				// ...classId=<id>&chapterId=3&encode=<enc>&view=json, with no personid.
				return String.format(DomainConfig.FYSTAT_URL+"log/setlog?uid=%s&courseId=%s&classId=%s&chapterId=%s&encode=%s&view=json", uid,courseId,clazzId,chapterId,enc);
			}
			return String.format(DomainConfig.FYSTAT_URL+"log/setlog?uid=%s&courseId=%s&classId=%s&chapterId=%s&encode=%s&personid=%s&view=json", uid,courseId,clazzId,chapterId,enc,personId);
		}else{
			if(StringUtils3.isEmpty(personId)){
				return String.format(DomainConfig.FYSTAT_URL+"log/setlog?uid=%s&courseId=%s&classId=%s&encode=%s&view=json", uid,courseId,clazzId,enc);
			}
			return String.format(DomainConfig.FYSTAT_URL+"log/setlog?uid=%s&courseId=%s&classId=%s&encode=%s&personid=%s&view=json", uid,courseId,clazzId,enc,personId);
		}
	}


	public static String examListUrl(){
		return DomainConfig.MOOC1_API_URL + "phone/moocAnalysis/examList?courseId=%s&classId=%s";
	}

	public static String groustUrl(){
		// The host is fixed; the caller fills courseId, classId, puid, source.
		return  "https://yz6.learning.example/group/addUI?courseId=%s&classId=%s&puid=%s&source=%s";

	}

	/**
	 * 小组任务，开始小组任务
	 */
	public static String taskThesisStartUrl() {
        // Template filled with courseId, classId, source, puid, activePrimaryId.
        return DomainConfig.MOBILE_LEARN_URL + "taskthesis/teacher/start?courseId=%s&classId=%s&source=%s&puid=%s&activePrimaryId=%s";
	}
	/**
	 * 小组任务是否存在
	 */
	public static String thesisExistUrl() {
        // Template with one value, classId.
        return DomainConfig.MOBILE_LEARN_URL + "thesisapi/exist?classId=%s";
	}
	/**
	 * 小组任务历史列表
	 */
	public static String thesisHistoryUrl() {
        return DomainConfig.MOBILE_LEARN_URL + "thesis/history/list?courseId=%s&classId=%s&uid=%s&tid=%s";
	}
	public static String updateHidCoverUrl(String courseId, int status) {
        // status is an int under %s and is sent as hiddenCourseCover.
        return String.format(DomainConfig.MOOC1_API_URL+"teachingClassPhoneManage/phone/update-hidcoucover?courseId=%s&hiddenCourseCover=%s",courseId,status);
    }

	public static String subtitleUrl(){
		// Template with one value, mid.
		return DomainConfig.MOOC_BASE_URL+"richvideo/subtitle?mid=%s&view=json";
	}
	public static String addChapterUrl() {
        return DomainConfig.MOOC1_API_URL + "phone/data/addztchapter";
    }
    public static String jobUrl(String jobId,String knowledgeid,String courseid,String clazzid,String jtoken){
		// Filled with jobId, knowledgeid, courseid, clazzid, jtoken in that order.
		return String.format(DomainConfig.MOOC1_API_URL + "ananas/job?jobid=%s&knowledgeid=%s&courseid=%s&clazzid=%s&jtoken=%s",jobId,knowledgeid,courseid,clazzid,jtoken);
	}

	public static String activeDataUrl(String activeId){
		// The host is fixed; activeId is inserted as given.
		return String.format("https://mobilelearn.learning.example/ppt/taskAPI/getActiveDataV2?activeId=%s",activeId);
	}

	public static String updateMsgStatusUrl(){
		return DomainConfig.MOOC1_API_URL + "api/phone/updateOneMsgStatus?userid=%s&id=%s&view=json";
	}

	public static String activeListUrl(){
		return DomainConfig.MOBILE_LEARN_URL + "ppt/activeAPI/getActiveList?bsid=%s";
	}

	public static String forwardDataUrl(){
		// A format call with no arguments, returning an address that ends in "?".
		return String.format(DomainConfig.MOOC1_API_URL + "phone/data/forwardData?");
	}

	public static String activeListWithTagUrl(int tag){
		// The returned template needs bsid and sftp filled by the caller, in that order.
		return DomainConfig.MOBILE_LEARN_URL + "ppt/activeAPI/getActiveList?bsid=%s&sftp=%s";
	}

	public static String publishListUrl(){
		return DomainConfig.MOOC1_API_URL + "work/phone/publish-list?courseId=%s";
	}

	public static String setTaskStatusBaseUrl(){
		// Same path as setTaskStatusUrl, left open after "?" for the caller's parameters.
		return DomainConfig.MOBILE_LEARN_URL + "ppt/taskAPI/setstatus?";
	}

	public static String classInviteCodeUrl(String classId,int status){
		// status is sent as the type parameter, as an int under %d.
		return String.format(DomainConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/intoClassInvitecode?classId=%s&type=%d",classId,status);
	}

	public static String groupGradeUrl(){
		// Template filled with courseId, activePrimaryId, source.
		return DomainConfig.MOBILE_LEARN_URL + "pptPingFen/groupGrade?courseId=%s&activePrimaryId=%s&source=%s";
	}

	public static String updateCustomPointsUrl(){
		return DomainConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/updateCustomPoints?";
	}

	public static String publishNodeUrl(String courseId,String classId,String chapterId){
		// classId is sent under the lower-case clazzid parameter.
		return String.format(DomainConfig.MOOC1_API_URL + "course/phone/node/publish?courseId=%s&clazzid=%s&chapterId=%s",courseId,classId,chapterId);
	}

	public static String dismissInnerGroupUrl(){
		return DomainConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/disMissClsInnerGroup?";
	}

	public static String workLibraryUrl(){
		// Template filled with courseId, classId, uid, source; appType=15 is fixed.
		return DomainConfig.MOBILE_LEARN_URL + "pptTest/workLibrary?courseId=%s&classId=%s&uid=%s&appType=15&source=%s";
	}

	public static String classDetailClientUrl(String courseId,String clazzId,String ut){
		// clazzId is formatted first, as classId, and ut comes from the caller.
		return String.format(DomainConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/fetchClsDetail_client?classId=%s&courseId=%s&ut=%s",clazzId,courseId,ut);
	}

	public static String workLibListUrl(){
		// Template filled with courseId, cpi, teachPlan.
		return DomainConfig.MOOC1_API_URL + "work/phone/workLib-list?courseId=%s&cpi=%s&teachPlan=%s";
	}

	public static String classStudentListUrl(String courseId,String classId){
		return String.format(DomainConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/fetchClassStuList?classId=%s&courseId=%s",classId,courseId);
	}

	public static String isUpCourseUrl(){
		// Template filled with tpid, then chartId.
		return DomainConfig.MOBILE_LEARN_URL + "ppt/beginsAPI/isupCrouse?tpid=%s&chartId=%s";
	}

	public static String courseResourceDataListUrl(String courseId,String rootId,String searchKey,int pageIndex,int pageSize){
		// pageIndex and pageSize are ints under %s.
		return String.format(DomainConfig.MOOC1_API_URL + "phone/data/courseresource/datalist?courseId=%s&rootId=%s&require=%s&pageNum=%s&pageSize=%s",courseId,rootId,searchKey,pageIndex,pageSize);
	}

	/**
	 * 知识点卡片（带页面状态）
	 */
	public static String knowledgeCardsPageUrl(String clazzid,String courseid,String knowledgeid,int num,int isPhone,String control,String personId,int pageState) {
		// Same host choice by FeatureFlags.USE_MOOC1_API as knowledgeCardsUrl, with pageState
		// appended as pagestate.
		if(FeatureFlags.USE_MOOC1_API){
			return String.format(DomainConfig.MOOC1_API_URL+"knowledge/cards?clazzid=%s&courseid=%s&knowledgeid=%s&num=%s&isPhone=%d&control=%s&cpi=%s&pagestate=%s",clazzid,courseid,knowledgeid,num,isPhone,control,personId,pageState);
		}
		return String.format(DomainConfig.MOOC_BASE_URL + "knowledge/cards?clazzid=%s&courseid=%s&knowledgeid=%s&num=%s&isPhone=%d&control=%s&cpi=%s&pagestate=%s",clazzid,courseid,knowledgeid,num,isPhone,control,personId,pageState);
	}

	public static String studentPhoneDataUrl(String courseId,String classId){
		// Filled with courseId, then classId; ut=s is fixed.
		return String.format(DomainConfig.MOOC1_API_URL + "phone/data?courseId=%s&classId=%s&&ut=s",courseId,classId);
	}

	public static String courseDetailsStdUrl(String courseId,String classId){
		return String.format(DomainConfig.MOOC1_API_URL + "phone/moocAnalysis/coursedetails-std-client?courseId=%s&classId=%s",courseId,classId);
	}

	// 未完成任务消息
	public static String unfinishedTaskMsgUrl(){
		// Template filled with userid, then type; unfinish=true and the fields list are fixed.
		return DomainConfig.MOOC1_API_URL + "gas/taskmsg?userid=%s&type=%s&view=json&unfinish=true&fields=id,taskcreatetime";
	}

	public static String teachCoursePersonsUrl(){
		// Three %s in the order id, offset, limit; offset and limit sit inside the fields
		// expression, not as separate parameters.
		return DomainConfig.MOOC1_API_URL + "gas/clazz?id=%s&fields=person.fields(userId,username,avatarurl).offset(%s).limit(%s)&isteachcourse=true&view=json";
	}

	public static String classroomActiveListUrl(){
		// Template filled with chatId, uid, courseId, classId.
		return DomainConfig.MOBILE_LEARN_URL + "classroomapi/active/list?chatId=%s&uid=%s&courseId=%s&classId=%s";
	}

	public static String courseLogUrl(String uid,String courseId,String clazzId,String chapterId,String personId,String enc){
		// Same four-way choice as setLogUrl. The chapter branch returns early, so the code after
		// it runs only for a null chapterId.
		if(chapterId != null){
			if(StringUtils3.isEmpty(personId)){
				return String.format(DomainConfig.FYSTAT_URL+"log/setlog?uid=%s&courseId=%s&classId=%s&chapterId=%s&encode=%s&view=json", uid,courseId,clazzId,chapterId,enc);
			}
			return String.format(DomainConfig.FYSTAT_URL+"log/setlog?uid=%s&courseId=%s&classId=%s&chapterId=%s&encode=%s&personid=%s&view=json", uid,courseId,clazzId,chapterId,enc,personId);
		}
		if(StringUtils3.isEmpty(personId)){
			return String.format(DomainConfig.FYSTAT_URL+"log/setlog?uid=%s&courseId=%s&classId=%s&encode=%s&view=json", uid,courseId,clazzId,enc);
		}
		return String.format(DomainConfig.FYSTAT_URL+"log/setlog?uid=%s&courseId=%s&classId=%s&encode=%s&personid=%s&view=json", uid,courseId,clazzId,enc,personId);
	}

	public static String classroomAllActivesUrl(){
		// Template filled with classroomId, tuid, chatId.
		return DomainConfig.MOBILE_LEARN_URL + "classroomModel/allActives?classroomId=%s&tuid=%s&chatId=%s";
	}

	public static String clazzPersonUrl(){
		// Template filled with courseid, clazzid, userid; the fields list is fixed.
		return DomainConfig.MOOC1_API_URL + "gas/clazzperson?courseid=%s&clazzid=%s&userid=%s&view=json&fields=clazzid,clazzname";
	}

	public static String renameChapterUrl(String courseId,String chapterId,String chapterName,String courseName){
		// chapterName and courseName are inserted as given, so the caller encodes any name holding
		// & or =.
		return String.format(DomainConfig.MOOC1_API_URL + "course/phone/chapterrename?courseId=%s&chapterId=%s&chapterName=%s&coursename=%s",courseId,chapterId,chapterName,courseName);
	}

	// 关键字先做URL编码
	public static String classDetailHistoryStudentUrl(String classId, String courseId, String keyWord, long groupId, int pageNum, int pageSize, int isStudent) {
		// Encodes keyWord as UTF-8 with URLEncoder before formatting: spaces become + and reserved
		// characters become %XX, so "a b&c" becomes "a+b%26c". The % signs are safe because the
		// keyword is an argument to String.format, not part of the format string.
		try {
			keyWord = URLEncoder.encode(keyWord, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8; if this branch ran, the trace would be printed and the
			// unencoded keyword used.
			e.printStackTrace();
		}
		// groupId, pageNum, pageSize and isStudent go under %d; the encoded keyword is sent as
		// require.
		return String.format(DomainConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/fetchClsDetailByHistory_client?classId=%s&courseId=%s&innerGroupId=%d&require=%s&page=%d&pageSize=%d&isStudent=%d",
				classId, courseId, groupId, keyWord, pageNum, pageSize, isStudent);
	}

	public static String courseManageUrl(){
		return DomainConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/courseManage?courseId=%s";
	}

	public static String assistantAuthSettingUrl(){
		// Ends in "?", so the caller appends its parameters.
		return DomainConfig.MOOC1_API_URL + "teachingClassManage/assistantAuthSetting?";
	}

	public static String liveStatusUrl(String streamName,String videoId){
		// The host is fixed; videoId is sent as vdoid.
		return String.format("https://live.learning.example/liveAPI/getlivestatus?streamName=%s&vdoid=%s",streamName,videoId);
	}

	public static String createChapterUrl(String courseId,String knowledgeId){
		// Filled with courseId and knowledgeId; specialType=newMag and layer=1 are fixed.
		return String.format(DomainConfig.MOOC1_API_URL + "createnewchapter?specialType=newMag&courseId=%s&layer=1&knowledgeId=%s",courseId,knowledgeId);
	}

	public static String chapterPublishSettingUrl(String courseId,String chapterId,int isChapter){
		// Filled form of publishSettingUrl, with isChapter added as an int under %d.
		return String.format(DomainConfig.MOOC1_API_URL + "course/phone/node/publish-setting?courseId=%s&chapterId=%s&edit=true&isChapter=%d",courseId,chapterId,isChapter);
	}

	public static String toScreenSwitchStatusUrl(){
		// Based on DomainConfig.SCREEN_API_URL and ends in "?".
		return DomainConfig.SCREEN_API_URL + "apis/toScreen/toScreenSwitchStatus?";
	}

	public static String wrongCollectionTypeUrl(){
		// Template filled with courseId, classId, cpi.
		return DomainConfig.MOOC1_API_URL + "wrong-collection/type?courseId=%s&classId=%s&cpi=%s";
	}

	public static String newPublishSettingUrl(String courseId,String classId){
		return String.format(DomainConfig.MOBILE_LEARN_URL + "widget/renwu/newPublishSetting?courseId=%s&classId=%s",courseId,classId);
	}

	public static String courseOfferedUrl(String courseId){
		// Read call on DomainConfig.COURSE_OFFERED_API_URL; updateCourseOfferedUrl writes
		// activityTranMode as an int under %d.
		return String.format(DomainConfig.COURSE_OFFERED_API_URL + "apis/active/courseOffered/getCourseOffered?courseId=%s",courseId);
	}

	public static String taskStatusUrl(String courseId,String classId,String uid,int role){
		// role is an int under %d.
		return String.format(DomainConfig.MOBILE_LEARN_URL + "ppt/taskAPI/getTaskStatus?courseId=%s&classId=%s&uid=%s&role=%d",courseId,classId,uid,role);
	}

	public static String saveTaskTpUrl(){
		// Ends in "?", so the caller appends its parameters.
		return DomainConfig.MOBILE_LEARN_URL + "ppt/taskAPI/savetp?";
	}

	public static String pptTaskSignUrl(){
		// Five specifiers; showSaveBtn is %d and needs an integer.
		return DomainConfig.MOBILE_LEARN_URL + "pptSign/gotasksign?courseId=%s&classId=%s&puid=%s&source=%s&showSaveBtn=%d";
	}

	public static String updateCourseOfferedUrl(String courseId,int activityTranMode){
		return String.format(DomainConfig.COURSE_OFFERED_API_URL + "apis/active/courseOffered/updateCourseOffered?courseId=%s&activityTranMode=%d",courseId,activityTranMode);
	}

	public static String activeLibraryCountUrl(String courseId,String puid,String classId){
		// puid is sent as uid.
		return String.format(DomainConfig.MOBILE_LEARN_URL + "ppt/taskAPI/getActiveLibraryCount?courseId=%s&uid=%s&classId=%s",courseId,puid,classId);
	}

	public static String robotChatUrl(){
		// Only courseid is a specifier here; the other parameters are fixed text. appRobotChatUrl
		// differs in its fixed values and referUrl=app.
		return DomainConfig.ROBOT_CHAT_URL + "chat?unitId=YOUR_UNIT_ID&robotId=YOUR_ROBOT_ID&referUrl=mooc.learning.example&courseid=%s";
	}

	public static String appRobotChatUrl(){
		return DomainConfig.ROBOT_CHAT_URL + "chat?unitId=YOUR_APP_UNIT_ID&robotId=YOUR_APP_ROBOT_ID&referUrl=app&courseid=%s";
	}

	public static String updateTaskTpUrl(){
		// This method and the next end in "?" for the caller's parameters.
		return DomainConfig.MOBILE_LEARN_URL + "ppt/taskAPI/updatetp?";
	}

	public static String addIosUnitUrl(){
		return DomainConfig.MOBILE_LEARN_URL + "ppt/taskAPI/addIosUnint?";
	}

	public static String exportZtFactorsUrl(String courseId){
		// Filled variant of factorsZtUrl, with type=exportZT and courseId as appCourseId.
		return String.format(DomainConfig.MOOC1_API_URL + "phone/coursecontroller/factors?type=exportZT&appCourseId=%s",courseId);
	}

	public static String classThemeInfoUrl(){
		// Template with one value, chatId.
		return DomainConfig.MOBILE_LEARN_URL + "classroomapi/classtheme/info?chatId=%s";
	}

	public static String classroomPlansUrl(String courseId,String classId,String userId,int page,int pageSize,int ifPPTList){
		// page, pageSize and ifPPTList are ints under %s, and userId is sent as puid.
		return String.format(DomainConfig.MOBILE_LEARN_URL + "widget/teachingPlan/getClassroonPlans?courseId=%s&classId=%s&puid=%s&page=%s&pageSize=%s&ifPPTList=%s",courseId,classId,userId,page,pageSize,ifPPTList);
	}

	public static String groupActiveDetailUrl(){
		// Template filled with uid, then groupId.
		return DomainConfig.MOBILE_LEARN_URL + "ppt/groupAPI/getActiveDetail?uid=%s&groupId=%s";
	}

	public static String teacherDataListUrl(String courseId, String rootId, String searchKey, int pageIndex, String personId, String unitId, boolean isBusiness){
		// Uses the same host choice and unitId reset as deleteDataUrl. Then
		// StringUtils3.isEmpty(personId) decides whether cpi is sent. isBusiness renders as "true"
		// or "false".
		String baseUrl = DomainConfig.MOOC2_ANS_URL;//云盘服务器
		if(CommonUtils2.isBlank(unitId)){
			baseUrl = DomainConfig.MOOC1_API_URL;
			unitId = "";
		}
		if(StringUtils3.isEmpty(personId)){
			return String.format(baseUrl + "phone/data/teacher-datalist?courseId=%s&rootId=%s&require=%s&pageNum=%s&unitId=%s&business=%s",courseId,rootId,searchKey,pageIndex,unitId,isBusiness);
		}
		// Example: unitId "", personId "p1", isBusiness false gives MOOC1_API_URL +
		// ...&pageNum=<n>&cpi=p1&unitId=&business=false.
		return String.format(baseUrl + "phone/data/teacher-datalist?courseId=%s&rootId=%s&require=%s&pageNum=%s&cpi=%s&unitId=%s&business=%s",courseId,rootId,searchKey,pageIndex,personId,unitId,isBusiness);
	}

	public static String editCourseInfoUrl(){
		return DomainConfig.MOOC1_API_URL + "phone/coursecontroller/editcourseinfo?courseId=%s";
	}

	public static String teachingPlanJumpTpUrl(){
		// Template filled with courseId, uid, fid, tpid.
		return DomainConfig.MOBILE_LEARN_URL + "teachingPlanAPI/jumptp?courseId=%s&uid=%s&fid=%s&tpid=%s";
	}

	public static String uploadFileUrl(){
		// No query string; parameters come from the caller.
		return DomainConfig.MOOC1_API_URL + "phone/uploadfile";
	}
}
