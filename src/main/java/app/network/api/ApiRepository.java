/*
 * Each call builds the Retrofit interface for the passport host through RetrofitProvider's token
 * client and returns the request's LiveData directly. Calls that need the account read its puid
 * from AccountManager at call time. The unit-number lookup goes through MineRepository instead of
 * this interface.
 */
package app.network.api;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.MineRepository;
import com.elnoren.study.settings.FaceCollectionStatus;
import com.gartetor.to.TData;

import java.util.Map;

import app.net2.Resource2;
import app.net2.RetrofitProvider;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Account settings requests of the settings screens: the account's unit numbers, its face
 * collection status, a problem report with its log, and whether the account takes recommendations.
 */
public class ApiRepository {
    public static final String BASE_URL = "https://passport.example/";

    /**
     * The methods return LiveData, so the Retrofit from createTokenRetrofit must carry a call
     * adapter that yields LiveData<Resource2<...>>.
     */
    public interface SettingsApi {
        @GET("apis/face/getCollectStatus")
        LiveData<Resource2<FaceCollectionStatus>> getFaceStatus(@Query("puid") String puid);

        @FormUrlEncoded
        @POST("apis/log/uploadProblemLog")
        LiveData<Resource2<TData>> uploadProblemLog(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("apis/user/setRecommendConfig")
        LiveData<Resource2<TData>> setRecommendConfig(@Field("puid") String puid, @Field("recommend") String recommendJson);
    }

    /**
     * A new Retrofit and proxy are made on every call, so nothing is shared between requests here.
     */
    public final SettingsApi api() {
        return RetrofitProvider.createTokenRetrofit(BASE_URL).create(SettingsApi.class);
    }

    /** The account's student and staff numbers in its units. */
    public LiveData<Resource2<ResponseResult<UnitAccountData>>> getExtendUserInfo(String puid) {
        return new MineRepository().getUnitAccounts(puid);
    }

    public LiveData<Resource2<FaceCollectionStatus>> getFaceStatus() {
        // getAccount() must return an account at this point, or reading its puid throws.
        return api().getFaceStatus(AccountManager.getInstance().getAccount().getPuid());
    }

    public LiveData<Resource2<TData>> uploadProblemLog(Map<String, String> params) {
        // The map's entries are sent as form fields exactly as given.
        return api().uploadProblemLog(params);
    }

    public LiveData<Resource2<TData>> setRecommendConfig(String recommendJson) {
        // recommendJson goes as the plain string field "recommend", next to the current account's
        // puid.
        return api().setRecommendConfig(AccountManager.getInstance().getAccount().getPuid(), recommendJson);
    }
}
