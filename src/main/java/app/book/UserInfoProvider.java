/*
 * Reads the current user's info from another app's content provider, treating the string that
 * getType returns as JSON text, and extracts the "username" field from it. Any failure in these
 * steps yields null.
 */
package app.book;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoProvider {

    public static JSONObject getUserInfoJson(Context context) {
        String jsonString = null;
        Uri uri = Uri.parse("content://live.elnoren.dao.StudentProvider/ur");
        // A null or non-JSON result makes the JSONObject constructor throw; the exception is
        // caught and null is returned.
        jsonString = context.getContentResolver().getType(uri);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static String getUsername(Context context) {
        JSONObject jsonObject = getUserInfoJson(context);
        if (jsonObject == null) {
            return null;
        }
        String username = null;
        try {
            // getString throws when the key is missing, so username stays null.
            username = jsonObject.getString("username");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return username;
    }
}
