/*
 * Keeps one shared SubtitleDocument and answers which cue text applies at a given time.
 * loadSubtitleFromUrlNamed turns a URL into a local path, then either parses an existing file or
 * asset through loadSubtitle on a background job, or downloads it with OkHttp, writes it with
 * writeResponseToFile and then calls loadSubtitle. getSubtitleText reads whatever the last
 * completed load stored, and clearSubtitles drops it.
 */
package subtitle;

import android.content.Context;
import android.text.TextUtils;

import app.net2.OkHttpConfigs;

import app.util4.CommonUtils2;

import app.util4.HashUtil;

import com.weltarix.facesdk.util.CloseUtil;

import app.player2.CachePaths;

import subtitleformat.SubtitleCue;

import app.subtitle.SubtitleDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

public class SubtitleManager {

  public static SubtitleManager instance = null;
  public SubtitleDocument subtitles;

  /**
   * Created lazily on the first call; later calls return the same object.
   */
  public static SubtitleManager getInstance() {
    if (instance == null) {
      instance = new SubtitleManager();
    }
    return instance;
  }

  public void downloadSubtitle(final Context context, String subtitleUrl, final String savePath) {
    Request request = new Request.Builder().url(subtitleUrl).build();
    OkHttpClient httpClient = OkHttpConfigs.createDefaultConfig().build();
    Call call = httpClient.newCall(request);
    // The request runs asynchronously, so this method returns before the file is written; a failed
    // call or an unsuccessful status leaves the current subtitles as they were.
    call.enqueue(new Callback() {
      @Override public void onFailure(Call call, IOException e) {

      }

      @Override public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
          String subtitleFilePath = writeResponseToFile(response, savePath);
          if (!TextUtils.isEmpty(subtitleFilePath)) {
            loadSubtitle(context, subtitleFilePath);
          } else {
            onEmptyResult();
          }
        } else {
          response.close();
        }
      }
    });
  }

  /**
   * Scans cues in blocksByIndex iteration order and returns the first whose range holds the time,
   * start excluded and end included: with start.x 1000 and end.x 2000, 1000 matches nothing while
   * 1500 and 2000 match. Null or empty content, no match or no document give an empty string.
   */
  public String getSubtitleText(int nowInThis) {
    if (subtitles != null) {
      Collection<SubtitleCue> values = subtitles.blocksByIndex.values();
      for (SubtitleCue value : values) {
        int startTime = value.start.x;
        int endTime = value.end.x;
        if (nowInThis > startTime && nowInThis <= endTime) {
          return CommonUtils2.isEmpty(value.content) ? "" : value.content;
        }
      }
    }
    return "";
  }

  public void loadSubtitleFromUrl(Context context, String subtitleUrl) {
    loadSubtitleFromUrlNamed(context, subtitleUrl, "");
  }

  public void loadSubtitleFromUrlNamed(Context context, String subtitleUrl, String title) {

    if (TextUtils.isEmpty(subtitleUrl)) {
      return;
    }

    String filePath = "";
    String suffix = "";
    boolean isValidUrl = false;

    if (subtitleUrl.startsWith("http") || subtitleUrl.startsWith("https")) {
      String fileName = HashUtil.hash(subtitleUrl);
      suffix = CommonUtils2.isEmpty(title) ? subtitleUrl.substring(subtitleUrl.lastIndexOf("."), subtitleUrl.length())
          : title;
      suffix = fileName + suffix;
      filePath = CachePaths.getSubtitleDir(context) + suffix;
    } else {
      isValidUrl = true;
      filePath = subtitleUrl;
    }

    File subtitleFile = new File(filePath);
    if (subtitleFile.exists() || subtitleUrl.startsWith("assets://")) {
      loadSubtitle(context, filePath);
    } else if (!isValidUrl) {
      downloadSubtitle(context, subtitleUrl, filePath);
    }
  }

  public final void onEmptyResult() {
  }

  public final void loadSubtitle(Context context, String filePath) {
    JobFactory.createRetryJob().submit(new BackgroundWork<SubtitleDocument>() {
      @Override public SubtitleDocument doInBackground() {
        if (filePath.startsWith("assets://")) {
          return SubtitleLoader.loadFromAssets(context, filePath);
        } else {
          return SubtitleLoader.loadFromFile(filePath);
        }
      }
    }).enqueue(new TaskCallback<SubtitleDocument>() {
      @Override public void onComplete(SubtitleDocument result) {
        // A failed parse yields null here, which replaces any document loaded before.
        subtitles = result;
      }

      @Override public void onError(Throwable e) {

      }
    });
  }

  public void clearSubtitles() {
    this.subtitles = null;
  }

  public final String writeResponseToFile(Response response, String subtitlePath) {
    InputStream inputStream = null;
    OutputStream outputStream = null;
    File downloadFile = new File(subtitlePath);
    try {
      inputStream = response.body().byteStream();
      if (!downloadFile.getParentFile().exists()) {
        downloadFile.getParentFile().mkdirs();
      }
      // An existing file at the path is overwritten by the new FileOutputStream.
      if (!downloadFile.exists()) {
        downloadFile.createNewFile();
      }
      outputStream = new FileOutputStream(downloadFile);
      byte[] buffer = new byte[1024];
      int len = 0;
      while ((len = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, len);
      }
      inputStream.close();
      outputStream.close();
      return subtitlePath;
    } catch (Exception e) {
      // On error the partial file is deleted and an empty string is returned, which
      // downloadSubtitle treats as an empty result.
      e.printStackTrace();
      CloseUtil.close(outputStream);
      downloadFile.delete();
    } finally {
      CloseUtil.close(inputStream);
      CloseUtil.close(outputStream);
    }
    return "";
  }
}
