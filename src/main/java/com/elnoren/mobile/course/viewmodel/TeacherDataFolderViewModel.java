/*
 * Backs a teacher's screen for creating or editing a course folder or file by keeping a flat,
 * ordered list of rows in `resources` and request fields in `params`. The rows are an edit row for
 * the name and, for folders, private, share and public visibility rows, with chosen class rows
 * placed right after the public row. The public row's data list and `resources` hold the same
 * class rows, and `bindClasses` and `removeResource` change both together. `selectResource` copies
 * the chosen row's open flag into `params`. `createFolder` and `updateFolder` then read that flag,
 * `buildDataName` and `buildClassIds` to build the request map, and report through LiveData fields
 * while toggling `loading`.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.net2.Resource2;
import app.util7.HexUtils;

import app.course.file.FolderParams;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.TeacherFolderResource;
import com.elnoren.mobile.course.persistence.ClazzRepository;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeacherDataFolderViewModel extends AndroidViewModel {

    /**
     * Only receives a value on a successful, non-empty result, so an empty class list leaves the
     * earlier value in place.
     */
    public MediatorLiveData<List<Clazz>> clazzList = new MediatorLiveData<>();
    public MediatorLiveData<Boolean> createResult = new MediatorLiveData<>();
    public MediatorLiveData<Boolean> updateResult = new MediatorLiveData<>();
    /**
     * Shared by `loadClasses`, `createFolder` and `updateFolder`, so it shows whichever request
     * emitted last.
     */
    public MutableLiveData<Boolean> loading = new MediatorLiveData<>();
    public ClazzRepository repository = new ClazzRepository();
    /**
     * Read by every request builder and row factory; `selectResource` writes its open flag.
     */
    public FolderParams params = new FolderParams();
    /**
     * Display-ordered rows; after `resetResources` index 0 is always the edit row, which
     * `buildDataName` depends on.
     */
    public List<TeacherFolderResource> resources = new ArrayList<>();

    public TeacherDataFolderViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<Clazz>> getClazzList() {
        return clazzList;
    }

    public LiveData<Boolean> getCreateResultLiveData() {
        return createResult;
    }

    public LiveData<Boolean> getUpdateResultLiveData() {
        return updateResult;
    }

    public LiveData<Boolean> getLoadingLiveData() {
        return loading;
    }

    public FolderParams getParams() {
        return params;
    }

    public List<TeacherFolderResource> getResources() {
        return resources;
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    /**
     * Loads the classes for params' dataId. While it loads, loading is true; the source is dropped
     * after its result, so later emissions are ignored.
     */
    public void loadClasses() {
        LiveData<Resource2<List<Clazz>>> source = repository.loadClazzes(params.getDataId());
        clazzList.addSource(source, new Observer<Resource2<List<Clazz>>>() {
            @Override
            public void onChanged(@Nullable Resource2<List<Clazz>> response) {
                // Loading emissions return early, so the source stays attached until a non-loading
                // result arrives.
                if (response.isLoading()) {
                    loading.setValue(true);
                    return;
                }
                clazzList.removeSource(source);
                loading.setValue(false);
                // A failed or empty result posts nothing to `clazzList`; observers see only
                // `loading` going false.
                if (response.isSuccess() && response.data != null && !response.data.isEmpty()) {
                    clazzList.setValue(response.data);
                }
            }
        });
    }

    /**
     * Joins the ids of the class rows under the public row, for example ids 12 and 34 give
     * "12,34"; returns "" when there is no public row.
     */
    public final String buildClassIds() {
        TeacherFolderResource public_folder = findResource("public");
        if (public_folder != null) {
            // Each entry is a wrapper row whose data is a `Clazz`, as built by `bindClasses`.
            List<TeacherFolderResource> selectedClasses = (List<TeacherFolderResource>) public_folder.getData();
            StringBuilder stringBuilder = new StringBuilder();
            for (TeacherFolderResource r : selectedClasses) {
                Clazz clazz = (Clazz) r.getData();
                stringBuilder.append(clazz.id);
                stringBuilder.append(",");
            }
            // Strips the trailing comma; with no classes the builder is empty, `lastIndexOf` is
            // -1, and the empty string is returned.
            int index = stringBuilder.lastIndexOf(",");
            if (index > 0) {
                return stringBuilder.substring(0, index);
            }
            return stringBuilder.toString();
        }
        return "";
    }

    /**
     * Takes the name from row 0, so `resources` must not be empty. For example, name "notes" with
     * suffix "pdf" gives "notes.pdf", while a folder or an empty suffix gives just "notes".
     */
    public String buildDataName() {
        String editName = resources.get(0).getName();
        if (params.isFolder() || HexUtils.isEmpty(params.getSuffix())) {
            return editName;
        }
        return editName + "." + params.getSuffix();
    }

    /**
     * Linear scan that returns the first row whose id equals `id`. `id` must be non-null because
     * `equals` is called on it. Class rows built by `bindClasses` get no id, so they are not found
     * this way.
     */
    public TeacherFolderResource findResource(String id) {
        for (TeacherFolderResource resource : resources) {
            if (id.equals(resource.getId())) {
                return resource;
            }
        }
        return null;
    }

    /**
     * Only rows with a non-empty id change their selection state, so class rows keep theirs.
     * Selecting the row at `position` also copies its isOpen value into the params open flag.
     */
    public void selectResource(int position) {
        for (int i = 0; i < resources.size(); i++) {
            TeacherFolderResource r = resources.get(i);
            if (!StringUtils3.isEmpty(r.getId())) {
                if (position == i) {
                    r.setSelected(true);
                    params.setOpenFlag(r.getIsOpen());
                } else {
                    r.setSelected(false);
                }
            }
        }
    }

    /**
     * Flag "0" is the public-to-classes mode, matching the public row being preselected for "0".
     * In that mode at least one class row is required; any other flag passes.
     */
    public boolean hasSelectedClasses() {
        if ("0".equals(params.getOpenFlag())) {
            TeacherFolderResource public_folder = findResource("public");
            if (public_folder != null && public_folder.getData() != null) {
                List<TeacherFolderResource> selectedClasses = (List<TeacherFolderResource>) public_folder.getData();
                return !selectedClasses.isEmpty();
            }
            return false;
        }
        return true;
    }

    /**
     * Out-of-range positions are ignored. The row is also removed from its parent's data list (the
     * public row for class rows) so `buildClassIds` stops including it.
     */
    public void removeResource(int position) {
        if (position >= 0 && position < resources.size()) {
            TeacherFolderResource toDelete = resources.get(position);
            TeacherFolderResource parent = findResource(resources.get(position).getParentId());
            if (parent != null && parent.getData() != null) {
                List<TeacherFolderResource> list = (List<TeacherFolderResource>) parent.getData();
                list.remove(toDelete);
            }
            resources.remove(position);
        }
    }

    /**
     * Replaces earlier class rows rather than appending. The local `clazzList` shadows the
     * LiveData field and is the public row's own data list.
     */
    public void bindClasses(List<Clazz> selectedClasses) {
        TeacherFolderResource public_folder = findResource("public");
        if (public_folder != null) {
            List<TeacherFolderResource> clazzList = (List<TeacherFolderResource>) public_folder.getData();
            if (!clazzList.isEmpty()) {
                //移除旧的班级
                this.resources.removeAll(clazzList);
                // Must follow `removeAll`, which needs the old entries still in the list to find
                // them in `resources`.
                clazzList.clear();
            }
            for (Clazz clazz : selectedClasses) {
                TeacherFolderResource item = new TeacherFolderResource();
                item.setParentId(public_folder.getId());
                item.setData(clazz);
                clazzList.add(item);
            }
            int index = this.resources.indexOf(public_folder);
            // Inserts directly beneath the public row. For example, [edit, private, share, public]
            // with two classes becomes [edit, private, share, public, c1, c2].
            this.resources.addAll(index + 1, clazzList);
        }
    }

    /**
     * Rebuilds from `params`: a file gets only the edit row, while a folder gets four rows whose
     * selection mirrors the current open flag.
     */
    public void resetResources() {
        resources.clear();
        resources.add(createEditResource());
        if (params.isFolder()) {
            resources.add(createPrivateFolder());
            resources.add(createShareFolder());
            resources.add(createPublicFolder());
        }
    }

    /**
     * Both ids are non-empty, so `selectResource` treats the edit row like a visibility row.
     */
    public final TeacherFolderResource createEditResource() {
        TeacherFolderResource editResource = new TeacherFolderResource();
        if (!params.isFolder()) {
            editResource.setId("editResource");
        } else {
            editResource.setId("edit");
        }
        editResource.setName(params.getNameWithoutSuffix());
        return editResource;
    }

    public final TeacherFolderResource createPrivateFolder() {
        TeacherFolderResource private_folder = new TeacherFolderResource();
        private_folder.setId("private");
        private_folder.setName(getApplication().getApplicationContext().getResources().getString(R.string.cloud_private));
        private_folder.setDescription(getApplication().getApplicationContext().getResources().getString(R.string.cloud_only_show_self));
        // Selected when the open flag is "-2"; the share row uses "-1" and the public row uses
        // "0".
        private_folder.setSelected(StringUtils3.isEqual("-2",
                params.getOpenFlag()));
        return private_folder;
    }

    public final TeacherFolderResource createShareFolder() {
        TeacherFolderResource share_folder = new TeacherFolderResource();
        share_folder.setId("share");
        share_folder.setName(getApplication().getApplicationContext().getResources().getString(R.string.course_resource_share_teacher));
        share_folder.setDescription(getApplication().getApplicationContext().getResources().getString(R.string.folder_share_tips));
        share_folder.setSelected(StringUtils3.isEqual("-1",
                params.getOpenFlag()));
        return share_folder;
    }

    public final TeacherFolderResource createPublicFolder() {
        TeacherFolderResource public_folder = new TeacherFolderResource();
        public_folder.setId("public");
        public_folder.setName(getApplication().getApplicationContext().getResources().getString(R.string.course_resource_public));
        public_folder.setDescription(getApplication().getApplicationContext().getResources().getString(R.string.course_resource_specified_class));
        public_folder.setSelected(StringUtils3.isEqual("0",
                params.getOpenFlag()));
        // Starts with an empty mutable list, because `bindClasses` casts this data and adds to it
        // without a null check.
        public_folder.setData(new ArrayList<>());
        return public_folder;
    }

    public void createFolder() {
        // Fixed values are dataType "afolder" and source "1". unitId is sent only when non-empty.
        Map<String, Object> map = new HashMap<>();
        map.put("courseId", params.getCourseId());
        map.put("dataName", buildDataName());
        map.put("courseName", params.getCourseName());
        map.put("rootId", params.getRootId());
        map.put("dataType", "afolder");
        map.put("source", "1");
        map.put("isOpen", params.getOpenFlag());
        if (!StringUtils3.isEmpty(params.getUnitId())) {
            map.put("unitId", params.getUnitId());
        }
        // Class sharing is sent only in public-to-classes mode and only when at least one class is
        // bound; otherwise shared and classIds are left out.
        if ("0".equals(params.getOpenFlag())) {
            String classIds = buildClassIds();
            if (!StringUtils3.isEmpty(classIds)) {
                map.put("shared", true);
                map.put("classIds", classIds);
            }
        }
        LiveData<Resource2<Boolean>> source = repository.postStatus(map);
        // Same pattern as loadClasses. The result (success or error) detaches the source and
        // publishes the data, null on an error.
        createResult.addSource(source, new Observer<Resource2<Boolean>>() {
            @Override
            public void onChanged(@Nullable Resource2<Boolean> response) {
                if (response.isLoading()) {
                    loading.setValue(true);
                    return;
                }
                createResult.removeSource(source);
                loading.setValue(false);
                createResult.setValue(response.data);
            }
        });
    }

    /**
     * Unlike create, this sends dataId and sends isOpen only for folders, so a file's visibility
     * is not posted.
     */
    public void updateFolder() {
        Map<String, Object> map = new HashMap<>();
        map.put("dataId", params.getDataId());
        map.put("courseId", params.getCourseId());
        map.put("dataName", buildDataName());
        if (params.isFolder()) {
            map.put("isOpen", params.getOpenFlag());
        }
        if ("0".equals(params.getOpenFlag())) {
            String classIds = buildClassIds();
            if (!StringUtils3.isEmpty(classIds)) {
                map.put("shared", true);
                map.put("classIds", classIds);
            }
        }
        if (!StringUtils3.isEmpty(params.getUnitId())) {
            map.put("unitId", params.getUnitId());
        }
        LiveData<Resource2<Boolean>> source = repository.postResult(map);
        // Follows the `createFolder` pattern: loading emissions keep the source, and the first
        // result detaches it and publishes its data.
        updateResult.addSource(source, new Observer<Resource2<Boolean>>() {
            @Override
            public void onChanged(@Nullable Resource2<Boolean> response) {
                if (response.isLoading()) {
                    loading.setValue(true);
                    return;
                }
                updateResult.removeSource(source);
                loading.setValue(false);
                updateResult.setValue(response.data);
            }
        });
    }
}
