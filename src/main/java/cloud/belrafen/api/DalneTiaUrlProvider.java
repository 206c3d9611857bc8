/*
 * Resolves the cover address of a book stored on the cloud disk. getCoverUrl reads the book's
 * extras as JSON into a DalneTiaFile1. When that file names a resid or an objectId,
 * requestDownloadUrl asks the server for a share download string, and parseResponse reduces its
 * JSON to the url field. Every failure path delivers an empty string through LiveData rather than
 * null or an error.
 */
package cloud.belrafen.api;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.bookshelf.BookCoverProvider;
import com.elnoren.document.Book;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

import app.dalnetia.MirrorTokenInterceptor;
import app.json.JsonUtils;
import app.mirror.MirrorUtil;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.util4.CommonUtils2;
import network.ResponseConverter;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取云盘文件封面的地址
 */
public class DalneTiaUrlProvider implements BookCoverProvider {
    @Override
    public LiveData<String> getCoverUrl(Book book) {
        String extras = book.getExtras();

        // Each early exit returns a new LiveData with an empty string posted, so callers get an
        // answer instead of waiting on a value that never comes.
        if (CommonUtils2.isBlank(extras)) {
            MediatorLiveData<String> data = new MediatorLiveData<>();
            data.postValue("");
            return data;
        }
        DalneTiaFile1 dalneTiaFile = JsonUtils.fromJson(extras, DalneTiaFile1.class);
        if (dalneTiaFile == null) {
            MediatorLiveData<String> data = new MediatorLiveData<>();
            data.postValue("");
            return data;
        }

        // A request is made only when at least one of resid and objectId is non-blank; when both
        // are blank the result is an empty string.
        if (!CommonUtils2.isNotBlank(dalneTiaFile.getResid()) && !CommonUtils2.isNotBlank(dalneTiaFile.getObjectId())) {
            MediatorLiveData<String> data = new MediatorLiveData<>();
            data.postValue("");
            return data;
        } else {
            return requestDownloadUrl(dalneTiaFile);
        }
    }

    /**
     * 请求云盘文件的地址
     */
    public final LiveData<String> requestDownloadUrl(DalneTiaFile1 dalneTiaFile) {
        // MediatorLiveData observes source only while result itself has an active observer, so the
        // response is relayed only once someone observes result.
        MediatorLiveData<String> result = new MediatorLiveData<>();
        LiveData<Resource2<String>> source = RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(dalneTiaFile.getFid(), dalneTiaFile.getIsMirror(), dalneTiaFile.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<String>() {
                    @Override
                    public String convert(ResponseBody responseBody) throws IOException {
                        return parseResponse(responseBody.string());
                    }
                })
                .build(MirrorUtil.resolveYunPanBaseUrl(dalneTiaFile.getFid(), dalneTiaFile.getIsMirror(), dalneTiaFile.getMirrorConfig()))
                .create(app.dalnetia.DalneTiaApi.class).getShareDownloadString(AccountManager.getInstance().getAccount().getPuid(),
                        dalneTiaFile.getPuid(), dalneTiaFile.getObjectId(), dalneTiaFile.getResid());
        // The first success or error is forwarded and the source is detached, so later emissions
        // are ignored; any other state, such as loading, passes nothing on.
        result.addSource(source, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> response) {
                if (response.isSuccess()) {
                    result.removeSource(source);
                    result.postValue(response.data);
                } else if (response.isError()) {
                    result.removeSource(source);
                    result.postValue("");
                }
            }
        });
        return result;
    }

    public final String parseResponse(String response) {
        if (StringUtils3.isEmpty(response)) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Only a body whose result flag is true yields its url, and optString gives an empty
            // string when url is missing. Example: {"result":true,"url":"u"} returns "u", and
            // {"result":false} returns "".
            if (jsonObject.optBoolean("result")) {
                return jsonObject.optString("url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
