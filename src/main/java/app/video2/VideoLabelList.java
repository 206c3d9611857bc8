/*
 * Holder for a list of video labels; the constructor stores the given list reference itself.
 */
package app.video2;

import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoLabel;

import java.util.List;

public class VideoLabelList {

    public List<VideoLabel> labels;

    public VideoLabelList(List<VideoLabel> labelList) {
        labels = labelList;
    }
}
