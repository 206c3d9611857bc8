/*
 * Receives snapshot data by HTTP POST on port 6896 and hands it to a registered listener. Each
 * POST must carry an http-client-ip header equal to DeviceManager.currentIp and a sessionid header
 * with a fixed expected value. NanoHTTPD's parseBody then puts the raw body under "postData", and
 * the snapshot id and payload are cut out of it by text markers. Other methods and rejected
 * senders get a 200 with an explanatory message, not an error status.
 */
package com.torsavel.mobile.component.net;

import android.text.TextUtils;
import android.util.Log;

import fi.iki.elonen.NanoHTTPD;
import app.state.DeviceManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SnapshotHttpServer extends NanoHTTPD {

    public String tag = "SnapshotWebServer";

    /**
     * Called from the thread handling the request. It may be null, in which case parsed payloads
     * are dropped.
     */
    public SnapshotListener listener;

    static {
        mimeTypes();
    }

    public SnapshotHttpServer() {
        super(6896);
    }

    public interface SnapshotListener{
        void onSnapshot(int snapshotId, String byteStr);
    }

    @Override
    public Response serve(IHTTPSession httpSession) {
        Response result;
        HTTPSession session = (HTTPSession) httpSession;
        if (Method.POST.equals(session.getMethod())) {
            HashMap<String, String> params = new HashMap<String, String>();
            Map<String,String> header = session.getHeaders();
            String clientIp=header.get("http-client-ip");
            String sessionId=header.get("sessionid");
            Log.d(tag, "client-ip = " + clientIp);
            if (!DeviceManager.currentIp.equals(clientIp)||!"respone_snap".equals(sessionId)){
                String msg = "Sorry, ip illegal or sessionid is wrong !";
                result = newFixedLengthResponse( Response.Status.OK, "text/html", msg);
                return result;
            }
            try {
                session.parseBody( params );
                String postData = params.get("postData");
                Log.d(tag, "param : " + postData);
                Log.d(tag, "header : " + header);
                Log.d(tag, "body : " + session.getParms().size());
                if (!TextUtils.isEmpty(postData)) {
                    // Example: the body "byteStartAB12byteEndsnapId7" gives byteStr "AB12" and
                    // snapId 7. A missing marker or a non-numeric id throws and is answered with
                    // 400.
                    String byteStr = postData.split("byteStart")[1].split("byteEnd")[0];
                    int snapId = Integer.valueOf(postData.split("snapId")[1]);
                    Log.d(tag, "get  byteArr, length = " + byteStr.length() + " , snapId = " + snapId);
                    if (listener != null) {
                        listener.onSnapshot(snapId, byteStr);
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                e.printStackTrace();
                return newFixedLengthResponse( Response.Status.BAD_REQUEST, "text/html", "Post Failed!");
            } catch (IOException | ResponseException e) {
                e.printStackTrace();
                return newFixedLengthResponse( Response.Status.INTERNAL_ERROR, "text/html", "Post Failed!");
            }
            result = newFixedLengthResponse( Response.Status.OK, "text/html", "Post Success!");
            return result;
        } else {
            String msg = "Sorry, only response the POST method!";
            result = newFixedLengthResponse( Response.Status.OK, "text/html", msg);
            return result;
        }
    }
}
