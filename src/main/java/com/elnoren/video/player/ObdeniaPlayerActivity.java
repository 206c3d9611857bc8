/*
 * Player screen that decides at creation how to obtain its play list from the launching intent,
 * then feeds the results to the base activity through the inherited handler. A view intent or the
 * videoType extra picks one of three modes: an online series, a local video or an external video.
 * In online mode the "from" extra picks the source: a JSON or XML download on a background thread,
 * a PlayListLoader subclass that calls back onPlayListLoaded, or a single bean carried in the
 * intent. Loader threads post single beans with message what 1 and the final list or completion
 * with what 0. release flags the threads finished so that late results are dropped.
 */
package com.elnoren.video.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.library.helper.StatusBarUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.video.database.ObdeNiaPlayListBean;
import com.elnoren.video.document.VideoSeriesInfo;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.video.loader.PlayListCallback;
import loader.SeriesXmlHandler;
import model.PlaybackActions;
import com.gartetor.util.HttpUtil2;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

@NBSInstrumented
public class ObdeniaPlayerActivity extends AbstractObdeniaPlayActivity {

    public final String TAG = ObdeniaPlayerActivity.class.getSimpleName();
    public SeriesXmlLoader seriesXmlLoader;
    public VideoListLoader seriesListLoader;
    public PlayListLoader playListFetcher;
    public NBSTraceUnit traceUnit;

    public String sourceType;
    /**
     * A series id is appended to this search link to form the XML request in onCreate's default
     * branch.
     */
    public String seriesSearchUrl = "http://www.vendor.example/iphone/getdata.aspx?action=search&page=0&count=214748364&sid=";

    public static final String FROM_OPEN_COURSE = "opencource";
    public static final String FROM_TITLE_VIDEO = "tittlevideo";
    public static final String FROM_WEBAPP = "webapp";

    public String getSearchUrl() {
        return seriesSearchUrl;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends at the close of this method, so it
        // brackets the whole creation.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        StatusBarUtils.applyStatusBarStyle(getWindow(), 0xFF000000, false);

        // retryLoadCourseCached holds the launch mode: 2 for a view intent, otherwise the
        // videoType extra. Only 1, 0 and 2 are handled below; any other value loads nothing.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            retryLoadCourseCached = 2;
        } else {
            extras = intent.getExtras();
            retryLoadCourseCached = extras.getInt("videoType");
            int srcType = intent.getIntExtra("srcType", 0);
            // With srcType 10 the intent describes a single video, which is packed here into a
            // bean stored as playListBean. initSeriesInfo and the title-video branch then read it
            // like any other launch.
            if (srcType == 10) {
                ObdeNiaPlayListBean spb = new ObdeNiaPlayListBean();
                spb.setnCurrentPlay(1);
                spb.setnCurrentPlayTime(0);
                spb.setnVideoType(1);
                spb.setStrSeriesId(intent.getStringExtra("seriesId"));
                String videoTitle = intent.getStringExtra("title");
                spb.setStrVideoFileName(videoTitle);
                spb.setStrVideoName(videoTitle);
                spb.setStrVideoLocalPath(intent.getStringExtra("path"));
                extras.putSerializable("playListBean", spb);
            }
        }
        // Online mode. initSeriesInfo runs first because the subscription and default branches
        // read seriesInfo.
        if (retryLoadCourseCached == 1) {
            initSeriesInfo();

            String from = extras.getString("from");
            if (from != null && from.equals("subscription")) {
                int resourceType = extras.getInt("resourceType");
                loadSeriesList(seriesInfo.getSerid(), resourceType);
            } else if ("gydzjc".equals(from)) {
                sourceType = from;
                loadSeriesList(extras.getString("videoListUrl"), 0);
            } else if (from != null && from.equals(FROM_OPEN_COURSE)) {
                canDownload = true;
                // The fetcher is created only once per activity and registers this activity as its
                // listener, so its results arrive through onPlayListLoaded.
                if (playListFetcher == null) {
                    playListFetcher = new JsonPlayListLoader();
                    playListFetcher.setPlayListListener(this);
                }
                playListFetcher.loadUrl(extras.getString("videoListUrl"));
            } else if (from != null && from.equals(FROM_TITLE_VIDEO)) {
                canDownload = true;
                ObdeNiaPlayListBean spb = (ObdeNiaPlayListBean) extras.getSerializable("playListBean");
                List<ObdeNiaPlayListBean> playList = new ArrayList<ObdeNiaPlayListBean>();
                playList.add(spb);
                // A title video needs no download. The one bean is posted straight to the handler
                // as a complete list, in the same what-0, list-carrying form that VideoListLoader
                // sends.
                handler.obtainMessage(0, playList).sendToTarget();
            } else if (from != null && from.equals(FROM_WEBAPP)) {
                String videoListPostParams = extras.getString("videoListString");
                if (playListFetcher == null) {
                    // This fetcher is built from the videoListString extra, and loadUrl is then
                    // called with null.
                    playListFetcher = new HttpUtils2(videoListPostParams);
                    playListFetcher.setPlayListListener(this);
                }
                playListFetcher.loadUrl(null);
            } else {
                // Default source: the series id is appended to the search link, and the result is
                // parsed as XML on a background thread.
                loadSeriesXml(getSearchUrl() + seriesInfo.getSerid());
            }
        } else if (retryLoadCourseCached == 0) {
            // Local mode hides the controls and the play list before showing the stored video, and
            // still fills seriesInfo through initSeriesInfo.
            controlsView.setVisibility(View.GONE);
            String from = extras.getString("from");
            if (from != null && from.equals(FROM_OPEN_COURSE)) {
                canDownload = true;
            }
            initSeriesInfo();
            playListView.setVisibility(View.GONE);
            showLocalVideo();
        } else if (retryLoadCourseCached == 2) {
            playListView.setVisibility(View.GONE);
            controlsView.setVisibility(View.GONE);
            showExternalVideo();
        }
        applyPlaybackAction(PlaybackActions.NONE);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Static accessor that SeriesXmlLoader uses to log under this activity's tag.
     */
    public static String getLogTag(ObdeniaPlayerActivity activity) {
        return activity.TAG;
    }

