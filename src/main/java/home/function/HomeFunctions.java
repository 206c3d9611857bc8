/*
 * Builds the home menu of four tiles for a role chosen by invite code, and opens a tile when it is
 * tapped. getFunctionsByInviteCode maps the teacher and parent codes to their own sets; any other
 * code, null included, gets the student set. openFunction opens a tile's web URL with its name as
 * title, opens the course screen for the two course tiles that have no URL, and does nothing for
 * other tiles. The teacher and student app-market URLs embed the current account's fid, read when
 * the list is built.
 */
package home.function;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.CourseLauncher;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.study.account.AccountManager;

import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

public class HomeFunctions {

    public static final String SAFE_SOURCE_URL = "https://safety.example/mobile/safeSource/sourceMain?fidEnc=1e4d6ed64a58575d";
    public static final String LIBRARY_URL     = "https://library.example/micro-library/#/common/library/?recom=0&fidEnc=1e4d6ed64a58575d";

    public static final String TASK_LIST_URL = "https://classroom.example/education/student/mobileStuActiveList";
    /**
     * Filled with the account fid and a role number; the teacher tile passes 1 and the student
     * tile 3, so fid 123 gives "...userRoleApp?fid=123&roleid=1".
     */
    public static final String USER_ROLE_URL_FORMAT = "https://portal.example/mobile/userRoleApp?fid=%s&roleid=%d";
    public static final String MY_CLASS_URL = "https://space.example/mobile/classspace/myclassess";

    /**
     * The codes are compared literal-first with equals, so a null code matches none of them and
     * falls through to the student tiles.
     */
    public static List<HomeFunction> getFunctionsByInviteCode(String inviteCode) {
        List<HomeFunction> functions;
        if (isTeacherCode(inviteCode)) {
            functions = createTeacherFunctions();
        } else if (isParentCode(inviteCode)) {
            functions = createParentFunctions();
        } else {
            functions = createStudentFunctions();
        }
        return functions;
    }

    public static boolean isTeacherCode(String inviteCode) {
        return "wltls".equals(inviteCode);
    }

    public static boolean isStudentCode(String inviteCode) {
        return "wltxs".equals(inviteCode);
    }

    public static boolean isParentCode(String inviteCode) {
        return "wltjz".equals(inviteCode);
    }

    /**
     * getFunctionsByInviteCode never rejects a code, so this is the way to tell a known student
     * code from the student fallback.
     */
    public static boolean isKnownInviteCode(String inviteCode) {
        return isTeacherCode(inviteCode) || isStudentCode(inviteCode) || isParentCode(inviteCode);
    }

    public static List<HomeFunction> createTeacherFunctions() {
        HomeFunction jobManager = new HomeFunction("作业管理", R.drawable.ic_future_home_job_manager);
        HomeFunction myCourse = new HomeFunction("我的课程", R.drawable.ic_future_home_my_course);
        HomeFunction myClazz = new HomeFunction("我的班级", R.drawable.ic_future_home_my_clazz);
        myClazz.setWebUrl(MY_CLASS_URL);
        HomeFunction appMarket = new HomeFunction("应用广场", R.drawable.ic_future_home_app_market);
        // The fid is read from AccountManager when this list is built, so the URL reflects the
        // account logged in at that moment.
        appMarket.setWebUrl(String.format(USER_ROLE_URL_FORMAT, AccountManager.getInstance().getAccount().getFid(), 1));

        List<HomeFunction> functions = new ArrayList<>(4);

        functions.add(jobManager);
        functions.add(myCourse);
        functions.add(myClazz);
        functions.add(appMarket);

        return functions;
    }

    public static List<HomeFunction> createStudentFunctions() {
        HomeFunction task = new HomeFunction("我的任务", R.drawable.ic_future_home_my_task);
        task.setWebUrl(TASK_LIST_URL);
        HomeFunction myCourse = new HomeFunction("我的课程", R.drawable.ic_future_home_my_course);
        HomeFunction library = new HomeFunction("图书馆", R.drawable.ic_future_home_library);
        library.setWebUrl(LIBRARY_URL);
        HomeFunction appMarket = new HomeFunction("应用广场", R.drawable.ic_future_home_app_market);
        appMarket.setWebUrl(String.format(USER_ROLE_URL_FORMAT, AccountManager.getInstance().getAccount().getFid(), 3));

        List<HomeFunction> functions = new ArrayList<>(4);

        functions.add(task);
        functions.add(myCourse);
        functions.add(library);
        functions.add(appMarket);

        return functions;
    }

    public static List<HomeFunction> createParentFunctions() {
        HomeFunction course = new HomeFunction("家长课程", R.drawable.ic_future_home_parents_course);
        HomeFunction safeResource = new HomeFunction("安全资源", R.drawable.ic_future_home_safe_resource);
        safeResource.setWebUrl(SAFE_SOURCE_URL);
        HomeFunction library = new HomeFunction("图书馆", R.drawable.ic_future_home_library);
        library.setWebUrl(LIBRARY_URL);
        // Unlike the teacher and student tiles, this one gets no web URL, and its name matches
        // neither course name in openFunction.
        HomeFunction appMarket = new HomeFunction("应用广场", R.drawable.ic_future_home_app_market);

        List<HomeFunction> functions = new ArrayList<>(4);

        functions.add(course);
        functions.add(safeResource);
        functions.add(library);
        functions.add(appMarket);

        return functions;
    }

    /**
     * Tiles are recognised by their display names, so renaming "我的课程" or "家长课程" in the builders
     * stops those tiles from opening the course screen.
     */
    public static void openFunction(Context context, HomeFunction function) {
        if (CommonUtils2.isNotBlank(function.getWebUrl())) {
            WebAppLauncher.launchWithTitle(context, function.getName(), function.getWebUrl());
        } else if ("我的课程".equals(function.getName()) || "家长课程".equals(function.getName())) {
            CourseLauncher.openCourse(context, 0);
        }
    }
}
