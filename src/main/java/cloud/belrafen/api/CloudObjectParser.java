/*
 * Turns a JSON response body into a single CloudObject taken from its data array.
 */
package cloud.belrafen.api;

import com.elnoren.mobile.dalnetia.CloudObject;
import com.gartetor.util.StringUtils3;

import app.content.GsonHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudObjectParser {

    /**
     * Returns null for an empty body, a missing or empty data array, or any parse error, which is
     * printed and swallowed; only the first element is read, so {"data":[a,b]} yields a.
     */
    public CloudObject parse(String response) {
        CloudObject cloudObject = null;
        if (!StringUtils3.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray dataArray = jsonObject.optJSONArray("data");
                if (dataArray != null && dataArray.length() > 0) {
                    cloudObject = GsonHolder.gson().fromJson(dataArray.get(0).toString(), CloudObject.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return cloudObject;
    }
}
