/*
 * Opens the resource market from a web page call: with no payload it starts the top-level market
 * screen, otherwise it reads a JSON folder description and opens that folder's market inside a
 * fragment container.
 */
package app.protocol;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.market.ResourceMarketActivity;
import com.elnoren.mobile.resource.market.ResourceMarketFragment;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

@Protocol(name = "CLIENT_SUBSCRIPTION_MARKET")
public class SubscriptionMarketProtocol extends BaseJsExecutor {


    public SubscriptionMarketProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String json) {
        // An empty payload goes straight to the top-level market.
        if (StringUtils3.isEmpty(json)) {
            Intent intent = new Intent(activity, ResourceMarketActivity.class);
            activity.startActivity(intent);
        } else {
            try {
                JSONObject object = new JSONObject(json);
                // optInt returns 0 for a missing key, so the folder branch runs only for
                // hasSubItem 1 and a positive folderId; e.g.
                // {"hasSubItem":1,"folderId":42,"folderName":"Books"} opens folder 42 titled
                // Books, while anything else does nothing.
                int hasSubItem = object.optInt("hasSubItem");
                if (hasSubItem == 1) {
                    String title = object.optString("folderName");
                    int catalogId = object.optInt("folderId");
                    if (catalogId > 0) {
                        Intent intent = new Intent(activity, FragmentContainerActivity.class);
                        String url = ApiUrls.buildRecMarketsUrl(activity, catalogId);
                        intent.putExtra("url", url);
                        intent.putExtra("title", title);
                        intent.putExtra("fragment", ResourceMarketFragment.class.getName());
                        activity.startActivity(intent);
                        // Slides the new screen in from the right while the current one fades out.
                        getActivity().overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
                    }
                }
            } catch (Exception e) {
                // Malformed JSON is logged and otherwise swallowed, so the call has no visible
                // effect.
                e.printStackTrace();
            }
        }
    }
}