    @Override
    public void onPlayListLoaded(List<ObdeNiaPlayListBean> list, VideoSeriesInfo seriesInfo, int totalPages,
                                 int nowPage) {
        super.onPlayListLoaded(list, seriesInfo, totalPages, nowPage);
        // For display type 6, the download permission is taken from the fetcher after the base
        // class has handled the list. It reads playListFetcher, which only the open-course and
        // webapp branches create.
        if (displayType == 6) {
            canDownload = playListFetcher.isCanDownload();
        }
    }

    @Override
    public void release() {
        // Detaches the fetcher's listener and flags both loader threads finished, so results
        // arriving after release are not posted to the handler. The threads are not interrupted
        // and run to their end.
        super.release();

        if(null != playListFetcher) {
            playListFetcher.setPlayListListener(null);
        }

        if (seriesXmlLoader != null) {
            seriesXmlLoader.setFinished(true);
        }
        if (seriesListLoader != null) {
            seriesListLoader.setFinished(true);
        }
        finish();
    }

    public void loadSeriesList(String resId, int resourceType) {
        // While the current loader is not flagged finished, further calls do nothing, even with a
        // different id.
        if (seriesListLoader == null || seriesListLoader.isFinished()) {
            seriesListLoader = new VideoListLoader(resId, resourceType);
            seriesListLoader.start();
        }
    }

    public void loadSeriesXml(final String seriesXMLUrl) {
        if (seriesXmlLoader == null || seriesXmlLoader.isFinished()) {
            seriesXmlLoader = new SeriesXmlLoader(seriesXMLUrl);
            seriesXmlLoader.start();
        }
    }

    /**
     * Background thread that builds the episode list in one of two ways. For sourceType gydzjc it
     * reads a JSON link and posts each bean as it is parsed; otherwise it passes a series id to
     * the shared list loader. Either way it finishes by posting the list.
     */
    public class VideoListLoader extends Thread {
        private String seriesId;
        private volatile boolean finished = false;

        public VideoListLoader(String seriesJsonUrl, int resourceType) {
            this.seriesId = seriesJsonUrl;
        }

