/*
 * Wraps the home API's invite-code endpoints behind one shared repository instance. Each method
 * builds a fresh `HomeApi` for the same base URL, in one of two ways: `createRetrofitMaybeToken`,
 * or a token builder with `InviteCodeResponseParser` as its JSON converter so replies parse into
 * `InviteCodeResult`. Results reach the caller in one of three ways: a returned `LiveData`, a
 * `LiveData` observed with the caller's lifecycle owner and observer, or a Retrofit `Call`
 * enqueued and relayed to a `ResultCallback2`. No state is kept between calls apart from the
 * static instance.
 */
package app.invitecode;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.elnoren.library.network.ServerException;
import com.elnoren.mobile.study.home.invitecode.InviteCodeData;
import com.elnoren.mobile.study.home.invitecode.InviteCodeResponseParser;
import com.elnoren.mobile.study.home.invitecode.InviteCodeResult;
import com.elnoren.mobile.study.model.Data;
import com.gartetor.loader.Data1;
import com.gartetor.util.AppConfig;

import app.api3.HomeApi;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import network.ResultCallback2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InviteCodeRepository {
    /**
     * Created eagerly when the class loads; the field is public and not final, so any code may
     * replace the instance that `getInstance` returns.
     */
    public static InviteCodeRepository instance = new InviteCodeRepository();

    public static InviteCodeRepository getInstance () {
        return instance;
    }

    /**
     * The caller's observer is bound to `lifecycleOwner`, so `LiveData` stops delivering to it
     * once that owner is destroyed.
     */
    public void checkInviteCode(LifecycleOwner lifecycleOwner, final String inviteCode, Observer<Resource2<Data>> callback) {
        HomeApi homeApi = RetrofitProvider.createRetrofitMaybeToken("https://apps.campus.example/", true)
                .create(HomeApi.class);
        LiveData<Resource2<Data> > liveData = homeApi.quitInviteCode(inviteCode);
        liveData.observe(lifecycleOwner, callback);
    }

    public LiveData<Resource2<Data1<InviteCodeData>>> getInviteCodeLive() {
        HomeApi homeApi = RetrofitProvider.createRetrofitMaybeToken("https://apps.campus.example/", true)
                .create(HomeApi.class);
        // The `LiveData` is handed back without an observer, so the caller chooses the lifecycle
        // owner that receives the result.
        return homeApi.getHomeConfigByDelete(1);
    }

    /**
     * Outcomes map as follows: a transport error goes to `onFailure` with the original throwable;
     * a non-2xx reply goes to `onFailure` with a `ServerException`; a 2xx reply goes to
     * `onResponse` with a body that is never null.
     */
    public void fetchInviteCode(final String uid, final ResultCallback2<Data<InviteCodeData>> callback) {
        HomeApi homeApi = RetrofitProvider.createRetrofitMaybeToken("https://apps.campus.example/", true)
                .create(HomeApi.class);
        Call<Data<InviteCodeData>> mCall = homeApi.getHomeConfig(uid);
        mCall.enqueue(new Callback<Data<InviteCodeData>>() {
            @Override
            public void onFailure(Call<Data<InviteCodeData>> call, Throwable t) {
                callback.onFailure(t);
            }

            @Override
            public void onResponse(Call<Data<InviteCodeData>> call, Response<Data<InviteCodeData>> response) {
                if (response.isSuccessful()) {
                    Data<InviteCodeData> data = response.body();
                    // A successful reply with no body makes `body()` return null; an empty `Data`
                    // is passed instead, so `onResponse` never receives null.
                    if (data == null) {
                        data = new Data<>();
                    }
                    callback.onResponse(data);
                } else {
                    // Only the HTTP status message is carried; the error body of the reply is not
                    // read.
                    callback.onFailure(new ServerException(response.message()));
                }
            }
        });
    }

    public LiveData<Resource2<InviteCodeResult>> recoverInviteCode(String inviteCode) {
        // The custom converter is what turns this endpoint's reply into `InviteCodeResult`; the
        // plain builder used above would not.
        HomeApi homeApi = RetrofitProvider.createRetrofitBuilderWithToken()
                .setJsonConverter(new InviteCodeResponseParser())
                .build("https://apps.campus.example/").create(HomeApi.class);
        // The same verify endpoint family is called here with the fixed function name "recovery".
        return homeApi.verifyInviteCodeByFunc(inviteCode, "recovery");
    }

    public void submitInviteCode(LifecycleOwner lifecycleOwner, final String inviteCode, int loginId,
                                 int completeValue, int mustBindHome,
                                 Observer<Resource2<InviteCodeResult>> callback) {

        HomeApi homeApi = RetrofitProvider.createRetrofitBuilderWithToken()
                .setJsonConverter(new InviteCodeResponseParser())
                .build("https://apps.campus.example/").create(HomeApi.class);
        // `loginId`, `completeValue` and `mustBindHome` are forwarded unchanged, and the client
        // type is sent as its decimal string.
        LiveData<Resource2<InviteCodeResult>> liveData = homeApi.verifyInviteCodeWithParams(inviteCode, loginId, completeValue, mustBindHome ,String.valueOf(AppConfig.clientType));
        liveData.observe(lifecycleOwner, callback);
    }

    public void queryInviteCode(LifecycleOwner lifecycleOwner, final String inviteCode, Observer<Resource2<InviteCodeResult>> callback) {
        HomeApi homeApi = RetrofitProvider.createRetrofitBuilderWithToken()
                .setJsonConverter(new InviteCodeResponseParser())
                .build("https://apps.campus.example/").create(HomeApi.class);
        // Sends only the code, with the same converter setup as `submitInviteCode`, and delivers
        // through the caller's owner and observer.
        LiveData<Resource2<InviteCodeResult>> liveData = homeApi.verifyInviteCode(inviteCode);
        liveData.observe(lifecycleOwner, callback);
    }

}
