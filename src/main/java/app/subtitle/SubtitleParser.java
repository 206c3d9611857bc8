/*
 * Contract for reading text and a stream into a SubtitleDocument, and for rendering a document
 * into an object.
 */
package app.subtitle;

import com.elnoren.videoplayer.subtitles.format.FatalParsingException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base interface for all subtitle parsers.
 */

public interface SubtitleParser {
    SubtitleDocument parseFile(String fileLines, InputStream fileName) throws IOException, FatalParsingException;
    Object render(SubtitleDocument parser);
}
