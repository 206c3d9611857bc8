/*
 * Player screen that keeps every behavior of ObdeniaPlayerActivity and supplies only the search
 * address, whose query ends in an open sid parameter.
 */
package com.elnoren.video.player;

import android.os.Bundle;

public class EryaVideoPlayerActivity extends ObdeniaPlayerActivity {

    @Override
    public String getSearchUrl() {
        return "http://videos.example/outputXMLAction!outVideoXml?page=0&count=10000"
                + "&" + "sid=";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
