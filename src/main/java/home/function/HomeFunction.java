/*
 * One home-screen function tile: a name and drawable icon fixed at construction, plus an optional
 * web URL that HomeFunctions.openFunction uses first when it is not blank.
 */
package home.function;

import androidx.annotation.DrawableRes;

public class HomeFunction {

    public String        name;
    @DrawableRes
    public int iconRes;
    public String        webUrl;

    public HomeFunction(String name, @DrawableRes int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }

    @DrawableRes
    public int getIconRes() {
        return iconRes;
    }

    public String getName() {
        return name;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}
