/*
 * Turns a subtitle file into a SubtitleDocument by picking a parser from the file extension.
 * loadFromAssets and loadFromFile open a stream and hand it with a name to parseStream, which
 * chooses among SRT, ASS, SCC, STL and TTML parsers, falls back to SRT and closes the stream.
 * Parse and I/O errors are printed and give a null result instead of being thrown.
 */
package subtitle;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.elnoren.videoplayer.subtitles.format.FatalParsingException;
import com.weltarix.facesdk.util.CloseUtil;

import subtitleformat.AssParser;
import subtitleformat.SccParser;
import subtitleformat.SrtParser;
import subtitleformat.StlParser;
import app.subtitle.SubtitleDocument;
import subtitleformat.TtmlParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class SubtitleLoader {

  /**
   * Compared exactly, case included, with the text after the last dot, so a name ending in .ASS
   * does not match and goes to the SRT default.
   */
  public static String FORMAT_SRT = "srt";
  public static String FORMAT_ASS = "ass";
  public static String FORMAT_SCC = "scc";
  public static String FORMAT_STL = "stl";
  public static String FORMAT_TTML = "ttml";

  public static SubtitleDocument loadFromAssets(Context context, String fileName) {
    SubtitleDocument subtitles = null;
    AssetManager assetManager = context.getAssets();
    try {
      // strip the "assets://" prefix
      if (fileName.length() > 9) {
        fileName = fileName.substring(9);
      }
      subtitles = parseStream(assetManager.open(fileName), fileName);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return subtitles;
  }

  public static SubtitleDocument parseStream(InputStream is, String filePath) {
    SubtitleDocument subtitles = null;
    // With no dot, lastIndexOf returns -1 and the whole path becomes the suffix, which then falls
    // to the SRT default.
    String suffix = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
    try {
      if (TextUtils.equals(FORMAT_SRT, suffix)) {
        subtitles = new SrtParser().parseFile(filePath, is);
      } else if (TextUtils.equals(FORMAT_ASS, suffix)) {
        subtitles = new AssParser().parseFile(filePath, is);
      } else if (TextUtils.equals(FORMAT_SCC, suffix)) {
        subtitles = new SccParser().parseFile(filePath, is);
      } else if (TextUtils.equals(FORMAT_STL, suffix)) {
        subtitles = new StlParser().parseFile(filePath, is);
      } else if (TextUtils.equals(FORMAT_TTML, suffix)) {
        subtitles = new TtmlParser().parseFile(filePath, is);
      } else {
        // default
        subtitles = new SrtParser().parseFile(filePath, is);
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (FatalParsingException e) {
      e.printStackTrace();
    } finally {
      // Closes the caller's stream on every path, so the stream cannot be reused after this call.
      CloseUtil.close(is);
    }
    return subtitles;
  }

  public static SubtitleDocument loadFromFile(String filePath) {
    SubtitleDocument subtitles = null;
    File file = new File(filePath);
    // Only the bare name is passed on; the extension in it picks the parser.
    String fileName = file.getName();
    try {
      FileInputStream fis = new FileInputStream(file);
      if (file.exists()) {
        subtitles = parseStream(fis, fileName);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return subtitles;
  }
}
