package com.gartetor.ui;

/** Told the text a user picked in a web page to extract. */
public interface ExtractTextListener {
    void onTextExtracted(String text);
}
