package app.migration3;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.elnoren.mobile.note.bean.FileRelation;
import com.elnoren.mobile.note.dao.FileRelationDao;

import app.util4.CommonUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import data.migration.Migration;
import data.migration.MigrationTask;

public class FileRelationMigration extends Migration {

    public static final int VERSION = 1;

    public FileRelationMigration(@NonNull Context context) {
        super(context, VERSION);
    }

    @Override
    public void migrate(@NonNull MigrationTask helper) {
        // Any failure while loading or rewriting relations is only printed. The version is then
        // not saved, so a failed run is not recorded as done and is tried again.
        try {
            List<FileRelation> fileRelations = FileRelationDao
                    .getInstance(getContext())
                    .getAll();
            if (fileRelations != null && !fileRelations.isEmpty()) {
                fixLocalUris(fileRelations);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }
        helper.saveVersion(getContext(), VERSION);
    }

    public final void fixLocalUris(List<FileRelation> fileRelations) {
        List<FileRelation> todoList = new ArrayList<>();
        for (FileRelation fileRelation : fileRelations) {
            if (CommonUtils2.isBlank(fileRelation.localPath)) {
                continue;
            }
            String localPath = fileRelation.localPath;
            if (!localPath.startsWith("file://") && !localPath.startsWith("content://")) {
                fileRelation.setLocalUri(Uri.fromFile(new File(localPath)).toString());
            } else {
                fileRelation.setLocalUri(localPath);
            }
            todoList.add(fileRelation);
        }
        // Skips the database write when every path was blank.
        if (!todoList.isEmpty()) {
            FileRelationDao
                    .getInstance(getContext())
                    .updateAll(todoList);
        }
    }

}
