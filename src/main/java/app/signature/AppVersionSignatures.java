/*
 * Builds Glide cache signatures from the installed app's version code and caches one per package
 * name. getSignature checks signatureCache first. Otherwise createSignature reads PackageInfo,
 * turns versionCode into a string and wraps it in an ObjectKey. When package info cannot be read,
 * a random UUID is used instead, so that signature matches no other.
 */
package app.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import com.bumptech.glide.load.Key;

public final class AppVersionSignatures {
    public static final String LOG_TAG = "AppVersionSignature";
    public static final ConcurrentMap<String, Key> signatureCache =
            new ConcurrentHashMap<String, Key>();

    @Nullable
    public static PackageInfo getPackageInfo(@NonNull Context context) {
        try {
            String packageName = context.getPackageName();
            // Flags 0 requests only the basic package fields, which include versionCode.
            return context.getPackageManager().getPackageInfo(packageName, /*flags=*/ 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "Cannot resolve info for" + context.getPackageName(), e);
        }
        return null;
    }

    @NonNull
    public static String getVersionString(@Nullable PackageInfo packageInfo) {
        return packageInfo != null
                ? String.valueOf(packageInfo.versionCode)
                : UUID.randomUUID().toString();
    }

    @NonNull
    public static Key getSignature(@NonNull Context context) {
        String packageName = context.getPackageName();
        Key result = signatureCache.get(packageName);
        if (result == null) {
            result = createSignature(context);
            // putIfAbsent settles races between threads. If another thread stored a key first,
            // that key is returned, so callers for one package share the first key cached.
            Key toCache = signatureCache.putIfAbsent(packageName, result);
            if (toCache != null) {
                result = toCache;
            }
        }
        return result;
    }

    @NonNull
    public static Key createSignature(@NonNull Context context) {
        PackageInfo packageInfo = getPackageInfo(context);

        String versionString = getVersionString(packageInfo);
        return new ObjectKey(versionString);
    }

    @VisibleForTesting
    public static void clearCache() {
        // After clearing, the next getSignature reads package info again and builds a fresh key.
        signatureCache.clear();
    }
}
