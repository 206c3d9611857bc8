package repository;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.study.home.education.bean.Education;
import com.elnoren.mobile.study.home.education.bean.EducationStage;
import com.gartetor.loader.Data1;
import com.gartetor.to.TData;

import java.util.List;

import app.api3.HomeApi;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The education stage of an account (the stage the home page tailors its content to): the stages
 * to choose from, the account's stage, and saving a new choice, from the home config service.
 */
public class EducationRepository {

    public interface EducationApi {
        @GET("apis/education/getStageList")
        LiveData<Resource2<Data1<List<EducationStage>>>> getStages();

        @GET("apis/education/getUserEducation")
        LiveData<Resource2<TData<Education>>> getAccountEducation(@Query("puid") String puid);

        @FormUrlEncoded
        @POST("apis/education/saveUserEducation")
        LiveData<Resource2<TData<Education>>> saveEducation(@Field("puid") String puid, @Field("educationId") String educationId);
    }

    public static volatile EducationRepository instance;

    public static EducationRepository getInstance() {
        if (instance == null) {
            synchronized (EducationRepository.class) {
                if (instance == null) {
                    instance = new EducationRepository();
                }
            }
        }
        return instance;
    }

    public final EducationApi api() {
        return RetrofitProvider.createRetrofitMaybeToken(HomeApi.HOME_URL, true).create(EducationApi.class);
    }

    public LiveData<Resource2<Data1<List<EducationStage>>>> observeStages() {
        return api().getStages();
    }

    public LiveData<Resource2<TData<Education>>> observeAccountEducation(String puid) {
        return api().getAccountEducation(puid);
    }

    /**
     * Saves educationId as the account's stage; the answer holds the stage as saved.
     */
    public LiveData<Resource2<TData<Education>>> observeEducation(String puid, String educationId) {
        return api().saveEducation(puid, educationId);
    }
}
