package mooc;

import androidx.lifecycle.LiveData;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;

import app.net2.Resource2;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Classes and courses on the course (mooc) server: a class by id with the fields asked for (the
 * "gas/clazz" request ApiUrls builds), or a class or course from a full address.
 */
public interface MoocApi {

    @GET("gas/clazz")
    LiveData<Resource2<Clazz>> getClazz(@Query("id") String id, @Query("fields") String fields, @Query("view") String view);

    @GET
    LiveData<Resource2<Clazz>> getClazzByUrl(@Url String url);

    @GET
    LiveData<Resource2<Course>> getCourseByUrl(@Url String url);
}
