/*
 * Forwards usage events to static methods of a proxy class by reflection. Each tracker calls
 * trackEvent with an event id, a display name, type 1 and a method name. That name is null, a
 * fixed string, or the tracker's own name from getCallerMethodName. trackEvent goes on only when
 * BookProviderUris.showCover is true and proxyClass is set. sendStat then looks up a static method
 * of that name taking a Context and calls it with the given context, and reflection failures are
 * printed rather than thrown.
 */
package app.book;

import android.content.Context;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.util.StringUtils2;

import java.lang.reflect.InvocationTargetException;

/**
 * 简化调用ActivityUtils的方法
 */
public class StatTracker {

    /**
     * Tag for the error-level log lines written by sendStat and getCallerMethodName.
     */
    public static final String TAG = "StatWrapper";

    /**
     * Public and mutable: the class whose static methods receive the events; setting it to null
     * stops trackEvent from forwarding anything.
     */
    public static Class<?> proxyClass = com.gartetor.util.ActivityUtils.class;

    /**
     * Format pattern taking one integer and three strings, in the order productId, appid, funName,
     * info.
     */
    public static String urlTemplate = "https://stat.example/tong.jsp?productId=%d&appid=%s&funName=%s&info=%s";

    public static void trackEditSort(Context context) {
        // Passes null as the method name, as most trackers do, leaving sendStat's empty-name check
        // to decide whether anything is looked up.
        trackEvent(context, "editsort", "书架手动排序", 1,null);
    }

    public static void trackImportBook(Context context) {
        trackEvent(context, "importbook", "导入图书", 1,null);
    }

    public static void trackLogin(Context context) {
        trackEvent(context, "login", "登录", 1,null);
    }

    public static void trackOnlineRead(Context context) {
        trackEvent(context, "onlineread", "在线阅读", 1,null);
    }

    public static void trackOpdsDownload(Context context) {
        trackEvent(context, "opdsdownloadbook", "从外部书源下载图书", 1,null);
    }

    public static void trackOpenSharedAnno(Context context) {
        trackEvent(context, "opensharedanno", "打开别人共享的标注", 1,null);
    }

    public static void checkDebugFlag(Context context) {
        // 仅读取统计开关，结果未使用
        boolean enabled = BookProviderUris.showCover;
    }

    public static void trackReadEpub(Context context) {
        trackEvent(context, "readepub", "阅读epub图书", 1,null);
    }

    public static void trackReadPdf(Context context) {
        trackEvent(context, "readpdf", "阅读pdf图书", 1,null);
    }

    public static void trackReadPdg(Context context) {
        trackEvent(context, "readpdg", "阅读pdg-pdz图书", 1,null);
    }

    public static void trackReadTxt(Context context) {
        trackEvent(context, "readtxt", "阅读txt图书", 1,null);
    }

    public static void trackRecent(Context context) {
        trackEvent(context, "recent", "最近阅读", 1,null);
    }

    public static void trackSearch(Context context) {
        trackEvent(context, "search", "在线搜索", 1,null);
    }

    public static void trackSearchLocalLibrary(Context context) {
        trackEvent(context, "searchlocallibrary", "搜索本地书库", 1,null);
    }

    public static void trackShareAnno(Context context) {
        trackEvent(context, "shareanno", "共享标注", 1,null);
    }

    public static void checkTraceFlag(Context context) {
        // 仅读取统计开关，结果未使用
        boolean enabled = BookProviderUris.showCover;
    }

    public static void trackTopRead(Context context) {
        trackEvent(context, "topread", "阅读排行", 1,null);
    }

    public static void trackUseBookmark(Context context) {
        // getCallerMethodName runs inside this method, so it yields "trackUseBookmark", and that
        // name is what sendStat looks up on proxyClass.
        trackEvent(context, "usebookmark", "使用书签定位", 1, getCallerMethodName());
    }

    /**
     * The null branch is reached only by direct calls, since trackEvent already checks proxyClass
     * before calling here.
     */
    public static void sendStat(Context context, String MethonName) {
        if (proxyClass != null) {
            if (!StringUtils2.isEmpty(MethonName)) {
                // getMethod matches by name and exact parameter types, so the proxy needs a public
                // method named MethonName taking a single Context.
                invokeByReflection(proxyClass, MethonName, new Class[]{Context.class}, new Object[]{context});
            }
        } else {
            LogFacade.createWriter().e(TAG, "the proxy is null ");
        }
    }

