/*
 * Process-wide holder, created lazily through a static holder class, that starts and stops the
 * file and snapshot HTTP servers. Start calls reuse a live server, and for the file server they
 * only replace its root directory. Stop calls act only on a live server and then drop the
 * reference, so the next start builds a fresh instance.
 */
package com.torsavel.mobile.component.net;

import android.util.Log;

import com.torsavel.mobile.utils.LogHelper;

import java.io.File;
import java.io.IOException;

public class WebServerManager {

    public FileHttpServer fileServer;

    public SnapshotHttpServer snapshotServer;

    private WebServerManager(){
    }

    private static class InstanceHolder{
        public final static WebServerManager INSTANCE = new WebServerManager();
    }

    public static WebServerManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    public void stopSnapshotServer(){
        if (snapshotServer!= null && snapshotServer.isAlive()) {
            LogHelper.logMessageWithCaller("-------\u5173\u95edSNAP-HTTP\u670d\u52a1--------");
            snapshotServer.stop();
            snapshotServer = null;
        }
    }

    public void stopFileServer(String tag){
        if (fileServer!= null && fileServer.isAlive()) {
            Log.e("l", "WebServerManger.stopServer(), who="+tag);
            fileServer.stop();
            fileServer = null;
        }
    }

    public boolean startSnapshotServer(SnapshotHttpServer.SnapshotListener listener){
        if(snapshotServer!= null && snapshotServer.isAlive()){
            return true;
        }
        snapshotServer = new SnapshotHttpServer();
        snapshotServer.listener = listener;
        try {
            snapshotServer.start();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean startFileServer(String path){
        Log.e("l", "WebServerManger.startServer() enter, path=" + path);
        // The root is the directory part of path; for example, "/sdcard/media/a.mp4" serves
        // "/sdcard/media".
        int index = path.lastIndexOf("/");
        String fileDir = null;
        if (index != -1) {
            fileDir = path.substring(0, index);
        }
        LogHelper.logMessageWithCaller("fileDir=" + fileDir);
        File fileRoot = new File(fileDir);
        if(fileServer!= null && fileServer.isAlive()){
            fileServer.rootDir = fileRoot;
            return true;
        }
        fileServer = new FileHttpServer(fileRoot);
        try {
            // start() binds the port. An IOException, such as a port already in use, returns false
            // and leaves the unstarted instance in the field, which the isAlive() check will not
            // reuse.
            fileServer.start();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
