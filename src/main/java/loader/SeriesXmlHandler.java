/*
 * A SAX handler that rebuilds episodes from XML: startElement opens a fresh field map at each item
 * element and a fresh text buffer at every element, characters fills the buffer, and endElement
 * stores the trimmed text under the element's name or, at an item's end, hands the map to deliver.
 * Each constructor sets one callback and leaves the other null, and deliver and endDocument serve
 * whichever is set. Elements outside any item are read but dropped.
 */
package loader;

import com.elnoren.mobile.player.resource.model.VideoItemCallback;
import com.elnoren.mobile.player.web.model.VideoSeriesItem;
import com.elnoren.video.database.ObdeNiaPlayListBean;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.HashMap;
import java.util.Map;

import app.video.loader.PlayListCallback;

/**
 * Reads a series' episode list in XML: one item element per episode, its fields as child
 * elements of the names the JSON list of the same episodes uses (id, seriesid, series, title,
 * owner, cateid, m3u8, mp4, coverurl, playtimes, score, scorecount, abstract). Each item is handed
 * over as it ends (as a play list bean or a series item), and the end of the document is reported.
 */
public class SeriesXmlHandler extends DefaultHandler {
    public static final String ITEM = "item";

    public final PlayListCallback playListCallback;
    public final VideoItemCallback videoItemCallback;
    /**
     * Non-null only between an item's start and end tags.
     */
    public Map<String, String> fields;
    /**
     * Example: item, id 7, title " A " gives the map id=7, title=A; the buffer is nulled at id's
     * end tag, so the whitespace between the two children is never appended.
     */
    public StringBuilder text;

    public SeriesXmlHandler(PlayListCallback callback) {
        this.playListCallback = callback;
        this.videoItemCallback = null;
    }

    public SeriesXmlHandler(VideoItemCallback callback) {
        this.playListCallback = null;
        this.videoItemCallback = callback;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = nameOf(localName, qName);
        if (ITEM.equals(name)) {
            fields = new HashMap<>();
        }
        // Reset for every element, so a child's text never carries over the previous child's.
        text = new StringBuilder();
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Text that follows an end tag arrives while the buffer is null and is skipped.
        if (text != null) {
            text.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = nameOf(localName, qName);
        if (ITEM.equals(name)) {
            if (fields != null) {
                deliver(fields);
            }
            fields = null;
        } else if (fields != null && text != null) {
            // A repeated child name overwrites the earlier value; the item keeps the last one.
            fields.put(name, text.toString().trim());
        }
        text = null;
    }

    @Override
    public void endDocument() {
        if (playListCallback != null) {
            playListCallback.onComplete();
        }
        if (videoItemCallback != null) {
            videoItemCallback.onComplete();
        }
    }

    /**
     * A field absent from the item makes Map.get return null, so that setter receives null.
     */
    public final void deliver(Map<String, String> item) {
        if (playListCallback != null) {
            ObdeNiaPlayListBean bean = new ObdeNiaPlayListBean();
            // Every bean starts with the same fixed values here (1, 0, 1), whatever the XML holds.
            bean.setnCurrentPlay(1);
            bean.setnCurrentPlayTime(0);
            bean.setnVideoType(1);
            bean.setStrVideoId(item.get("id"));
            bean.setStrSeriesId(item.get("seriesid"));
            bean.setStrVideoName(item.get("series"));
            bean.setStrVideoFileName(item.get("title"));
            bean.setStrSpeaker(item.get("owner"));
            bean.setStrCateId(item.get("cateid"));
            bean.setStrM3u8Url(item.get("m3u8"));
            bean.setStrVideoRemoteUrl(item.get("mp4"));
            bean.setStrRemoteCoverUrl(item.get("coverurl"));
            bean.setStrPlayTimes(item.get("playtimes"));
            bean.setStrScore(item.get("score"));
            bean.setStrScoreCount(item.get("scorecount"));
            bean.setStrAbstract(item.get("abstract"));
            playListCallback.onItemReady(bean);
        }
        if (videoItemCallback != null) {
            // The series item copies a subset: cateid, playtimes, score and scorecount are not
            // carried over.
            VideoSeriesItem seriesItem = new VideoSeriesItem();
            seriesItem.setVideoId(item.get("id"));
            seriesItem.setSeriesId(item.get("seriesid"));
            seriesItem.setSeries(item.get("series"));
            seriesItem.setVideoName(item.get("title"));
            seriesItem.setSpeaker(item.get("owner"));
            seriesItem.setM3u8Url(item.get("m3u8"));
            seriesItem.setVideoUrl(item.get("mp4"));
            seriesItem.setCoverUrl(item.get("coverurl"));
            seriesItem.setAbstractInfo(item.get("abstract"));
            videoItemCallback.onItem(seriesItem);
        }
    }

    private static String nameOf(String localName, String qName) {
        // Namespace-aware parsers fill localName; otherwise it may be empty and the name is in
        // qName.
        return localName == null || localName.isEmpty() ? qName : localName;
    }
}
