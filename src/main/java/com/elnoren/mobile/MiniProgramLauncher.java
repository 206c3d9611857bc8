/*
 * Opens a WeChat mini program by appending uid and d to a caller-supplied path, URL-decoding the
 * result and sending a WXLaunchMiniProgram request for the release build. The two methods differ
 * only in the mini program id they target.
 */
package com.elnoren.mobile;

import android.content.Context;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MiniProgramLauncher {


    public static void launchMiniProgramPrimary(Context context, String urlPart, String pkUid, String pd) {
        String url = "";
        try {
            // Decoding runs after concatenation, so escapes in any part are decoded and + becomes
            // a space: "p?a=1", "7", "x%3D" gives p?a=1&uid=7&d=x=. A malformed escape leaves url
            // as "", and the request is still sent.
            String urlContent = urlPart + "&uid=" + pkUid + "&d=" + pd;
            url = URLDecoder.decode(urlContent, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {

        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_PRIMARY_MINI_PROGRAM_ID"; // 小程序原始id
        req.path = url; // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_RELEASE; // 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    /**
     * Builds the path exactly as launchMiniProgramPrimary does; only req.userName differs.
     */
    public static void launchMiniProgramSecondary(Context context, String urlPart, String pkUid, String pd) {
        String url = "";
        try {
            String content = urlPart + "&uid=" + pkUid + "&d=" + pd;
            url = URLDecoder.decode(content, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {

        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_SECONDARY_MINI_PROGRAM_ID"; // 小程序原始id
        req.path = url; // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }
}
