package com.elnoren.videoplayer.subtitles.format;

/**
 * Thrown by the subtitle parsers when a file can't be read as its format at all (as opposed to a
 * single bad cue, which is skipped and marks the document's hasErrors).
 */
public class FatalParsingException extends Exception {

    public FatalParsingException(String message) {
        super(message);
    }
}
