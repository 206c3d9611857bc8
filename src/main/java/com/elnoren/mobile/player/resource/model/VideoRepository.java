/*
 * Fetches series data in two styles. Video details and episode lists use a token-carrying Retrofit
 * client whose converter passes the whole response text to the JSON parsers here; results arrive
 * wrapped in Resource2 at a lifecycle-bound observer. The search request is read as XML on a new
 * thread, streamed item by item through a SAX handler, and collected into a list that is posted to
 * LiveData when the handler completes. The parsers catch JSON errors themselves: parseVideoData
 * returns null for empty input and result 0 on failure, and parseVideoItems returns an empty list.
 */
package com.elnoren.mobile.player.resource.model;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.player.web.model.VideoSeriesInfo;
import com.elnoren.mobile.player.web.model.VideoSeriesItem;
import loader.SeriesXmlHandler;

import app.net2.RetrofitProvider;
import app.net2.Resource2;

import app.util4.CommonUtils2;

import io.reactivex.android.schedulers.AndroidSchedulers;

import network.ResponseConverter;

import api.UrlApi;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class VideoRepository {

    public VideoRepository() {
    }

    public void loadVideoData(String url, LifecycleOwner owner,
                              Observer<Resource2<VideoData>> observer) {
        // Builds a token-bearing client whose converter turns the body text into VideoData, then
        // issues get(url) and binds the response to owner and observer.
        RetrofitProvider.createRetrofitBuilderWithToken()
                .setJsonConverter(new ResponseConverter<VideoData>() {
                    @Override
                    public VideoData convert(ResponseBody responseBody) throws IOException {
                        return parseVideoData(responseBody.string());
                    }
                })
                .build("https://learn.example")
                .create(UrlApi.class)
                .get(url)
                .observe(owner, observer);
    }

    /**
     * Each call makes a new request and a new LiveData. The LiveData is set once, with every item,
     * after the SAX handler signals completion, and items collect in a list shared with the
     * subscriber below.
     */
    public MutableLiveData<List<VideoSeriesItem>> searchSeriesItems(String seriesId) {
        MutableLiveData<List<VideoSeriesItem>> liveData = new MutableLiveData<>();
        List<VideoSeriesItem> result = new ArrayList<>();
        String urlParam = String.format("action=search&page=0&count=214748364&sid=%s", seriesId);
        String url = "http://mobile.example/iphone/getdata.aspx?" + urlParam;
        Observable.create(new ObservableOnSubscribe<VideoSeriesItem>() {
            @Override
            public void subscribe(ObservableEmitter<VideoSeriesItem> emitter) throws Exception {
                // If the URL is malformed the exception is only printed and dataUrl stays null, so
                // openStream below throws inside the outer try and nothing is emitted.
                URL dataUrl = null;
                try {
                    dataUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xmlReader = sp.getXMLReader();
                    // 禁止解析外部实体
                    xmlReader.setEntityResolver(new EntityResolver() {
                        @Override
                        public InputSource resolveEntity(String publicId, String systemId) {
                            return new InputSource(new StringReader(""));
                        }
                    });
                    // The handler drives the emitter on this background thread: each parsed item
                    // becomes onNext, and the handler's completion becomes onComplete.
                    SeriesXmlHandler handler = new SeriesXmlHandler(new VideoItemCallback() {
                        @Override
                        public void onComplete() {
                            emitter.onComplete();
                        }

                        @Override
                        public void onItem(VideoSeriesItem item) {
                            emitter.onNext(item);
                        }
                    });
                    xmlReader.setContentHandler(handler);
                    // The stream is closed after parsing, whether or not parse throws.
                    try (InputStream in = dataUrl.openStream()) {
                        xmlReader.parse(new InputSource(in));
                    }
                } catch (Exception e) {
                    // Network and parse failures are printed here and never passed to the emitter.
                    // As a result the subscriber's onError is not called and the LiveData is not
                    // set.
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<VideoSeriesItem>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(VideoSeriesItem item) {
                // This runs on the main thread after observeOn, so the plain ArrayList is only
                // appended to from one thread.
                result.add(item);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                // Publishes the same list instance that onNext filled.
                liveData.setValue(result);
            }
        });
        return liveData;
    }

    /**
     * The series id is placed into the query with String.format, and the response body reaches
     * parseVideoItems through the converter before being wrapped for the observer.
     */
    public void loadScribeItems(final String seriesId, LifecycleOwner owner,
                                Observer<Resource2<List<VideoSeriesItem>>> observer) {
        String url = String.format("https://learn.example/apis/scribe/getScribeVideoItems?dxid=%s&cpage=1&pagesize=2147483647&type=android",
                seriesId);
        RetrofitProvider.createRetrofitBuilderWithToken()
                .setJsonConverter(new ResponseConverter<List<VideoSeriesItem>>() {
                    @Override
                    public List<VideoSeriesItem> convert(ResponseBody responseBody) throws IOException {
                        return parseVideoItems(responseBody.string());
                    }
                })
                .build("https://learn.example")
                .create(UrlApi.class)
                .request(url)
                .observe(owner, observer);
    }

    /**
     * Returns null for empty input. Otherwise the result code is stored first, and any value other
     * than 1 returns with only that code set; for example, a body with result 2 gives result 2
     * with video and itemList null. A missing result key, msg object or video object throws inside
     * the try and yields result 0.
     */
    public VideoData parseVideoData(String jsonString) {
        if (CommonUtils2.isEmpty(jsonString)) return null;
        VideoData data = new VideoData();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            int result = jsonObject.getInt("result");
            data.setResult(result);
            if (result != 1) {
                return data;
            }
            JSONObject msgObject = jsonObject.optJSONObject("msg");
            JSONObject videoObject = msgObject.optJSONObject("video");
            VideoSeriesInfo video = new VideoSeriesInfo();
            video.setSeriesid(videoObject.optString("videoid"));
            video.setTitle(videoObject.optString("videoname"));
            video.setSpeaker(videoObject.optString("lecturer"));
            video.setSpeakerPosition(videoObject.optString("position"));
            video.setSpeakerInstructors(videoObject.optString("instructors"));
            video.setSummary(videoObject.optString("summary"));

            JSONArray itemListArray = msgObject.optJSONArray("itemList");
            List<VideoSeriesItem> itemList = new ArrayList<>();
            // A missing itemList gives an empty list rather than null, and entries that are not
            // objects are skipped.
            if (itemListArray != null) {
                for (int i = 0; i < itemListArray.length(); i++) {
                    JSONObject itemObject = itemListArray.optJSONObject(i);
                    if (itemObject == null) {
                        continue;
                    }
                    VideoSeriesItem item = new VideoSeriesItem();
                    item.setM3u8Url(itemObject.optString("muepath"));
                    item.setVideoId(itemObject.optString("dxid"));
                    // Each item's series id, summary and speaker are copied from the parent video
                    // rather than read from the item object.
                    item.setSeriesId(video.getSeriesid());
                    item.setVideoName(itemObject.optString("itemname"));
                    item.setVideoUrl(itemObject.optString("mpepath"));
                    item.setAbstractInfo(video.getSummary());
                    item.setSpeaker(video.getSpeaker());
                    itemList.add(item);
                }
            }
            // video and itemList are set only after parsing succeeds, so a failure earlier leaves
            // both null.
            data.setVideo(video);
            data.setItemList(itemList);
        } catch (Exception e) {
            e.printStackTrace();
            data.setResult(0);
        }
        return data;
    }

    /**
     * Expects a top-level JSON array in which each object becomes an item with a series id, a
     * video id and two URLs; no video name is set. Empty input, or text that is not an array,
     * returns an empty list.
     */
    public List<VideoSeriesItem> parseVideoItems(String jsonString) {
        List<VideoSeriesItem> items = new ArrayList<>();
        if (CommonUtils2.isEmpty(jsonString)) return items;
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject == null) continue;
                VideoSeriesItem item = new VideoSeriesItem();
                item.setSeriesId(jsonObject.optString("videoDxid"));
                item.setVideoId(jsonObject.optString("dxid"));
                item.setVideoUrl(jsonObject.optString("movAddre"));
                item.setM3u8Url(jsonObject.optString("m3u8Addre"));
                items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }
}