        private void getVideoItemInfo(String strNetPath) {
            // 1.访问网络 2.获取json
            String subscribeJson = HttpUtil2.get(strNetPath);
            if (subscribeJson == null) {
                return;
            }
            try {
                // 3.解析json
                JSONObject jsonObject = new JSONObject(subscribeJson);

                // 4.获取数组
                JSONArray jsonArr = jsonObject.getJSONArray("result");
                if (jsonArr != null) {
                    for (int i = 0; i < jsonArr.length(); i++) {

                        // 5.获取json对象里面的内容
                        JSONObject jsonobj = jsonArr.optJSONObject(i);
                        if (jsonobj != null) {
                            ObdeNiaPlayListBean playerbean = new ObdeNiaPlayListBean();
                            playerbean.setnCurrentPlay(1);
                            playerbean.setnCurrentPlayTime(0);
                            playerbean.setnVideoType(1);

                            playerbean.setStrM3u8Url(jsonobj.getString("m3u8"));
                            playerbean.setStrPlayTimes(jsonobj.getString("playtimes"));
                            playerbean.setStrRemoteCoverUrl(jsonobj.getString("coverurl"));
                            playerbean.setStrScore(jsonobj.getString("score"));
                            playerbean.setStrScoreCount(jsonobj.getString("scorecount"));
                            playerbean.setStrSeriesId(jsonobj.getString("seriesid"));
                            playerbean.setStrSpeaker(jsonobj.getString("owner"));
                            playerbean.setStrCateId(jsonobj.getString("cateid"));
                            playerbean.setStrVideoId(jsonobj.getString("id"));
                            playerbean.setStrVideoName(jsonobj.getString("series"));
                            playerbean.setStrVideoFileName(jsonobj.getString("title"));
                            // Unlike ApiPlayListFetcher, which uses the url1 key, the remote URL
                            // here comes from the mp4 key.
                            playerbean.setStrVideoRemoteUrl(jsonobj.getString("mp4"));

                            // Each bean is posted on its own with what 1. finished is volatile, so
                            // a release on the UI thread stops further posts.
                            if (!finished) {
                                handler.obtainMessage(1, playerbean).sendToTarget();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public boolean isFinished() {
            return finished;
        }

        public void run() {
            ArrayList<ObdeNiaPlayListBean> videoList = new ArrayList<ObdeNiaPlayListBean>();
            if ("gydzjc".equals(sourceType)) {
                getVideoItemInfo(this.seriesId);
            } else {
                // SERIES_LIST_URL_FORMAT is inherited and takes the series id, and loadVideoList
                // fills videoList directly.
                String link = String.format(SERIES_LIST_URL_FORMAT, this.seriesId);
                app.video.loader.PlayListLoader.loadVideoList(link, videoList);
            }

            statusReporter.setStatus(2);
            LogFacade.createWriter().log("seriesJsonUrl=" + this.seriesId);

            // In the gydzjc path videoList stays empty because beans went out one by one, so this
            // final message carries an empty list.
            if (!finished) {
                handler.obtainMessage(0, videoList).sendToTarget(); // send all
                // episodes to UI thread
            }
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }
    }

    /**
     * Background thread that downloads the series XML and streams it through a SAX parser. The
     * handler's callback posts each episode with what 1 and a bare what 0 on completion, and both
     * are suppressed once finished is set.
     */
    public class SeriesXmlLoader extends Thread {
        private String seriesXMLUrl;
        private volatile boolean finished = false;

        public SeriesXmlLoader(String seriesXMLUrl) {
            this.seriesXMLUrl = seriesXMLUrl;
        }

        public boolean isFinished() {
            return finished;
        }

        public void run() {
            URL url = null;
            try {
                url = new URL(seriesXMLUrl);
                LogFacade.createWriter().v(getLogTag(ObdeniaPlayerActivity.this), "seriesXMLUrl = " + seriesXMLUrl);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // SAXParserFactory
            try {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                // set handler
                SeriesXmlHandler seriesXmlHandler = new SeriesXmlHandler(new PlayListCallback() {
                    @Override
                    public void onItemReady(ObdeNiaPlayListBean episode) {
                        if (!finished) {
                            handler.obtainMessage(1, episode).sendToTarget();
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (!finished) {
                            handler.obtainMessage(0).sendToTarget(); // notify activity
                        }
                    }
                });
                xr.setContentHandler(seriesXmlHandler);
                // The stream is closed in finally even when parsing throws; parser and IO errors
                // are only printed.
                InputStream in = url.openStream();
                try {
                    xr.parse(new InputSource(in));
                } finally {
                    in.close();
                }
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }
    }

    /**
     * Uses the SeriesInfo extra and shows its title when it is present. Failing that, it builds a
     * partial info from the playListBean extra's series id, abstract and score fields and leaves
     * the title unset. With neither extra, seriesInfo stays null.
     */
    public final void initSeriesInfo() {
        VideoSeriesInfo object = (VideoSeriesInfo) extras.getSerializable("SeriesInfo");
        seriesInfo = object;
        if (seriesInfo != null) {
            titleView.setText(seriesInfo.getTitle());
        } else {
            ObdeNiaPlayListBean spb = (ObdeNiaPlayListBean) extras.getSerializable("playListBean");
            if (spb != null) {
                seriesInfo = new VideoSeriesInfo();
                seriesInfo.setSerid(spb.getStrSeriesId());
                seriesInfo.setAbstracts(spb.getStrAbstract());
                seriesInfo.setScore(spb.getStrScore());
                seriesInfo.setScoreCount(spb.getStrScoreCount());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // These lifecycle overrides only wrap the base calls in tracing hooks.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
