/*
 * Starts and stops the foreground screencast service and relays events to whoever observes it.
 * dispatchEvent and dispatchMode push into a PublishProcessor only while a subscriber exists and
 * the started flag is set; otherwise they start the service instead. Starting the service also
 * registers a resume listener, which restarts it when an activity is shown,
 * ClassCastScreenManager's status is 1 and the flag is still false. Stopping unregisters that
 * listener first, and the flag changes only through setStarted.
 */
package screencast.classroom;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.elnoren.library.app.ActivityResumeListener;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.websocket.ScreenCastService;

import io.reactivex.Flowable;
import io.reactivex.processors.PublishProcessor;

public class ScreenCastStarter {
    public static final String TAG = "c";

    // 事件通知
    public PublishProcessor<Object> eventProcessor = PublishProcessor.create();

    public boolean started;

    public volatile static ScreenCastStarter instance;

    public static ScreenCastStarter getInstance() {
        if (instance == null) {
            synchronized (ScreenCastStarter.class) {
                if (instance == null) {
                    instance = new ScreenCastStarter();
                }
            }
        }

        return instance;
    }

    public ActivityResumeListener lifecycleListener = new ActivityResumeListener() {
        @Override
        public void onActivityShown(Activity activity) {
            if (ClassCastScreenManager.getInstance().getStatus() == 1 && !started) {
                startScreenCastService(AppLifecycleManager.getInstance().getApplication());
            }
        }
    };

    public final boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) AppLifecycleManager.getInstance().getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(1000)) {
            if (ScreenCastService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }

    public Flowable<Object> observeEvents() {
        // Buffers items for slow consumers and shares one upstream subscription among all
        // observers.
        return eventProcessor.onBackpressureBuffer().share();
    }

    public boolean isStarted() {
        return started;
    }

    public void dispatchEvent(Object msg) {
        if (msg == null) {
            return;
        }
        // A message not delivered here is not queued: the service is started and this message is
        // dropped.
        if (eventProcessor.hasSubscribers() && started) {
            eventProcessor.onNext(msg);
        } else {
            startScreenCastService(AppLifecycleManager.getInstance().getApplication());
        }
    }

    // 分发模式的变化
    public void dispatchMode(int mode) {
        // Positive modes follow the same rule as dispatchEvent; zero or negative modes are always
        // emitted, and with no subscriber the processor discards them.
        if (mode > 0 && (!eventProcessor.hasSubscribers() || !started)) {
            startScreenCastService(AppLifecycleManager.getInstance().getApplication());
            return;
        }
        eventProcessor.onNext(mode);
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public void startScreenCastService(Context context) {
        ContextCompat.startForegroundService(context, new Intent(context.getApplicationContext(), ScreenCastService.class));

        // 注册Activity回调，服务未启动时重新启动
        AppLifecycleManager.getInstance().registerActivityResumeListener(lifecycleListener);
    }

    public void stopScreenCastService(Context context) {
        AppLifecycleManager.getInstance().unregisterActivityResumeListener(lifecycleListener);

        // Unregistering before stopping keeps the resume listener from starting the service again;
        // the stop runs only when the service appears among the first 1000 running services.
        if (isServiceRunning()) {
            Intent intent = new Intent(context.getApplicationContext(), ScreenCastService.class);
            context.getApplicationContext().stopService(intent);
        }
    }

}
