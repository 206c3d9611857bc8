/*
 * Represents one menu entry parsed from JSON, possibly with nested children, and loads its icon
 * bitmap. parseJson reads each field with defaults and recurses into children. loadIcon serves the
 * icon from a local cache file when that file decodes; otherwise it downloads the icon through
 * SSImageLoader, hands it to the BitmapCallback, and saves it to the same file for the next call.
 */
package com.elnoren.mobile.webapp;

import android.graphics.Bitmap;
import android.view.View;

import com.elnoren.android.log.LogFacade;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import image.ImageLoadingListener2;
import resource.cache.CacheFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class WebMenuItem {
    public int index;
    public int show;
    public String option;
    public String menu;
    public String icon;
    public int height;
    public int width;
    //子菜单
    public List<WebMenuItem> children;

    /**
     * Each item holds a reference to the shared loader singleton that downloadIcon uses.
     */
    public SSImageLoader imageLoader = SSImageLoader.getInstance();

    /**
     * Returns null when the string is not valid JSON; parseJson itself always returns an item.
     */
    public static WebMenuItem fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return parseJson(jsonObject);
        } catch (JSONException e) {
            LogFacade.createWriter().w("cx", "fromJson error!", e);
        }
        return null;
    }

    public static WebMenuItem parseJson(JSONObject jsonObject) {
        WebMenuItem userStatus = new WebMenuItem();
        try {
            // Missing string keys become "" through optString. Missing integers become 0, except
            // width and height, which default to 24.
            userStatus.setIcon(jsonObject.optString("icon"));
            userStatus.menu = jsonObject.optString("menu");
            userStatus.option = jsonObject.optString("option");
            userStatus.setShow(jsonObject.optInt("show"));
            userStatus.setIndex(jsonObject.optInt("index"));
            userStatus.setWidth(jsonObject.optInt("width",24));
            userStatus.setHeight(jsonObject.optInt("height",24));
            //递归解析子菜单
            JSONArray childArray = jsonObject.optJSONArray("children");
            // children stays null, not an empty list, when the array is absent or empty, so
            // callers of getChildren must handle null.
            if(childArray != null && childArray.length() > 0) {
                userStatus.children = new ArrayList<>();
                for(int i = 0; i < childArray.length(); i++) {
                    // An element that is not an object throws JSONException, which is caught
                    // below. The item keeps the fields and children parsed so far, and the
                    // remaining elements are skipped.
                    WebMenuItem item = parseJson(childArray.getJSONObject(i));
                    if(item != null) {
                        userStatus.children.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            LogFacade.createWriter().w("cx", "fromJson error!", e);
        }
        return userStatus;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public int getShow() {
        return show;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public List<WebMenuItem> getChildren() {
        return children;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public String getMenu() {
        return menu;
    }

    public String getOption() {
        return option;
    }

    /**
     * 下载图标并保存到本地文件
     */
    public void downloadIcon(String iconUrl, final File iconFile, final BitmapCallback callback) {
        ImageLoadingListener2 sublistener = new ImageLoadingListener2() {

            @Override
            public void onComplete(String imageUri, View view,
                                   Bitmap loadedImage) {
                // A null bitmap gives no callback and nothing is saved. The callback runs before
                // the file is written.
                if (loadedImage != null) {
                    callback.onBitmapLoaded(loadedImage);
                    ImageLoader2.saveBitmap(loadedImage, iconFile.getAbsolutePath());
                }
            }
        };
        imageLoader.loadImage(iconUrl,sublistener);
    }

    public Bitmap loadIcon(BitmapCallback callback) {
        // No icon means null is returned and the callback is never invoked.
        if(StringUtils3.isEmpty(icon)) {
            return null;
        }
        // The cache path is derived from the icon string; an empty path returns null with no
        // callback.
        String iconPath = CacheFileUtil.getImagePath(icon);
        if(StringUtils3.isEmpty(iconPath)) {
            return null;
        }
        File iconFile = new File(iconPath);
        File parentFile = iconFile.getParentFile();
        // Creates the cache directory so that a later download can be saved into it.
        if(!parentFile.isDirectory()) {
            parentFile.mkdirs();
        }
        // On a cache hit the bitmap goes to the callback and is also returned, so the caller
        // receives it both ways.
        if(iconFile.isFile()){
            android.graphics.Bitmap b = NBSBitmapFactoryInstrumentation.decodeFile(iconFile.getAbsolutePath());
            if(b != null){
                callback.onBitmapLoaded(b);
                return b;
            }else{
                // A cache file that fails to decode is deleted and the icon is downloaded again.
                iconFile.delete();
            }
        }
        // On a miss the method returns null now, and the bitmap arrives later through the
        // callback.
        downloadIcon(icon,iconFile, callback);
        return null;
    }
}
