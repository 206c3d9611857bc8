/*
 * Describes one requested download: its URL, the base file name used for the temp and final files,
 * and optional extra headers merged over the manager's shared ones. Two instances are equal when
 * URL and name match; headers are not compared.
 */
package app.download3;

import java.util.Map;

public class DownloadTask2 {
    public String url;
    public String name;
    public Map<String, String> headers;

    /**
     * taskHeaders may be null, in which case DownloadManager.buildRequest applies only the shared
     * headers.
     */
    public DownloadTask2(String taskUrl, String taskName, Map<String, String> taskHeaders){
        url = taskUrl;
        name = taskName;
        headers = taskHeaders;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj){
            return true;
        }else if(!(obj instanceof DownloadTask2)){
            return false;
        }
        DownloadTask2 otherTask = (DownloadTask2)obj;
        if(!url.equals(otherTask.getUrl()) || !name.equals(otherTask.getName())){
            return false;
        }
        return true;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "download task: name" + name + " url:" + url;
    }
}
