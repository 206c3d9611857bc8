/*
 * In-memory subtitle document: metadata strings, styles and frames indexed by name, and cues
 * ordered by integer key. Each to... method hands this document to a new exporter for one output
 * form. rebuildStyleIndex changes stylesByName so that it holds only the styles the cues still
 * use.
 */
package app.subtitle;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;

import subtitleformat.SubtitleCue;

/**
 * The model.
 */

public class SubtitleDocument {
    public String title = "";
    public String author = "";
    public String copyright = "";
    public String description = "";
    public String version = "";
    public String fileName = "";

    public boolean strict = true;

    public int offset = 0;

    public boolean hasErrors = false;

    public Hashtable<String, SubtitleStyle> stylesByName = new Hashtable<String, SubtitleStyle>();
    public Hashtable<String, SubtitleFrame> framesByName = new Hashtable<String, SubtitleFrame>();

    /**
     * The TreeMap keeps cues in ascending key order, which is the order rebuildStyleIndex visits
     * them.
     */
    public TreeMap<Integer, SubtitleCue> blocksByIndex = new TreeMap<Integer, SubtitleCue>();
    public String errorLogHeader = "List of non fatal errors produced during parsing:\n\n";

    public String[] toLines() {
        LinesExporter dbsLine = new LinesExporter();
        return dbsLine.toLines(this);
    }

    public String[] toTextLines(){
        TextExporter dbsLine = new TextExporter();
        return dbsLine.toLines(this);
    }

    /**
     * Only stylesByName is rebuilt. framesByName is left as it is.
     */
    public void rebuildStyleIndex() {
        // Clear the style hashtable. This happens in order to remove the reference to a style
        // which is no longer available because it has been modified in some way
        Hashtable<String, SubtitleStyle> actuallyUsedStyles = new Hashtable<String, SubtitleStyle>();
        SubtitleStyle lastAddedStyle, currentStyle;
        SubtitleCue currentBlock;

        // Re-Build index
        Collection<SubtitleCue> blocks = blocksByIndex.values();
        Iterator<SubtitleCue> iterator = blocks.iterator();
        while (iterator.hasNext()) {
            currentBlock = iterator.next();
            currentStyle = currentBlock.style;
            // Cues with no style are skipped. When several cues share a style name, the style of
            // the first cue by key is kept. For example, cues 1 and 5 both naming "Default" keep
            // cue 1's style.
            if (currentStyle != null) {
                lastAddedStyle = actuallyUsedStyles.get(currentStyle.name);
                if (lastAddedStyle == null) {
                    actuallyUsedStyles.put(currentStyle.name, currentBlock.style);
                }
            }
        }

        // Assigning a new table drops any style that no cue references, even if it was defined in
        // the document.
        stylesByName = actuallyUsedStyles;
    }

    public String[] toSrtLines() {
        SrtExporter bytesExporter = new SrtExporter();
        return bytesExporter.toLines(this);
    }

    public byte[] toBytes() {
        BytesExporter bytesExporter = new BytesExporter();
        return bytesExporter.toBytes(this);
    }

    public String[] toAssLines() {
        AssExporter bytesExporter = new AssExporter();
        return bytesExporter.toLines(this);
    }
}