    /**
     * NoSuchMethodException, IllegalArgumentException, IllegalAccessException and
     * InvocationTargetException are printed and not rethrown, so an exception thrown by the
     * invoked method itself is swallowed here as well.
     */
    public static void invokeByReflection(Class<?> clazz, String methodName, Class<?>[] pramTypes, Object[] args) {

        try {
            // The Class object is passed as receiver, which Method.invoke ignores for a static
            // method.
            clazz.getMethod(methodName, pramTypes).invoke(clazz, args);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    //获取调用栈中 getCallerMethodName 的调用者方法名

    public static String getCallerMethodName(){
        // Stays null when no frame named getCallerMethodName is found past index 0.
        String methonName = null;
        StackTraceElement[]  stackTrace =Thread.currentThread().getStackTrace();
        int position = -1;
        int process = 0;
        // Logs every frame's method name at error level and keeps the last matching index, so with
        // repeated matches the highest index wins.
        for (StackTraceElement currentElement :stackTrace){
            LogFacade.createWriter().e(TAG,"curr******************************"+currentElement.getMethodName());
            if (currentElement.getMethodName().equals("getCallerMethodName")){
                position = process;
            }
            process++;
        }

        if (position >0){
            // A second stack trace taken inside this same method has the same frames below it, so
            // position+1 is the frame of the method that called getCallerMethodName, for example
            // trackBookmark.
            StackTraceElement currentMethonElement = Thread.currentThread().getStackTrace()[position+1];
            methonName= currentMethonElement.getMethodName();
            LogFacade.createWriter().e(TAG,"methonName******************************"+methonName);
        }

return methonName;

    }

    public static void trackBookmark(Context context) {
        trackEvent(context, "bookmark", "添加书签", 1, getCallerMethodName());
    }

    /**
     * @param context 上下文
     */
    public static void trackAddCategory(Context context) {
        trackEvent(context, "addcategory", "书架添加分类", 1, null);
    }

    /**
     * @param context 上下文
     */
    public static void trackAddOpds(Context context) {
        trackEvent(context, "addopds", "添加外部书源", 1, null);
    }

    public static void trackAnnoBrush(Context context) {
        trackEvent(context, "annobrush", "标注高亮", 1, getCallerMethodName());
    }

    public static void trackAnnoChangeColor(Context context) {
        trackEvent(context, "annochangecolor", "标注选颜色", 1, getCallerMethodName());
    }

    public static void trackAnnoChangeLine(Context context) {
        trackEvent(context, "annochangeline", "标注选线宽", 1, getCallerMethodName());
    }

    public static void trackAnnoHighlight(Context context) {
        trackEvent(context, "annohighlight", "标注高亮区域", 1, getCallerMethodName());
    }

    public static void trackAnnoLiberalLine(Context context) {
        trackEvent(context, "annoliberaline", "标注自由线", 1, getCallerMethodName());
    }

    public static void trackAnnoLine(Context context) {
        trackEvent(context, "annoline", "标注直线", 1, getCallerMethodName());
    }

    public static void trackAnnoList(Context context) {
        trackEvent(context, "annolist", "使用标注列表", 1, getCallerMethodName());
    }

    public static void trackAnnoNote(Context context) {
        trackEvent(context, "annonote", "使用批注", 1, getCallerMethodName());
    }

    public static void trackAnnoSearch(Context context) {
        trackEvent(context, "annosearch", "划词搜索", 1, null);
    }


    public static void trackAnnoHlink(Context context) {
        trackEvent(context, "annohlink", "标注超链接", 1, getCallerMethodName());
    }

    public static void trackAppUpdate(Context context) {
        trackEvent(context, "appupdate", "应用自动更新", 1, null);
    }

    public static void trackEvent(Context context, String eventId, String eventName, int eventType, String methonName) {
        // Both conditions are read on every call, so changing showCover or proxyClass at runtime
        // takes effect on the next event.
        if (BookProviderUris.showCover && proxyClass != null) {
            sendStat(context, methonName);
        }
    }

    /**
     * @param context 上下文
     */
    public static void trackEditMove(Context context) {
        trackEvent(context, "editmove", "移动分类", 1, null);
    }

    /**
     * @param context 上下文
     */
    public static void trackBookshelfSearch(Context context) {
        trackEvent(context, "bookshelfsearch", "搜索书架", 1, null);
    }

    /**
     * @param context 上下文
     */
    public static void trackBrightness(Context context) {
        // A fixed name is passed instead of getCallerMethodName, so the proxy method looked up is
        // onBrightness whatever calls this.
        trackEvent(context, "brightness", "调整亮度", 1, "onBrightness");
    }

    /**
     * @param context 上下文
     */
    public static void trackBrowse(Context context) {
        trackEvent(context, "browse", "分类浏览", 1, null);
    }

    public static void trackConfigCloud(Context context) {
        trackEvent(context, "configccloud", "设置示例云", 1, null);
    }
    //图书目录
    public static void trackContents(Context context) {
        // Likewise uses the fixed proxy method name onBookContents.
        trackEvent(context, "contents", "图书目次跳转", 1, "onBookContents");
    }
//复制文本
    public static void trackCopyText(Context context) {
        trackEvent(context, "copytext", "拷贝文字", 1, null);
    }

    public static void trackDownload(Context context) {
        trackEvent(context, "download", "下载", 1, null);
    }

    public static void trackEditDelete(Context context) {
        trackEvent(context, "editdelete", "删除图书", 1, null);
    }

    /**
     * Sends the same event id and name as trackEditMove.
     */
    public static void trackMoveCategory(Context context) {
        trackEvent(context, "editmove", "移动分类", 1, null);
    }
}
