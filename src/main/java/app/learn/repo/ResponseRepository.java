/*
 * Wraps the outcome of one Retrofit call into ResponseResult objects delivered through LiveData.
 * fetchResponse builds a token-bearing Retrofit client whose converter keeps the raw body text
 * instead of parsing it. It calls getImUserInfo with the given puid and a fixed second argument,
 * then posts either the converted result or a ResponseResult holding only an error message.
 * toErrorResult builds the same message-only shape from a Throwable.
 */
package app.learn.repo;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.study.contacts.coursebean.ResponseResult;

import app.contacts.api.TeachingClassApi;
import app.error.ErrorMessages;
import app.net2.RetrofitProvider;
import network.ResponseConverter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用来处理后台返回的原始Response，使用ResponseResult包装一下
 */
public class ResponseRepository {

    /**
     * Builds a ResponseResult carrying only the message that ErrorMessages derives from t; nothing
     * else on it is set.
     */
    public final ResponseResult toErrorResult(Throwable t) {
        String message = ErrorMessages.getMessage(t);
        ResponseResult result = new ResponseResult();
        result.setMsg(message);
        return result;
    }

    //获取原始 ResponseResult
    public LiveData<ResponseResult> fetchResponse(String puid) {
        // Returned empty at once; the value arrives only when the enqueued callback below runs, so
        // observers see nothing until the request finishes.
        final MutableLiveData<ResponseResult> liveData = new MutableLiveData<>();
        RetrofitProvider.createRetrofitBuilderWithToken()
                .setJsonConverter(new ResponseConverter<ResponseResult>() {
                    @Override
                    public ResponseResult convert(ResponseBody value) throws IOException {
                        // The body is read whole as a string and stored as raw data without
                        // parsing; ResponseBody.string() consumes the stream, so it can be read
                        // only once.
                        ResponseResult result = new ResponseResult();
                        result.setRawData(value.string());
                        return result;
                    }
                })
                .build("https://learn.example/")
                .create(TeachingClassApi.class)
                .getImUserInfo(puid, "1")
                .enqueue(new Callback<ResponseResult>() {
                    @Override
                    public void onFailure(Call<ResponseResult> call, Throwable throwable) {
                        // Transport failures such as no connection or a timeout become a
                        // message-only result instead of an exception, so observers receive a
                        // value on this path as well.
                        String message = ErrorMessages.getMessage(throwable);
                        ResponseResult result = new ResponseResult();
                        result.setMsg(message);
                        liveData.setValue(result);
                    }

                    @Override
                    public void onResponse(Call<ResponseResult> call, Response<ResponseResult> response) {
                        // For 2xx codes the converted body, holding the raw text from the
                        // converter above, is passed through; any other status gets a fixed
                        // network-error message.
                        if(response.isSuccessful()) {
                            liveData.setValue(response.body());
                        }else{
                            ResponseResult result = new ResponseResult();
                            result.setMsg("网络异常");
                            liveData.setValue(result);
                        }
                    }
                }

            );

        return liveData;
    }

}
