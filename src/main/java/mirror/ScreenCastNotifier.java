/*
 * Builds, shows and cancels one ongoing notification that reports whether the screen is being cast
 * and offers a switch button that sends a broadcast. showNotification and cancelNotification both
 * use notification id 100, so each show replaces the last one and cancel removes it.
 * showNotification depends on appInstance having been set first. disconnectDevice asks
 * MirrorController to drop a connection and then cancels the notification.
 */
package mirror;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.mirror.control.MirrorController;

import com.elnoren.mobile.AppApplication;
import com.elnoren.mobile.R;

import media.info.AudioInfo;
import media.info.DocumentItem;
import media.info.ImageInfo;
import media.info.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class ScreenCastNotifier {
    /**
     * Fetched lazily by showNotification on first use; cancelNotification does not use it and
     * looks up its own manager.
     */
    public static NotificationManager notificationManager;
    /**
     * Must be assigned before showNotification runs, since it supplies the package name, the
     * PendingIntent context and the builder context.
     */
    public static AppApplication appInstance;
    public static boolean mirroring;
    public static byte status;
    public static boolean notificationVisible;
    public static Activity activity;
    public static List<ImageInfo> clientListeners = new ArrayList<>();
    public static List<VideoInfo> devices = new ArrayList<>();
    public static List<AudioInfo> records = new ArrayList<>();
    public static List<DocumentItem> sessions = new ArrayList<>();

    /**
     * Cancels id 100, the same id showNotification posts under, so this removes the casting
     * notification.
     */
    public static void cancelNotification(Application application) {
        ((NotificationManager)application.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(100);
    }
   /**
    * Only a mirrorStatus of 1 shows the casting text; 0 or any other value shows the not-casting
    * text. The who argument only goes into the log line.
    */
   public static void showNotification(int mirrorStatus,String who) {
       Log.e("ContentValues", "createNotification() status="+mirrorStatus+"; who="+who);
       RemoteViews remoteViews = new RemoteViews(appInstance.getPackageName(), R.layout.feitu_notification_layout);
       // The default text is written first and then set again by the if/else below, which covers
       // every value.
       remoteViews.setTextViewText(R.id.notify_mirror_status, "未投屏");
       if (mirrorStatus==1){
           remoteViews.setTextViewText(R.id.notify_mirror_status, "投屏中");
       }else {
           remoteViews.setTextViewText(R.id.notify_mirror_status, "未投屏");
       }
       Intent switchIntent = new Intent();
       switchIntent.setAction(MirrorConstants.ACTION_NOTIFICATION_SWITCH_ON_OFF);
       switchIntent.putExtra("switch", 1);
       // Request code 1 with FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent and
       // replace its extras instead of piling up new ones.
       PendingIntent switchPendingIntent = PendingIntent.getBroadcast(appInstance, 1, switchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
       remoteViews.setOnClickPendingIntent(R.id.iv_switch, switchPendingIntent);
       NotificationCompat.Builder builder = new NotificationCompat.Builder(appInstance);
       builder.setContent(remoteViews);
       builder.setSmallIcon(R.drawable.ic_launcher);
       // An ongoing notification cannot be swiped away, which is why cancelNotification is needed
       // to remove it.
       builder.setOngoing(true);
       builder.setTicker("");
       builder.setPriority(Notification.PRIORITY_MAX);
       builder.setWhen(System.currentTimeMillis());
       if (notificationManager == null) {
           notificationManager = (NotificationManager) appInstance.getSystemService(Context.NOTIFICATION_SERVICE);
       }
       // Posting under id 100 again replaces any earlier notification, so calling this on every
       // status change keeps a single entry.
       notificationManager.notify(100, builder.build());
   }

    /**
     * Disconnects first and then removes the notification, so the notification is cleared whatever
     * status it last showed.
     */
    public static void disconnectDevice(String ip, Application application) {
        MirrorController.getInstance().disconnect2(ip);
        cancelNotification(application);

    }

    
}
