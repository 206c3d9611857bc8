/*
 * Lets an XML handler push parsed episode items one at a time and then signal that parsing has
 * finished.
 */
package com.elnoren.mobile.player.resource.model;

import com.elnoren.mobile.player.web.model.VideoSeriesItem;

public interface VideoItemCallback {
    void onComplete();
    void onItem(VideoSeriesItem item);
}
