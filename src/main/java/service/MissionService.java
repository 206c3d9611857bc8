package service;

import androidx.lifecycle.LiveData;

import com.gartetor.loader.SimpleData;

import app.net2.Resource2;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Requests on the teacher's personal task library (tasks kept for reuse across classes).
 */
public interface MissionService {

    /** Takes the task with this aid out of the library; the answer carries result and msg. */
    @GET("apis/active/deletePersonalActive")
    LiveData<Resource2<SimpleData>> deleteMission(@Query("aid") String aid);
}
