package com.elnoren.mobile;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.elnoren.library.app.AppLifecycleManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import resource.cache.AppStorage;

/**
 * The application named in the manifest: starts the third-party libraries and the app's own modules,
 * and holds the one window layout params that the floating views (voice call, screen notice) share.
 */
public class AppApplication extends Application implements LifecycleOwner {

    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    private final WindowManager.LayoutParams floatWindowParams = new WindowManager.LayoutParams();

    @Override
    public void onCreate() {
        super.onCreate();
        AppLifecycleManager.initInstance(this);
        AppStorage.getInstance().init(this);
        // the Universal Image Loader the feedback and picture preview screens take by ImageLoader.getInstance()
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        floatWindowParams.format = PixelFormat.RGBA_8888;
        floatWindowParams.gravity = Gravity.START | Gravity.TOP;
        floatWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        floatWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        floatWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        AppLibraryInitializer.initThirdParty(this);
        AppInitializer.initAll(this);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    /**
     * The layout params shared by the app's floating windows; one instance, so a view that moves the
     * window moves it for the others too.
     */
    public WindowManager.LayoutParams getFloatWindowParams() {
        return floatWindowParams;
    }

    /**
     * The version the account checks compare against (AccountManager.isOldVersion).
     */
    public String getLoginRedirectUrl() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }
}
