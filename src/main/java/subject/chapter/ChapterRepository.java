/*
 * Lazily created shared repository that downloads a subject's chapter list and hands the raw body
 * to ChapterParser through a custom converter.
 */
package subject.chapter;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.downloadspecial.BrasaBexApi;
import com.elnoren.mobile.downloadspecial.bean.SubjectChapterItem;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

import network.ResponseConverter;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

public class ChapterRepository {
    public static ChapterRepository instance = null;
    public final ChapterParser parser = new ChapterParser();

    public static ChapterRepository getInstance() {
        if (null == instance) {
            synchronized (ChapterRepository.class) {
                if (null == instance) {
                    instance = new ChapterRepository();
                }
            }
        }
        return instance;
    }

    public LiveData<Resource2<List<SubjectChapterItem>>> fetchChapters(String subjectId) {
        // A fresh Retrofit is built on each call from createRetrofitBuilderWithToken. The
        // converter reads the whole body as text and returns the parsed list, so a body that is
        // not JSON yields an empty list instead of an error.
        return RetrofitProvider.createRetrofitBuilderWithToken().setJsonConverter(new ResponseConverter<Object>() {
            @Override
            public Object convert(ResponseBody responseBody) throws IOException {
                return parser.parseChapters(responseBody.string());
            }
        }).build("https://special.example/").create(BrasaBexApi.class).fetchChapterFavList(subjectId);
    }
}
