/*
 * Runs OCR on a single image and reports the outcome through one LiveData. execute first builds
 * request parameters off the calling thread: the image goes in either as its http(s) URL or as
 * base64 file content, and the JSON body is signed with a salted hash. handleParamsResult then
 * posts an error result when building failed, or chains to fetchOcrResult. fetchOcrResult sends
 * the signed body through OcrClient and converts the reply. Each execute call creates fresh
 * parameters with a new nonce and timestamp.
 */
package app.ocr;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.elnoren.android.file.UriFile;
import com.elnoren.android.util.UriFileReader;
import com.elnoren.library.async2.CallData;
import com.gartetor.to.TData;
import com.elnoren.ocr.core.OcrClient;
import com.elnoren.ocr.core.RequestParams;
import com.elnoren.ocr.core.bean.ImageOcrData;
import com.elnoren.ocr.core.bean.ImageParams;
import com.elnoren.ocr.model.ImageOcrResult;

import app.util4.CommonUtils2;
import app.util4.HashUtil;

import app.error.ErrorMessages;
import app.json.JsonUtils;
import asynctask.AsyncTasks;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OcrImageTask extends OcrTaskFactory.OcrTaskBuilder<ImageOcrResult> {

    public OcrImageTask(@NonNull Context context, @NonNull Uri uri) {
        super(context, uri);
    }

    private RequestParams buildRequestParams(ImageParams imageParams) throws Throwable {
        List<ImageParams.OcrImage> images = new ArrayList<>();
        ImageParams.OcrImage image = new ImageParams.OcrImage();

        String scheme = uri.getScheme();
        // An http or https URI is sent as its URL string with type 1. Any other scheme is read
        // locally and sent as base64 with type 2.
        if (scheme != null && (scheme.toLowerCase().startsWith("http") || scheme.toLowerCase().startsWith("https"))) {
            image.data = uri.toString();
            image.type = 1;
        } else {
            UriFile uriFile = UriFile.factory().fromUri(context, uri);
            if (uriFile == null) {
                // Failures come back as error RequestParams carrying a user-facing message rather
                // than as exceptions. handleParamsResult copies that message into the result.
                return RequestParams.createError("找不到该图片");
            }
            // The limit is 5 * 1024 * 1024 = 5,242,880 bytes. For example, a 6,000,000-byte file
            // is rejected before being read.
            if (uriFile.length() > 5 * 1024 * 1024) {
                return RequestParams.createError("图片大小不能超过5M");
            }

            String base64 = UriFileReader.readUriToBase64String(context, uri);
            if (CommonUtils2.isBlank(base64)) {
                return RequestParams.createError("图片数据转换异常(B)");
            }
            image.data = base64;
            image.type = 2;
        }

        // dataId is null unless setDataId was called before execute.
        image.dataId = dataId;
        images.add(image);
        imageParams.setImages(images);

        // Serialization happens after the images are set, so the signature covers the complete
        // request.
        String json = JsonUtils.toJson(imageParams);
        if (CommonUtils2.isBlank(json)) {
            return RequestParams.createError("图片数据转换异常(J)");
        }

        // The signature is the hash of the JSON string joined with the salt. fetchOcrResult sends
        // this exact JSON string as the body, so the body and the signature must never diverge.
        String md5 = HashUtil.hash(json + OcrTaskFactory.SIGNATURE_SALT);
        if (CommonUtils2.isBlank(md5)) {
            return RequestParams.createError("图片数据转换异常(M)");
        }
        return RequestParams.createSuccess(json, md5);
    }

    public static RequestParams toRequestParams(CallData callData) {
        // A null CallData gives null, which handleParamsResult reports with a generic conversion
        // message.
        return callData != null ? (RequestParams) callData.getData() : null;
    }

    private void handleParamsResult(final MediatorLiveData<ImageOcrResult> result, LiveData<RequestParams> source, RequestParams params) {
        // Detaching the params source first means only its first emission is handled. It also
        // ensures the mediator then follows only the OCR response.
        result.removeSource(source);
        if (params == null || !params.isSuccess()) {
            ImageOcrResult ocrResult = new ImageOcrResult();
            ocrResult.setMsg(params != null ? params.getMsg() : "图片数据转换异常");
            result.postValue(ocrResult);
        } else {
            result.addSource(fetchOcrResult(params), result::postValue);
        }
    }


    @Override
    public LiveData<ImageOcrResult> execute() {
        MediatorLiveData<ImageOcrResult> liveData = new MediatorLiveData<>();

        // The parameter build runs serially in the background. The mediator forwards its result
        // once observed.
        LiveData<RequestParams> paramsLiveData = fetchParams(createImageParams());
        liveData.addSource(paramsLiveData, params -> handleParamsResult(liveData, paramsLiveData, params));
        return liveData;
    }

    public final LiveData<RequestParams> fetchParams(ImageParams imageParams) {
        return Transformations.map(
                AsyncTasks.executeSerial(() -> buildRequestParams(imageParams)).execute(),
                OcrImageTask::toRequestParams);
    }

    public final ImageParams createImageParams() {
        ImageParams imageParams = new ImageParams();
        if (CommonUtils2.isNotBlank(account)) {
            ImageParams.OcrUser ocrUser = new ImageParams.OcrUser();
            ocrUser.account = account;
            imageParams.setUser(ocrUser);
        }

        imageParams.setSecretId(OcrTaskFactory.SECRET_ID);
        // Math.random() lies in [0, 1), so after truncation the nonce ranges from 0 to 99999.
        imageParams.setNonce((int) (Math.random() * 100000));
        imageParams.setTimestamp(System.currentTimeMillis());
        return imageParams;
    }

    public final LiveData<ImageOcrResult> fetchOcrResult(RequestParams params) {
        MutableLiveData<ImageOcrResult> liveData = new MutableLiveData<>();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.getJson());

        OcrClient.getInstance().recognize(requestBody, params.getSignature())
                .enqueue(new Callback<TData<List<ImageOcrData>>>() {
                    @Override
                    public void onFailure(Call<TData<List<ImageOcrData>>> call, Throwable t) {
                        ImageOcrResult result = new ImageOcrResult();
                        result.setMsg(ErrorMessages.getMessage(t));
                        liveData.postValue(result);
                    }

                    @Override
                    public void onResponse(Call<TData<List<ImageOcrData>>> call, Response<TData<List<ImageOcrData>>> response) {
                        ImageOcrResult result = new ImageOcrResult();
                        // A non-2xx response or a null body posts a result whose success flag and
                        // message are left unset.
                        if (response.isSuccessful()) {
                            TData<List<ImageOcrData>> dataModel = response.body();
                            if (dataModel != null) {
                                // A result code of 1 marks success. Only the first recognized item
                                // is kept, and an empty or null list leaves the data unset.
                                result.setSuccess(dataModel.getResult() == 1);
                                result.setMsg(dataModel.getErrorMsg());
                                if (dataModel.getData() != null && !dataModel.getData().isEmpty()) {
                                    result.setData(dataModel.getData().get(0));
                                }
                            }
                        }
                        liveData.postValue(result);
                    }
                });
        return liveData;
    }


}
