package api;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.player.resource.model.VideoData;
import com.elnoren.mobile.player.web.model.VideoSeriesItem;

import java.util.List;

import app.net2.Resource2;
import retrofit2.http.GET;
import retrofit2.http.Url;

/** Fetches a video resource's full url; the caller's converter parses the answer. */
public interface UrlApi {
    /** The video's data (addresses, title ...). */
    @GET
    LiveData<Resource2<VideoData>> get(@Url String url);

    /** The items of a video series. */
    @GET
    LiveData<Resource2<List<VideoSeriesItem>>> request(@Url String url);
}
