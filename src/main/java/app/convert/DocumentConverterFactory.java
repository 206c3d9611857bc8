/*
 * Pairs the frame converters: forward gives a new DocumentSerializer (frame to text) and reverse
 * gives a new DocumentParser (text to frame), one per call.
 */
package app.convert;

import stomp.StompFrame;

public class DocumentConverterFactory extends Converter.ConverterPair<StompFrame, String> {

    public static DocumentConverterFactory create() {
        return new DocumentConverterFactory();
    }

    @Override
    public Converter<String, StompFrame> reverse() {
        return new DocumentParser();
    }

    @Override
    public Converter<StompFrame, String> forward() {
        return new DocumentSerializer();
    }

}
