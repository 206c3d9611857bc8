/*
 * Turns video and audio broadcasts into screen navigation. Depending on the action, it reads ids
 * from the intent extras, puts them in a map, turns the map into a query string with UrlBuilder
 * and passes that to an ActivityUtils opener. For video actions, the integer "module" extra picks
 * the screen.
 */
package com.elnoren.mobile.contentcenter.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gartetor.util.ActivityUtils;

import url.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import net.NetUtils;

public class VideoBradcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(NetUtils.ACTION_VIDEO)) {
            // A missing "module" extra gives -1, which matches no branch, so nothing opens; values
            // other than 1, 3, 4 and 6 are also ignored.
            int module = intent.getIntExtra("module", -1);
            String videoId = intent.getStringExtra("videoId");
            String seriesId = intent.getStringExtra("seriesId");
            Map<String, String> params = new HashMap<String, String>();
            params.put("videoId", videoId);
            params.put("seriesId", seriesId);
            // Only module 1 adds the video and series names; modules 3, 4 and 6 send just the two
            // ids.
            if (module == 1) {
                String videoName = intent.getStringExtra("videoName");
                String seriesName = intent.getStringExtra("seriesName");
                params.put("videoName", videoName);
                params.put("seriesName", seriesName);
                ActivityUtils.openSeriesVideo(context,
                        UrlBuilder.toQueryString(params));
            } else if (module == 3) {
                ActivityUtils.openVideoPlayer(context,
                        UrlBuilder.toQueryString(params));
            } else if (module == 4) {
                ActivityUtils.openVideoDownload(context,
                        UrlBuilder.toQueryString(params));
            } else if (module == 6) {
                ActivityUtils.openVideoComment(context,
                        UrlBuilder.toQueryString(params));
            }
        } else if (intent.getAction().equals(NetUtils.ACTION_VIDEO_STOP)) {
            int module = intent.getIntExtra("module", -1);
            // The stop action acts only for module 1 and opens the info screen.
            if (module == 1) {
                String videoId = intent.getStringExtra("videoId");
                Map<String, String> params = new HashMap<String, String>();
                params.put("videoId", videoId);
                // Without a videoId no screen opens, unlike the play branch, which passes ids on
                // even when they are null.
                if (videoId != null) {
                    ActivityUtils.openVideoInfo(context, UrlBuilder.toQueryString(params));
                }
            }
        } else if (intent.getAction().equals(NetUtils.ACTION_AUDIO)) {
            // Audio broadcasts ignore "module" and always open the audio detail screen.
            String seriesId = intent.getStringExtra("seriesId");
            String audioId = intent.getStringExtra("audioId");
            Map<String, String> params = new HashMap<String, String>();
            params.put("seriesId", seriesId);
            params.put("audioId", audioId);
            ActivityUtils.openAudioDetail(context, UrlBuilder.toQueryString(params));
        }
    }

}
