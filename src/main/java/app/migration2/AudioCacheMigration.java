/*
 * One-time cleanup step, at version 1, that deletes cached audio files. It finds the directory
 * "cx-dev#cxstudy" beside the app's external cache directory and removes each file whose name
 * starts with "audio", there and in all its subdirectories. Only after that does it record its
 * version through the MigrationTask it is given.
 */
package app.migration2;

import android.content.Context;

import androidx.annotation.NonNull;

import com.elnoren.library.app.AppLifecycleManager;

import java.io.File;

import data.migration.Migration;
import data.migration.MigrationTask;

public class AudioCacheMigration extends Migration {

    public static final int VERSION = 1;

    public AudioCacheMigration(@NonNull Context context) {
        super(context, VERSION);
    }

    @Override
    public void migrate(@NonNull MigrationTask helper) {
        try {
            Context application = AppLifecycleManager.getInstance().getApplication();
            // getExternalCacheDir can return null when external storage is unavailable; the
            // resulting exception skips saveVersion, so the version is not recorded.
            String cacheDirectory = application.getExternalCacheDir().getParent();
            File voiceCacheDir = new File(cacheDirectory, "cx-dev#cxstudy");
            deleteAudioFiles(voiceCacheDir);
            helper.saveVersion(getContext(), VERSION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void deleteAudioFiles(File voiceDir) {
        if (!voiceDir.exists()) {
            return;
        }

        File[] files = voiceDir.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            // Subdirectories themselves are kept and only their audio files are removed; the
            // result of each delete is not checked.
            if (file.isFile() && file.getName().startsWith("audio")) {
                file.delete();
            } else if (file.isDirectory()) {
                deleteAudioFiles(file);
            }
        }
    }
}
