/*
 * Maps JS bridge protocol names to executor objects, creating each executor on first use and
 * caching it for reuse, and checks signatures on JS calls. Names resolve to classes through a
 * ProtocolTable loaded reflectively at construction. findProtocol first searches the cached
 * handlers; otherwise it builds an executor through a two-parameter public constructor, supplied
 * with the given Activity and WebClient, and caches it. pauseAll, resumeAll and destroyAll pass
 * lifecycle events to each non-null cached executor.
 */
package com.elnoren.mobile.webapp;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.mobile.webapp.jsprotocal.JsExecutor;
import com.elnoren.mobile.webapp.table.ProtocolTable;
import com.elnoren.securitylib.SecurityLib;
import com.gartetor.ui.WebClient;

import app.util4.CommonUtils2;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Js协议注册
 */
public class ProtocolRegistry {

    /**
     * The cache is searched in insertion order. An executor created with one Activity and
     * WebClient is returned later to callers that pass different ones.
     */
    public List<BaseJsExecutor> handlers = new ArrayList<>();

    /**
     * Null when the table class cannot be loaded; findProtocol then only returns executors that
     * are already cached.
     */
    public ProtocolTable protocolTable;

    public ProtocolRegistry() {
        protocolTable = createProtocolTable();
    }

    /**
     * 校验Js调用签名，没有签名配置时视为通过
     * @param webViewerParams 当前页面参数
     * @param value Js传入的json
     * @return 是否通过校验
     */
    public static boolean checkJsSign(WebViewerParams webViewerParams, String value) {
        // Starts as true, so a call with no signConfig, or an empty one, passes. Once signConfig
        // has any key the result becomes false, and only a verified, unexpired signature returns
        // true.
        boolean valid = true;
        try {
            JSONObject jsonObject = new JSONObject(value);
            String url;
            if(webViewerParams == null) {
                // Without page params the url is empty, and the signed content is just the digits
                // of signTime.
                url = "";
            } else {
                url = webViewerParams.getUrl();
            }
            JSONObject signConfig = jsonObject.optJSONObject("signConfig");
            if(signConfig != null && signConfig.keys().hasNext()) {
                valid = false;
                // A missing or blank jsbridgeSignal leaves the result false.
                String signal = signConfig.optString("jsbridgeSignal");
                if(CommonUtils2.isNotBlank(signal)) {
                    int domainLength = signConfig.optInt("domainLength");
                    long signTime = signConfig.optLong("jsbridgeTime");
                    if(CommonUtils2.isNotBlank(url)) {
                        // The scheme-specific part starts with "//"; for "//ab.cd/x" with
                        // domainLength 5, the substring below yields "ab.cd". A domainLength
                        // longer than the text after "//" throws, and the exception is caught
                        // below, returning false.
                        url = Uri.parse(url).getSchemeSpecificPart();
                        if(CommonUtils2.isNotBlank(url)) {
                            //去掉开头的"//"后截取域名
                            url = url.substring(2, domainLength + 2);
                        }
                    }
                    // For domain "ab.cd" and signTime 123 the signed content is "ab.cd123",
                    // encoded in the platform default charset.
                    String content = url + signTime;
                    // The signal is decoded as Base64 with DEFAULT flags. signTime acts as an
                    // expiry in epoch milliseconds: the call passes only while the current time is
                    // not later than it.
                    if(SecurityLib.verifyJsSign(Base64.decode(signal, 0), content.getBytes())
                            && System.currentTimeMillis() <= signTime) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // An exception raised after signConfig was found leaves valid false.
            e.printStackTrace();
        }
        return valid;
    }

    public final ProtocolTable createProtocolTable() {
        // The class name is ProtocolTable's canonical name plus "_Impl", created through its
        // public no-argument constructor. Any lookup or construction failure, or a class that is
        // not a ProtocolTable, gives null.
        String table = ProtocolTable.class.getCanonicalName() + "_Impl";
        try {
            Class<?> clazz = Class.forName(table);
            //获取构造器
            Constructor<?> constructor = clazz.getConstructor();
            //通过构造器实例化
            Object instance = constructor.newInstance();
            if(instance instanceof ProtocolTable) {
                return (ProtocolTable) instance;
            }
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void destroyAll() {
        for(JsExecutor handler : handlers) {
            if(handler != null) {
                // Null entries are skipped. Executors stay in the list after this call.
                handler.destory();
            }
        }
    }

    /**
     * 根据protocolName获取实例化的JsExecutor对象，并根据传进来的Activity和WebClient做绑定
     * 缓存的JsExecutor是重用的
     * @param protocolName  自定义协议名
     * @param activity  context
     * @param webClient from WebView event
     * @return  JsExecutor
     */
    public BaseJsExecutor findProtocol(String protocolName
            , Activity activity
            , WebClient webClient) {
        if(TextUtils.isEmpty(protocolName)) {
            return null;
        }
        for(BaseJsExecutor jsExecutor : handlers) {
            // The first cached executor whose matchesProtocolName accepts the name is returned.
            if(jsExecutor.matchesProtocolName(protocolName)) {
                return jsExecutor;
            }
        }
        if(protocolTable == null) {
            return null;
        }
        Class clazz = protocolTable.getTableClass(protocolName);
        // The class from the table must extend BaseJsExecutor; otherwise null is returned and
        // nothing is cached.
        if(clazz != null && BaseJsExecutor.class.isAssignableFrom(clazz)) {
            BaseJsExecutor executor = createHandler(clazz,activity,webClient);
            if(executor != null){
                // The executor is tagged with the requested name before it is cached. A failed
                // construction caches nothing and returns null.
                executor.setProtocolName(protocolName);
                handlers.add(executor);
            }
            return executor;
        }
        return null;
    }

    /**
     * Returns the live list, so changes a caller makes to it change the registry.
     */
    public List<BaseJsExecutor> getHandlers() {
        return handlers;
    }

    public void pauseAll() {
        for(BaseJsExecutor jsExecutor : handlers) {
            if(jsExecutor != null) {
                jsExecutor.onPause();
            }
        }
    }

    public void resumeAll() {
        for(BaseJsExecutor jsExecutor : handlers) {
            if(jsExecutor != null) {
                jsExecutor.onResume();
            }
        }
    }

    /**
     * 构造JsExecutor类对象
     * @param clz Js执行类
     * @param activity context
     * @param webClient Web事件
     */
    public final BaseJsExecutor createHandler(Class<? extends BaseJsExecutor> clz, Activity activity, WebClient webClient) {
        if(clz == null) {
            return null;
        }
        Constructor<?>[] constructors = clz.getConstructors();
        if(constructors == null || constructors.length == 0) {
            return null;
        }
        Class<?>[] parameterTypes = null;
        Constructor<?> constructor = null;
        // Takes the first public constructor with exactly two parameters; getConstructors returns
        // constructors in no particular order.
        for(Constructor<?> constructor1 : constructors) {
            Class<?>[] types = constructor1.getParameterTypes();
            if(types.length == 2) {
                constructor = constructor1;
                parameterTypes = types;
                break;
            }
        }
        Object[] args = new Object[parameterTypes.length];
        for(int i = 0; i < parameterTypes.length; i++) {
            // Each parameter type must accept an Activity or a WebClient, in either order, so
            // (WebClient, Activity) receives webClient and then activity. Any other parameter type
            // makes the method return null.
            if(Activity.class.isAssignableFrom(parameterTypes[i])) {
                args[i] = activity;
            } else if(WebClient.class.isAssignableFrom(parameterTypes[i])) {
                args[i] = webClient;
            } else {
                return null;
            }
        }
        BaseJsExecutor handler = null;
        try {
            // Exceptions thrown while constructing are printed, and null is returned.
            handler = (BaseJsExecutor) constructor.newInstance(args);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return handler;
    }

    /**
     * Static and filled once when the class loads, in the order listed.
     */
    public static List<String> protocolNames = new ArrayList<>();
    static {
        protocolNames.add("CLIENT_ADD_MEMBER");
        protocolNames.add("CLIENT_POST_DATAINFO");
        protocolNames.add("CLIENT_OPEN_HYNOTE");
        protocolNames.add("CLIENT_MEETING_RECORD_ACTIONS");
        protocolNames.add("CLIENT_PROJECTOR_FILE");
        protocolNames.add("CLIENT_BEGIN_PROJECTOR");
        protocolNames.add("CLIENT_STOP_PROJECTOR");
        protocolNames.add("COURSE_START_PROJECTOR");
        protocolNames.add("COURSE_STOP_PROJECTOR");
        protocolNames.add("CLIENT_OPEN_GROUP_TASK");
        protocolNames.add("CLIENT_FACE_REC");
        protocolNames.add("CLIENT_OPEN_REMIND");
        protocolNames.add("CLIENT_OPEN_EMAIL");
        protocolNames.add("CLIENT_JOIN_AV_MEETING");
        protocolNames.add("CLIENT_OPEN_PAY");
        protocolNames.add("CLIENT_GOTO_HOME_TAB");
        protocolNames.add("CLIENT_OUTPUT_CHAPTER");
        protocolNames.add("CLIENT_OPEN_MYRES");
        protocolNames.add("CLIENT_RES_BOOKMARK");
        protocolNames.add("CLIENT_TEACHER_OPEN_WORKOREXAM");
    }
}
