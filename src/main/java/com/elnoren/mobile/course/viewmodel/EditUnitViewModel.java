/*
 * Holds the state of a unit-editing screen and turns two server requests into results the screen
 * observes. That state is the course, the units the user changed and the unit/course items on
 * display. updateUnit queries one unit and, when the server reports result 1, drops that unit from
 * both in-memory lists before posting the data. deleteUnits sends every changed unit as JSON and,
 * on success, copies the new names onto the displayed items. Each request is attached to a
 * MediatorLiveData only until it finishes, and an error posts null. setCourse and
 * setUnitCourseItems must be called before these requests, since both paths read those fields.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.elnoren.mobile.course.bean.UnitCourseItem;
import com.elnoren.mobile.course.persistence.CourseUnitRepository;
import com.elnoren.mobile.course.ui.EditUnitActivity;
import com.elnoren.mobile.study.model.Data;

import app.net2.Resource2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditUnitViewModel extends AndroidViewModel {
    /**
     * Receives the Data of a finished updateUnit request, or null when the request ends in error.
     */
    private MediatorLiveData<Data> updateResult = new MediatorLiveData<>();
    private MediatorLiveData<Data> deleteResult = new MediatorLiveData<>();
    /**
     * Units whose names or ids are sent by deleteUnits. setUnits replaces the contents, so this
     * list instance stays the same for the view model's lifetime.
     */
    private List<CourseUnit> units = new ArrayList<>();
    private Course course;
    private CourseUnit unit;
    private List<UnitCourseItem> unitCourseItems;

    private CourseUnitRepository repository = CourseUnitRepository.getInstance();

    public EditUnitViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Asks the repository about one unit of the current course; the answer arrives asynchronously
     * through updateResult.
     */
    public void updateUnit(EditUnitActivity activity, CourseUnit unit) {
        final LiveData<Resource2<Data>> liveData =
                repository.queryUnitData(course.id, unit.getUnitId());

        updateResult.addSource(liveData, new Observer<Resource2<Data>>() {
            @Override
            public void onChanged(@Nullable Resource2<Data> apiResponse) {
                if (apiResponse.isLoading()) {
                    return;
                }
                if (apiResponse.isSuccess()) {
                    // Only a result of 1 triggers the local removal. Any other value is still
                    // posted, so observers must check getResult themselves.
                    if (apiResponse.data.getResult() == 1) {
                        removeUnit(unit);
                    }
                    // Detaching before posting keeps a later emission from this request from
                    // running the observer again and removing the unit twice.
                    updateResult.removeSource(liveData);
                    updateResult.postValue(apiResponse.data);
                } else if (apiResponse.isError()) {
                    updateResult.removeSource(liveData);
                    updateResult.postValue(null);
                }
            }
        });
    }

    /**
     * Sends the course id as "courseid" and the whole units list, serialized by unitsToJson, as
     * "unitids".
     */
    public void deleteUnits(EditUnitActivity addUnitActivity) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("courseid", course.id);
        params.put("unitids", unitsToJson());
        final LiveData<Resource2<Data>> liveData = repository.queryDataByParams(params);
        deleteResult.addSource(liveData, new Observer<Resource2<Data>>() {
            @Override
            public void onChanged(@Nullable Resource2<Data> apiResponse) {
                if (apiResponse.isLoading()) {
                    return;
                }

                if (apiResponse.isSuccess()) {
                    // Names are synced before the post, so observers of deleteResult already see
                    // the renamed items.
                    syncUnitNames();
                    deleteResult.removeSource(liveData);
                    deleteResult.postValue(apiResponse.data);
                } else if (apiResponse.isError()) {
                    deleteResult.removeSource(liveData);
                    deleteResult.postValue(null);
                }
            }
        });
    }

    public Course getCourse() {
        return course;
    }

    public MediatorLiveData<Data> getUpdateResult() {
        return updateResult;
    }

    /**
     * For units A (id 1) and B (id 2) this yields
     * [{"unitName":"A","unitId":1},{"unitName":"B","unitId":2}]. An empty list yields "[]". If a
     * put throws, the array built so far is returned.
     */
    private String unitsToJson() {
        JSONArray jsonArray = new JSONArray();
        JSONObject object;
        try {
            for (CourseUnit unit : units) {
                object = new JSONObject();
                object.put("unitName", unit.getUnitName());
                object.put("unitId", unit.getUnitId());
                jsonArray.put(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    public MediatorLiveData<Data> getDeleteResult() {
        return deleteResult;
    }

    public List<UnitCourseItem> getUnitCourseItems() {
        return unitCourseItems;
    }

    public CourseUnit getUnit() {
        return unit;
    }

    /**
     * Copies changeList into the kept list, so later changes to changeList do not reach this view
     * model.
     */
    public void setUnits(List<CourseUnit> changeList) {
        units.clear();
        units.addAll(changeList);
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public void setUnit(CourseUnit unit) {
        this.unit = unit;
    }

    public void setUnitCourseItems(List<UnitCourseItem> unitCourseItems) {
        this.unitCourseItems = unitCourseItems;
    }

    // 删除内存中的单元
    private void removeUnit(CourseUnit unit) {

        // An explicit Iterator is used so the matched item can be removed while traversing.
        Iterator<UnitCourseItem> itemIterator = unitCourseItems.iterator();

        while (itemIterator.hasNext()) {
            UnitCourseItem item = itemIterator.next();
            if (Objects.equals(unit.getUnitId(), item.getUnit().getUnitId())) {
                // If the removed unit was expanded, the first remaining item is unfolded instead.
                boolean wasExpanded = !item.getUnit().isFold();
                itemIterator.remove();
                // For items [A expanded, B, C], removing A leaves [B, C] with B unfolded. The
                // isEmpty check covers the case where A was the only item.
                if (wasExpanded && !unitCourseItems.isEmpty()) {
                    unitCourseItems.get(0).getUnit().setFold(false);
                }
                break;
            }
        }
        // Only the first unit with a matching id is removed. The break right after the removal
        // ends the loop before the for-each iterator is used again.
        for (CourseUnit courseUnit : units) {
            if (Objects.equals(unit.getUnitId(), courseUnit.getUnitId())) {
                units.remove(courseUnit);
                break;
            }
        }
    }

    // 同步内存中的单元名称
    private void syncUnitNames() {

        // Every displayed item whose unit id matches a changed unit takes that unit's name. Items
        // with no matching unit keep their names.
        for (CourseUnit courseUnit : units) {
            for (UnitCourseItem item : unitCourseItems) {
                if (Objects.equals(courseUnit.getUnitId(), item.getUnit().getUnitId())) {
                    item.getUnit().setUnitName(courseUnit.getUnitName());
                }
            }
        }

    }
}
