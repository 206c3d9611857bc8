/*
 * Holds one video's id, title, thumbnail path, file path, display name and duration as a mutable
 * bean. Its public fields have getters and setters that store values unchanged and validate
 * nothing.
 */
package media.info;

public class VideoInfo {

    public int id;
    public String title;
    /**
     * Stored independently of path; nothing here derives one from the other, so callers must set
     * both.
     */
    public String thumbPath;
    public String path;
    public String displayName;
    /**
     * Defaults to 0 until setDuration is called.
     */
    public int duration;

    public String getDisplayName() {
        return displayName;
    }

    public int getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getTitle() {
        return title;
    }

    public void setDisplayName(String video_displayName) {
        this.displayName = video_displayName;
    }

    public void setDuration(int video_duration) {
        this.duration = video_duration;
    }

    public void setId(int video_id) {
        this.id = video_id;
    }

    public void setPath(String video_path) {
        this.path = video_path;
    }

    public void setThumbPath(String video_thumb_path) {
        this.thumbPath = video_thumb_path;
    }

    public void setTitle(String video_title) {
        this.title = video_title;
    }
}
