/*
 * Carries what a playback request needs: the address, request headers, whether and where to cache,
 * loop mode, speed and an extension string. It is a plain holder with public fields, getters and
 * setters and runs no checks, so null or unset values pass through as given.
 */
package player.config;

import java.io.File;
import java.util.Map;

public class DataSource2 {

    public String url;//视频链接

    public Map<String, String> headers;//header

    public boolean cache;//是否缓存

    public File cachePath;//缓存地址

    public boolean loop;//循环模式

    public String extension; //扩展名

    public float speed;

    /**
     * Argument order differs from field order: loop and speed come before cache, cachePath and
     * extension.
     */
    public DataSource2(String url, Map<String, String> headers, boolean loop, float speed, boolean cache, File cachePath, String extension) {
        this.url = url;
        this.headers = headers;
        this.loop = loop;
        this.speed = speed;
        this.cache = cache;
        this.cachePath = cachePath;
        this.extension = extension;
    }

    public File getCachePath() {
        return cachePath;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getExtension() {
        return extension;
    }

    public float getSpeed() {
        return speed;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCache() {
        return cache;
    }

    public boolean isLoop() {
        return loop;
    }

    //////////setter
    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public void setCachePath(File cachePath) {
        this.cachePath = cachePath;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * Keeps the caller's map itself, so later changes to that map show here.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
